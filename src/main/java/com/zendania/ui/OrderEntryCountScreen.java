/*
 * Shows the order-entry count screen in portrait: a header titled with the order-entry text, an
 * order count body and a footer. The body's scan listener is registered in onResume and
 * unregistered in onPause, so scans reach it only while the screen is in the foreground. When the
 * configuration changes to landscape, the body's scanner is started.
 */
package com.zendania.ui;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.exception.dialog.AlertBuilder;
import app.scan.MessageDialog;
import com.zendania.android.demo.R;
import com.zendania.db.data.IntValue;
import com.zendania.ui.blocks.FooterBlock;
import com.zendania.ui.blocks.HeaderBlock;
import com.zendania.ui.blocks.OrderCountBlock;

public class OrderEntryCountScreen extends SyncProgressScreen {

	HeaderBlock headerBlock;
	FooterBlock footerBlock;
	OrderCountBlock orderBlock;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {

		// Set before super.onCreate so the activity is created in portrait from the start.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(this.LAYOUT_INFLATER_SERVICE);
        LinearLayout contentView= (LinearLayout)inflater.inflate(R.layout.screen_layout, null);

        headerBlock = new HeaderBlock(this, true, R.color.block_blue_black_color);
        TextView headerBlockTitle =  (TextView)headerBlock.findViewById(R.id.header_block_title);
        headerBlockTitle.setText(RouteData.resources.orderEntry);

        LinearLayout headerBlockStatusLayout =  (LinearLayout)headerBlock.findViewById(R.id.header_block_status_LY);
        // INVISIBLE hides the status area but keeps its space in the header.
        headerBlockStatusLayout.setVisibility(LinearLayout.INVISIBLE);

        orderBlock = new OrderCountBlock(this);
        LinearLayout.LayoutParams orderBlockParam = new LinearLayout.LayoutParams(-1, -1);
        orderBlockParam.weight = 1;
        orderBlockParam.setMargins(6, 3, 6, 3);

        footerBlock = new FooterBlock(this, R.color.block_blue_black_color);

        contentView.addView(headerBlock);
        contentView.addView(orderBlock, orderBlockParam);
        contentView.addView(footerBlock);

        setContentView(contentView);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public OrderEntryCountScreen() {
        new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {

			case IntValue.CAMERA_CONNECTION_TIMEOUT: {
				AlertBuilder builder = new AlertBuilder(
						OrderEntryCountScreen.this);
				builder.setTitle(RouteData.resources.warning);
				builder.setMessage(RouteData.resources.cameraFailure);
				builder.setNeutralButton(RouteData.resources.ok, null);
				builder.show();
				break;
			}

			}

			super.handleMessage(msg);
		}
	};
    }
    
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		// Android calls this only for changes the activity declares it handles itself; for any
		// other change the activity is recreated and this code does not run.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			orderBlock.startScanner();
		}
		super.onConfigurationChanged(newConfig);
	}
	
    @Override
    protected void onDestroy() {
        // Releases the footer's receiver before the activity is torn down.
        footerBlock.unregisterMessageReceiver();
        super.onDestroy();
    }

    @Override
	protected void onPause() {
	   
    	// Unregistered before super.onPause, the mirror of onResume, where registration follows
    	// super.onResume.
    	orderBlock.unregisterScanListener();
		super.onPause();
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on each resume, so the pairing with onPause keeps exactly one registration
        // while the screen is visible.
        orderBlock.registerScanListener();
        new MessageDialog(this)
                .checkLocationServices("dxMobile requires Location Services to be enabled, please turn it on to continue");
    }
    
    @Override
	protected void onStart() {
		super.onStart();
	}

   
}
