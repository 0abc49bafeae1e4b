/*
 * Confirms an overage for a barcode that has no stop. It mirrors OverageConfirmClickListener, but
 * its picker hands the choice to CommingleCustomerItemClickListener. With exactly one customer it
 * accepts through LoadSelectCustomerScreen without marking any load stop scanned.
 */
package com.zendania.ui.blocks;

import android.content.DialogInterface;
import android.view.View;

import app.exception.dialog.AlertBuilder;
import app.common.dialog.CustomerPickerDialog;

import com.zendania.log.Logger;
import com.zendania.ui.LoadSelectCustomerScreen;

import java.util.ArrayList;

class OverageSingleCustomerClickListener implements View.OnClickListener {
	final LoadCountBlock block;
	final AlertBuilder dialog;
	final ArrayList customers;
	final String barcode;
	
	OverageSingleCustomerClickListener(LoadCountBlock loadCountBlock,
			AlertBuilder ab, ArrayList c, String b){
		block = loadCountBlock;
		dialog = ab;
		customers = c;
		barcode = b;
	}
	
	@Override
	public void onClick(View v) {
		dialog.dismiss();
		// The branch depends on the size of LoadSelectCustomerScreen.customers, while the picker
		// lists this listener's customers; with zero customers only a console message results.
		if(LoadSelectCustomerScreen.customers.size() > 1){
			final CustomerPickerDialog picker = new CustomerPickerDialog(block.context);
			picker.items = customers;
			picker.setItemClickListener(new CommingleCustomerItemClickListener(this, picker));
			picker.setOnDismissListener(new DialogInterface.OnDismissListener(){
				public void onDismiss(DialogInterface dialog) {
				}
			});
			picker.show();
		} else {
			if(LoadSelectCustomerScreen.customers.size() == 1){
				Logger.info("LoadItemsStore",
						"3. accepted barcode: " + block.exceptionView.getText().toString());
				LoadSelectCustomerScreen.selectedCustomerId = LoadSelectCustomerScreen.customers.get(0).customerConfigDetail.customerID;
				LoadSelectCustomerScreen.exceptionReason = "Overage";
				LoadSelectCustomerScreen.acceptSelectedCustomer();
			}else{
				System.out.println("Error - No Customer Config.");
			}
			block.updateScanVisibility();
		}
		// The barcode input is cleared on every path, even while the picker stays open for a
		// choice.
		block.resetBarcodeInput();
	}
}
