/*
 * Builds a full-screen horizontal screen with a header, a transfer-return block and a footer, and
 * keeps the display on. While the screen is resumed, the transfer-return block has a Bluetooth
 * listener registered and the footer's message counts refresh every two seconds through one shared
 * handler. onPause stops both, and onDestroy unregisters the footer's message receiver. Each
 * resume also runs a location-services check.
 */
package com.zendania.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import app.exception.dialog.AlertBuilder;
import app.scan.MessageDialog;
import com.zendania.android.demo.R;
import com.zendania.db.data.IntValue;
import com.zendania.ui.blocks.FooterBlock;
import com.zendania.ui.blocks.HeaderBlock;
import com.zendania.ui.blocks.TransferReturnBlock;

public class RouteReturnCountScreen extends SyncProgressScreen {

	TransferReturnBlock mapBlock = null;
	HeaderBlock titleBlock = null;
	FooterBlock countBlock = null;
	/**
	 * Created with the activity, so it posts to the looper of the thread that built the screen;
	 * onResume and onPause share it, which lets removeCallbacksAndMessages cancel the refresh
	 * loop.
	 */
	private final Handler handler = new Handler();
	
	public RouteReturnCountScreen() { 
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A message whose what equals IntValue.CAMERA_CONNECTION_TIMEOUT shows an alert
				// with a single OK button; every message is then passed on to the base handler.
				if (msg.what == IntValue.CAMERA_CONNECTION_TIMEOUT) {
					AlertBuilder alert = new AlertBuilder(RouteReturnCountScreen.this);
			    	alert.setTitle(AppData.resources.title);
			    	alert.setMessage(AppData.resources.cameraFailure);
			        alert.setPositiveButton(AppData.resources.ok, null);
			        alert.show();
				}
				
				super.handleMessage(msg);
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before content is set, so this comes ahead of
		// super.onCreate and setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout contentView = (LinearLayout) inflater.inflate(R.layout.load_count_screen, null);
		
		titleBlock =new  HeaderBlock(this, true, R.color.block_blue_black_color);
		titleBlock.setTitle(AppData.resources.screenTitle);
		
		mapBlock = new TransferReturnBlock(this);

		// Weight 1 lets the middle block take all the width that the header and footer, sized to
		// their content, leave free.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		params.weight = 1;
		params.setMargins(6,3,6,3);
		
		LinearLayout.LayoutParams paramsLeft = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
		
		countBlock = new FooterBlock(this, R.color.block_blue_black_color);
		
		contentView.setOrientation(LinearLayout.HORIZONTAL);
		
		contentView.addView(titleBlock, paramsLeft);
		contentView.addView(mapBlock, params);
		contentView.addView(countBlock, paramsLeft);
		
		setContentView(contentView);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	@Override
	protected void onDestroy() {
		// The footer's message receiver is released before the base class tears the activity down.
		countBlock.unregisterMessageReceiver();
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		mapBlock.unregisterBluetoothListener();
		// Passing null clears every pending callback, which ends the two-second refresh loop;
		// without it the loop would keep running while paused and a second one would start on the
		// next resume.
		handler.removeCallbacksAndMessages(null);
		
		super.onPause();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		mapBlock.registerBluetoothListener();
		
		MessageDialog awesomeDialog = new MessageDialog(this);
		awesomeDialog.checkLocationServices("dxMobile requires Location Services to be enabled, please turn it on to continue");
		
		// Refresh the message counts every two seconds
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				countBlock.updateMessageCounts();
				// Reposting itself keeps the counts refreshing every 2000 ms until onPause clears
				// the handler.
				handler.postDelayed(this, 2000);
			}
		}, 2000);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
	}

}
