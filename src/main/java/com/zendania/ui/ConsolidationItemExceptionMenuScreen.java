package com.zendania.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.zendania.android.demo.R;
import com.zendania.ui.blocks.FooterBlock;
import com.zendania.ui.blocks.HeaderBlock;
import com.zendania.ui.blocks.ConsolidationItemExceptionMenuBody;

public class ConsolidationItemExceptionMenuScreen extends SyncProgressScreen {

	ConsolidationItemExceptionMenuBody menuBlock = null;
	FooterBlock footer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout theView = (LinearLayout) inflater.inflate(R.layout.screen_layout, null);

		HeaderBlock header = new HeaderBlock(this,true,R.color.block_blue_black_color);
		menuBlock = new ConsolidationItemExceptionMenuBody(this);

		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		p.weight = 1;
		footer = new FooterBlock(this,R.color.block_blue_black_color);

		theView.addView(header);
		theView.addView(menuBlock, p);
		theView.addView(footer);

		setContentView(theView);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	@Override
	protected void onDestroy() {
		footer.unregisterMessageReceiver();		
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		app.scan.MessageDialog dialog1 = new app.scan.MessageDialog(this);
		String text = "dxMobile requires Location Services to be enabled, please turn it on to continue";
		dialog1.checkLocationServices(text);
	}
}
