/*
 * Hosts the stop signature block between a stop info header and an action footer, locked to sensor
 * landscape on API 9 and later. A result with request code 1 replaces RouteData.previewBitmap with
 * the decoded "data" bytes and shows it in the block. It falls back to the returned URI only when
 * no bitmap was decoded, and sets imageUpdated. The block's signature is saved to and restored
 * from the instance state bundle across recreation. Each resume shows the preview again if it
 * belongs to the selected stop.
 */
package com.zendania.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import app.scan.MessageDialog;
import com.zendania.android.demo.R;
import com.zendania.ui.blocks.FooterDetailBlock;
import com.zendania.ui.blocks.HeaderDetailBlock;
import com.zendania.ui.blocks.StopSignatureBlock;

/**
 * Stop signature Screen Stop signature view, header and footer
 * 
 * 
 */
public class StopSignScreen extends SyncProgressScreen {
	/**
	 * Set true when an image result arrives; StartSignScreen's clear action resets it to false.
	 */
	public static boolean imageUpdated = false;
	public static String  routeType    = "";
	public static int		gestureWidth	= 0;
	public static int		gestureHeight	= 0;

	private StopSignatureBlock signatureBlock;
	private HeaderDetailBlock stopInfoBlock;
	private FooterDetailBlock actionBlock;

	/**
	 * Request code checked in onActivityResult; results with any other code are ignored here.
	 */
	private static final int TAKE_IMAGE_CONSTANT = 1;

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
		super.onActivityResult( requestCode, resultCode, data );
		// Requires code 1, RESULT_OK and non-null data, so a cancelled capture leaves the current
		// preview in place.
		if ((requestCode == TAKE_IMAGE_CONSTANT) && (resultCode == RESULT_OK) && (data != null)) {
			Bundle extras = data.getExtras();
			// The old preview is recycled before it is replaced, so its pixel memory is freed.
			if ((RouteData.previewBitmap != null) && (!RouteData.previewBitmap.isRecycled())) {
				RouteData.previewBitmap.recycle();
			}
			byte[] bytes = extras.getByteArray("data");
			// The "data" extra is read as a byte array and decoded into the new preview.
			RouteData.previewBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			String bitmap = "H:" + RouteData.previewBitmap.getHeight() + ",W:" + RouteData.previewBitmap.getWidth();
			System.out.println(RouteData.previewBitmap.getHeight());
			System.out.println(RouteData.previewBitmap.getWidth());
			System.out.println(RouteData.previewBitmap.getRowBytes());
			System.out.println(RouteData.previewBitmap.getConfig());
			Uri uri = data.getData();

			imageUpdated = true;

			// A decoded bitmap wins, and the return skips the URI. The URI is shown only when no
			// bitmap exists.
			if ((RouteData.previewBitmap != null) && (signatureBlock != null)) {
				signatureBlock.showSignatureImage(RouteData.previewBitmap);
				return;
			}
			if ((uri != null) && (signatureBlock != null)) {
				signatureBlock.showSignatureUri(uri);
			}
		}
	}

	/** Called when the activity is first created. */

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		super.onCreate( savedInstanceState );
		// SCREEN_ORIENTATION_SENSOR_LANDSCAPE exists from API 9. It allows either landscape
		// direction, following the sensor.
		if (Build.VERSION.SDK_INT >= 9) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}

		Intent intent = getIntent();
		routeType = intent.getStringExtra( "routeType" );
		LayoutInflater inflater = (LayoutInflater) this.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		LinearLayout mainView = (LinearLayout) inflater.inflate( R.layout.screen_layout, null );
		mainView.setOrientation( LinearLayout.HORIZONTAL );
		LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT );
		contentLayoutParams.weight = 1;
		LinearLayout.LayoutParams actionLayoutParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.FILL_PARENT );
		contentLayoutParams.setMargins( 6, 3, 6, 3 );
		// Margins were set only on the content parameters, so the header and footer sit flush.
		stopInfoBlock = new HeaderDetailBlock( this );
		signatureBlock = new StopSignatureBlock( this, routeType );

		actionBlock = new FooterDetailBlock( this );
		// Links the footer to the signature block; this link is cleared in onDestroy.
		actionBlock.setOwner( signatureBlock );
		mainView.addView( stopInfoBlock, actionLayoutParams );
		mainView.addView( signatureBlock, contentLayoutParams );
		mainView.addView( actionBlock, actionLayoutParams );
		setContentView( mainView );
		getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
	}

	@Override
	protected void onDestroy() {
		actionBlock.clearOwner();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onRestoreInstanceState( Bundle savedInstanceState ) {
		super.onRestoreInstanceState( savedInstanceState );
		if (signatureBlock != null) {
			// Hands the restored bundle to the block, which is the counterpart of saveSignature in
			// onSaveInstanceState.
			signatureBlock.restoreSignature(savedInstanceState);
		}
	}

	@Override
	protected void onResume() {
		// The preview is shown only when the signature record's stop id matches the selected
		// stop's id, so an image from another stop is not shown. This happens before
		// super.onResume.
		if ((RouteData.previewBitmap != null) && (signatureBlock != null)
				&& (RouteData.selectedStop.stopDetail.stopID.equals(RouteData.signatureRecord.stopID))) {
			signatureBlock.showSignatureImage(RouteData.previewBitmap);
		}

		super.onResume();
		// check if location services are enabled
		MessageDialog dialog = new MessageDialog( this );
		dialog.checkLocationServices( "dxMobile requires Location Services to be enabled, please turn it on to continue" );
	}

	@Override
	protected void onSaveInstanceState( Bundle outState ) {
		super.onSaveInstanceState( outState );
		if (signatureBlock != null) {
			// The block writes its signature into the bundle, so it survives recreation such as a
			// rotation.
			signatureBlock.saveSignature(outState);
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
