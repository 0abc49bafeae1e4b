/*
 * Handles the OK button of the reject-only warning from CommingleCustomerItemClickListener: the
 * barcode is not stored; scan visibility is refreshed and focus returns to the barcode input
 * before the warning closes.
 */
package com.zendania.ui.blocks;

import android.view.View;

import app.exception.dialog.AlertBuilder;

class InvalidBarcodeOkListener implements View.OnClickListener {

	final CommingleCustomerItemClickListener commingleListener;
	final AlertBuilder dialog;

	InvalidBarcodeOkListener(CommingleCustomerItemClickListener ccil,
			AlertBuilder ab) {
		commingleListener = ccil;
		dialog = ab;
	}

	@Override
	public void onClick(View v) {
		commingleListener.singleListener.block.updateScanVisibility();
		commingleListener.singleListener.block.barcodeInput.requestFocus();
		dialog.dismiss();
	}
}
