/*
 * Dismisses the block's sync progress dialog when any broadcast arrives. The field is read at
 * receive time, so a dialog created after registration is still found, and a null dialog is
 * skipped.
 */
package com.zendania.broadcast;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zendania.ui.blocks.UtilitiesMenuBlock;

public class ProgressDismissReceiver extends BroadcastReceiver {
	private UtilitiesMenuBlock progressBlock;
	
	public ProgressDismissReceiver(Context context, UtilitiesMenuBlock block){
		this.progressBlock = block;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ProgressDialog dialog = progressBlock.syncDialog;
		if(dialog != null)
			dialog.dismiss();
	}
}
