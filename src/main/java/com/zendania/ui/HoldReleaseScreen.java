package com.zendania.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import app.scan.MessageDialog;
import com.zendania.android.demo.R;
import com.zendania.ui.blocks.FooterBlock;
import com.zendania.ui.blocks.HeaderBlock;
import com.zendania.ui.blocks.HoldReleaseBlock;

public class HoldReleaseScreen extends SyncProgressScreen {

	public static String title = "";
	public static int selectedIndex;
	HoldReleaseBlock holdReleaseBlock = null;
	HeaderBlock titleBlock = null;
	FooterBlock countBlock = null;
	private final Handler handler = new Handler();
	private Runnable refreshRunnable = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout contentView = (LinearLayout) inflater.inflate(R.layout.screen_layout, null);
		
		titleBlock =new  HeaderBlock(this, true, R.color.block_blue_black_color);
		titleBlock.setTitle(title);
		
		holdReleaseBlock = new HoldReleaseBlock(this);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		params.weight = 1;
		params.setMargins(6,3,6,3);
		
		countBlock = new FooterBlock(this, R.color.block_blue_black_color);
		
		contentView.addView(titleBlock);
		contentView.addView(holdReleaseBlock, params);
		contentView.addView(countBlock);
		
		setContentView(contentView);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	@Override
	protected void onDestroy() {
		countBlock.unregisterMessageReceiver();
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		holdReleaseBlock.unregisterBluetoothListener();
		handler.removeCallbacks(refreshRunnable);
		
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		holdReleaseBlock.registerBluetoothListener();
		
		MessageDialog awesomeDialog = new MessageDialog(this);
		awesomeDialog.checkLocationServices("dxMobile requires Location Services to be enabled, please turn it on to continue");
		
		// Refresh the message counts every two seconds
		refreshRunnable = new Runnable() {
			
			@Override
			public void run() {
				countBlock.updateMessageCounts();
				handler.postDelayed(this, 2000);
			}
		};
		handler.postDelayed(refreshRunnable, 2000);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
}
