package com.zendania.ui;

import android.app.Activity;
import android.view.View;

import com.zendania.android.app.mainApp;
import com.zendania.log.Logger;

public class MessageDialogs
{
	
	public static void showAlert(String message, int type)
	{
		Logger.d("AlertScreen", "diaplay alert not implement.");
		Activity activity = mainApp.getInstance().getCurrentActivity();
		final b.b.a.g builder = new b.b.a.g(activity);
		switch (type)
		{
			case  0:
				builder.d("Information");
				break;
			case 2:
				builder.d("Warning");
				break;
			case 1:
			default:
				builder.d("Error");
				break;
		}
		builder.c(message);

		builder.b(RouteData.resources.okButtonText, null);
		builder.show();
	}

	public static void showError(final String title, final String text)
	{
		Logger.d("AlertScreen", "error.");

		Activity activity = mainApp.getInstance().getCurrentActivity();
		final b.b.a.g builder = new b.b.a.g(activity);
		builder.d(title);
		builder.c(text);

		builder.b(RouteData.resources.okButtonText, new View.OnClickListener()
		{
			public void onClick(View v)
			{
				builder.dismiss();
			}
		});

		builder.show();
	}

}
