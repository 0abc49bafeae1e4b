package com.zendania.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import app.scan.MessageDialog;
import com.zendania.android.demo.R;
import com.zendania.db.data.base.RecordBase;
import com.zendania.ui.blocks.FooterDetailBlock;
import com.zendania.ui.blocks.HeaderDetailBlock;
import com.zendania.ui.blocks.OnDemandScanBlock;

import java.util.Enumeration;
import java.util.Vector;

public class CaptureScreen extends SyncProgressScreen {
	private HeaderDetailBlock stopInfoBlock;
	private FooterDetailBlock actionBlock;
	public static String routeType = "";
	public static String pendingAction = "";
	public static String savedMode;
	public static String savedStatus;
	private OnDemandScanBlock scanBlock;

	public Vector<String> getCaptureItems() {
		Vector<String> items = new Vector<String>();
		for (Enumeration<String> e = RouteData.selectedStop.stopDetail.itemBarCodes.keys(); e.hasMoreElements();) {
			String barcode = e.nextElement();
			if (RouteData.selectedStop.stopDetail.itemBarCodes.get(barcode).startsWith(RecordBase.TYPE_BARCODE_NONSCAN))
				items.addElement(barcode);
		}
		return items;
	}

	public void setViewClickEnabled( boolean enabled ) {
		actionBlock.setViewClickListener( enabled );
	}

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		super.onCreate( savedInstanceState );
		LayoutInflater inflater = (LayoutInflater) this.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		LinearLayout mainView = (LinearLayout) inflater.inflate( R.layout.screen_layout, null );
		mainView.setOrientation( LinearLayout.HORIZONTAL );
		LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT );
		contentLayoutParams.weight = 1;
		LinearLayout.LayoutParams actionLayoutParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT );
		contentLayoutParams.setMargins( 6, 3, 6, 3 );
		stopInfoBlock = new HeaderDetailBlock( this );
		actionBlock = new FooterDetailBlock( this );
		scanBlock = new OnDemandScanBlock( this );
		mainView.addView( stopInfoBlock, actionLayoutParams );
		mainView.addView( scanBlock, contentLayoutParams );
		mainView.addView( actionBlock, actionLayoutParams );
		setContentView( mainView );
		getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
	}

	@Override
	protected void onPause() {
		scanBlock.unregisterBluetoothListener();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		scanBlock.registerBluetoothListener();
		// check if location services are enabled
		MessageDialog dialog = new MessageDialog( this );
		dialog.checkLocationServices( "dxMobile requires Location Services to be enabled, please turn it on to continue" );
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
}
