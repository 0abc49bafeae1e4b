/*
 * Handles No on the invalid-barcode warning from CustomerPickItemClickListener: nothing is stored;
 * the warning closes, focus returns to the barcode input and scan visibility is refreshed.
 */
package com.zendania.ui.blocks;

import android.view.View;

import app.exception.dialog.AlertBuilder;

class OverageCancelDialogListener implements View.OnClickListener {

	final CustomerPickItemClickListener pickListener;
	final AlertBuilder dialog;

	OverageCancelDialogListener(CustomerPickItemClickListener pl,
			AlertBuilder ab) {
		pickListener = pl;
		dialog = ab;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		pickListener.confirmListener.block.barcodeInput.requestFocus();
		pickListener.confirmListener.block.updateScanVisibility();
	}
}
