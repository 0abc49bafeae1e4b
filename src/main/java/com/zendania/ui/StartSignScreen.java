/*
 * Takes a driver's signature to start a route and submits the start. On create, the route id from
 * the intent is used to read a stored load scan record and build a carton status line; then the
 * views are bound and listeners attached. Gesture callbacks keep the drawn gesture in both the
 * field `gesture` and RouteData.signatureGesture. The clear icon wipes both, along with saved
 * signature data and cached entries. The start button needs a gesture before it opens the
 * confirmation dialog. Submitting sends stop arrival and departure updates and a route start,
 * renders the signature with the route code and status into a thumbnail, stores it, marks the stop
 * complete and the route started, then finishes.
 */
package com.zendania.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.exception.dialog.AlertBuilder;
import app.scan.ImageUtils;
import app.scan.MessageDialog;
import com.zendania.android.demo.R;
import com.zendania.db.KeyValueStore;
import com.zendania.db.LoadItemScanStore;
import com.zendania.db.RouteStore;
import com.zendania.log.Logger;

import app.core.config.ConfigLoader;

/**
 * Start route signature screen.
 */
public class StartSignScreen extends Activity {

	/**
	 * Overlay size, captured at the end of each gesture; static, so it can be read without this
	 * activity's instance.
	 */
	public static int gestureWidth;
	public static int gestureHeight;

	/**
	 * Read through ConfigLoader under the route id. It stays null if the read throws, and in that
	 * case loadRouteData builds the status from RouteData counts instead.
	 */
	public LoadItemScanStore loadScanStore;
	private String routeId;
	/**
	 * Last completed gesture. Null means there is no signature, and the start button then refuses
	 * to continue.
	 */
	public Gesture gesture;

	private TextView routeCodeView;
	private TextView scanText;

	/**
	 * Carton status line built in loadRouteData; it is shown under the route code and drawn into
	 * the signature thumbnail.
	 */
	private String statusText = "";
	private Button clearButton;
	private ImageView clearIcon;
	private GestureOverlayView signatureView;
	private TextView signatureOverlayText;
	private ImageView signatureImage;

	/**
	 * Rounds to the nearest pixel. For example, at density 1.5, 20 dp gives 20*1.5+0.5 = 30.5,
	 * cast to 30, and 5 dp gives 8.
	 */
	public static int dpToPx(Context c, float dp) {
		DisplayMetrics d = c.getResources().getDisplayMetrics();
		return (int)(dp*d.density+0.5f);
	}

	/**
	 * Clear Signature
	 */
	private void clearSignature() {
		this.signatureImage.setImageBitmap(null);
		this.signatureImage.setVisibility(View.GONE);
		// The fade offset is cut to 10 ms only for the animated clear. It is then set to 600000 ms
		// (ten minutes), so new strokes are not faded out while the driver is still signing.
		this.signatureView.setFadeOffset(10L);
		this.signatureView.clear(true);
		this.signatureView.setEnabled(true);
		this.signatureView.setFadeOffset(600000L);
		// Clearing RouteData as well stops the old signature from being carried into the stop or
		// saved later.
		RouteData.selectedStop.signature = null;
		RouteData.signatureGesture = null;
		RouteData.savedSignatureData = null;
	}

	/**
	 * recycle Signature Bitmap
	 */
	private void recycleSignatureBitmap() {
		// Recycles the preview only if it is not already recycled. Nulling it afterwards keeps
		// other code from drawing a recycled bitmap.
		if ((RouteData.previewBitmap != null) &&
				(!RouteData.previewBitmap.isRecycled())) {
			RouteData.previewBitmap.recycle();
			RouteData.previewBitmap = null;
		}
		RouteData.savedSignatureData = null;
		RouteData.signatureBitmap = null;
		gesture = null;
	}

	/**
	 * Init External Cache Dir
	 */
	private void initDiskCache(){
		try{
			ConfigLoader conConfigLoader = new ConfigLoader();
			// Removes both cached signature entries. A failure is only logged, so the clear action
			// still completes.
			conConfigLoader.remove("SIGN_PIC");
			conConfigLoader.remove("SIGN_GESTURE");
		}catch( Exception e ) {
			Logger.error( "StopSignatureBody", "Init disk cache failed，use android state save signature." + e.getMessage(), e );
		}
	}

	/**
	 * Save signature thumbnail
	 */
	private void saveSignatureThumbnail() {
		// Thumbnail size and inset come from dimension resources, truncated to whole pixels.
		int inset = (int) getResources().getDimension(R.dimen.gesture_thumbnail_inset);
		int width = (int) getResources().getDimension(R.dimen.gesture_thumbnail_width);
		int height = (int) getResources().getDimension(R.dimen.gesture_thumbnail_height);
		int gestureColor = getResources().getColor(R.color.gesture_color);

		// If the signature record belongs to another stop, it is moved to this stop and its old
		// image is dropped, so that image is not paired with this stop.
		if (!RouteData.signatureRecord.stopID.equals(RouteData.selectedStop.stopDetail.stopID))
		{
			RouteData.signatureRecord.stopID = RouteData.selectedStop.stopDetail.stopID;
			RouteData.signatureRecord.imageData = null;
		}

		RouteData.selectedStop.signature = RouteData.signatureGesture;

		// Requires a non-null signature gesture; it is scaled to the thumbnail size with the inset
		// and gesture colour.
		Bitmap scaledBitmap = RouteData.selectedStop.signature.toBitmap(width,
				height, inset, gestureColor);

		// The combined image has the thumbnail's width and is 20 dp taller. The top band holds two
		// lines of text, and the gesture is scaled into the area below. For example, a 200x100
		// thumbnail at density 2 gives a 200x140 image, with the gesture drawn into the rect
		// (0,40)-(200,140).
		Bitmap comboImage = Bitmap.createBitmap(width, height +dpToPx(getApplication(), 20), scaledBitmap.getConfig());

		Canvas comboImagecanvas = new Canvas(comboImage);

		comboImagecanvas.drawBitmap(scaledBitmap, null, new Rect(0,dpToPx(getApplication(), 20),comboImage.getWidth(),comboImage.getHeight()), null);

		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setTextSize(dpToPx(getApplication(), 5));

		// Text baselines sit at 5 dp and 15 dp from the top, at x 0, with 5 dp text, so the route
		// code and status line fit in the 20 dp band.
		comboImagecanvas.drawText( RouteData.selectedRoute.routeHeader.routeCode, dpToPx(this,0), dpToPx(this,5), paint);

		comboImagecanvas.drawText( this.statusText, dpToPx(this,0), dpToPx(this,5 + 10), paint);

		// A mutable copy is kept in RouteData because comboImage and scaledBitmap are recycled a
		// few lines below.
		RouteData.signatureBitmap = comboImage.copy(scaledBitmap.getConfig(), true);

		// The bytes have to be taken before comboImage is recycled.
		RouteData.signatureData = ImageUtils.toBytes(comboImage);
		scaledBitmap.recycle();
		comboImage.recycle();
		// savedSignatureData gets its own array, so later writes to signatureData do not change
		// it.
		if ((RouteData.signatureBitmap != null) &&
				(RouteData.signatureData != null)){
			RouteData.savedSignatureData = new byte[RouteData.signatureData.length];
			System.arraycopy(RouteData.signatureData, 0,RouteData.savedSignatureData , 0, RouteData.signatureData.length);
		}

		RouteData.savedSignatureBitmap = RouteData.signatureBitmap;
		// Bitmap.copy returns null when the copy cannot be made; the user is then asked to sign
		// again.
		if (RouteData.signatureBitmap == null) {
			MessageDialogs.showError(RouteData.resources.errorTitle,"\nFailed to get signature image. Please try again.");
		}
	}

	/**
	 * Load Route data
	 */
	public void loadRouteData() {
		Intent intent = getIntent();
		// The route id comes from the "routeID" extra. Any failure in the read, including one from
		// the log call, is printed and leaves loadScanStore null.
		routeId = intent.getStringExtra("routeID");
		try {
			ConfigLoader conConfigLoader = new ConfigLoader(getApplication());
			loadScanStore=(LoadItemScanStore) conConfigLoader.read(routeId);
			Log.e("RouteId",routeId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		RouteData.loadItems = RouteData.getLoadItemsByRoute(routeId);
		// The stored total is used only when RouteData has no load items for the route but a
		// stored record exists. Otherwise the load barcodes in RouteData are counted.
		int totalCount;
		if ((RouteData.loadItems == null) && (loadScanStore != null)) {
			totalCount = loadScanStore.getTotalBarcodes();
		} else {
			totalCount = RouteData.countLoadBarcodes();
		}
		// With no stored record, the line comes from the live counts if the current customer
		// config audits loads ("Y"), and is fixed at "0 cartons" if not. With a record, an audit
		// flag of "N" (in any case) gives "<n> cartons". Any other flag fills the carton label
		// through two nested fillPlaceholder calls: the inner call supplies the loaded count, the
		// outer call the total. For example, 12 loaded of 40 gives both 12 and 40.
		if (loadScanStore==null){
			if (RouteData.currentLoadCustomerConfig.customerConfigDetail.auditLoad.equals("Y")) {
				statusText = RouteData.resources.fillPlaceholder(
						RouteData.resources.fillPlaceholder(RouteData.resources.cartonCountLabel, String.valueOf(RouteData.scannedBarcodeCount)),
						String.valueOf(RouteData.countLoadBarcodes()));
			}else{
				statusText = "0 cartons";
			}
		}else{
			if ("N".equalsIgnoreCase(loadScanStore.getAuditLoad())) {
				statusText = String.valueOf(loadScanStore.getLoadedBarcodes().size()) + " cartons";
			}else{
				statusText = RouteData.resources.fillPlaceholder(
						RouteData.resources.fillPlaceholder(RouteData.resources.cartonCountLabel, String.valueOf(loadScanStore.getLoadedBarcodes().size())),
						String.valueOf(totalCount));
			}
		}
		// Starts with no signature, so the start button asks for one.
		gesture = null;
	}


	/**
	 * Bind listener to Views
	 */
	public void bindViews(){

		routeCodeView = (TextView) findViewById(R.id.tv_start_sign_routecode);
		scanText = (TextView) findViewById(R.id.tv_start_sign_scan);
		clearButton = (Button) findViewById(R.id.btn_start_sign_clear);
		signatureView = (GestureOverlayView) findViewById(R.id.start_sign_signature);
		clearIcon = (ImageView) findViewById(R.id.img_start_sign_clear);
		signatureOverlayText = (TextView) findViewById(R.id.stop_sign_signature_overlay);
		signatureImage = (ImageView) findViewById(R.id.stop_sign_signature_image);

		// Needs RouteData.selectedRoute to be set, and needs statusText to be built already;
		// onCreate calls loadRouteData first for that reason.
		routeCodeView.setText(RouteData.selectedRoute.routeHeader.routeCode);
		scanText.setText(statusText);


		// Resets the overlay, the shared signature state, the preview bitmap, StopSignScreen's
		// imageUpdated flag and the cached entries, in that order.
		this.clearIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clearSignature();
				recycleSignatureBitmap();
				StopSignScreen.imageUpdated = false;
				initDiskCache();
			}
		});


		// Opens the start-route confirmation only if a gesture exists; the duration value 0 is
		// Toast.LENGTH_SHORT.
		this.clearButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(gesture==null){
					Toast.makeText(StartSignScreen.this, "Signature is required.", 0).show();
				}else{
					new ConfirmDialog( "Start Route", "You are leaving depot and about to start a route." ).show2();
				}
			}
		});


		this.signatureView.addOnGestureListener(new GestureOverlayView.OnGestureListener() {

			public void onGesture(GestureOverlayView gestureOverlay, MotionEvent event) {}

			public void onGestureCancelled(GestureOverlayView gestureOverlay, MotionEvent event) {
				// A cancelled stroke brings back the overlay text.
				signatureOverlayText.setVisibility(View.VISIBLE);
			}

			public void onGestureEnded(GestureOverlayView gestureOverlay, MotionEvent event) {
				// Each finished stroke replaces both stored gestures with the overlay's whole
				// gesture. A total length under 1, such as a tap, clears the overlay without
				// animation and keeps the overlay text hidden.
				RouteData.signatureGesture = gestureOverlay.getGesture();
				gesture = gestureOverlay.getGesture();
				if (RouteData.signatureGesture.getLength() < 1.0F) {
					gestureOverlay.clear(false);
					signatureOverlayText.setVisibility(View.INVISIBLE);
				}
				try
				{
					// The size is recorded after every stroke; any error is printed and ignored.
					gestureWidth = gestureOverlay.getWidth();
					gestureHeight = gestureOverlay.getHeight();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			public void onGestureStarted(GestureOverlayView gestureOverlay, MotionEvent event) {
				// Starting a stroke nulls both gestures until the stroke ends, so the start button
				// sees no signature in the middle of a stroke.
				RouteData.signatureGesture = null;
				gesture=null;
				signatureOverlayText.setVisibility(View.INVISIBLE);
			}
		});

	}


	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.start_sign_block );
		// Keeps the screen on while the driver signs.
		getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
		loadRouteData();
		bindViews();
	}

	/**
	 * Confirmation built with AlertBuilder: Submit runs the route start sequence, and Cancel only
	 * dismisses the dialog.
	 */
	class ConfirmDialog {
		private String       title   = "";
		private String       message = "";

		public ConfirmDialog( String title, String message ) {
			this.title = title;
			this.message = message;
		}

		public void show2() {
			try {
				final AlertBuilder builder = new AlertBuilder( StartSignScreen.this );
				builder.setMessage( this.message );
				builder.setTitle( title );
				builder.setPositiveButton( "Submit", new View.OnClickListener() {
					@Override
					public void onClick( View v ) {
						// Submit runs in this order: an arrival update with status "A", a route
						// update "START", a departure update "D", then the signature is stored,
						// and finally the stop and route statuses are updated.
						RouteData.activeRouteName = RouteData.selectedRoute.routeHeader.routeID;
						RouteData.selectedStop.actualArrivalTime = RouteData.getCurrentTimestamp();

						RouteData.messageModule.storeStopUpdate(
								RouteData.activeRouteName,
								RouteData.selectedStop.stopDetail.stopID,
								RouteData.selectedStop.stopDetail.locationCode, "A", "", "", "", "", "",
								RouteData.selectedStop.stopDetail.totalWeight,
								String.valueOf(RouteData.selectedStop.stopDetail.totalPieces), "",
								RouteData.selectedStop.actualArrivalTime, "",
								RouteData.selectedStop.stopDetail.pickupTotalWeight,
								String.valueOf(RouteData.selectedStop.stopDetail.pickupTotalPieces),
								RouteData.selectedStop.stopDetail.masterStopId,
								String.valueOf(RouteData.selectedStop.stopDetail.totalPieces),
								String.valueOf(RouteData.selectedStop.stopDetail.pickupTotalPieces));

						try
						{
							RouteData.messageModule.storeRouteUpdate("", RouteData.selectedRoute.routeHeader.routeID, "START");
							// The departure update is sent only for a selected stop on a route
							// that is not the on-demand route. The 800 ms sleep puts the departure
							// time at least that far after the arrival time.
							if ((RouteData.selectedStop != null) && (RouteData.selectedRoute != RouteData.onDemandRoute))
							{
								try
								{
									Thread.sleep(800);
									RouteData.selectedStop.stopDetail.completeTime = RouteData.getCurrentTimestamp();
									RouteData.messageModule.storeStopUpdate(RouteData.selectedRoute.routeHeader.routeID,
											RouteData.selectedStop.stopDetail.stopID,
											"", "D", "", "", "", "", "", "", "", "", "",
											RouteData.selectedStop.stopDetail.completeTime, "", "", "", "", "");
								}
								catch (Exception ex)
								{
									// A failed departure update is logged, and the alert check
									// below still runs.
									Logger.error("Send Stop Update", ex.getMessage(), ex);
								}
							}
							if (RouteData.alertPending) {
								RouteData.messageModule.parseAlert(null);
							}
						}
						catch (NumberFormatException ex)
						{
							RouteData.pendingCount = -1;
						}
						catch (Exception ex)
						{
							// NO-OP
						}
						RouteData.selectedStop.signature = RouteData.signatureGesture;

						// The thumbnail and signature data are built before storeSignatureImage is
						// called.
						saveSignatureThumbnail();
						RouteData.messageModule.storeSignatureImage();

						// Only a stop on a route other than the on-demand route is marked "CMP";
						// it is put back into the selected route and persisted through RouteStore.
						if ((RouteData.selectedStop != null) && (RouteData.selectedRoute != RouteData.onDemandRoute))
						{
							RouteData.selectedStop.status = "CMP";
							RouteData.replaceSelectedRoute();
							RouteStore.updateRecord(RouteData.selectedStop);
						}
						// Only a route in "OPN" moves to "STD", persisted under the key "S" plus
						// the route's store name; any other status is left as it is.
						if (RouteData.selectedRoute.status.equals("OPN"))
						{
							RouteData.selectedRoute.status = "STD";
							KeyValueStore.putRecord("S" + RouteData.selectedRoute.getStoreName(), RouteData.selectedRoute.status);
						}

						// Finishes the screen, then closes the dialog.
						finish();
						builder.dismiss();
					}
				} );
				builder.setNegativeButton( "Cancel", new View.OnClickListener() {
					@Override
					public void onClick( View v ) {
						builder.dismiss();
					}
				} );
				builder.show();
			} catch( Exception e ) {
				// Any failure while building or showing the dialog is printed and logged, and no
				// dialog appears.
				e.printStackTrace();
				Log.v( "alertDialog", e.getMessage() );
			}
		}

	}
	@Override
	protected void onResume() {
		super.onResume();
		// check if location services are enabled
		MessageDialog dialog = new MessageDialog( this );
		// Runs on every resume, so location being turned off while away is caught when the user
		// returns.
		dialog.checkLocationServices( "dxMobile requires Location Services to be enabled, please turn it on to continue" );
	}
}
