package com.zendania.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.scan.MessageDialog;
import com.zendania.android.app.mainApp;
import com.zendania.android.demo.R;
import com.zendania.ui.blocks.CreateRouteBlock;
import com.zendania.ui.blocks.FooterBlock;
import com.zendania.ui.blocks.HeaderBlock;

public class CreateRouteCountScreen extends SyncProgressScreen {

	HeaderBlock headerBlock;
	FooterBlock footerBlock;
	CreateRouteBlock createRouteBlock;

	public static void getInstance(boolean clearTop) {
		Intent intent = new Intent(mainApp.getInstance().getCurrentActivity(), CreateRouteCountScreen.class);
		if (clearTop)
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mainApp.getInstance().getCurrentActivity().startActivity(intent);
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {

		requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(this.LAYOUT_INFLATER_SERVICE);
        LinearLayout contentView= (LinearLayout)inflater.inflate(R.layout.screen_layout, null);

        headerBlock = new HeaderBlock(this, true, R.color.block_blue_black_color);
        TextView headerBlockTitle =  (TextView)headerBlock.findViewById(R.id.header_block_title);
        headerBlockTitle.setText(RouteData.resources.createRoute);

        LinearLayout headerBlockStatusLayout =  (LinearLayout)headerBlock.findViewById(R.id.header_block_status_LY);
        headerBlockStatusLayout.setVisibility(LinearLayout.INVISIBLE);

        createRouteBlock = new CreateRouteBlock(this);
        LinearLayout.LayoutParams createRouteBlockParam = new LinearLayout.LayoutParams(-1, -1);
        createRouteBlockParam.weight = 1;
        createRouteBlockParam.setMargins(6, 3, 6, 3);

        footerBlock = new FooterBlock(this, R.color.block_blue_black_color);

        contentView.addView(headerBlock);
        contentView.addView(createRouteBlock, createRouteBlockParam);
        contentView.addView(footerBlock);

        setContentView(contentView);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onDestroy() {
        footerBlock.unregisterMessageReceiver();
        super.onDestroy();
    }

    @Override
	protected void onPause() {
	   
    	createRouteBlock.unregisterBluetooth();
		super.onPause();
	}

    @Override
    protected void onResume() {
        super.onResume();
        createRouteBlock.registerBluetooth();
        new MessageDialog(this)
                .checkLocationServices("dxMobile requires Location Services to be enabled, please turn it on to continue");
    }
    
    @Override
	protected void onStart() {
		super.onStart();
	}
}
