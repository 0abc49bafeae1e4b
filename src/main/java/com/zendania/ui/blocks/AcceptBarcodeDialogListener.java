/*
 * Handles the Yes button of the invalid-barcode warning raised by BarcodeScanClickListener: it
 * stores the barcode as an overage for the block's current stop, then dismisses the warning and
 * resets the scan fields with the barcode shown as scanned.
 */
package com.zendania.ui.blocks;

import android.view.View;

import app.exception.dialog.AlertBuilder;

import com.zendania.db.LoadItemsStore;

class AcceptBarcodeDialogListener implements View.OnClickListener {

	final BarcodeScanClickListener scanListener;
	final AlertBuilder dialog;

	AcceptBarcodeDialogListener(BarcodeScanClickListener bcl,
			AlertBuilder ab) {
		scanListener = bcl;
		dialog = ab;
	}

	@Override
	public void onClick(View v) {
		LoadItemsStore.acceptBarcode(scanListener.barcode, 1,
				"Overage", scanListener.block.loadStop.getStopId());
		// The barcode is marked scanned on the stop and then the stop is saved, so the stop's
		// scanned state matches what was stored.
		scanListener.block.loadStop.markBarcodeScanned(scanListener.barcode);
		scanListener.block.loadScanHelper.updateLoadStop(scanListener.block.loadStop);
		scanListener.block.resetBarcodeInput();
		dialog.dismiss();
		scanListener.block.updateScanVisibility();
		scanListener.block.stopNumberView.setText("");
		scanListener.block.scannedView.setText(scanListener.barcode);
		scanListener.block.specialView.setText("");
	}
}
