/*
 * Confirms a scanned barcode for one customer from a dialog button. A barcode that passes
 * AppData.isBarcodeValid is stored at once as an overage for the block's current stop. An invalid
 * one raises a warning whose buttons hand control to AcceptBarcodeDialogListener,
 * BarcodeDialogCancelListener or ResetFieldsOkListener, and each of these reads back this object's
 * barcode and block.
 */
package com.zendania.ui.blocks;

import android.view.View;

import app.exception.dialog.AlertBuilder;
import app.ui.labels.LabelStrings;

import com.zendania.db.LoadItemsStore;
import com.zendania.ui.AppData;

class BarcodeScanClickListener implements View.OnClickListener {

	final String barcode;
	final String customerId;
	final LoadCountBlock block;
	final AlertBuilder dialog;

	BarcodeScanClickListener(LoadCountBlock loadCountBlock, String b,
			String cId, AlertBuilder ab) {
		block = loadCountBlock;
		barcode = b;
		customerId = cId;
		dialog = ab;
	}

	@Override
	public void onClick(View v) {
            if(!AppData.isBarcodeValid(barcode, customerId)){
            	// Invalid barcodes are offered as overage by default; only a customer config whose
            	// rejectInvalidBarcode equals exactly "Y" switches to rejection.
            	boolean commingleToOverage = true;
            	if(AppData.getCustomerConfig(customerId)
            			.customerConfigDetail.rejectInvalidBarcode.equals("Y")){
            		commingleToOverage = false;
            	}
        		LabelStrings ls = AppData.resources;
        		String messg = commingleToOverage ? ls.invalidBarcodeOverage : ls.invalidBarcodeRejected;
        		final AlertBuilder ab = new AlertBuilder(block.getContext());
        		ab.setTitle(ls.warning);
        		ab.setMessage(messg + ls.fillTwoPlaceholders(
        			ls.lengthFormat,
        			String.valueOf(barcode.length()),
        			barcode.toString()));
        		// Overage mode offers Yes and No; rejection mode offers only OK, so the barcode
        		// cannot be accepted there.
        		if(commingleToOverage){
            		ab.setPositiveButton(ls.yes, new AcceptBarcodeDialogListener(this, ab));
            		ab.setNegativeButton(ls.no, new BarcodeDialogCancelListener(this, ab));
    	    	}else{
            		ab.setNeutralButton(ls.ok, new ResetFieldsOkListener(this, ab));
    	    	}
            	ab.show();
            } else {
            	LoadItemsStore.acceptBarcode(barcode, 1, "Overage", block.loadStop.getStopId());
        		block.loadStop.markBarcodeScanned(barcode);
        	    	block.loadScanHelper.updateLoadStop(block.loadStop);
        		block.resetBarcodeInput();
            }
            // This runs on both branches, so the input is cleared and the first dialog closed even
            // while the warning is still showing.
            block.resetBarcodeInput();
            dialog.dismiss();
	    	block.updateScanVisibility();
	}
}
