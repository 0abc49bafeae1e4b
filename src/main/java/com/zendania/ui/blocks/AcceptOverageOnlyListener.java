/*
 * Handles the Yes button of the invalid-barcode warning shown after a customer pick in
 * CommingleCustomerItemClickListener. It stores the barcode as a plain overage with no stop id and
 * marks no load stop scanned, then dismisses the warning and resets the scan fields.
 */
package com.zendania.ui.blocks;

import android.view.View;

import app.exception.dialog.AlertBuilder;

import com.zendania.db.LoadItemsStore;

class AcceptOverageOnlyListener implements View.OnClickListener {

	final CommingleCustomerItemClickListener commingleListener;
	final AlertBuilder dialog;

	AcceptOverageOnlyListener(CommingleCustomerItemClickListener ccil,
			AlertBuilder ab) {
		commingleListener = ccil;
		dialog = ab;
	}

	@Override
	public void onClick(View v) {
		LoadItemsStore.acceptBarcode(commingleListener.singleListener.barcode, 1, "Overage");
		commingleListener.singleListener.block.resetBarcodeInput();
		dialog.dismiss();
		commingleListener.singleListener.block.updateScanVisibility();
		commingleListener.singleListener.block.scannedView.setText(commingleListener.singleListener.barcode);
		commingleListener.singleListener.block.specialView.setText("");
		commingleListener.singleListener.block.stopNumberView.setText("");
	}
}
