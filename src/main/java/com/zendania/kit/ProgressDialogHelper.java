/*
 * Wraps one ProgressDialog for the activity that was current when the helper was built. The first
 * showProgress creates an indeterminate dialog with the sync title and text, later calls show it
 * again, and dismissProgress hides it only while it is showing.
 */
package com.zendania.kit;

import android.app.ProgressDialog;
import android.content.Context;

import com.zendania.android.app.mainApp;
import com.zendania.android.demo.R;

public class ProgressDialogHelper {

	private Context context;

	private ProgressDialog progressDialog;

	public ProgressDialogHelper() {
		context = mainApp.getInstance().getCurrentActivity();
	}

	public void dismissProgress() {
		if (this.progressDialog != null && this.progressDialog.isShowing()) {
			this.progressDialog.dismiss();
		}

	}

	public void showProgress() {
		if (this.progressDialog == null)
			this.progressDialog = ProgressDialog.show(context,
					context.getString(R.string.common_sync_title),
					context.getString(R.string.common_sync_text), true);
		else
			this.progressDialog.show();

	}

}
