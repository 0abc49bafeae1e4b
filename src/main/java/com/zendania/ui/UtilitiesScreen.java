/*
 * Shows the utilities menu between a header and a footer. The header takes its title from
 * RouteData.resources and has its status area hidden. While the screen is in the foreground, a
 * Handler loop refreshes the footer's message counts every 2 seconds; onResume starts the loop and
 * onStop cancels it. The back key opens MainMenuScreen, and onDestroy unregisters the receivers
 * held by the footer and the menu.
 */
package com.zendania.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendania.android.demo.R;
import com.zendania.service.AlertScheduler;
import com.zendania.service.ProcessScheduler;
import com.zendania.ui.blocks.FooterBlock;
import com.zendania.ui.blocks.HeaderBlock;
import com.zendania.ui.blocks.UtilitiesMenuBlock;

public class UtilitiesScreen extends SyncProgressScreen
{
	FooterBlock footerBlock = null;
	private UtilitiesMenuBlock utilitiesMenu = null;
	/**
	 * The repeating count refresh runs on this one Handler, so clearing its queue stops that
	 * refresh.
	 */
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.screen_layout, null);

		FrameLayout headerBlock = new HeaderBlock(this, true, R.color.block_blue_black_color);
		((TextView) headerBlock.findViewById(R.id.header_block_title)).setText(RouteData.resources.utilitiesTitle);
		((LinearLayout) headerBlock.findViewById(R.id.header_block_status_LY)).setVisibility(View.INVISIBLE);

		utilitiesMenu = new UtilitiesMenuBlock(this);

		// With weight 1, the menu takes the space the header and footer leave, inset by small
		// margins.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		layoutParams.weight = 1.0f;
		layoutParams.setMargins(6, 3, 6, 3);

		footerBlock = new FooterBlock(this, R.color.block_blue_black_color);
		layout.addView(headerBlock);
		layout.addView(utilitiesMenu, layoutParams);
		layout.addView(footerBlock);

		setContentView(layout);
		Window window = this.getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		AlertScheduler alertAlarm = new AlertScheduler();
		ProcessScheduler processAlarm = new ProcessScheduler();
	}

	@Override
	protected void onDestroy()
	{
		footerBlock.unregisterMessageReceiver();
		utilitiesMenu.unregisterSyncReceiver();

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the back key is intercepted; every other key goes straight to the default handling.
		switch (keyCode)
		{
			// 4 is the back button
			case 4:
				Intent intent = new Intent(this, MainMenuScreen.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
		}
		// The key still reaches super after MainMenuScreen is started, so the default back
		// handling also runs.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		app.scan.MessageDialog msgDialog = new app.scan.MessageDialog(this);
		msgDialog.checkLocationServices("dxMobile requires Location Services to be enabled, please turn it on to continue");

		// Pending runs are cleared first, so repeated resumes never stack more than one refresh
		// loop.
		handler.removeCallbacksAndMessages(null);
		handler.postDelayed(new Runnable()
		{
			public void run()
			{
				if (footerBlock != null)
				{
					footerBlock.updateMessageCounts();
				}

				// The Runnable reposts itself, which makes it repeat every 2000 ms until the queue
				// is cleared.
				handler.postDelayed(this, 2000);
			}
		}, 2000);
	}

	@Override
	protected void onStop()
	{
		// Stops the refresh loop while the screen is not visible; onResume starts it again.
		handler.removeCallbacksAndMessages(null);
		super.onStop();
	}
}
