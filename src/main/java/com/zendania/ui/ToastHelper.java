/*
 * Keeps one shared Toast that the constructor creates and a static method cancels.
 */
package com.zendania.ui;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {
	private static Toast toast;

	public ToastHelper(Context context) {
		toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
	}

	public static void cancelToast() {
		// Relies on a ToastHelper having been constructed first, since the constructor is what
		// sets toast.
		toast.cancel();
	}
}
