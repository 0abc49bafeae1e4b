/*
 * Reacts to a customer chosen in the picker opened by OverageSingleCustomerClickListener. The
 * picked customer's rules decide what happens to the barcode. A valid barcode is stored as a
 * commingled overage for that customer with an empty stop id. An invalid one raises a warning
 * handled by AcceptOverageOnlyListener, CommingleCancelListener or InvalidBarcodeOkListener.
 */
package com.zendania.ui.blocks;

import android.view.View;
import android.widget.AdapterView;

import app.exception.dialog.AlertBuilder;
import app.common.dialog.CustomerPickerDialog;
import app.ui.labels.LabelStrings;

import com.zendania.db.LoadItemsStore;
import com.zendania.ui.AppData;

class CommingleCustomerItemClickListener implements AdapterView.OnItemClickListener {
	final OverageSingleCustomerClickListener singleListener;
	final CustomerPickerDialog dialog;

	CommingleCustomerItemClickListener(
			OverageSingleCustomerClickListener scl,
			CustomerPickerDialog cpd) {
		singleListener = scl;
		dialog = cpd;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		String customerId = dialog.items.get(position).customerConfigDetail.customerID;
		// Validation uses the picked customer's id, so the same barcode can pass for one customer
		// and fail for another.
		if(AppData.isBarcodeValid(singleListener.barcode, customerId)){
			LoadItemsStore.acceptCommingleBarcode(singleListener.barcode, 1,
    				"Overage", customerId, "");
            		dialog.dismiss();
            		singleListener.block.updateScanVisibility();
		} else {
			// As in BarcodeScanClickListener, only rejectInvalidBarcode equal to "Y" turns the
			// warning into a reject-only OK dialog.
			boolean commingleToOverage = true;
			if(AppData.getCustomerConfig(customerId)
					.customerConfigDetail.rejectInvalidBarcode.equals("Y")){
				commingleToOverage = false;
			}
			LabelStrings ls = AppData.resources;
			String messg = commingleToOverage ? ls.invalidBarcodeOverage : ls.invalidBarcodeRejected;
			final AlertBuilder ab = new AlertBuilder(singleListener.block.getContext());
			ab.setTitle(ls.warning);
			ab.setMessage(messg + ls.fillTwoPlaceholders(
					ls.lengthFormat,
					String.valueOf(singleListener.barcode.length()),
					singleListener.barcode.toString()));
			if(commingleToOverage){
				ab.setPositiveButton(ls.yes, new AcceptOverageOnlyListener(this, ab));
				ab.setNegativeButton(ls.no, new CommingleCancelListener(this, ab));
			} else {
				ab.setNeutralButton(ls.ok, new InvalidBarcodeOkListener(this, ab));
			}
			ab.show();
		}
	}
}
