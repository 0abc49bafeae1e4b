/*
 * Shows a stop departure view with three parts in one horizontal row: a stop info header, a
 * weighted depart block and an action footer. The intent's "routeType" extra is copied into a
 * static field, so it holds the value from the latest onCreate and is null if the extra is absent.
 * The footer is given the depart block as its owner when created and has the owner cleared on
 * destroy. Each resume asks for location services.
 */
package com.zendania.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import app.scan.MessageDialog;
import com.zendania.android.demo.R;
import com.zendania.ui.blocks.FooterDetailBlock;
import com.zendania.ui.blocks.HeaderDetailBlock;
import com.zendania.ui.blocks.StopDepartBlock;

/**
 *
 * Stop depart screen: stop info header, depart block and action footer.
 *
 */
public class StopDepartScreen extends SyncProgressScreen {
	private HeaderDetailBlock stopInfoBlock;
	private FooterDetailBlock actionBlock;
	/**
	 * Static, so other classes can read it without this instance; each onCreate overwrites it.
	 */
	public static String routeType = "";
	private StopDepartBlock stopListBlock;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		// Has to be requested before the content is set.
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		super.onCreate( savedInstanceState );
		Intent intent = getIntent();
		routeType = intent.getStringExtra( "routeType" );
		LayoutInflater inflater = (LayoutInflater) this.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		LinearLayout mainView = (LinearLayout) inflater.inflate( R.layout.screen_layout, null );
		mainView.setOrientation( LinearLayout.HORIZONTAL );
		LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT );
		contentLayoutParams.weight = 1;
		LinearLayout.LayoutParams actionLayoutParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT );
		// Margins are set only on the content block's parameters, so the header and footer get
		// none.
		contentLayoutParams.setMargins( 6, 3, 6, 3 );
		stopInfoBlock = new HeaderDetailBlock( this );
		stopListBlock = new StopDepartBlock( this );
		actionBlock = new FooterDetailBlock( this );
		// Links the footer to the depart block; onDestroy clears this link before the activity
		// goes away.
		actionBlock.setOwner( stopListBlock );
		mainView.addView( stopInfoBlock, actionLayoutParams );
		mainView.addView( stopListBlock, contentLayoutParams );
		mainView.addView( actionBlock, actionLayoutParams );
		setContentView( mainView );
		// Keeps the display on while this screen is visible.
		getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
	}

	@Override
	protected void onDestroy() {
		actionBlock.clearOwner();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// check if location services are enabled
		MessageDialog dialog = new MessageDialog( this );
		// Asked on every resume, so location being turned off while away is caught on return.
		dialog.checkLocationServices( "dxMobile requires Location Services to be enabled, please turn it on to continue" );
	}
}
