/*
 * Handles the No button of the invalid-barcode warning from BarcodeScanClickListener: nothing is
 * stored; the warning closes and scan visibility is refreshed.
 */
package com.zendania.ui.blocks;

import android.view.View;

import app.exception.dialog.AlertBuilder;

class BarcodeDialogCancelListener implements View.OnClickListener {

	final BarcodeScanClickListener scanListener;
	final AlertBuilder dialog;

	BarcodeDialogCancelListener(BarcodeScanClickListener bcl,
			AlertBuilder ab) {
		scanListener = bcl;
		dialog = ab;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		scanListener.block.updateScanVisibility();
	}
}
