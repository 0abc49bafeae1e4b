package com.zendania.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.zendania.android.app.mainApp;
import com.zendania.android.demo.R;
import com.zendania.ui.blocks.FooterBlock;
import com.zendania.ui.blocks.HeaderBlock;
import com.zendania.ui.blocks.MultiPlanBlock;

public class CreateRouteMultiPlansScreen extends SyncProgressScreen{
	
	private MultiPlanBlock planBlock = null;
	FooterBlock footer;

	public static void getInstance(boolean clearTop) {
		Intent intent = new Intent(mainApp.getInstance().getCurrentActivity(), CreateRouteMultiPlansScreen.class);
		if (clearTop)
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mainApp.getInstance().getCurrentActivity().startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout theView = (LinearLayout) inflater.inflate(R.layout.screen_layout, null);
        HeaderBlock header = new HeaderBlock(this,true,R.color.block_blue_black_color);
        header.setTitle(RouteData.resources.createRoute);
        planBlock = new MultiPlanBlock(this);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        p.weight = 1.0f;
        footer = new FooterBlock(this,R.color.block_blue_black_color);

        theView.addView(header);
        theView.addView(planBlock, p);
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
