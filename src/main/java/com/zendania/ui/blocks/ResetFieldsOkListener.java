/*
 * Handles OK on the reject-only warning from BarcodeScanClickListener: the barcode is not stored;
 * visibility is refreshed, focus returns to the barcode input, the warning closes, and the
 * stop-number, scanned and special fields are blanked.
 */
package com.zendania.ui.blocks;

import android.view.View;

import app.exception.dialog.AlertBuilder;

class ResetFieldsOkListener implements View.OnClickListener {

	final BarcodeScanClickListener scanListener;
	final AlertBuilder dialog;

	ResetFieldsOkListener(BarcodeScanClickListener bcl,
			AlertBuilder ab) {
		scanListener = bcl;
		dialog = ab;
	}

	@Override
	public void onClick(View v) {
        	scanListener.block.updateScanVisibility();
        	scanListener.block.barcodeInput.requestFocus();
		dialog.dismiss();
		scanListener.block.stopNumberView.setText("");
		scanListener.block.scannedView.setText("");
		scanListener.block.specialView.setText("");
	}
}
