/*
 * Handles the No button of the invalid-barcode warning raised after a customer pick in
 * CommingleCustomerItemClickListener; it closes the warning and refreshes scan visibility without
 * storing the barcode.
 */
package com.zendania.ui.blocks;

import android.view.View;

import app.exception.dialog.AlertBuilder;

class CommingleCancelListener implements View.OnClickListener {

	final CommingleCustomerItemClickListener commingleListener;
	final AlertBuilder dialog;

	CommingleCancelListener(CommingleCustomerItemClickListener ccil,
			AlertBuilder ab) {
		commingleListener = ccil;
		dialog = ab;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		commingleListener.singleListener.block.updateScanVisibility();
	}
}
