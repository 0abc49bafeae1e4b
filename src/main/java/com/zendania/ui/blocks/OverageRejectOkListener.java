/*
 * Handles OK on the reject-only warning from CustomerPickItemClickListener: the barcode is not
 * stored; scan visibility is refreshed, focus returns to the barcode input, the warning closes and
 * the input is cleared.
 */
package com.zendania.ui.blocks;

import android.view.View;

import app.exception.dialog.AlertBuilder;

class OverageRejectOkListener implements View.OnClickListener {

    final CustomerPickItemClickListener pickListener;
    final AlertBuilder dialog;

	OverageRejectOkListener(
			CustomerPickItemClickListener customerPickItemClickListener, AlertBuilder ab) {
		pickListener = customerPickItemClickListener;
		dialog = ab;
	}

	@Override
	public void onClick(View v) {
		pickListener.confirmListener.block.updateScanVisibility();
		pickListener.confirmListener.block.barcodeInput.requestFocus();
		dialog.dismiss();
		pickListener.confirmListener.block.resetBarcodeInput();
	}
}
