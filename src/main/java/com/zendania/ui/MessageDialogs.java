/*
 * Shows alert dialogs on the activity that mainApp reports as current, built with AlertBuilder and
 * given a single OK button. showAlert picks its title from a numeric type, and showError takes its
 * title from the caller and dismisses the dialog from its own OK listener.
 */
package com.zendania.ui;

import android.app.Activity;
import android.view.View;

import app.exception.dialog.AlertBuilder;

import com.zendania.android.app.mainApp;
import com.zendania.log.Logger;

public class MessageDialogs
{
	
	public static void showAlert(String message, int type)
	{
		Logger.d("AlertScreen", "diaplay alert not implement.");
		Activity activity = mainApp.getInstance().getCurrentActivity();
		final AlertBuilder builder = new AlertBuilder(activity);
		// Type 0 gives "Information" and type 2 gives "Warning". Type 1 and any other value fall
		// through to "Error", so type 5 also shows "Error".
		switch (type)
		{
			case  0:
				builder.setTitle("Information");
				break;
			case 2:
				builder.setTitle("Warning");
				break;
			case 1:
			default:
				builder.setTitle("Error");
				break;
		}
		builder.setMessage(message);

		builder.setPositiveButton(RouteData.resources.ok, null);
		builder.show();
	}

	public static void showError(final String title, final String text)
	{
		Logger.d("AlertScreen", "error.");

		Activity activity = mainApp.getInstance().getCurrentActivity();
		final AlertBuilder builder = new AlertBuilder(activity);
		builder.setTitle(title);
		builder.setMessage(text);

		// The listener holds the final builder and dismisses that same dialog when OK is tapped.
		builder.setPositiveButton(RouteData.resources.ok, new View.OnClickListener()
		{
			public void onClick(View v)
			{
				builder.dismiss();
			}
		});

		builder.show();
	}

}
