/*
 * Brings the app to the front when a background notification broadcast arrives. With no current
 * activity it opens the login screen; otherwise it relaunches the current activity's class with
 * SINGLE_TOP, so an instance already on top is reused rather than stacked. NEW_TASK is set in both
 * cases because the start comes from a receiver context.
 */
package com.zendania.broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zendania.android.app.mainApp;
import com.zendania.log.Logger;
import com.zendania.ui.LoginScreen;

public class NotificationReceiver extends BroadcastReceiver {
	private static String TAG = "NotificationReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			Logger.info(TAG, "Receive Background notification receiver");
			Activity a = mainApp.getInstance().getCurrentActivity();
			Intent notificationIntent = null;
			if (a == null) {
				Logger.info(TAG, ".Current activity is null will start Login screen");
				notificationIntent = new Intent(context, LoginScreen.class);
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			} else {
				Logger.info(TAG, "Current activity is " + a.getClass().getSimpleName());
				notificationIntent = new Intent(context, a.getClass());
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(notificationIntent);
		} catch (Exception ee) {
			Logger.error(TAG, "Process background notification error." + ee.getMessage());
		}
	}
}
