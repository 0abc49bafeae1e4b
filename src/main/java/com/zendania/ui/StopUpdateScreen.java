/*
 * Full-screen activity that lays out a header block, a pod-update block and a footer block in one
 * horizontal row, with the middle block taking the width left over. The footer is tied to the pod
 * block through setOwner when the screen is created, and that link is undone with clearOwner when
 * it is destroyed. Each time the screen resumes it runs a Location Services check, and it keeps
 * the display on while it is shown.
 */
package com.zendania.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.zendania.android.demo.R;
import com.zendania.ui.blocks.FooterDetailBlock;
import com.zendania.ui.blocks.HeaderDetailBlock;
import com.zendania.ui.blocks.PodUpdateBlock;

public class StopUpdateScreen extends SyncProgressScreen
{

	private FooterDetailBlock footerBlock = null;
	private PodUpdateBlock podBlock = null;
	private HeaderDetailBlock headerBlock = null;

	/**
	 * Static, so every instance shares it. Each onCreate overwrites it from the "routeType" intent
	 * extra, and it becomes null if that extra is absent.
	 */
	public static String routeType = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Window features must be requested before any content is set, so this comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		Intent intent = this.getIntent();
		routeType = intent.getStringExtra("routeType");

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.screen_layout, null);
		layout.setOrientation(LinearLayout.HORIZONTAL);

		// With FILL_PARENT and weight 1, the pod block takes whatever width the two wrapped blocks
		// beside it leave.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		layoutParams.weight = 1.0f;

		LinearLayout.LayoutParams wrapedLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		// These margins and the centre gravity are set on layoutParams, so they affect only the
		// pod block; the header and footer use wrapedLayoutParams.
		layoutParams.setMargins(6, 3, 6, 3);
		layoutParams.gravity = Gravity.CENTER;

		headerBlock = new HeaderDetailBlock(this);
		podBlock = new PodUpdateBlock(this);
		footerBlock = new FooterDetailBlock(this);
		// Links the footer to the pod block; onDestroy breaks this link with clearOwner.
		footerBlock.setOwner(podBlock);

		layout.addView(headerBlock, wrapedLayoutParams);
		layout.addView(podBlock, layoutParams);
		layout.addView(footerBlock, wrapedLayoutParams);

		setContentView(layout);

		Window window = this.getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onDestroy()
	{
		// The owner is cleared before super.onDestroy, so the footer stops referring to the pod
		// block before this activity is torn down.
		footerBlock.clearOwner();
		super.onDestroy();
	}


	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		app.scan.MessageDialog msgDialog = new app.scan.MessageDialog(this);
		msgDialog.checkLocationServices("dxMobile requires Location Services to be enabled, please turn it on to continue");

	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}
}
