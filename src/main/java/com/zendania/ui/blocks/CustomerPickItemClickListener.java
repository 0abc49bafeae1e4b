/*
 * Reacts to a customer chosen in the picker opened by OverageConfirmClickListener; it is the
 * stop-aware twin of CommingleCustomerItemClickListener. A barcode that is valid for the picked
 * customer is stored as a commingled overage under the confirm listener's stopId and marked
 * scanned on the block's load stop. An invalid one raises a warning whose buttons go to
 * OverageAcceptDialogListener, OverageCancelDialogListener or OverageRejectOkListener.
 */
package com.zendania.ui.blocks;

import android.view.View;
import android.widget.AdapterView;

import app.exception.dialog.AlertBuilder;
import app.common.dialog.CustomerPickerDialog;
import app.ui.labels.LabelStrings;

import com.zendania.db.LoadItemsStore;
import com.zendania.ui.AppData;

class CustomerPickItemClickListener implements AdapterView.OnItemClickListener {

    final OverageConfirmClickListener confirmListener;
    final CustomerPickerDialog dialog;

	CustomerPickItemClickListener(
			OverageConfirmClickListener ocl,
			CustomerPickerDialog cpd) {
		confirmListener = ocl;
		dialog = cpd;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		String customerId = dialog.items.get(position).customerConfigDetail.customerID;
		if(AppData.isBarcodeValid(confirmListener.barcode, customerId)){
    		LoadItemsStore.acceptCommingleBarcode(
    				confirmListener.barcode, 1, "Overage", customerId, confirmListener.stopId);
    		// The stop is marked and then saved so its scanned list matches what was stored; the
    		// invalid path marks nothing here.
    		confirmListener.block.loadStop.markBarcodeScanned(confirmListener.barcode);
    		confirmListener.block.loadScanHelper.updateLoadStop(confirmListener.block.loadStop);
    		dialog.dismiss();
    		confirmListener.block.updateScanVisibility();
		} else {
			// Overage mode is the default; a customer config whose rejectInvalidBarcode is "Y"
			// gives a reject-only OK dialog instead.
			boolean commingleToOverage = true;
			if(AppData.getCustomerConfig(customerId)
					.customerConfigDetail.rejectInvalidBarcode.equals("Y")){
				commingleToOverage = false;
			}
			LabelStrings ls = AppData.resources;
			String messg = commingleToOverage ? ls.invalidBarcodeOverage : ls.invalidBarcodeRejected;
			final AlertBuilder ab = new AlertBuilder(confirmListener.block.getContext()); 
			ab.setTitle(ls.warning);
			ab.setMessage(messg + ls.fillTwoPlaceholders(
					ls.lengthFormat,
					String.valueOf(confirmListener.barcode.length()),
					confirmListener.barcode.toString()));
			if(commingleToOverage){
				ab.setPositiveButton(ls.yes, new OverageAcceptDialogListener(this, ab));
				ab.setNegativeButton(ls.no, new OverageCancelDialogListener(this, ab));
			} else {
				ab.setNeutralButton(ls.ok, new OverageRejectOkListener(this, ab));
			}
			ab.show();
		}
	}
}
