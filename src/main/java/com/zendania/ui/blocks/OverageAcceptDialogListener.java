/*
 * Handles Yes on the invalid-barcode warning from CustomerPickItemClickListener: the barcode is
 * stored as a plain overage without the picked customer or stop id, the load stop is not marked,
 * and the scan fields are reset with the barcode shown.
 */
package com.zendania.ui.blocks;

import android.view.View;

import app.exception.dialog.AlertBuilder;

import com.zendania.db.LoadItemsStore;

class OverageAcceptDialogListener implements View.OnClickListener{

	final CustomerPickItemClickListener pickListener;
	final AlertBuilder dialog;

	OverageAcceptDialogListener(CustomerPickItemClickListener pl,
			AlertBuilder ab) {
		pickListener = pl;
		dialog = ab;
	}

	@Override
	public void onClick(View v) {
		LoadItemsStore.acceptBarcode(
				pickListener.confirmListener.barcode, 1, "Overage");
		pickListener.confirmListener.block.resetBarcodeInput();
		dialog.dismiss();
		pickListener.confirmListener.block.updateScanVisibility();
		pickListener.confirmListener.block.stopNumberView.setText("");
		pickListener.confirmListener.block.specialView.setText("");
		pickListener.confirmListener.block.scannedView.setText(
				pickListener.confirmListener.barcode);
	}
}
