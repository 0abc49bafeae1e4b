/*
 * Shows the transfer view for a route's truck and stops: a header with the transfer title and its
 * status area hidden, a weighted transfer list and a footer, placed in the shared screen layout.
 * How the screen is left depends on the selected stop's status in the shared RouteData. When that
 * status is "CMP", both the hardware back key and the BACK menu item open the route summary.
 * Otherwise the menu item finishes the activity, and the back key only gets the superclass
 * handling. Each resume asks for location services, and destroy releases the footer's message
 * receiver.
 */
package com.zendania.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.scan.MessageDialog;
import com.zendania.android.demo.R;
import com.zendania.ui.blocks.FooterBlock;
import com.zendania.ui.blocks.HeaderBlock;
import com.zendania.ui.blocks.TransferBlock;

/**
 * Route transfer view truck and transfer stops.
 * 
 * @see com.zendania.ui.BaseScreen
 * @see com.zendania.ui.blocks.HeaderBlock
 * @see com.zendania.ui.blocks.TransferBlock
 * @see com.zendania.ui.blocks.FooterBlock
 * @see android.view.View.OnClickListener
 * 
 */
public class RouteTransferToScreen extends SyncProgressScreen implements View.OnClickListener {
	HeaderBlock 		headerBlock;
	TransferBlock 		routeListBlock;
	FooterBlock 		footerBlock;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		// Must come before super.onCreate and setContentView, because Android rejects window
		// feature requests once content is set.
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		super.onCreate( savedInstanceState );
		LayoutInflater inflater = (LayoutInflater) this.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		LinearLayout mainView = (LinearLayout) inflater.inflate( R.layout.screen_layout, null );
		// create header
		headerBlock = new HeaderBlock( this, true, R.color.block_blue_black_color );
		// The title is set on the header's inner TextView, looked up by its layout id.
		TextView headerTitle = ( TextView ) headerBlock.findViewById( R.id.header_block_title );

		headerTitle.setText( RouteData.resources.transfer );
		LinearLayout statusLayout = ((LinearLayout) headerBlock.findViewById( R.id.header_block_status_LY ));
		// INVISIBLE hides the status area but keeps its space, so the header keeps its size.
		statusLayout.setVisibility( View.INVISIBLE );
		routeListBlock = new TransferBlock( this );
		// Weight 1 with FILL_PARENT lets the list take the space the header and footer leave. The
		// header and footer are added with default layout parameters.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT );
		layoutParams.weight = 1;
		layoutParams.setMargins( 6, 3, 6, 3 );
		footerBlock = new FooterBlock( this, R.color.block_blue_black_color );
		mainView.addView( headerBlock );
		mainView.addView( routeListBlock, layoutParams );
		mainView.addView( footerBlock );
		setContentView( mainView );
		// Keeps the display on while this screen is showing.
		getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
	}

	// Setup the Options Menu
	@Override
	public boolean onCreateOptionsMenu( Menu menu ) {
		// Adds a single item with group 0, id 0 and order 0; id 0 is what onOptionsItemSelected
		// matches.
		menu.add( 0, 0, 0, "BACK" );
		return super.onCreateOptionsMenu( menu );
	}

	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ) {
		// on back with a completed stop, open the route summary
		if(( keyCode == KeyEvent.KEYCODE_BACK ) && RouteData.selectedStop.status.equals( "CMP" )) {
			RouteData.openRouteSummary();
		}
		return super.onKeyDown( keyCode, event );
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		switch( item.getItemId() ) {
		case 0:
			// Uses the same status test as onKeyDown: a completed stop goes to the route summary,
			// any other status simply closes this screen.
			if( RouteData.selectedStop.status.equals( "CMP" ) ) {
				RouteData.openRouteSummary();
			}else {
				finish();
			}
			break;
		}
		return super.onOptionsItemSelected( item );
	}

	@Override
	protected void onDestroy() {
		// Releases the receiver the footer holds before the activity is torn down.
		footerBlock.unregisterMessageReceiver();
		super.onDestroy();
	}

	/**
	 * @see com.zendania.ui.BaseScreen#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// check if location services are enabled
		MessageDialog dialog = new MessageDialog( this );
		// Runs on every resume, so turning location off while away is caught when the user
		// returns.
		dialog.checkLocationServices( "dxMobile requires Location Services to be enabled, please turn it on to continue" );
	}

	/**
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick( View v ) {}
}
