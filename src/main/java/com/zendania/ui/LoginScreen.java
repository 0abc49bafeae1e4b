/*
 * Shows the login form as a LoginBlock stacked between a footer and a header titled with the
 * localized login string. onDestroy lets the footer unregister its message receiver before
 * teardown, and onResume reruns the location-services check on every return to the foreground.
 */
package com.zendania.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendania.android.demo.R;
import com.zendania.ui.blocks.FooterBlock;
import com.zendania.ui.blocks.HeaderBlock;
import com.zendania.ui.blocks.LoginBlock;

public class LoginScreen extends SyncProgressScreen
{
	FooterBlock footerBlock = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Must precede any content being set, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.screen_layout, null);

		FrameLayout headerBlock = new HeaderBlock(this, true, R.color.block_blue_black_color);
		((TextView) headerBlock.findViewById(R.id.header_block_title)).setText(RouteData.resources.login);
		((LinearLayout) headerBlock.findViewById(R.id.header_block_status_LY)).setVisibility(View.INVISIBLE);

		LoginBlock loginBlock = new LoginBlock(this);

		// FILL_PARENT is the older name for MATCH_PARENT and has the same value. Weight 1.0 gives
		// the login block the remaining height, and the margins are pixels.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		layoutParams.weight = 1.0f;
		layoutParams.setMargins(6, 3, 6, 3);

		footerBlock = new FooterBlock(this, R.color.block_blue_black_color);
		layout.addView(headerBlock);
		layout.addView(loginBlock, layoutParams);
		layout.addView(footerBlock);

		setContentView(layout);
		// Keeps the display on while the login screen is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onDestroy()
	{
		footerBlock.unregisterMessageReceiver();
		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		app.scan.MessageDialog msgDialog = new app.scan.MessageDialog(this);
		msgDialog.checkLocationServices("dxMobile requires Location Services to be enabled, please turn it on to continue");
	}
}
