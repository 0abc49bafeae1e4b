/*
 * Builds a transfer-count activity with three views side by side in one horizontal row: a header,
 * a weighted transfer selection body and a footer. The body's scanner is registered in onResume
 * and unregistered in onPause and again in onDestroy. The footer's message receiver is released in
 * onDestroy. Each resume also asks for location services and then refreshes the body.
 */
package com.zendania.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import app.scan.MessageDialog;
import com.zendania.android.demo.R;
import com.zendania.ui.blocks.FooterBlock;
import com.zendania.ui.blocks.HeaderBlock;
import com.zendania.ui.blocks.TransferSelectBody;

/**
 * Route transfer count screen: header, transfer selection body and footer.
 */
public class RouteTransferCountScreen extends SyncProgressScreen {

	private TransferSelectBody locationBlock = null;
	HeaderBlock 		headerBlock		= null;
	FooterBlock 		footerBlock		= null;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		// Window features must be requested before the content view is set, so this comes ahead of
		// super.onCreate and setContentView.
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		super.onCreate( savedInstanceState );
		LayoutInflater inflater = ( LayoutInflater ) this.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		LinearLayout mainView = ( LinearLayout ) inflater.inflate( R.layout.screen_layout, null );
		// create header
		headerBlock = new HeaderBlock( this, true, R.color.block_blue_black_color );
		headerBlock.setTitle( RouteData.resources.transfer );

		locationBlock = new TransferSelectBody( this );
		// Horizontal orientation places header, body and footer left to right. The header and
		// footer take WRAP_CONTENT width, and the body's weight of 1 gives it whatever width they
		// leave.
		mainView.setOrientation( LinearLayout.HORIZONTAL );
		LinearLayout.LayoutParams layoutParams  = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT );
		layoutParams.weight = 1;
		// Margins of 6 px left and right and 3 px top and bottom apply only to the body.
		layoutParams.setMargins( 6,3,6,3 );
		LinearLayout.LayoutParams layoutParams1  = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT );

		footerBlock = new FooterBlock(this, R.color.block_blue_black_color);
		mainView.addView( headerBlock, layoutParams1);
		mainView.addView(locationBlock, layoutParams);
		mainView.addView(footerBlock, layoutParams1);
		setContentView( mainView );
		// Keeps the display on while this activity's window is visible.
		getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
	}

	@Override
	protected void onPause() {
		locationBlock.unregisterScanner();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if(locationBlock!=null){
			locationBlock.unregisterScanner();
		}
		footerBlock.unregisterMessageReceiver();
		super.onDestroy();
	}

	/**
	 * @see BaseScreen#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with the unregister call in onPause, so the scanner listens only between resume
		// and pause.
		locationBlock.registerScanner();
		// check if location services are enabled
		MessageDialog dialog = new MessageDialog( this );
		dialog.checkLocationServices( "dxMobile requires Location Services to be enabled, please turn it on to continue" );
		if(locationBlock!=null){

			// Refreshes the body on each return to the screen, after the location check has been
			// started.
			locationBlock.refreshView();
		}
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
