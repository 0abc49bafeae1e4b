/*
 * Runs the stop detail panel for the stop held in RouteData.selectedStop. It binds the layout
 * views, and on each refreshAll it reloads the stop's standby record and rebuilds actionMap from
 * the stop and route status. It then shows, hides and re-icons the arrive, scan, update, sign,
 * picture, depart and exception tiles according to which labels actionMap contains. Route type "S"
 * goes through buildOnDemandActions, setupOnDemandViews and OnDemandRouteStore; every other type
 * goes through buildRouteActions, setupRouteViews and RouteStore. Taps reach ActionClickListener,
 * and long work runs on background threads that post message 1 to messageHandler to rebuild and
 * redraw. Many values are static and shared with other screens (podName, actualPieces, routeType,
 * instance, departEnabled).
 */
package com.zendania.ui.blocks;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import app.core.config.ConfigLoader;
import app.exception.dialog.AlertBuilder;
import app.exception.dialog.PodDialog;
import app.exception.dialog.StopDetailDialog;
import app.scanner.barcode.ActionHandler;
import app.scan.MessageDialog;
import app.scan.PermissionChecker;
import app.scan.StringUtils;

import com.zendania.android.app.mainApp;
import com.zendania.android.demo.R;
import com.zendania.db.OnDemandRouteStore;
import com.zendania.db.RouteStore;
import com.zendania.db.StopStandbyStore;
import com.zendania.db.UserConfigStore;
import com.zendania.db.data.UnscannedException;
import com.zendania.db.data.base.RecordBase;
import com.zendania.db.data.base.RecordList;
import com.zendania.db.data.record.CustomerConfigDetailRecord;
import com.zendania.db.data.record.CustomerConfigRecord;
import com.zendania.db.data.record.ImageRecord;
import com.zendania.db.data.record.StopRecord;
import com.zendania.db.data.record.StopStandbyRecord;
import com.zendania.db.mm.InvalidData;
import com.zendania.db.sqlite3.StopBufferHelper;
import com.zendania.log.Logger;
import com.zendania.ui.CameraScreen;
import com.zendania.ui.CaptureScreen;
import com.zendania.ui.MessageDialogs;
import com.zendania.ui.RouteData;
import com.zendania.ui.RouteTransferToScreen;
import com.zendania.ui.StopDepartScreen;
import com.zendania.ui.StopDetailScreen;
import com.zendania.ui.StopExceptionDialog;
import com.zendania.ui.StopExceptionDialog.DialogType;
import com.zendania.ui.StopSignScreen;
import com.zendania.ui.StopUpdateScreen;
import com.zendania.ui.SyncProgressScreen;
import com.zendania.ui.base.BaseBlock;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * The block is a view section that is also registered as a touch listener type, but its own
 * onTouch never consumes events; the per-tile feedback comes from IconTouchListener and the
 * actions from ActionClickListener.
 */
public class StopDetailBlock extends BaseBlock implements View.OnTouchListener {
	
	private String logTag = "StopDetailBody";
	/**
	 * Static, so every block shares it: setup methods set it true in the undo-arrive state and
	 * false when an undo-departure label is present, and the depart tile opens the depart screen
	 * when true or undoes departure when false.
	 */
	public static boolean departEnabled;
	/**
	 * Set by each constructor call and read by getInstance, the open* helpers and the listeners;
	 * the value "S" selects the on-demand build and setup path, while "C", "M" and "R" are the
	 * route types the arrive and undo threads handle.
	 */
	public static String routeType = null;
	/**
	 * Context of the most recently constructed block, used to start activities and build some
	 * dialogs from listeners and to construct a new block in getInstance.
	 */
	static Context appContext;
	/**
	 * These tags are only keys in actionMap; the setup methods test values with containsValue, so
	 * which label is stored matters more than which tag it is stored under.
	 */
	private static String manualTag = "manual";
	private static String exceptionTag = "exception";
	private static String arriveTag = "arrive";
	private static String departTag = "depart";
	private static String delayTag = "delay";
	private static String itemsTag = "items";
	/**
	 * Static final, so RouteData.resources must already be loaded when this class is first
	 * initialised or class loading fails.
	 */
	final private static String signature = RouteData.resources.signature;
	/**
	 * Captured once at construction, so populateViews and the join-image logic read the stop that
	 * was selected when the block was built, while most other methods read RouteData.selectedStop
	 * at call time.
	 */
	private StopRecord stopRecord = RouteData.selectedStop;
	private TextView stopNameView, arriveTimeView, customerNameView,
	customerAddressView, customerPhoneView, serviceView, vehicleTypeView,
	arriveEndView, branchView, suiteIntroView, suiteView, instructionsView;
	private TextView  ref1View, ref2View,
	ref3View;
	/**
	 * POD name shared with other screens; prepareOnDemandArrival and prepareRouteArrival set it
	 * from the standby record, completeStop passes it to each completed stop, and both undo paths
	 * reset it to empty.
	 */
	public static String podName = "";
	// Data fields from update layout
	private TextView weightView ;
	private TextView piecesView ;
	private TextView refenceView;
	private TextView scannedView;
	/**
	 * Static actual values shared with the update and depart screens; the prepare*Arrival methods
	 * fill them, checkStopErrors validates actualPieces and completeStop parses it with
	 * Integer.parseInt, so it must hold a whole number by then.
	 */
	public static String actualPieces = "";
	public static String actualPieces2 = "";
	public static String actualPodText = "";
	public static String actualWeight = "";
	public static String actualWeight2 = "";
	public static String ref1Value = "";
	public static String lastScanValue = "";
	// Data fields of dropoff only
	private TextView weightReqView2; 
	private TextView piecesReqView2;
	private TextView refenceReqView2;
	// End of Data fields from layout
	private TextView lastExceptionView;
	private TextView signNameView;
	private TextView expectedArriveView,  expectedDepartView; 
	private TextView departTimeView;
	private LinearLayout arriveUpdateLayout;
	private ImageView joinImage; 
	private TextView weightReqView;
	private TextView piecesReqView;
	private TextView refenceReqView;
	private TextView podArriveView,  podDepartView; 
	private TextView pieces2Label, pieces2ReqView, piecesView2;
	private TextView weight2Label, weight2ReqView, weight2View;
	private TextView piecesLabel, weightLabel ;
	private LinearLayout pieces2Layout, weight2Layout;
	private TextView lastBarcode1,lastBarcode2,lastBarcode3;
	/**
	 * Index 0 to 2 hold the three last-barcode text views, filled in that order by
	 * RouteData.setTextViews in populateViews.
	 */
	private TextView[] barcodeViews = new TextView[3];
		
	private ImageView scanImage, signImage, podSignatureImage,
	exceptionImage, departImage, arriveImage, updateImage, takePictureImage;
	private TextView podSignatureView, pictureCountView;
	/**
	 * Holds only the first block constructed; later constructions do not replace it, and
	 * getInstance creates one lazily if none exists.
	 */
	static StopDetailBlock instance = null;
	/**
	 * These three flags are written by the setup methods and read by IconTouchListener to pick
	 * pressed and released icons and by ActionClickListener to choose between an action and its
	 * undo.
	 */
	public boolean signatureEnabled;
	public boolean arrived;
	public boolean hasException;
	private LinearLayout arriveLayout, scanLayout, updateLayout, signLayout,
	takePictureLayout, departLayout, exceptionLayout, podLayout;
	/**
	 * A CaptureScreen created directly, not through an intent, only so setupRouteViews can ask it
	 * for its capture items.
	 */
	private CaptureScreen captureScreen;
		
	/**
	 * Read from resources in the constructor and again in populateViews; showSignature passes them
	 * to the gesture renderer as inset and stroke colour.
	 */
	private int gestureColor;
	private int gestureInset;
	/**
	 * Rebuilt by buildOnDemandActions or buildRouteActions on each refresh; some entries use a tag
	 * key and others use the label itself as key, and the view setup only checks values.
	 */
	public HashMap<String, String> actionMap = new HashMap<String, String>();
	/**
	 * Cleared at the end of each refreshAll.
	 */
	private ArrayList<String> pendingList = new ArrayList<String>();
	/**
	 * Reused by populateViews for the required arrival and end texts, so it is emptied before and
	 * after each use to keep one text from leaking into the next.
	 */
	private StringBuffer timeBuffer = new StringBuffer();
	private String arriveText, departText;
	/**
	 * Static "HH:mm" text cut from the stop's actual arrival timestamp in refreshAll, for other
	 * screens to read; departTimeValue is not assigned here.
	 */
	public static String arriveTimeValue, departTimeValue;
	/**
	 * Only enables the scan action; false makes the scan tile show a toast instead of opening the
	 * capture screen.
	 */
	public boolean scanEnabled = false;
	/**
	 * refreshAll sets this to false for route type "S" and true for the others; populateViews uses
	 * it to choose between RouteData.pickupCount and RouteData.consolidationCount for the scanned
	 * label.
	 */
	private boolean onDemandMode = true;
	/**
	 * Set in the constructor when the current customer has any item exception flagged "Y";
	 * setupRouteViews needs it true before redirecting sign, update and depart taps to the capture
	 * screen.
	 */
	boolean hasExceptionItems = false;
	
	// Event handler for OnDemand routes.
	public Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				StopExceptionDialog exceptionDialog = new StopExceptionDialog(
						getContext(), DialogType.DIALOG_ONDEMAND);
				exceptionDialog.onExceptionChosen(RouteData.deviceId);
				exceptionDialog.show();
				break;
			case 1:
				buildOnDemandActions();
				refreshAll();
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Per-stop saved values (actual pieces, weight, reference, POD name, stop exception, arrival
	 * time), reloaded by stop ID at the start of every refreshAll; populateViews and the prepare
	 * methods dereference it without a null check.
	 */
	StopStandbyRecord standbyRecord = null;

	/**
	 * Stores the context and route type in statics, binds every view, works out the current
	 * customer's item-exception flag, wires the address click and ends with refreshAll, so
	 * RouteData.selectedStop must be set before construction.
	 */
	public StopDetailBlock(final Context context, String type) {
		super(context); // parent activity
		// Only the first block becomes the shared instance; a second block built for another
		// screen leaves instance pointing at the first.
		if ( instance == null)
			instance = this;
		appContext = context;
		routeType = type;

		//Create the StopDetail Layout
		setLayout(R.layout.stop_detail_block_3);

		// Views are bound below before refreshAll runs at the end, because every setup and
		// populate step writes into these fields.
		captureScreen = new CaptureScreen();
		Logger.debug(logTag, "Stop Detail body init.1");
		LinearLayout openMapLayout = (LinearLayout) findViewById(R.id.stop_detail_address_LO);
		this.stopNameView = (TextView) findViewById(R.id.stop_detail_block_stop_name);
		joinImage = (ImageView)findViewById(R.id.stop_detail_block_join_image);
		arriveImage = (ImageView)findViewById(R.id.stop_detail_block_arrive_image);
		arriveTimeView = (TextView)findViewById(R.id.stop_detail_block_arrive_time);
		expectedArriveView = (TextView)findViewById(R.id.stop_detail_block_expected_arrive_time);
		arriveUpdateLayout = (LinearLayout)findViewById(R.id.stop_detail_block_arrive_upsdate_layout);
		piecesReqView =  (TextView)findViewById(R.id.stop_detail_block_arrive_pieces_req);
		weightReqView =  (TextView)findViewById(R.id.stop_detail_block_arrive_weight_req);
		refenceReqView =  (TextView)findViewById(R.id.stop_detail_block_arrive_refence_req);
		//
		customerNameView = (TextView)findViewById(R.id.stop_detail_block_costomername);
		customerAddressView = (TextView)findViewById(R.id.stop_detail_block_costomer_address);
		LinearLayout addressClickLayout = (LinearLayout)findViewById(R.id.stopdetail_layout_address);
		ArrayList<CustomerConfigRecord> list=new ArrayList<CustomerConfigRecord>();
		CustomerConfigRecord currentCustomer=null;
		// Finds the customer config whose customerID equals the selected stop's; if several match,
		// the last one in the array wins. The others whose ID does not start with "-" go into
		// list.
		if(RouteData.customerConfigs != null){
			
			for(int i=0;i<RouteData.customerConfigs.length;i++)
			{
				CustomerConfigRecord cr=RouteData.customerConfigs[i];
				if(cr.customerConfigDetail.customerID.equals(RouteData.selectedStop.stopDetail.customerID))
					currentCustomer=cr;
				else if(! cr.customerConfigDetail.customerID.startsWith("-"))
				{
					list.add(cr);
				}
			}
		}
		// Flag whether the current customer has item exceptions enabled.
		if (!type.equals("S") && currentCustomer != null) {
	    	// Indexes getItemExceptionsFlag with the same i as getItemExceptions, so the flag list
	    	// must be at least as long as the exception list. Any "Y" sets hasExceptionItems and
	    	// stops the scan. Route type "S" skips this, leaving the flag false.
	    	for(int i=0;i<currentCustomer.getItemExceptions().size();i++){
	    		if(currentCustomer.getItemExceptionsFlag().get(i).equals("Y")){
	    			hasExceptionItems=true;
	    			break;
	    		}
	    	}
		}
		// Clicking the address opens the stop on a map.
		addressClickLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The map prompt only appears when a stop is selected; the log line below runs on
				// every click either way.
				if (RouteData.selectedStop != null) {
					final AlertBuilder alert = new AlertBuilder(getContext());
					String title = RouteData.resources.confirmation;
					alert.setTitle(title);
					String message = "View the selected stop on map?";
					alert.setMessage(message);
					String yes = RouteData.resources.yes;
			
					alert.setPositiveButton(yes, new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								StringBuffer loc = new StringBuffer();
								loc.append(
										String.format("%s",RouteData.selectedStop.stopDetail.streetAddress))
										.append(String.format(" %s,%s %s",
												RouteData.selectedStop.stopDetail.city,
												RouteData.selectedStop.stopDetail.state,
												RouteData.selectedStop.stopDetail.postalCode));
								// Uses the geo URI form with a 0,0 position plus a query, so the
								// map app searches for the text built above: street, then "
								// city,state postal".
								String map = "geo:0,0?q=" + loc.toString();
								
								Uri geoLocation = Uri.parse(map);

								Intent intent = new Intent(Intent.ACTION_VIEW, geoLocation);
								appContext.startActivity(intent);
								alert.dismiss();
							} catch (Exception e) {
								// A failure, such as having no app to handle the view intent, is
								// only printed, and the dialog stays open because dismiss is
								// skipped.
								e.printStackTrace();
							}
						}

					});
					String no = RouteData.resources.no;
					alert.setNegativeButton(no, null);
					alert.show();
				}
				Logger.info("RouteList", "Open Map ");
			}
		});
		customerPhoneView = (TextView)findViewById(R.id.stop_detail_block_costomername_phone);
		serviceView = (TextView)findViewById(R.id.stop_detail_block_service);
		vehicleTypeView = (TextView)findViewById(R.id.stop_detail_block_vehicle_type);
		arriveEndView = (TextView)findViewById(R.id.stop_detail_block_arrive_end_time);
		//
		branchView = (TextView)findViewById(R.id.stop_detail_block_branch);
		suiteIntroView = (TextView)findViewById(R.id.stop_detail_block_suite_intro);
		suiteView = (TextView)findViewById(R.id.stop_detail_block_suite);
		ref1View = (TextView)findViewById(R.id.stop_detail_block_ref1);
		ref2View = (TextView)findViewById(R.id.stop_detail_block_ref2);
		ref3View = (TextView)findViewById(R.id.stop_detail_block_ref3);
		instructionsView = (TextView)findViewById(R.id.stop_detail_block_special);
		//
		updateImage = (ImageView)findViewById(R.id.stop_detail_block_update_image);
					
		weightLabel = (TextView)findViewById(R.id.stop_detail_block_weight_label);
		weightView = (TextView)findViewById(R.id.stop_detail_block_weight);
		weightReqView2 = (TextView)findViewById(R.id.stop_detail_block_weight_req);
		piecesLabel = (TextView)findViewById(R.id.stop_detail_block_pieces_label);
		piecesView = (TextView)findViewById(R.id.stop_detail_block_pieces);
		piecesReqView2 = (TextView)findViewById(R.id.stop_detail_block_pieces_req);
		refenceView = (TextView)findViewById(R.id.stop_detail_block_refence);
		refenceReqView2 = (TextView)findViewById(R.id.stop_detail_block_refence_req);
		
		pieces2Layout = (LinearLayout)findViewById(R.id.stopdetail_pieces2_layout);
		pieces2Label = (TextView)findViewById(R.id.stop_detail_block_pieces2_label);
		piecesView2 = (TextView)findViewById(R.id.stop_detail_block_pieces2);
		pieces2ReqView = (TextView)findViewById(R.id.stop_detail_block_pieces2_req);
		
		weight2Layout = (LinearLayout)findViewById(R.id.stopdetail_weight2_layout);
		weight2Label = (TextView)findViewById(R.id.stop_detail_block_weight2_label);
		weight2View = (TextView)findViewById(R.id.stop_detail_block_weight2);
		weight2ReqView = (TextView)findViewById(R.id.stop_detail_block_weight2_req);
		
		scanImage = (ImageView)findViewById(R.id.stop_detail_block_scan_image);
		scannedView = (TextView)findViewById(R.id.stop_detail_block_scaned);
		
		// POD view
		
		podLayout = (LinearLayout)findViewById(R.id.stop_detail_block_pod_for_ondemandPOD);
		podArriveView = (TextView)findViewById(R.id.stop_detail_block_pod_arrivetime);
		podDepartView = (TextView)findViewById(R.id.stop_detail_block_pod_departtime);
		lastExceptionView = (TextView)findViewById(R.id.stop_detail_block_pod_lastexception);
		//
		signImage = (ImageView)findViewById(R.id.stop_detail_block_sign_image);
		signNameView = (TextView)findViewById(R.id.stop_detail_block_signture_name);
		podSignatureView = (TextView)findViewById(R.id.stop_detail_block_pod_singleture);
		podSignatureImage = (ImageView)findViewById(R.id.stop_detail_block_pod_singleture_image);
		takePictureImage = (ImageView)findViewById(R.id.stop_detail_block_takePicture_image);
		pictureCountView = (TextView)findViewById(R.id.stop_detail_block_picture_count);
		//
		departImage = (ImageView)findViewById(R.id.stop_detail_block_depart_image);
		expectedDepartView = (TextView)findViewById(R.id.stop_detail_block_expected_depart_time);
		departTimeView = (TextView)findViewById(R.id.stop_detail_block_depart_time);
		
		this.lastBarcode1 = (TextView)findViewById(R.id.stop_detail_scan_last_barcode_1);
		this.lastBarcode2= (TextView)findViewById(R.id.stop_detail_scan_last_barcode_2);
		this.lastBarcode3 = (TextView)findViewById(R.id.stop_detail_scan_last_barcode_3);
		// Order here decides which view receives which of the latest barcodes from
		// RouteData.setTextViews.
		barcodeViews[0] = this.lastBarcode1;
		barcodeViews[1] = this.lastBarcode2;
		barcodeViews[2] = this.lastBarcode3;
		//
		exceptionImage = (ImageView)findViewById(R.id.stop_detail_block_exception_image );
		// This second lookup replaces the POD-section view bound earlier, so from here on
		// lastExceptionView is the exception tile's text and all later exception text goes there.
		lastExceptionView = (TextView)findViewById(R.id.stop_detail_block_exception);
		//
		arriveLayout = (LinearLayout)findViewById(R.id.stop_detail_block_arrive_layout);
		scanLayout = (LinearLayout)findViewById(R.id.stop_detail_block_scan_layout);
		updateLayout = (LinearLayout) findViewById(R.id.stop_detail_block_update_layout);
		signLayout = (LinearLayout)findViewById(R.id.stop_detail_block_sign_layout);
		takePictureLayout = (LinearLayout)findViewById(R.id.stop_detail_block_takePicture_layout);
		departLayout = (LinearLayout)findViewById(R.id.stop_detail_block_depart_layout);
		exceptionLayout = (LinearLayout)findViewById(R.id.stop_detail_block_exception_layout) ;
		
		// The width, height and size read here stay local; showSignature takes its bitmap size
		// from StopSignScreen instead.
		Resources resources = context.getResources();
		gestureColor = resources.getColor(R.color.gesture_color);
		gestureInset = (int)resources.getDimension(R.dimen.gesture_thumbnail_inset);
		int gestureWidth = (int)resources.getDimension(R.dimen.gesture_thumbnail_width);
		int gestureHeight = (int)resources.getDimension(R.dimen.gesture_thumbnail_height);
		int gestureSize = (int)resources.getDimension(R.dimen.gesture_thumbnail_size);
		//
		Logger.debug(logTag, "Stop Detail body init.2");	
		// Fills every view and builds actionMap for the current stop; any exception inside is
		// caught and logged by refreshAll, so construction still completes.
		refreshAll();
		// Only a request to the collector after the large layout work; the runtime may ignore it.
		System.gc();
	}

	/**
	 * Thin wrapper so populateViews can refresh on-demand arrival data through one name.
	 */
	private void refreshOnDemandArrival() {
		this.prepareOnDemandArrival();
	}

	/**
	 * Accepts hours 0 to 23 and minutes 0 to 59; for example 23:59 is valid, 24:00 and 12:60 are
	 * not.
	 */
	public static boolean isValidTime(int hour, int min) {
		return (hour < 0 || min < 0 || hour > 23 || min > 59) ? false : true;
	}

	
	/**
	 * Collects all problems into one message, each starting on a new line, and returns null when
	 * there are none. For example, with allowChangePiece "Y" and actualPieces "3a", it returns
	 * "\nPiece format error.".
	 */
	private String checkStopErrors() {
		StringBuffer stringBuffer = new StringBuffer();
		if (RouteData.selectedStop.stopDetail.allowChangePiece.equals("Y")) {
			try {
				Integer.parseInt(actualPieces);
			} catch (Exception e) {

				stringBuffer.append("\nPiece format error.");
			}
		}
		// The weight check parses the text in weightView, not the static actualWeight, so it
		// validates what is currently displayed.
		if (RouteData.selectedStop.stopDetail.allowChangeWeight.equals("Y")) {
			try {
				Double.parseDouble(weightView.getText().toString());
			} catch (Exception e) {

				stringBuffer.append("\nWeight format error.");
			}
		}
		
		// Drops any delay entry from actionMap before the late check.
		actionMap.remove(delayTag);
		// Check late exception required configure.
		if (!RouteData.selectedStop.lateExceptionMessageSent) {
			// The late check applies only while no late exception has been sent, the customer
			// requires one and has a stop exception list. A missing completion time counts as now.
			CustomerConfigRecord customerConfig = RouteData.getCustomerConfig(RouteData.selectedStop.stopDetail.customerID);
			if (customerConfig != null && customerConfig.customerConfigDetail.lateExceptionRequired.equals("Y")) {
				Vector<String> tmpList = customerConfig.getStopExceptions();
				if (tmpList.size() > 0 ) {
					String completeTime = RouteData.selectedStop.stopDetail.completeTime;
					if (completeTime == null || completeTime.equals(""))
						completeTime = RouteData.getCurrentTimestamp();
					// Compares timestamps as strings, which matches time order only when both are
					// digit strings of the same length and layout; a value after the required end
					// adds the late error.
					if (completeTime.compareTo(RouteData.selectedStop.stopDetail.reqEndTime) > 0 ) {
						stringBuffer.append("\nStop late exception required.");
					}
				}
			}

		}
		if (stringBuffer.length() > 0)
			return stringBuffer.toString();
		else
			return null;
	}

	// Shows the stop exception dialog for the given route type.
	private void showStopDialog(String type) {
		// Route type "S" may first need the customer's exception list. Other types compare the
		// exception lists of joined stops before opening the distribute dialog. Each dialog is
		// preceded by clearing StopExceptionDialog.lateEnabled.
		StopExceptionDialog exceptionDialog = null;
		if (type.equals("S")) {
			if (RouteData.selectedStop.needExceptionList.equals("Y")) {

				if (!RouteData.recordCache
						.containsKey(RouteData.selectedStop.stopDetail.customerID)) {
					// Fetches the list off the UI thread; message 0 to messageHandler then opens
					// the dialog on the handler's thread once the request has been sent or the
					// wait ends.
					new Thread(new Runnable() {

						@Override
						public void run() {
							Message msg;
							try {
								// While RouteData.isLocked is set, it polls once a second: count
								// reaches 11 and breaks after ten one-second sleeps. The lock is
								// then cleared by force. In this branch no EXL request is sent.
								if(RouteData.isLocked){
									int count = 0;
									while(RouteData.isLocked){
										count++;
										if(count > 10){
											break;
										}
									try {
										Thread.sleep(1000);
									} catch (Exception e) {
									}
									}
									RouteData.isLocked = false;
								}else{
								RouteData.messageModule
										.sendRequest(
												"EXL",
												RouteData.selectedStop.stopDetail.customerID,
												"", "");
								}
								// Sent whether the request was made or the lock wait ended, so the
								// dialog always opens unless an exception skipped this line.
								msg = messageHandler.obtainMessage();
								msg.what = 0;
								msg.sendToTarget();
							} catch (Exception e) {
								e.printStackTrace();
								// On failure the error alert is posted to messageHandler so it is
								// built on the handler's thread rather than this worker thread.
								messageHandler.post(new Runnable() {
									@Override
									public void run() {
										final AlertBuilder alert = new AlertBuilder(
												getContext());
										String title = RouteData.resources.error;
										alert.setTitle(title);
										String message = "Failed to get Exception List. Try again.";
										alert.setMessage(message);
										String yes = RouteData.resources.ok;
										alert.setNeutralButton(yes, null);
										alert.show();
									}
								});
							}

						}

					}).start();

				} else {
					// Cached customer: the dialog opens at once with no network request.
					StopExceptionDialog.lateEnabled = false;
					exceptionDialog = new StopExceptionDialog(getContext(),
							DialogType.DIALOG_ONDEMAND);
					exceptionDialog.onExceptionChosen(RouteData.deviceId);
					exceptionDialog.show();
				}

			} else {
				StopExceptionDialog.lateEnabled = false;
				exceptionDialog = new StopExceptionDialog(getContext(),
						DialogType.DIALOG_ONDEMAND);
				exceptionDialog.onExceptionChosen(RouteData.deviceId);
				exceptionDialog.show();
			}
		} else if (!type.equals("S")) {
			// check that all joined stops share the same stop exceptions
			RecordList mjoinedStops=RouteData.selectedStop.joinedStops;
			// With joined stops, the exception dialog opens only if every customer met along the
			// joined stops has the same stop exception list as the selected stop's customer.
			if(mjoinedStops!=null&&mjoinedStops.size()>0){
				String curCusId=RouteData.selectedStop.stopDetail.customerID;
				CustomerConfigRecord customerConfig = RouteData.getCustomerConfig(curCusId);
				Vector<String> tmpList=null;
				if(customerConfig==null)
					tmpList = new Vector<String>();
				else
					tmpList = customerConfig.getStopExceptions();
				
				// Lists are compared as concatenated strings, so order matters and boundaries do
				// not. ["A","B"] versus ["B","A"] gives "AB" versus "BA" and counts as different,
				// while ["AB"] versus ["A","B"] both give "AB" and count as the same.
				StringBuilder curCusExceptions=new StringBuilder();
				for(String str:tmpList)
					curCusExceptions.append(str);
				
				String baseExceptions=curCusExceptions.toString();
				StopRecord tmpOnDelivery;
				RecordBase tmpRec; 
				boolean notSameException=false;
				// Entries that are not StopRecord are skipped. A stop is only compared when its
				// customerID differs from the previous one checked, so repeated customers are not
				// re-fetched.
				for(int i=0;i< RouteData.selectedStop.joinedStops.size();i++){
					tmpRec=RouteData.selectedStop.joinedStops.getRecord(i);
					if(tmpRec instanceof StopRecord)		
					{
						tmpOnDelivery=(StopRecord)tmpRec;
						if(!curCusId.equals(tmpOnDelivery.stopDetail.customerID)){
							curCusId=tmpOnDelivery.stopDetail.customerID;
							customerConfig = RouteData.getCustomerConfig(curCusId);
							tmpList=null;
							if(customerConfig==null)
								tmpList = new Vector<String>();
							else
								tmpList = customerConfig.getStopExceptions();
							
							curCusExceptions.delete(0, curCusExceptions.length());
							for(String str:tmpList)
								curCusExceptions.append(str);
							// The first mismatch sets the flag and stops the loop.
							if(!baseExceptions.equals(curCusExceptions.toString())){
								//only when the late exceptions of all consignee points are same,call up the exceptions dlg.
								notSameException=true;
								break;
							}
						}
					}
				}
				//
				if(notSameException){
					// On a mismatch a warning alert is shown instead of the exception dialog, and
					// no exception is recorded.
					final AlertBuilder alert = new AlertBuilder(appContext);
					alert.setTitle(RouteData.resources.warning);
					alert.setMessage(RouteData.resources.cameraFailure);
					alert.setNeutralButton(RouteData.resources.ok, null);
					alert.show();
				}else{
					StopExceptionDialog.lateEnabled = false;
					exceptionDialog = new StopExceptionDialog(getContext(),
							DialogType.DIALOG_DESTRIBUTE);
					exceptionDialog.onExceptionChosen(RouteData.deviceId);
					exceptionDialog.show();
				}
			}else{
				StopExceptionDialog.lateEnabled = false;
				exceptionDialog = new StopExceptionDialog(getContext(),
						DialogType.DIALOG_DESTRIBUTE);
				exceptionDialog.onExceptionChosen(RouteData.deviceId);
				exceptionDialog.show();
			}
		}
	}

	/**
	 * Lazily builds a block from the last stored context and route type, so at least one block
	 * must have been constructed first for appContext to be set.
	 */
	public static StopDetailBlock getInstance() {
		if (instance == null) {
			instance = new StopDetailBlock(appContext, routeType);
		}
		return instance;
	}
	
	// Completes the selected stop and its joined stops.
	private void completeStop() {
		// Remembers this stop's address name and POD name in RouteData, so a later prepare*Arrival
		// for a stop with the same address name starts from this POD name.
		RouteData.lastLoadRouteId = RouteData.selectedStop.stopDetail.addressName;
		RouteData.lastMessage = podName;
		// For a stop of type "E", every stop in RouteData.pendingQueue is marked "E", stamped with
		// the current time, stored, and queued as an "Incomplete" update. The master stop ID is
		// passed only for joint stops or stops with joined stops.
		if (  RouteData.selectedStop.stopDetail.stopType.equals("E")) {
			int pendingStopSize = RouteData.pendingQueue.size();
			if (pendingStopSize > 0) {
				for (int i = 0; i < pendingStopSize; i++) {				
					StopRecord stop = (StopRecord)RouteData.pendingQueue.elementAt(i);
					stop.status = "E";
					stop.stopDetail.completeTime = RouteData.getCurrentTimestamp();
					RouteStore.updateRecord(stop);
					
					RouteData.messageModule.storeStopUpdate(
							RouteData.selectedRoute.routeHeader.routeID,
							stop.stopDetail.stopID, stop.status, "", "",
							"", "Incomplete", (stop.isJointStop()
									|| stop.joinedStops.size()>0? stop.stopDetail.masterStopId
									: ""));
				}
			}
		}
		// A stop without joined stops takes its totals from the form. actualPieces is parsed as an
		// integer here and throws if it is not numeric.
		if (RouteData.selectedStop.joinedStops.size() == 0) {
			RouteData.selectedStop.stopDetail.totalWeight = weightView.getText()
					.toString();
			RouteData.selectedStop.stopDetail.totalPieces = Integer
					.parseInt(actualPieces);
		}
		// CMP route stop.
		StopRecord stop = RouteData.selectedStop;
		// The master stop is completed with form values when it stands alone, or with its stored
		// totals when it has joined stops; the reference always comes from refenceView.
		RouteData.completeStopDelivery(
				stop,
				false,
				podName,
				"",
				(stop.joinedStops.size() == 0 ? actualPieces : String
						.valueOf(stop.stopDetail.totalPieces)),
				(stop.joinedStops.size() == 0 ? weightView.getText()
						.toString() : RouteData.selectedStop.stopDetail.totalWeight),
				refenceView.getText().toString());

		// Each joined stop is completed after the master, passing true as the second argument,
		// with its own stored pieces and weight and the same POD name and reference.
		if (RouteData.selectedStop.joinedStops.size() > 0) {
			int jointStopsSize = RouteData.selectedStop.joinedStops.size();
			for (int i = 0; i < jointStopsSize; i++) {
				StopRecord jointStop = (StopRecord) RouteData.selectedStop.joinedStops
						.getRecord(i);
				RouteData.completeStopDelivery(
						jointStop,
						true,
						podName,
						"",
						String
								.valueOf(((StopRecord) RouteData.selectedStop.joinedStops
										.getRecord(i)).stopDetail.totalPieces),
						((StopRecord) RouteData.selectedStop.joinedStops
								.getRecord(i)).stopDetail.totalWeight,
						refenceView.getText().toString());
			}
		}
		boolean shouldTransfer = false;
		// A missing customer config makes getCustomerConfig(...) null, and the resulting
		// RuntimeException is caught here, so the transfer prompt is skipped and the route summary
		// opens.
		try {
			shouldTransfer = RouteData.getCustomerConfig(RouteData.selectedStop.stopDetail.customerID)
					.customerConfigDetail.transferEnabled.equals("Y");
		} catch (RuntimeException re) {
			System.out.println("Getting Transfer flag failed.");
		}

		// With transfer enabled the user chooses: yes opens the transfer screen, no opens the
		// route summary. Both buttons dismiss the alert.
		if (shouldTransfer) {
			final AlertBuilder alert = new AlertBuilder(getContext());
			String title = RouteData.resources.warning;
			alert.setTitle(title);
			String message = "Stop completed.\nDo you have any Transfer or Return jobs?";
			alert.setMessage(message);
			String yes = RouteData.resources.yes;
			alert.setPositiveButton(yes, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					alert.dismiss();
					// Open Transfer Job screen.
					Intent intent = new Intent(appContext,
							RouteTransferToScreen.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					appContext.startActivity(intent);
				}

			});
			String no = RouteData.resources.no;
			alert.setNegativeButton(no, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					RouteData.openRouteSummary();
					alert.dismiss();
				}

			});
			alert.show();
		} else {
			RouteData.openRouteSummary();
		}
	}
	
	// Open Capture screen.
	private void openCapture() {
		// CaptureScreen reads its route type from this static, so it must be set before the
		// activity starts.
		CaptureScreen.routeType = StopDetailBlock.routeType;
		Intent intent = new Intent(getContext(), CaptureScreen.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		appContext.startActivity(intent);
	}

	// Open Depart screen.
	private void openDepart() {
		// Depart, sign and update screens get the route type as an intent extra, and CLEAR_TOP
		// reuses an instance already on the back stack.
		Intent intent = new Intent(getContext(), StopDepartScreen.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("routeType", routeType);
		getContext().startActivity(intent);
	}

	// Open Sign screen.
	private void openSign() {
		// doSignature carries the current signatureEnabled flag, which is false when the
		// redo-signature state was set up.
		Intent intent = new Intent(getContext(), StopSignScreen.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("routeType", routeType);
		intent.putExtra("doSignature", signatureEnabled);
		getContext().startActivity(intent);
	}

	// Open Update screen.
	private void openUpdate() {
		Intent intent = new Intent(getContext(), StopUpdateScreen.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("routeType", routeType);
		getContext().startActivity(intent);
	}
	
	/**
	 * True only for a stop of type "P" when another stop on the selected route has the same
	 * orderID, type "D" and status "CMP". Other stop types always get false. The undo paths use it
	 * to refuse undoing a pickup whose dropoff is complete.
	 */
	public static boolean hasCompletedDropoff() {
		if (RouteData.selectedStop.stopDetail.stopType.equals("P")) {
			int size = RouteData.selectedRoute.stops.size();
			for (int i = 0; i < size; i++) {
				StopRecord stop = (StopRecord) RouteData.selectedRoute.stops
						.getRecord(i);
				if (stop.orderID.equals(RouteData.selectedStop.orderID)
						&& !stop.stopDetail.stopID
								.equals(RouteData.selectedStop.stopDetail.stopID)
						&& stop.stopDetail.stopType.equals("D")
						&& stop.status.equals("CMP"))
					return true;
			}
		}
		return false;
	}
	
	private void checkLateStatus() {
		// Drops any delay entry from actionMap; prepareOnDemandArrival calls this near its end.
		actionMap.remove(delayTag);
			// Check late exception required configure.
			if (!RouteData.selectedStop.lateExceptionMessageSent && !RouteData.selectedStop.lateExceptionGetFailed) {
				if (RouteData.selectedStop.customerParams.lateExceptionRequired.equals("Y") || RouteData.selectedStop.needExceptionList.equals("Y")) {
						String completeTime = RouteData.selectedStop.stopDetail.completeTime;
						if (completeTime == null || completeTime.equals(""))
							completeTime = RouteData.getCurrentTimestamp();
						completeTime.compareTo(RouteData.selectedStop.stopDetail.reqEndTime);
				}
			}
	}
	
	private void checkLateStatusOnly() {
		// The same delay-entry removal, reached from prepareRouteArrival and gated on the customer
		// config.
		actionMap.remove(delayTag);
			// Check late exception required configure.
			if (!RouteData.selectedStop.lateExceptionMessageSent) {
				CustomerConfigRecord customerConfig = RouteData.getCustomerConfig(RouteData.selectedStop.stopDetail.customerID);
				if (customerConfig != null && customerConfig.customerConfigDetail.lateExceptionRequired.equals("Y")) {
					Vector<String> tmpList = customerConfig.getStopExceptions();
					if (tmpList.size() > 0 ) {
						String completeTime = RouteData.selectedStop.stopDetail.completeTime;
						if (completeTime == null || completeTime.equals(""))
							completeTime = RouteData.getCurrentTimestamp();
						completeTime.compareTo(RouteData.selectedStop.stopDetail.reqEndTime);
					}
				}
			}
	}
	
	private void updateDepartAction() {
		// Adds an undo-departure label under departTag for a "CMP" stop when no other stop is
		// active. Route type "S" also needs a logged-in user. refreshAll calls this after the
		// setup methods, so the entry is in actionMap for later readers but not seen by that
		// refresh's tile setup.
		if (routeType.equals("S")) {
			if (UserConfigStore.isUserLogin() && RouteData.selectedStop.status.equals("CMP") && !RouteData.hasActiveStop()) {
				actionMap.put(departTag, RouteData.resources.undoDeparture);
			}
		} else {
			if (
					RouteData.selectedStop.status.equals("CMP") && !RouteData.hasActiveRouteStop()) {
				actionMap.put(departTag, RouteData.resources.undoDeparture);
			} 
		}
	}
	
	private void setupOnDemandViews() {
		// One listener object serves every tile; it dispatches on the view ID.
		ActionClickListener actionClick = new ActionClickListener();
		this.arriveLayout.setOnClickListener(actionClick);
		this.scanLayout.setOnClickListener(actionClick);
		this.updateLayout.setOnClickListener(actionClick);
		this.signLayout.setOnClickListener(actionClick);
		this.takePictureLayout.setOnClickListener(actionClick);
		this.departLayout.setOnClickListener(actionClick);
		this.exceptionLayout.setOnClickListener(actionClick);
		this.joinImage.setOnClickListener(actionClick);
		
		IconTouchListener touch = new IconTouchListener();
		this.arriveLayout.setOnTouchListener(touch);
		this.scanLayout.setOnTouchListener(touch);
		this.updateLayout.setOnTouchListener(touch);
		this.signLayout.setOnTouchListener(touch);
		this.takePictureLayout.setOnTouchListener(touch);
		this.departLayout.setOnTouchListener(touch);
		this.exceptionLayout.setOnTouchListener(touch);

		this.scanLayout.setClickable(true);
		this.updateLayout.setClickable(true);
		this.signLayout.setClickable(true);
		this.takePictureLayout.setClickable(true);
		
		// Arrival-pending state: only the arrive tile is shown, and arrived is set true so the
		// next arrive tap performs the arrival.
		if (actionMap.containsValue(RouteData.resources.arriveEvent) || actionMap.containsValue(RouteData.resources.manualArrive)) {
			arrived = true;	
			arriveTimeView.setText("");
			arriveUpdateLayout.setVisibility(View.VISIBLE);
			arriveLayout.setVisibility(View.VISIBLE);
			arriveImage.setImageResource(R.drawable.icon_arrive);

			scanLayout.setVisibility(View.GONE);
			takePictureLayout.setVisibility(View.GONE);
			updateLayout.setVisibility(View.GONE);
			String sigReq = RouteData.selectedStop.stopDetail.signaturePODRequired;
			if (sigReq.equals("Y"))
				signImage.setImageResource(R.drawable.icon_pod);
			else
				signImage.setImageResource(R.drawable.icon_pod);
			signatureEnabled = true;
			signLayout.setVisibility(View.GONE);
			departLayout.setVisibility(View.GONE);
		} else {
			// Arrived state: arrive turns into undo-arrive and depart is enabled. Update, sign,
			// picture and depart tiles appear, and scan appears unless the loaded customer config
			// disables delivery scan on a non-"S" route. With neither state the arrive tile is
			// hidden.
			if (actionMap.containsValue(RouteData.resources.undoArrive)) {
				arrived = false;
				arriveLayout.setVisibility(View.VISIBLE);
				arriveUpdateLayout.setVisibility(View.GONE);
				arriveImage.setImageResource(R.drawable.icon_grey_undo_arrived);
				
				if (RouteData.currentLoadCustomerConfig != null && !routeType.equals("S")
						&& RouteData.currentLoadCustomerConfig.customerConfigDetail.deliveryScan.equals("N")) {
					scanEnabled = false;
					scanLayout.setVisibility(View.GONE);
				} else {
					scanEnabled = true;
					scanLayout.setVisibility(View.VISIBLE);
				}
				departEnabled=true;
				departImage.setImageResource(R.drawable.icon_depart);
				
				updateLayout.setVisibility(View.VISIBLE);
				String sigReq = RouteData.selectedStop.stopDetail.signaturePODRequired;
				if (sigReq.equals("Y"))
					signImage.setImageResource(R.drawable.icon_pod);
				else
					signImage.setImageResource(R.drawable.icon_pod);
				signatureEnabled = true;
				signLayout.setVisibility(View.VISIBLE);
				takePictureLayout.setVisibility(View.VISIBLE);
				departLayout.setVisibility(View.VISIBLE);
			} else {
				arriveLayout.setVisibility(View.GONE);
			}
		}

		// The exception tile offers an exception when "EXCEPTION" is present and the stop is not
		// in the arrived state, offers an undo when the undo-exception label is present, and is
		// hidden otherwise.
		if (actionMap.containsValue("EXCEPTION") && !actionMap.containsValue(RouteData.resources.undoArrive)) {
			hasException = true;
			exceptionLayout.setVisibility(View.VISIBLE);
			exceptionImage.setImageResource(R.drawable.icon_exception);
		} else {
			if (actionMap.containsValue(RouteData.resources.undoException)) {
				hasException = false;
				exceptionLayout.setVisibility(View.VISIBLE);
				exceptionImage.setImageResource(R.drawable.icon_grey_undo_exception);
			} else {
				exceptionLayout.setVisibility(View.GONE);
			}
		}
		//
		if (actionMap.containsValue(RouteData.resources.undoDeparture)) {
			// The undo-departure label overrides the depart tile set just above, greying it and
			// making the next depart tap run undoDepart.
			departEnabled = false;
			departImage.setImageResource(R.drawable.icon_grey_undo_depart);
			departLayout.setVisibility(View.VISIBLE);
		}
		
		// The redo-signature label shows the redo icon, and signatureEnabled false is passed on to
		// the sign screen.
		if (this.actionMap.containsValue("REDO SIGNATURE")) {
			signImage.setImageResource(R.drawable.icon_redo_sign_pressed);
			signatureEnabled = false;
			signLayout.setVisibility(View.VISIBLE);
		}
		//
		if (this.stopRecord.joinedStops.size() > 0) {
			// INVISIBLE rather than GONE keeps the join icon's space in the layout when there are
			// no joined stops.
			this.joinImage.setVisibility(View.VISIBLE);
		} else {
			this.joinImage.setVisibility(View.INVISIBLE);
		}
		// joined stops list view
		if (this.stopRecord.joinedStops.size() >= 1) {
			// One row per joined stop: sequence number, an icon chosen by stop type (none for
			// types other than D, P, DP and E), address name, pieces and weight with unit
			// suffixes, and formatted required arrival. For example, 4 pieces and weight "12"
			// become "4PCS" and "12lb".
			RecordList joins = this.stopRecord.joinedStops;
			List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
			for (int i = 0; i < joins.size(); i++) {
				StopRecord stop1 = (StopRecord) joins.getRecord(i);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("piknumber", ""+stop1.stopDetail.sequenceNumber);
				if (stop1.stopDetail.stopType.equals("D")
						|| stop1.stopDetail.stopType.equals("P")) {
					map.put("pik_pic", R.drawable.jiantou_delivery_16_16);
				} else if (stop1.stopDetail.stopType.equals("DP")) {
					map.put("pik_pic",
							R.drawable.jiantou_delivery_pickup_16_16);
				} else if (stop1.stopDetail.stopType.equals("E")) {
					map.put("pik_pic", R.drawable.jiantou_deport_16_16);
				}
				map.put("stopname", "" + stop1.stopDetail.addressName);

				map.put("stop_pcs", stop1.stopDetail.totalPieces + "PCS");
				map.put("stop_weight", stop1.stopDetail.totalWeight + "lb");
				map.put("stop_time", StringUtils
						.formatTime(stop1.stopDetail.reqArrivalTime));	
				list.add(map);
			}
			// link up = ArrayList and Adapter
			SimpleAdapter adapter = new SimpleAdapter(this.getContext(),
					list,// list of data
					R.layout.stop_detail_block_pod_list,// item XML file
					new String[] { "piknumber", "pik_pic", "stopname",
							"stop_pcs", "stop_weight", "stop_time" },// item
																		// names
					new int[] { R.id.stop_pod_list_PIK_number,
							R.id.stop_pod_list_PIK_pic,
							R.id.stop_pod_list_stopname,
							R.id.stop_pod_list_stop_pcs,
							R.id.stop_pod_list_stop_weight,R.id.stop_pod_list_stop_arrrivcetime });// item
																										// IDs
		}
	}

	private void setupRouteViews() {
		// Wires the same shared listeners as the on-demand setup, then replaces some of them
		// below; a view keeps only its last OnClickListener.
		ActionClickListener actionClick = new ActionClickListener();
		this.arriveLayout.setOnClickListener(actionClick);
		this.scanLayout.setOnClickListener(actionClick);
		this.updateLayout.setOnClickListener(actionClick);
		this.signLayout.setOnClickListener(actionClick);
		this.takePictureLayout.setOnClickListener(actionClick);
		this.departLayout.setOnClickListener(actionClick);
		this.exceptionLayout.setOnClickListener(actionClick);
		this.joinImage.setOnClickListener(actionClick);
		
		IconTouchListener touch = new IconTouchListener();
		this.arriveLayout.setOnTouchListener(touch);
		this.scanLayout.setOnTouchListener(touch);
		this.updateLayout.setOnTouchListener(touch);
		this.signLayout.setOnTouchListener(touch);
		this.takePictureLayout.setOnTouchListener(touch);
		this.departLayout.setOnTouchListener(touch);
		this.exceptionLayout.setOnTouchListener(touch);

		this.scanLayout.setClickable(true);
		takePictureLayout.setClickable(true);
		// The picture tile's own listener replaces the shared one but calls the same takePicture.
		takePictureLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				takePicture();
			}

		});
		// Taps are redirected to the capture screen when there are capture items, the stored
		// unscanned-exception count differs from the item count, and the customer has item
		// exceptions. For example, 5 items with 3 stored entries redirects sign and update taps.
		if (captureScreen.getCaptureItems().size() > 0&&UnscannedException.loadHashtable().size()!=captureScreen.getCaptureItems().size()&&hasExceptionItems) {
			signLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openCapture();
				}
			});

			updateLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openCapture();
				}
			});
			//open exception dlg direct when do depart
			if (departEnabled) {
			
				// departEnabled is read here before this method sets it further down, so it holds
				// the value left by the previous refresh.
				departLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						openCapture();
					}
				});
			}
		} else {
			signLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openSign();
				}
			});

			updateLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openUpdate();
				}
			});
		}
		// From here the tile states follow the same rules as in setupOnDemandViews.
		if (actionMap.containsValue(RouteData.resources.arriveEvent) || actionMap.containsValue(RouteData.resources.manualArrive)) {
			arrived = true;
			arriveTimeView.setText("");
			arriveUpdateLayout.setVisibility(View.VISIBLE);
			arriveLayout.setVisibility(View.VISIBLE);
			arriveImage.setImageResource(R.drawable.icon_arrive);

			scanLayout.setVisibility(View.GONE);
			
			takePictureLayout.setVisibility(View.GONE);
			updateLayout.setVisibility(View.GONE);
			String sigReq = RouteData.selectedStop.stopDetail.signaturePODRequired;
			if (sigReq.equals("Y"))
				signImage.setImageResource(R.drawable.icon_pod);
			else
				signImage.setImageResource(R.drawable.icon_pod);
			signatureEnabled = true;
			signLayout.setVisibility(View.GONE);
			departLayout.setVisibility(View.GONE);
		} else {
			if (actionMap.containsValue(RouteData.resources.undoArrive)) {
				arrived = false;
				arriveLayout.setVisibility(View.VISIBLE);
				arriveUpdateLayout.setVisibility(View.GONE);
				arriveImage.setImageResource(R.drawable.icon_grey_undo_arrived);
				// Scan is hidden only when the loaded customer config turns delivery scan off on a
				// non-"S" route; otherwise scanEnabled is set true here as well.
				if (RouteData.currentLoadCustomerConfig != null && !routeType.equals("S")
						&& RouteData.currentLoadCustomerConfig.customerConfigDetail.deliveryScan.equals("N")) {
					scanEnabled = false;
					scanLayout.setVisibility(View.GONE);
				} else {
					scanEnabled = true;
					scanLayout.setVisibility(View.VISIBLE);
				}
				departEnabled=true;
				departImage.setImageResource(R.drawable.icon_depart);
				
				updateLayout.setVisibility(View.VISIBLE);
				String sigReq = RouteData.selectedStop.stopDetail.signaturePODRequired;
				if (sigReq.equals("Y"))
					signImage.setImageResource(R.drawable.icon_pod);
				else
					signImage.setImageResource(R.drawable.icon_pod);
				signatureEnabled = true;
				signLayout.setVisibility(View.VISIBLE);
				takePictureLayout.setVisibility(View.VISIBLE);
				departLayout.setVisibility(View.VISIBLE);
			} else {
				arriveLayout.setVisibility(View.GONE);
			}
		}

		// Same exception-tile rule as the on-demand setup: offer, undo, or hide.
		if (actionMap.containsValue("EXCEPTION") && !actionMap.containsValue(RouteData.resources.undoArrive)) {
			hasException = true;
			exceptionLayout.setVisibility(View.VISIBLE);
			exceptionImage.setImageResource(R.drawable.icon_exception);
		} else {
			if (actionMap.containsValue(RouteData.resources.undoException)) {
				hasException = false;
				exceptionLayout.setVisibility(View.VISIBLE);
				exceptionImage.setImageResource(R.drawable.icon_grey_undo_exception);
			} else {
				exceptionLayout.setVisibility(View.GONE);
			}
		}
		//
		if (actionMap.containsValue(RouteData.resources.undoDeparture)) {
			// Undo-departure overrides the depart tile state chosen above.
			departEnabled = false;
			departImage.setImageResource(R.drawable.icon_grey_undo_depart);
			departLayout.setVisibility(View.VISIBLE);
		}
		
		// Redo-signature shows the redo icon and sets signatureEnabled false, which openSign
		// passes to the sign screen.
		if (this.actionMap.containsValue("REDO SIGNATURE")) {
			signImage.setImageResource(R.drawable.icon_redo_sign_pressed);
			signatureEnabled = false;
			signLayout.setVisibility(View.VISIBLE);
		}
		//
		if (this.stopRecord.joinedStops.size() > 0) {
			// INVISIBLE keeps the join icon's space when there are no joined stops.
			this.joinImage.setVisibility(View.VISIBLE);
		} else {
			this.joinImage.setVisibility(View.INVISIBLE);
		}
		// joined stops list view
		if (this.stopRecord.joinedStops.size() >= 1) {
			// Builds the same joined-stop rows as the on-demand setup, with the same keys and view
			// IDs.
			RecordList joins = this.stopRecord.joinedStops;
			List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
			for (int i = 0; i < joins.size(); i++) {
				StopRecord stop1 = (StopRecord) joins.getRecord(i);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("piknumber", ""+stop1.stopDetail.sequenceNumber);
				if (stop1.stopDetail.stopType.equals("D")
						|| stop1.stopDetail.stopType.equals("P")) {
					map.put("pik_pic", R.drawable.jiantou_delivery_16_16);
				} else if (stop1.stopDetail.stopType.equals("DP")) {
					map.put("pik_pic",
							R.drawable.jiantou_delivery_pickup_16_16);
				} else if (stop1.stopDetail.stopType.equals("E")) {
					map.put("pik_pic", R.drawable.jiantou_deport_16_16);
				}
				map.put("stopname", "" + stop1.stopDetail.addressName);

				map.put("stop_pcs", stop1.stopDetail.totalPieces + "PCS");
				map.put("stop_weight", stop1.stopDetail.totalWeight + "lb");
				map.put("stop_time", StringUtils
						.formatTime(stop1.stopDetail.reqArrivalTime));	
				list.add(map);
			}
			// link up = ArrayList and Adapter
			SimpleAdapter adapter = new SimpleAdapter(this.getContext(),
					list,// list of data
					R.layout.stop_detail_block_pod_list,// item XML file
					new String[] { "piknumber", "pik_pic", "stopname",
							"stop_pcs", "stop_weight", "stop_time" },// item
																		// names
					new int[] { R.id.stop_pod_list_PIK_number,
							R.id.stop_pod_list_PIK_pic,
							R.id.stop_pod_list_stopname,
							R.id.stop_pod_list_stop_pcs,
							R.id.stop_pod_list_stop_weight ,R.id.stop_pod_list_stop_arrrivcetime});// item
																										// IDs
		}
	}
	
	/**
	 * Copies the stop, customer and standby values into the text views, formats required times,
	 * fills the scanned-count and picture-count labels, runs the route-type arrival preparation
	 * and finally sets the exception text from the standby record.
	 */
	private void populateViews() {
		Logger.debug(logTag, "ITV.1");

		int status = "CMP#EXC#XCC".indexOf(stopRecord.status);
		stopNameView.setText(stopRecord.stopDetail.addressName);
		Logger.debug(logTag, "ITV.2");
		CustomerConfigRecord customerConfig = RouteData.getCustomerConfig(stopRecord.stopDetail.customerID);
		// Route type "S" takes the customer name from the stop's customerParams. Others look up
		// the customer config, and a missing config or detail leaves the name empty and logs an
		// error.
		if (routeType.equals("S")) {
			customerNameView.setText(RouteData.selectedStop.customerParams.customerName);
		} else {
			if (customerConfig != null) {

				if (customerConfig.customerConfigDetail != null) {
					customerNameView
							.setText(customerConfig.customerConfigDetail.customerName);
				} else {
					customerNameView.setText("");
					Logger.error(logTag, "Customer Config is null.");
				}
			} else {
				customerNameView.setText("");
				Logger.error(logTag, "Customer Config is null.");
			}
		}
		// Address line format is "name,street,city,state postal"; a null part is printed as the
		// text "null" by String.format.
		String address = String.format("%s,%s,%s,%s %s",
				stopRecord.stopDetail.addressName,
				stopRecord.stopDetail.streetAddress,
				stopRecord.stopDetail.city, stopRecord.stopDetail.state,
				stopRecord.stopDetail.postalCode);
		customerAddressView.setText(address);
		Logger.debug(logTag, "ITV.4");
		String cont = "";
		// Phone is preferred over contact name; when both are present the contact name goes on the
		// first line and the phone on the second.
		if (stopRecord.stopDetail.phone != null
				&& stopRecord.stopDetail.phone.length() > 0)
			cont = stopRecord.stopDetail.phone;
		else if (stopRecord.stopDetail.contactName != null
				&& stopRecord.stopDetail.contactName.length() > 0)
			cont = stopRecord.stopDetail.contactName;
		if (stopRecord.stopDetail.phone != null
				&& stopRecord.stopDetail.phone.length() > 0
				&& stopRecord.stopDetail.contactName != null
				&& stopRecord.stopDetail.contactName.length() > 0)
			cont = stopRecord.stopDetail.contactName + "\n"
					+ stopRecord.stopDetail.phone;
		// A value of one character or less hides the field.
		if (cont.length()>1)
			customerPhoneView.setText(cont);
		else
			customerPhoneView.setVisibility(View.GONE);
		Logger.debug(logTag, "ITV.5");

		serviceView.setText(stopRecord.stopDetail.serviceType); 
		vehicleTypeView.setText(stopRecord.vehicleType);
		branchView.setText(stopRecord.branch);
		Logger.debug(logTag, "ITV.6");
		// Route type "S" always shows the suite row, even when empty; other types hide the suite
		// label and value when the suite is empty.
		if (routeType.equals("S") || RouteData.selectedStop.stopDetail.suite.length() > 0) {
			suiteView.setText(RouteData.selectedStop.stopDetail.suite);
		} else {
			suiteIntroView.setVisibility(View.GONE);
			suiteView.setText("");
			suiteView.setVisibility(View.GONE);
		}
		Logger.debug(logTag, "ITV.7");

		ref1View.setText(RouteData.selectedStop.stopDetail.ref1);
		ref2View.setText(RouteData.selectedStop.stopDetail.ref2);
		ref3View.setText(RouteData.selectedStop.stopDetail.ref3);
		instructionsView.setText(stopRecord.stopDetail.instructions);
		Logger.debug(logTag, "ITV.8");
		//
		arriveTimeView.setText(StringUtils.formatTime(standbyRecord.getActualArrivalTime()));
		
		// Required arrival is rebuilt as characters 4-5 "/" 6-7 " " 8-9 ":" 10-11. A null or
		// too-short value throws inside the try and shows "??/?? ??:??" instead.
		this.timeBuffer.delete(0, this.timeBuffer.length());
		Logger.debug(logTag, "ITV.9");
		try {
			this.timeBuffer.append(stopRecord.stopDetail.reqArrivalTime.substring(4, 6));
			this.timeBuffer.append("/");
			this.timeBuffer.append(stopRecord.stopDetail.reqArrivalTime.substring(6, 8));
			this.timeBuffer.append(" ");
			this.timeBuffer.append(stopRecord.stopDetail.reqArrivalTime.substring(8, 10));
			this.timeBuffer.append(":");
			this.timeBuffer.append(stopRecord.stopDetail.reqArrivalTime.substring(10, 12));
			this.arriveText = this.timeBuffer.toString();
		} catch (Exception e) {
			this.arriveText = "??/?? ??:??";
		}
		
		// The required end time uses the same slicing and fallback as the required arrival.
		this.timeBuffer.delete(0, this.timeBuffer.length());
		Logger.debug(logTag, "ITV.10");
		try{
			this.timeBuffer.append(stopRecord.stopDetail.reqEndTime.substring(4, 6));
			this.timeBuffer.append("/");
			this.timeBuffer.append(stopRecord.stopDetail.reqEndTime.substring(6, 8));
			this.timeBuffer.append(" ");
			this.timeBuffer.append(stopRecord.stopDetail.reqEndTime.substring(8, 10));
			this.timeBuffer.append(":");
			this.timeBuffer.append(stopRecord.stopDetail.reqEndTime.substring(10, 12));
			this.departText = this.timeBuffer.toString();
		} catch (Exception e) {
			this.departText = "??/?? ??:??";
		}
		
		this.timeBuffer.delete(0, this.timeBuffer.length());
		Logger.debug(logTag, "ITV.11");
		// Pickup stops ("P") show the required arrival as their end time; every other type shows
		// the required end.
		if (stopRecord.stopDetail.stopType.equals("P")) {
			arriveEndView.setText(this.arriveText);
		} else {
			arriveEndView.setText(this.departText);
		}
		Logger.debug(logTag, "ITV.12");
		// Route type "S" appends the first six characters of the formatted required-arrival
		// timestamp after the time.
		if (routeType.equals("S")) {
			expectedArriveView
				.setText(StringUtils.formatTime(RouteData.selectedStop.stopDetail.reqArrivalTime)+"      "+StringUtils.formatTimestamp(stopRecord.stopDetail.reqArrivalTime).substring(0,6));
		} else {
			expectedArriveView.setText(StringUtils.formatTime(RouteData.selectedStop.stopDetail.reqArrivalTime));
		}
		Logger.debug(logTag, "ITV.13");
		refenceReqView.setText(RouteData.selectedStop.stopDetail.ref1);
		refenceReqView2.setText(RouteData.selectedStop.stopDetail.ref1);
		// An "S" stop of type "DP" shows separate delivery (D) and pickup (P) rows for pieces and
		// weight, with actual values from the standby record and required values from the stop.
		if (routeType.equals("S") && RouteData.selectedStop.stopDetail.stopType.equals("DP")) {
			pieces2Layout.setVisibility(View.VISIBLE);
			weight2Layout.setVisibility(View.VISIBLE);
			
			// Item Weights
			piecesLabel.setText(RouteData.resources.pieceLabel + "(D):");
			piecesView.setText(standbyRecord.getActualPiece());
			piecesReqView2.setText(RouteData.selectedStop.stopDetail.totalPieces + "");
			pieces2Label.setText(RouteData.resources.pieceLabel + "(P):");
			piecesView2.setText(standbyRecord.getActualPiece2());
			pieces2ReqView.setText(RouteData.selectedStop.stopDetail.pickupTotalPieces+ "");
			weightLabel.setText(RouteData.resources.weightLabel + "(D):");
			weightView.setText(standbyRecord.getActualWeight());
			weightReqView2.setText(RouteData.selectedStop.stopDetail.totalWeightInt + "");
			weight2Label.setText(RouteData.resources.weightLabel + "(P):");
			weight2View.setText(standbyRecord.getActualWeight2());
			weight2ReqView.setText(RouteData.selectedStop.stopDetail.pickupTotalWeightInt + "");
			//Requested
			piecesReqView.setText("(D):" + RouteData.selectedStop.stopDetail.totalPieces + " - (P):" + RouteData.selectedStop.stopDetail.pickupTotalPieces);
			weightReqView.setText("(D):" + RouteData.selectedStop.stopDetail.totalWeightInt + " - (P):" + RouteData.selectedStop.stopDetail.pickupTotalWeightInt);
			Logger.debug(logTag, "ITV-ONDEMAND.14");	
		} else {
			// Other stops show joined totals when there are joined stops, else the stop's own
			// totals, for both the arrive and the update section.
			weightReqView.setText(String.valueOf(RouteData.selectedStop.joinedStops.size() == 0 ? RouteData.selectedStop.stopDetail.totalWeightInt : RouteData.selectedStop.joinedTotalWeight));
			weightReqView2.setText(String.valueOf(RouteData.selectedStop.joinedStops.size() == 0 ? RouteData.selectedStop.stopDetail.totalWeightInt : RouteData.selectedStop.joinedTotalWeight));
			piecesReqView.setText(String.valueOf(RouteData.selectedStop.joinedStops.size() == 0 ? RouteData.selectedStop.stopDetail.totalPieces : RouteData.selectedStop.joinedTotalPieces));
			piecesReqView2.setText(String.valueOf(RouteData.selectedStop.joinedStops.size() == 0 ? RouteData.selectedStop.stopDetail.totalPieces : RouteData.selectedStop.joinedTotalPieces));
			//
			weightView.setText(standbyRecord.getActualWeight());
			piecesView.setText(standbyRecord.getActualPiece());
			Logger.debug(logTag, "ITV-ROUTE.14");	
		}
		refenceView.setText(standbyRecord.getActualRefernce());

		lastExceptionView.setText(RouteData.selectedStop.stopDetail.lastException);
		Logger.debug(logTag, "ITV.15");
		// fillPlaceholder is applied twice, first with the scanned count and then with the
		// expected total, so the label must contain two placeholders. For example, 3 scanned of 10
		// fills both in that order.
		if (onDemandMode) {
			scannedView
					.setText(
						RouteData.resources.fillPlaceholder(RouteData.resources.fillPlaceholder(RouteData.resources.cartonCountLabel, String.valueOf(RouteData.pickupCount)), 
							String.valueOf(RouteData.selectedStop.joinedStops.size() == 0 ? RouteData.selectedStop.stopDetail.totalPieces : RouteData.selectedStop.joinedTotalPieces)));

		} else {
			// When the stop has 0 total pieces, the number of item barcodes is the expected total
			// instead; for example, 0 pieces with 6 barcodes shows 6.
			int stopTotalPieces = RouteData.selectedStop.stopDetail.totalPieces;
			if (stopTotalPieces == 0)
				stopTotalPieces = RouteData.selectedStop.stopDetail.itemBarCodes.size();
			scannedView
					.setText(RouteData.resources.fillPlaceholder(RouteData.resources.fillPlaceholder(RouteData.resources.cartonCountLabel, String.valueOf(RouteData.consolidationCount)),
							String.valueOf(stopTotalPieces)));
		}
		Logger.debug(logTag, "ITV.16");
		StopBufferHelper pictureHelper = new StopBufferHelper();
		int pictureNumber = pictureHelper
				.findStopRefPictureNumber(RouteData.selectedStop.stopDetail.stopID);
		// Counts pictures stored for this stop: 1 gives "1 Picture", 2 gives "2 Pictures", and 0
		// gives "0 Picture".
		pictureCountView.setText(String.format("%s Picture%s", pictureNumber,
				(pictureNumber > 1 ? "s" : "")));

		Logger.debug(logTag, "ITV.17");
		// Re-reads the gesture colour and inset on every refresh.
		Resources r = context.getResources();
		gestureColor = r.getColor(R.color.gesture_color);
		gestureInset = (int) r
				.getDimension(R.dimen.gesture_thumbnail_inset);
		int gestureSize = (int) r
				.getDimension(R.dimen.gesture_thumbnail_size);

		// Both branches hide the POD section. "S" fills the barcode views from the on-demand store
		// before preparing arrival; other types prepare arrival first and then read the delivery
		// store.
		if (routeType.equals("S")) {
			podLayout.setVisibility(View.GONE);
			RouteData.setTextViews(RouteData.onDemandStore.getLaster5ScanedBarcode("STP", RouteData.selectedStop.stopDetail.stopID), barcodeViews);
			refreshOnDemandArrival();
		} else {
			podLayout.setVisibility(View.GONE);
			prepareRouteArrival();
			RouteData.setTextViews(RouteData.deliverStore.getLaster5ScanedBarcode("STP", RouteData.selectedStop.stopDetail.stopID), barcodeViews);
		}
		Logger.debug(logTag, "ITV.18");

		expectedDepartView.setText(StringUtils
				.formatTime(RouteData.selectedStop.stopDetail.reqEndTime));
		departTimeView.setText(StringUtils
				.formatTime(RouteData.selectedStop.stopDetail.completeTime));
		Logger.debug(logTag, "ITV.19");
		// This replaces the stop's last exception set earlier in this method and in the prepare
		// methods, so the exception tile ends up showing the standby record's exception.
		lastExceptionView.setText(standbyRecord.getStopException());
		Logger.debug(logTag, "ITV.120");
		
	}
	
	/**
	 * Starts CameraScreen for result code 1 through StopDetailScreen.instance, so the photo result
	 * goes to that activity. StopDetailScreen.lastImageFile gets the target file first.
	 */
	private void takePicture() {
		// Without mounted external storage it returns silently and no camera screen opens.
		if (!Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) { 
			return; 
		}
		String imagePath = null;
		Intent intent = new Intent(appContext, CameraScreen.class);
		intent.putExtra("routeType", routeType);
		String date = StringUtils.formatDate(new Date(), "yyyyMMddHHmmss");
		// API level 30 and up place the pictures under the public Documents directory; older
		// levels use the external storage root. Both use a pics folder per stop ID, created when
		// missing.
		if (Build.VERSION.SDK_INT>=30){
			imagePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)
					.getAbsolutePath()+"/com.zendania.dxMobile/pics/"+RouteData.selectedStop.stopDetail.stopID;
			File tempFile = new File(imagePath);
	 		if (!tempFile.exists()) {
	 			tempFile.mkdirs();
	 		}
			// File name is the current time in yyyyMMddHHmmss plus ".png", so two pictures taken
			// in the same second share a path.
			imagePath += "/"+date+".png";
			StopDetailScreen.lastImageFile= new File(imagePath);
			intent.putExtra("CompressImage", false);
			intent.putExtra("output",imagePath);
			StopDetailScreen.instance.startActivityForResult(intent, 1);
		}else{
			imagePath = Environment.getExternalStorageDirectory()
				.getAbsolutePath()+"/com.zendania.dxMobile/pics/"+RouteData.selectedStop.stopDetail.stopID;
			File tempFile = new File(imagePath);
	 		if (!tempFile.exists()) {
	 			tempFile.mkdirs();
	 		}
			imagePath += "/"+date+".png";
			
				StopDetailScreen.lastImageFile= new File(imagePath);
				intent.putExtra("CompressImage", false);
				intent.putExtra("output",imagePath);
				StopDetailScreen.instance.startActivityForResult(intent, 1);
		}
		Logger.debug("Start TAKEPIC", "Start take picture:"+imagePath);
	}

	/**
	 * Clears the listener whatever is passed in.
	 */
	public void clearStatusListener(ActionHandler listener) {
		this.statusListener = null;
	}

	/**
	 * Writes "H : M" into the view from a 14-character timestamp, taking hour from characters 8-9
	 * and minute from 10-11. Wrong length, non-numeric parts and out-of-range values all throw
	 * InvalidData. Zeros are not padded, so "07" and "05" show as "7 : 5".
	 */
	public void showTimeField(String dateTime, TextView tv) throws InvalidData {
		try {
			if (dateTime == null || dateTime.length() != 14) {
				throw new InvalidData(
						"OTimeField.setTime : invalid time "
								+ ((dateTime == null) ? "null" : dateTime));
			}
			int hourInt = 0;
			int minuteInt = 0;
			try {
				hourInt = Integer.parseInt(dateTime.substring(8, 10));
				minuteInt = Integer.parseInt(dateTime.substring(10, 12));
			} catch (NumberFormatException nfe) {
				throw new InvalidData(
						"OTimeField.setTime : invalid time " + dateTime);
			}
			if (!isValidTime(hourInt, minuteInt)) {
				throw new InvalidData("OTimeField.setTime : invalid time "
						+ hourInt + ":" + minuteInt);
			}
			tv.setText(Integer.toString(hourInt) + " : " + Integer.toString(minuteInt));
		} finally {
		}
	}
	
	public void resetException(String type) {
		// Route type "S": the stop goes back to "VWD" in OnDemandRouteStore, the open-stop count
		// grows by one, and an "UE" update is queued. Other types go through
		// RouteData.updateStopStatus with "OPN".
		if (type.equals("S")) {
			StopRecord stop = RouteData.selectedStop;
			stop.status = "VWD";
			OnDemandRouteStore.updateStop(stop);
			OnDemandRouteStore.numOpenStops = OnDemandRouteStore.numOpenStops + 1;
			RouteData.messageModule.storeStopUpdate(
					RouteData.selectedRoute.routeHeader.routeID,
					RouteData.selectedStop.stopDetail.stopID,
					"UE", "", "", "", "", "");
		} else {
			if (!type.equals("S")) {
				RouteData.updateStopStatus("OPN", "UE", false);
			}
		}
		// The standby exception is cleared and stored under the stop ID before refreshAll, so the
		// refreshed tiles no longer show it.
		this.standbyRecord.setStopException("");
		StopStandbyStore.putRecord(this.standbyRecord.getStopId(), this.standbyRecord.toRecordString());
		this.refreshAll();
	}
	/**
	 * Entry point for finishing a stop: format and late errors stop it with an error dialog;
	 * otherwise it checks the signature requirement and calls completeStop.
	 */
	public void confirmComplete() {
		String errors = checkStopErrors();

		if (errors != null) {
			MessageDialogs.showError(RouteData.resources.error, errors);
			return;
		}
		CustomerConfigRecord customerConfig = RouteData.getCustomerConfig(RouteData.selectedStop.stopDetail.customerID);
		boolean requireSingture=false;
		if (customerConfig != null)
			requireSingture = customerConfig.customerConfigDetail.signatureRequired.equals("Y");
		// When the stop demands signature capture, there must be a signature record with image
		// data taken for this same stop ID. Otherwise the user must confirm completing without it.
		if(RouteData.selectedStop.stopDetail.signatureCaptureRequired.equals("Y")){
			ImageRecord sign = RouteData.signatureRecord;
			if (sign == null || sign.imageData==null|| !RouteData.selectedStop.stopDetail.stopID.equals(RouteData.signatureRecord.stopID)){
				final AlertBuilder confirmDialog = new AlertBuilder(getCurrentActivity());
				String title = RouteData.resources.warning;
				confirmDialog.setTitle(title);
				String message = "Signature Capture is required. Do you want to complete this stop without the capture?";
				confirmDialog.setMessage(message);
				String yes = RouteData.resources.yes;
				confirmDialog.setPositiveButton(yes, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						confirmDialog.dismiss();
						completeStop();
					}

				});
				String no = RouteData.resources.no;
				confirmDialog.setNegativeButton(no, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						confirmDialog.dismiss();
					}

				});
				confirmDialog.show();
			} else {
				completeStop();
			}
		} else {
			completeStop();
		}
	}
	
	/**
	 * Fixes MultiPickup delivery totals, then rebuilds actionMap from the selected stop's status.
	 * Without a logged-in user the map stays empty.
	 */
	public void buildOnDemandActions() {
		// For multi-pickup deliveries, the delivery totals are the sum of the order's pickups.
		if (RouteData.selectedStop.jobType.equals("MultiPickup")) {
			// For a MultiPickup delivery ("D"), pieces and weight become the sum of the on-demand
			// route's "P" stops with the same order number. For example, pickups of 3 pcs/10 and 2
			// pcs/5 give 5 pcs and 15. The stop is stored only when a value changed.
			if (RouteData.selectedStop.stopDetail.stopType.equals("D")) {
				int totalPieces = 0;
				int totalWeight = 0;
				for (int i = 0; i < RouteData.onDemandRoute.stops.size(); i++) {
					StopRecord depot = (StopRecord) RouteData.onDemandRoute.stops.getRecord(i);
					if (depot.orderNumber.equals(RouteData.selectedStop.orderNumber) && depot.stopDetail.stopType.equals("P")) {
						totalPieces = totalPieces + depot.stopDetail.totalPieces;
						totalWeight = totalWeight + depot.stopDetail.totalWeightInt;
					}
				}
				if (RouteData.selectedStop.stopDetail.totalPieces != totalPieces 
					|| RouteData.selectedStop.stopDetail.totalWeightInt != totalWeight) {
					RouteData.selectedStop.stopDetail.totalPieces = totalPieces;
					RouteData.selectedStop.stopDetail.totalWeight = String.valueOf(totalWeight);
					RouteData.selectedStop.stopDetail.totalWeightInt = totalWeight;
					OnDemandRouteStore.updateStop(RouteData.selectedStop);
				}
			}
		}

		// Cleared after the totals step, so labels left over from the previous status do not
		// survive.
		this.actionMap.clear();
		// Status "VWD" with no active stop offers exception and arrive, and "ARR" offers
		// undo-arrive. "CMP" offers undo-departure and redo-signature, and "EXC" offers
		// undo-exception and arrive. Apart from "ARR", each needs no other active stop.
		if (UserConfigStore.isUserLogin()) {
			if (RouteData.selectedStop.status.equals("VWD")
					&& !RouteData.hasActiveStop()) {
				this.actionMap.put(exceptionTag, 
						RouteData.resources.exceptionEvent);
				this.actionMap.put(arriveTag, 
						RouteData.resources.arriveEvent);
			} else if (RouteData.selectedStop.status.equals("ARR")) {
				this.actionMap.put(arriveTag, 
						RouteData.resources.undoArrive);
			} else if (RouteData.selectedStop.status.equals("CMP")
					&& !RouteData.hasActiveStop()) {
				// Undo-departure and redo-signature are stored with the label as their own key.
				this.actionMap.put(RouteData.resources.undoDeparture, 
						RouteData.resources.undoDeparture);
				this.actionMap.put("REDO SIGNATURE",
						 "REDO SIGNATURE");
			} else if (RouteData.selectedStop.status.equals("EXC")
					&& !RouteData.hasActiveStop()) {
				this.actionMap.put(RouteData.resources.undoException, 
						RouteData.resources.undoException);
				this.actionMap.put(arriveTag, 
						RouteData.resources.arriveEvent);
			}
			
			// add order entry event
			if (RouteData.selectedStop.customerParams != null && RouteData.selectedStop.customerParams.orderEntryType > 0) {
				// Order entry is offered whenever the stop's customer parameters give an order
				// entry type above zero, whatever the status.
				this.actionMap.put(RouteData.resources.orderEntry, RouteData.resources.orderEntry);
			}
			// Show item barcodes information
			if(RouteData.selectedStop.stopDetail.hasURL){
				// Item info is offered when the stop detail has a URL flag set.
				this.actionMap.put(itemsTag ,RouteData.resources.itemInfo);
			}
		}
	}
	
	/**
	 * Stores the stop's customer config in RouteData.currentLoadCustomerConfig, which other
	 * methods read. It may rewrite depot totals, then rebuilds actionMap from the route and stop
	 * status.
	 */
	public void buildRouteActions() {
		RouteData.currentLoadCustomerConfig = RouteData
				.getCustomerConfig(RouteData.selectedStop.stopDetail.customerID);
		// Without a customer config it returns before clearing actionMap, so the previous labels
		// stay in place.
		if (RouteData.currentLoadCustomerConfig == null)
			return;
		CustomerConfigDetailRecord config = RouteData.currentLoadCustomerConfig.customerConfigDetail;
		if (!config.auditDelivery.equals("Y")) {
			// On a "C" route a non-audit stop of type "E" takes the sum of every "P" stop on the
			// route; it is stored only when pieces or weight changed.
			if (RouteData.selectedRoute.routeHeader.routeType.equals("C")
					&& RouteData.selectedStop.stopDetail.stopType.equals("E")) {
				int pickupPieces = 0, pickupWeight = 0;
				for (int i = 0; i < RouteData.selectedRoute.stops.size(); i++) {
					StopRecord stop1 = (StopRecord) RouteData.selectedRoute.stops
							.getRecord(i);
					if (stop1.stopDetail.stopType.equals("P")) {
						pickupPieces += stop1.stopDetail.totalPieces;
						pickupWeight += stop1.stopDetail.totalWeightInt;
					}
				}
				if (RouteData.selectedStop.stopDetail.totalPieces != pickupPieces
						|| RouteData.selectedStop.stopDetail.totalWeightInt != pickupWeight) {
					RouteData.selectedStop.stopDetail.totalPieces = pickupPieces;
					RouteData.selectedStop.stopDetail.totalWeight = String.valueOf(pickupWeight);
					RouteData.selectedStop.stopDetail.totalWeightInt = pickupWeight;
					RouteStore.updateRecord(RouteData.selectedStop);
				}
			} else if (RouteData.selectedRoute.routeHeader.routeType.equals("M")
					&& RouteData.selectedStop.stopDetail.stopType.equals("E")) {
				// On an "M" route only stops with the same order number count. "P" stops add up
				// and "E" stops are skipped, but any other type stops the loop and restores the
				// stop's own totals. For example, P(3,10), E, D leaves the totals unchanged.
				int pickupPieces = 0, pickupWeight = 0;
				for (int i = 0; i < RouteData.selectedRoute.stops.size(); i++) {
					StopRecord stop1 = (StopRecord) RouteData.selectedRoute.stops
							.getRecord(i);
					if (stop1.stopDetail.orderNumber
							.equals(RouteData.selectedStop.stopDetail.orderNumber)) {
						if (stop1.stopDetail.stopType.equals("P")) {
							pickupPieces += stop1.stopDetail.totalPieces;
							pickupWeight += stop1.stopDetail.totalWeightInt;
						} else if (stop1.stopDetail.stopType.equals("E")) {
							continue;
						} else {
							pickupPieces = RouteData.selectedStop.stopDetail.totalPieces;
							pickupWeight = RouteData.selectedStop.stopDetail.totalWeightInt;
							break;
						}
					}
				}
				if (RouteData.selectedStop.stopDetail.totalPieces != pickupPieces
						|| RouteData.selectedStop.stopDetail.totalWeightInt != pickupWeight) {
					RouteData.selectedStop.stopDetail.totalPieces = pickupPieces;
					RouteData.selectedStop.stopDetail.totalWeight = String.valueOf(pickupWeight);
					RouteData.selectedStop.stopDetail.totalWeightInt = pickupWeight;
					RouteStore.updateRecord(RouteData.selectedStop);
				}
			}
		}
		// Cleared after the totals step so actions reflect only the current status.
		this.actionMap.clear();
		// No status actions while the route itself is "OPN". An "OPN" stop with no active stop
		// offers manual arrive and exception, and "ARR" offers undo-arrive. "CMP" offers
		// undo-departure and redo-signature, and "EXC" offers undo-exception and arrive.
		if (!RouteData.selectedRoute.status.equals("OPN")) {
			if (RouteData.selectedStop.status.equals("OPN")
					&& !RouteData.hasActiveRouteStop()) {
				this.actionMap.put(manualTag,
						RouteData.resources.manualArrive);
				this.actionMap.put(exceptionTag, 
						RouteData.resources.exceptionEvent);
			} else if (RouteData.selectedStop.status.equals("ARR")) {
				this.actionMap.put(arriveTag, 
						RouteData.resources.undoArrive);
			} else if (RouteData.selectedStop.status.equals("CMP")
					&& !RouteData.hasActiveRouteStop()) {
				this.actionMap.put(RouteData.resources.undoDeparture, 
						RouteData.resources.undoDeparture);
				this.actionMap.put("REDO SIGNATURE",
						"REDO SIGNATURE");
			} else if (RouteData.selectedStop.status.equals("EXC")
					&& !RouteData.hasActiveRouteStop()) {
				this.actionMap.put(RouteData.resources.undoException, 
						RouteData.resources.undoException);
				this.actionMap.put(arriveTag, 
						RouteData.resources.arriveEvent);
			}
		}
		// Stops not yet "CMP" may also get transfer, order entry, and, for an open delivery with
		// audit delivery on, JOIN.
		if (RouteData.currentLoadCustomerConfig != null && !RouteData.selectedStop.status.equals("CMP")) {
			if (RouteData.currentLoadCustomerConfig.customerConfigDetail.transferEnabled
					.equals("Y")) {
				this.actionMap.put(RouteData.resources.transfer, 
						RouteData.resources.transfer);
			}
			
			CustomerConfigRecord customerConfig = RouteData
					.getCustomerConfig(RouteData.selectedStop.stopDetail.customerID);
			// add order entry event
			if (customerConfig.customerConfigDetail.orderEntryType > 0) {
				this.actionMap.put(RouteData.resources.orderEntry, RouteData.resources.orderEntry);
			}

			// JOIN is only for a "D" stop still "OPN" whose customer has audit delivery set to
			// "Y".
			if (RouteData.selectedStop.status.equals("OPN")) {
				if (RouteData.selectedStop.stopDetail.stopType.equals("D")
						&& RouteData.currentLoadCustomerConfig.customerConfigDetail.auditDelivery
								.equals("Y")) {
					this.actionMap.put("JOIN", 
							"JOIN");
				}
			}
		}
	}

	/**
	 * Draws the stop's signature gesture into the POD image or, when none exists, shows the
	 * "Signature" text and drops the shared bitmap.
	 */
	public void showSignature() {
		if (!(RouteData.selectedStop == null || RouteData.selectedStop.signature == null)) {
			// Falls back to 105 by 35 when the sign screen has not recorded positive sizes.
			int width = StopSignScreen.gestureWidth;
			if (width <= 0) width = 105;
			int height = StopSignScreen.gestureHeight;
			if (height <= 0) height = 35;
			this.podSignatureView.setText("");
			this.podSignatureView.setHint("");

			// The gesture is rendered at full size with this block's inset and colour, then cut
			// and scaled into RouteData.signatureBitmap.
			Bitmap bitmap = RouteData.selectedStop.signature.toBitmap(width, height, this.gestureInset, this.gestureColor);
					
			// Scales by 0.15 across and 0.20 down, so 105 by 35 becomes about 16 by 7 pixels.
			Matrix matrix = new Matrix();
			matrix.postScale((float)0.15, (float)0.20);
			RouteData.signatureBitmap = 
					Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
					
			this.podSignatureView.setText("");
			this.podSignatureImage.setBackgroundDrawable(null);
			this.podSignatureImage.setBackgroundDrawable(
					new BitmapDrawable(RouteData.signatureBitmap));
		} else {
			this.podSignatureView.setText("Signature");
			RouteData.signatureBitmap = null;
			this.podSignatureImage.setBackgroundDrawable(null);
		}
	}
    
    /**
     * Prepares the POD name, actual values and arrival time of an on-demand stop.
     */
    public void prepareOnDemandArrival() {
    	// scanEnabled starts false and is set true at the end only when every status condition
    	// allows scanning.
    	this.scanEnabled = false;
 
    	// Default Pod name
		if (RouteData.selectedStop.stopDetail.addressName
				.equals(RouteData.lastLoadRouteId)) {
			podName = RouteData.lastMessage;
		} else if(standbyRecord != null && standbyRecord.getPodName().length() > 0) {
			podName = standbyRecord.getPodName();
		}else {
			if (RouteData.selectedStop.deliveryCode.equals(""))
				podName = "";
			else
				podName = RouteData.selectedStop.deliveryCode.toUpperCase();
		}
		lastExceptionView.setText(RouteData.selectedStop.stopDetail.lastException);
		// label on pod screen
		actualPodText = "";

		// actual Pieces
		if (actualPieces.equals("") || (standbyRecord.getActualPiece().equals("")))
			actualPieces = "" + RouteData.selectedStop.stopDetail.totalPieces;
		else
			actualPieces = standbyRecord.getActualPiece();
		
		// Both actualPieces and the standby value must be non-empty to use the stored pieces;
		// either being empty gives the stop total. For the pickup pieces, when both are non-empty
		// actualPieces2 keeps its previous static value.
		if (actualPieces2.equals("") || (standbyRecord.getActualPiece2().equals("")))
			actualPieces2 = "" + RouteData.selectedStop.stopDetail.pickupTotalPieces;
		
		// actual Weight
		if (actualWeight.equals("") || (standbyRecord.getActualWeight().equals("")))
			actualWeight = RouteData.selectedStop.stopDetail.totalWeight;
		else
			actualWeight = standbyRecord.getActualWeight();

		// Pickup weight follows the same rule: either value empty gives the stop's pickup weight,
		// otherwise the previous static value stays.
		if (actualWeight2.equals("") || (standbyRecord.getActualWeight2().equals("")))
			actualWeight2 = RouteData.selectedStop.stopDetail.pickupTotalWeight;
				
		// Ref1 value
		ref1Value = RouteData.selectedStop.stopDetail.ref1;
		// Displayed weight and reference come straight from the standby record, even when
		// actualWeight was taken from the stop total.
		weightView.setText(standbyRecord.getActualWeight());
		refenceView.setText(standbyRecord.getActualRefernce());
		// Replaces the POD name chosen above, so the name shown and used later is always the
		// standby record's.
		podName = standbyRecord.getPodName();
		signNameView.setText(podName);
		
		// Any status other than "ARR" stamps the arrival time with now in memory; it is not stored
		// here.
		if (!RouteData.selectedStop.status.equals("ARR"))
				RouteData.selectedStop.actualArrivalTime = RouteData
						.getCurrentTimestamp();
		try {
			// Takes the day from characters 6-7 of the arrival timestamp; a short or non-numeric
			// value gives 0.
			PodDialog.arrivalDay = Integer
					.parseInt(RouteData.selectedStop.actualArrivalTime.substring(6, 8));
		} catch (Exception e) {
			PodDialog.arrivalDay = 0;
		}

		try {
			showTimeField(RouteData.selectedStop.actualArrivalTime, this.podArriveView);
		} catch (InvalidData id) {
			System.out.println(id.toString());
		}
		// depart time is now.
		setTime(podDepartView);
		// Before this, the POD depart field was set to the current clock time.
		checkLateStatus();
		//
		if (!RouteData.selectedStop.status.equals("CMP")
				&& (!(RouteData.selectedStop.status.equals("VWD")&&RouteData.hasActiveStop()))
				&& !RouteData.selectedRoute.status.equals("OPN")
				&& UserConfigStore.isUserLogin()
				&& !RouteData.selectedStop.status.equals("EXC")
				&& !RouteData.selectedStop.status.equals("XCC")) {
			// Scanning is allowed only for a logged-in user on a route not in "OPN". The stop must
			// not be "CMP", "EXC" or "XCC", nor "VWD" while another stop is active.
			scanEnabled = true;
		}
	}
	/**
	 * Show items' bar codes info.
	 */
	public void showItemInfo() {
		// Lists the stop's item barcodes with the barcode-to-value table attached to the dialog;
		// tapping a row only closes it.
		final AlertBuilder dialog = new AlertBuilder(appContext);
		
			Vector<String> tmp = new Vector<String>();
			Hashtable<String,String> bars=RouteData.selectedStop.stopDetail.itemBarCodes;
		
			Hashtable<String, String> records = new Hashtable<String, String>();
			// Hashtable key order is unspecified, so the list order can differ between calls.
			for(String aBar:bars.keySet()){
				tmp.add(aBar);
				records.put(aBar, bars.get(aBar));
			}
			String dlgTitle="";
			// With no barcodes the list holds one "No Barcode" row and the title shows 0.
			if (tmp.size()==0){
				tmp.add(0,"No Barcode");
				dlgTitle=String.format("ITEM INFO (%d)",0);
				
			} else
				dlgTitle=String.format("ITEM INFO (%d)",tmp.size());
			dialog.setTitle(dlgTitle);
			String[] arr = new String[tmp.size()];
			tmp.copyInto(arr);
			dialog.setItems(arr, 0, new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					dialog.dismiss();	
				}
			});
			
			dialog.setItemData(records);
		dialog.show();
	}
	
	public void undoArrive() {
		// Asks before undoing the arrival; the actual work runs only on the positive button.
		final AlertBuilder alert = new AlertBuilder(getContext());
		String title = RouteData.resources.information;
		alert.setTitle(title);
		String message = "Undo arrive?";
		alert.setMessage(message);
		String yes = RouteData.resources.yes;
		alert.setPositiveButton(yes, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alert.dismiss();
				// An "S" pickup whose dropoff is already "CMP" cannot be undone.
				if (routeType.equals("S") && hasCompletedDropoff()) {
					MessageDialogs.showAlert("\nUndo Delivery First!", 1);
					return;
				}
				// Clears arrival and completion times, the signature gesture, unscanned-exception
				// data and the stop's standby record before the status change, for every route
				// type including ones the branches below do not handle.
				RouteData.selectedStop.stopDetail.completeTime = "";
				RouteData.selectedStop.actualArrivalTime = "";
				RouteData.signatureGesture = null;
				
				UnscannedException.deleteData();
				StopStandbyStore.deleteStopStandRecordByStopId(standbyRecord.getStopId());
				standbyRecord.clearArriveData();
				
				// Route type "S" repeats the dropoff check and then does the rest on a worker
				// thread.
				if (routeType.equals("S")) {				
					if (hasCompletedDropoff()) {
						MessageDialogs.showAlert("\nUndo Delivery First!", 1);
						return;
					}
					// The current activity is cast to SyncProgressScreen, so this path expects
					// that activity in front. Message 1 to it starts the progress display, and
					// message 2 in finally ends it even when the work fails.
					new Thread() {
						public void run() {
							try {
								((SyncProgressScreen) mainApp.getInstance().getCurrentActivity())
										.getMessageHandler().obtainMessage(1)
										.sendToTarget();

								// Returns the stop to "VWD" and clears its scan records, counters,
								// signature and delivery code. It then stores the stop, queues an
								// "UA" update and posts message 1 to refresh this block.
								RouteData.selectedStop.status = "VWD";
								RouteData.selectedStop.actualArrivalTime = "";
								RouteData.selectedStop.currentPropertyCode = "";

								RouteData.onDemandStore
										.deleteByStopId(RouteData.selectedStop.stopDetail.stopID);
								RouteData.onDemandPickupStore
										.deleteByStopId(RouteData.selectedStop.stopDetail.stopID);

								RouteData.consolidationCount = 0;
								RouteData.ackCount = 0;
								RouteData.selectedStop.signature = null;
								if (RouteData.signatureBitmap != null && !RouteData.signatureBitmap.isRecycled()) {
									RouteData.signatureBitmap.recycle();
									RouteData.signatureBitmap = null;
								}
								RouteData.selectedStop.deliveryCode = "";
								OnDemandRouteStore.updateStop(RouteData.selectedStop);

								RouteData.messageModule
										.storeStopUpdate(
												RouteData.selectedRoute.routeHeader.routeID,
												RouteData.selectedStop.stopDetail.stopID,
												"UA", "", "", "", "", "");
								// The refresh is posted before the stop's picture count is
								// cleared.
								messageHandler.obtainMessage(1).sendToTarget();
								StopBufferHelper helper = new StopBufferHelper();
								helper.clearStopRefPictureNumber(RouteData.selectedStop.stopDetail.stopID);

							} catch (Exception e) {
								// do nothing;
							} finally {
								((SyncProgressScreen) mainApp.getInstance()
										.getCurrentActivity()).getMessageHandler()
										.obtainMessage(2).sendToTarget();
							}

						}
					}.start();
				} else {
					// Route types "C", "M" and "R" clear the signature and delivery code and set
					// the stop back to "OPN" with an "UA" update, inside the same progress
					// bracket.
					if (routeType.equals("C") || routeType.equals("M") || routeType.equals("R")) {
						new Thread() {
							public void run() {
								try {
									((SyncProgressScreen) mainApp.getInstance()
											.getCurrentActivity()).getMessageHandler()
											.obtainMessage(1).sendToTarget();
									RouteData.selectedStop.signature = null;
									RouteData.selectedStop.deliveryCode = "";
									RouteData.updateStopStatus("OPN", "UA", true);
									messageHandler.obtainMessage(1)
											.sendToTarget();
									StopBufferHelper helper = new StopBufferHelper();
									helper.clearStopRefPictureNumber(RouteData.selectedStop.stopDetail.stopID);
								} catch (Exception e) {
								} finally {
									((SyncProgressScreen) mainApp.getInstance()
											.getCurrentActivity()).getMessageHandler()
											.obtainMessage(2).sendToTarget();
								}

							}
						}.start();
					} else {
						// Any other route type returns here, so podName and RouteData.lastMessage
						// keep their values.
						return;
					}
				}
				// Runs right after the worker starts, not after it finishes.
				podName = "";
				RouteData.lastMessage = "";
			}

		});
		String no = RouteData.resources.no;
		alert.setNegativeButton(no, null);
		alert.show();
	}

	public void undoDepart() {
		// Undo departure runs on the UI thread with no confirmation; an "S" pickup with a
		// completed dropoff is refused.
		if (StopDetailScreen.routeType.equals("S") && hasCompletedDropoff()) {
			MessageDialogs.showError(RouteData.resources.error, "\nUndo Delivery First!");
			return;
		}
		// Clears the stored standby record and its depart data, unscanned-exception data, the
		// completion time and the signature state. RouteData.signatureRecord must be non-null
		// because its image data is cleared directly.
		StopStandbyStore.deleteStopStandRecordByStopId(this.standbyRecord.getStopId());
		this.standbyRecord.clearDepartData();
		
		UnscannedException.deleteData();
		RouteData.selectedStop.stopDetail.completeTime = "";
		RouteData.selectedStop.signature = null;
		RouteData.selectedStop.deliveryCode = "";
		if (RouteData.signatureBitmap != null) {
			RouteData.signatureBitmap.recycle();
			RouteData.signatureBitmap = null;
		}
		RouteData.savedSignatureData = null;
		RouteData.signatureRecord.imageData = null;
		try{
			// Removes the saved signature keys from ConfigLoader; a failure is logged and undo
			// continues.
			ConfigLoader loader= new ConfigLoader();
			loader.remove("SIGN_PIC");
			loader.remove("SIGN_GESTURE");
		}catch(Exception e){
			Logger.exception("StopDetailBody","Undo depart clear signature error"+e.getMessage(),e);
		}
		Logger.info("StopDetailBody","Undo depart clear signature.");
		
		StopBufferHelper helper = new StopBufferHelper();
		helper.clearStopRefPictureNumber(RouteData.selectedStop.stopDetail.stopID);

		podName = "";
		RouteData.lastMessage = "";
		RouteData.signatureGesture = null;
		// Route type "S": a stop of type "E" goes back to "VWD", others to "ARR". The stop is
		// stored, the open-stop count grows by one, and an "UD" update is queued.
		if (StopDetailScreen.routeType.equals("S")) {
			if(hasCompletedDropoff())
			{
				MessageDialogs.showError(RouteData.resources.error, "\nUndo Delivery First!");
				return;
			}
			if (RouteData.selectedStop.stopDetail.stopType.equals("E")) {
				RouteData.selectedStop.status = "VWD";
			} else {
				RouteData.selectedStop.status = "ARR";
			}
			OnDemandRouteStore.updateStop(RouteData.selectedStop);
			OnDemandRouteStore.numOpenStops = OnDemandRouteStore.numOpenStops + 1;

			RouteData.messageModule.storeStopUpdate(
					RouteData.selectedRoute.routeHeader.routeID, RouteData.selectedStop.stopDetail.stopID,
					"UD", "", "", "", "", "");
		} else {
			// Other route types use RouteData.updateStopStatus: "E" stops return to "OPN" and
			// others to "ARR", the latter also dropping the saved signature bitmap.
			if (RouteData.selectedStop.stopDetail.stopType.equals("E")) {
				RouteData.updateStopStatus("OPN", "UD", false);
			} else {
				RouteData.savedSignatureBitmap = null;
				RouteData.updateStopStatus("ARR", "UD",
						false);
			}
		}
		this.refreshAll();
	}
	
	/**
	 * Reloads everything for RouteData.selectedStop. The order matters: the standby record must be
	 * loaded before the build and populate steps that read it, and actionMap must be built before
	 * the setup methods test it.
	 */
	public void refreshAll() {
		try {

			standbyRecord = StopStandbyRecord.getObjectByStopId(RouteData.selectedStop.stopDetail.stopID);
			// Route type "S" sets onDemandMode false and uses the on-demand build and setup;
			// others set it true and use the route versions.
			if (routeType.equals("S")) { 
				this.onDemandMode = false;
				buildOnDemandActions(); 
				setupOnDemandViews();
			} else { 
				this.onDemandMode = true;
				buildRouteActions();
				setupRouteViews();
			}
			// Also runs the arrival preparation for the route type, which sets podName, the actual
			// values and scanEnabled.
			populateViews();
			
			
		
			updateDepartAction();
			showSignature();
			pendingList.clear();
			// The registered listener runs only if every step above completed without an
			// exception.
			if (this.statusListener != null)
				this.statusListener.execute();
			// "05:52"
			if (RouteData.selectedStop.actualArrivalTime != null && RouteData.selectedStop.actualArrivalTime.length() >= 12)
				arriveTimeValue = RouteData.selectedStop.actualArrivalTime.substring(8, 10)
				+ ":"
				+ RouteData.selectedStop.actualArrivalTime.substring(10,
						12);
		} catch (Exception e) {
			
			// Any exception is logged with its message and each stack frame, and the panel keeps
			// whatever was updated before the failure.
			StackTraceElement[] eStack=e.getStackTrace();
			StringBuilder sb=new StringBuilder();
			sb.append("E:"+e.getMessage());
			if ((eStack!=null)){
				for (int i=0;i<eStack.length;i++){
					StackTraceElement e1=eStack[i];
					sb.append(String.format("C:%s,M:%s,L:%s.\r\n", e1.getClassName(),e1.getMethodName(),e1.getLineNumber()));
				}			
			} 
			Logger.debug(logTag, "Update Data."+"Exception:"+sb.toString());
		}
	}
	/**
	 * Route-type counterpart of prepareOnDemandArrival: sets the POD name, required and actual
	 * values, clears the delay entry and decides scanEnabled.
	 */
	public void prepareRouteArrival() {
		actualPodText = "";
		if (RouteData.selectedStop.stopDetail.addressName
				.equals(RouteData.lastLoadRouteId)) {
			podName = RouteData.lastMessage;
		} else if(standbyRecord != null && standbyRecord.getPodName().length() > 0) {
			podName = standbyRecord.getPodName();
		}else {
			if (RouteData.selectedStop.deliveryCode.equals(""))
				podName = "";
			else
				podName = RouteData.selectedStop.deliveryCode.toUpperCase();
		}

		// Replaces the POD name chosen above with the standby record's, and dereferences
		// standbyRecord without a null check.
		podName = this.standbyRecord.getPodName();
		signNameView.setText(podName);
		lastExceptionView.setText(RouteData.selectedStop.stopDetail.lastException);
		// Required values use joined totals when the stop has joined stops, else the stop's own
		// totals.
		piecesReqView2.setText(String.valueOf((RouteData.selectedStop.joinedStops.size() == 0 ? RouteData.selectedStop.stopDetail.totalPieces : RouteData.selectedStop.joinedTotalPieces)));
		weightReqView2.setText(String.valueOf(RouteData.selectedStop.joinedStops.size() == 0 ? RouteData.selectedStop.stopDetail.totalWeightInt : RouteData.selectedStop.joinedTotalWeight));
		refenceReqView2.setText(RouteData.selectedStop.stopDetail.ref1);
		// actual Pieces
		if (standbyRecord.getActualPiece().equals("")) 
			actualPieces = String.valueOf(RouteData.selectedStop.joinedStops.size() == 0 ? RouteData.selectedStop.stopDetail.totalPieces 
					: RouteData.selectedStop.joinedTotalPieces);
		else
			actualPieces = standbyRecord.getActualPiece();
		
		// actual Weight
		if (standbyRecord.getActualWeight().equals("")) 
			actualWeight = String.valueOf(RouteData.selectedStop.joinedStops.size() == 0 ? RouteData.selectedStop.stopDetail.totalWeightInt 
					: RouteData.selectedStop.joinedTotalWeight);
		else
			actualWeight = standbyRecord.getActualWeight();

		// Before this, actual pieces and weight were taken from the standby record when non-empty,
		// otherwise from the same totals shown as required.
		ref1Value = RouteData.selectedStop.stopDetail.ref1;
		// The late check here needs a customer config with late exceptions required and a
		// non-empty exception list.
		checkLateStatusOnly();
		//
		if (!RouteData.selectedStop.status.equals("CMP")
				&& (!(RouteData.hasActiveRouteStop() && RouteData.selectedStop.status
						.equals("OPN"))) && !RouteData.selectedRoute.status.equals("OPN")
				&& !RouteData.selectedStop.status.equals("EXC") && !(RouteData.selectedStop.stopDetail.stopType.equals("E")&&RouteData.selectedRoute.routeHeader.routeType.equals("R"))) {
			// Scanning follows the customer's delivery-scan setting only when the stop and route
			// status allow it. The stop must not be "CMP" or "EXC", nor "OPN" while another stop
			// is active, and the route must not be "OPN" or an "R" route with stop type "E".
			// Otherwise scanEnabled keeps its previous value.
			scanEnabled = !RouteData.currentLoadCustomerConfig.customerConfigDetail.deliveryScan.equals("N");
		} 
	}


	/**
	 * Returns false so a touch routed here is never consumed.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
	
	/**
	 * Optional callback, run at the end of each successful refreshAll; set and cleared by the
	 * methods below.
	 */
	ActionHandler statusListener;

	public void setStopStatusListener(ActionHandler messageHandler) {
		this.statusListener = messageHandler;
	}

	/**
	 * Shows the current clock time without zero padding; 9:05 becomes "9 : 5".
	 */
	public void setTime(TextView tv) {
 		Calendar c = Calendar.getInstance();
		tv.setText(Integer.toString(c.get(Calendar.HOUR_OF_DAY)) + " : " + Integer.toString(c.get(Calendar.MINUTE)));
	}
	
	/**
	 * Gives tiles pressed feedback: on ACTION_DOWN each known tile gets its pressed icon, chosen
	 * by the same flags that decide action or undo, and ACTION_UP or ACTION_CANCEL restores the
	 * normal icon.
	 */
	class IconTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// Tiles are told apart by layout ID, so any new tile needs a case here and in
			// ActionClickListener.
			int viewId = view.getId();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				switch (viewId) {
				case R.id.stop_detail_block_arrive_layout:
					arriveImage.setImageResource(arrived ? R.drawable.icon_arrive_pressed
									: R.drawable.icon_grey_undo_arrived_pressed);
					break;
				case R.id.stop_detail_block_scan_layout:
					scanImage.setImageResource(R.drawable.icon_scan_pressed);
					break;
				case R.id.stop_detail_block_update_layout:
					updateImage.setImageResource(R.drawable.icon_update_pressed);
					break;
				case R.id.stop_detail_block_sign_layout:
					if (RouteData.selectedStop.stopDetail.signaturePODRequired.equals("Y"))
						signImage.setImageResource(R.drawable.icon_pod);
					else
						signImage.setImageResource(signatureEnabled ? R.drawable.icon_pod : R.drawable.icon_redo_sign_pressed);
					break;
				case R.id.stop_detail_block_takePicture_layout:
					takePictureImage.setImageResource(R.drawable.icon_camera_pressed);
					break;
				case R.id.stop_detail_block_depart_layout:
					departImage.setImageResource(departEnabled ? R.drawable.icon_depart_pressed
									: R.drawable.icon_grey_undo_depart_pressed);
					break;
				case R.id.stop_detail_block_exception_layout:
					exceptionImage.setImageResource(hasException ? R.drawable.icon_exception_pressed 
									: R.drawable.icon_grey_undo_exception_pressed);
					break;
				// Unknown views return false at once, leaving their icons untouched.
				default:
					return false;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				switch (viewId) {
				case R.id.stop_detail_block_arrive_layout:
					arriveImage.setImageResource(arrived ? R.drawable.icon_arrive : R.drawable.icon_grey_undo_arrived);
					break;
				case R.id.stop_detail_block_scan_layout:
					scanImage.setImageResource(R.drawable.icon_scan);
					break;
				case R.id.stop_detail_block_update_layout:
					updateImage.setImageResource(R.drawable.icon_update);
					break;
				case R.id.stop_detail_block_sign_layout:
					if (RouteData.selectedStop.stopDetail.signaturePODRequired.equals("Y"))
						signImage.setImageResource(R.drawable.icon_pod);
					else
						signImage.setImageResource(signatureEnabled ? R.drawable.icon_pod : R.drawable.icon_redo_sign_pressed);
					break;
				case R.id.stop_detail_block_takePicture_layout:
					takePictureImage.setImageResource(R.drawable.icon_camera);
					break;
				case R.id.stop_detail_block_depart_layout:
					departImage.setImageResource(departEnabled ? R.drawable.icon_depart : R.drawable.icon_grey_undo_depart);
					break;
				case R.id.stop_detail_block_exception_layout:
					exceptionImage.setImageResource(hasException ? R.drawable.icon_exception : R.drawable.icon_grey_undo_exception);
					break;
				default:
					return false;
				}
				break;
			case MotionEvent.ACTION_MOVE:
			default:
				return false;
			}
			// Always returns false, so click listeners on the same views still receive the tap.
			return false;
		}
	}

	/**
	 * Dispatches tile taps by view ID; every action or undo choice depends on the flags set during
	 * the last refresh.
	 */
	class ActionClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {		
			switch (view.getId()) {
			case R.id.stop_detail_block_layout_map:
					if (RouteData.selectedStop != null) {
						final AlertBuilder alert = new AlertBuilder(getContext());
						String title = RouteData.resources.confirmation;
						alert.setTitle(title);
						String message = "View the selected stop on map?";
						alert.setMessage(message);
						String yes = RouteData.resources.yes;
				
						alert.setPositiveButton(yes, new android.view.View.OnClickListener() {

							@Override
							public void onClick(View v) {
							}

						});
						String no = RouteData.resources.no;
						alert.setNegativeButton(no, null);
						alert.show();
					}
					Logger.info("RouteList", "Open Map ");
				break;
			case R.id.stop_detail_block_arrive_layout:
				   // Resets the send counter on every arrive-tile tap.
				   RouteData.sendCount = 0;
				// arrived true means an arrive action is offered. The location-services check runs
				// first, and arrival proceeds only when GPS is enabled and location permission is
				// granted.
				if (arrived) {
					   final MessageDialog messageBuilder = new MessageDialog(getCurrentActivity());
						messageBuilder
								.checkLocationServices("dxMobile requires Location Services to be enabled, please turn it on to continue");
						RouteData.sendCount = 0;

						// Without GPS or permission, nothing further happens after the
						// location-services prompt.
						if (RouteData.gpsTracker.gpsEnabled && PermissionChecker.hasLocationPermission()) {

							// Route type "S" arrives through arriveCurrentStop on a worker thread,
							// bracketed by progress messages 1 and 2 to the SyncProgressScreen in
							// front. It then posts message 1 to refresh this block.
							if (routeType.equals("S")) {
								new Thread() {
									public void run() {
										try {
											((SyncProgressScreen) mainApp.getInstance()
													.getCurrentActivity())
													.getMessageHandler()
													.obtainMessage(1)
													.sendToTarget();

											RouteData.arriveCurrentStop();

											messageHandler.obtainMessage(1)
													.sendToTarget();
										} catch (Exception e) {
										} finally {
											((SyncProgressScreen) mainApp.getInstance()
													.getCurrentActivity())
													.getMessageHandler()
													.obtainMessage(2)
													.sendToTarget();
										}
									}
								}.start();
							} else if (routeType.equals("C")
									|| routeType.equals("M")
									|| routeType.equals("R")) {
								// Route types "C", "M" and "R" arrive through
								// RouteData.arriveStop(true) with the same progress bracket and
								// refresh.
								new Thread() {
									public void run() {
										try {
											((SyncProgressScreen) mainApp.getInstance()
													.getCurrentActivity())
													.getMessageHandler()
													.obtainMessage(1)
													.sendToTarget();

											RouteData.arriveStop(true);

											messageHandler.obtainMessage(1)
													.sendToTarget();
										} catch (Exception e) {

										} finally {
											((SyncProgressScreen) mainApp.getInstance()
													.getCurrentActivity())
													.getMessageHandler()
													.obtainMessage(2)
													.sendToTarget();
										}
									}
								}.start();
							}

						}
				}  else {
					// arrived false means the tile offers undo-arrive, so the tap asks to undo.
					undoArrive();										
				}
				break;
			case R.id.stop_detail_block_scan_layout:
				// When scanEnabled is false only a toast is shown. When true, route type "S"
				// always opens the capture screen.
				if (scanEnabled) {
					if (StopDetailScreen.routeType.equals("S")) {
						CaptureScreen.routeType = routeType;
						Intent intent = new Intent(getContext(), CaptureScreen.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						appContext.startActivity(intent);
					} else {
						// Other types open capture unless the customer turns delivery scan off. In
						// that case the stop is arrived directly, RouteData.deviceId is cleared
						// and a toast is shown.
						if (!RouteData.currentLoadCustomerConfig.customerConfigDetail.deliveryScan.equals("N")) {
							CaptureScreen.routeType = routeType;
							Intent intent = new Intent(getContext(), CaptureScreen.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							appContext.startActivity(intent);
						} else {
							RouteData.arriveCurrentStop();
							RouteData.deviceId="";
							Toast.makeText(getContext(),"to RouteConsigneeScreen",
									Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					Toast.makeText(getContext(),
							"can't do scan\nplease login or start route first",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.stop_detail_block_update_layout:
				openUpdate();
				break;
			case R.id.stop_detail_block_sign_layout:
				openSign();
				break;
			case R.id.stop_detail_block_takePicture_layout :
				takePicture();
				break;
			case R.id.stop_detail_block_depart_layout:
				// Depart tile: the depart screen when departEnabled, otherwise undo departure.
				if (departEnabled) {
					openDepart();
				} else {
					undoDepart();
				}
				break;
			case R.id.stop_detail_block_exception_layout:
				// Navigation is locked before the exception dialog or reset; hasException chooses
				// between raising an exception and resetting it.
				StopDetailScreen.navigationLocked = true;
				if (hasException) {
					showStopDialog(routeType);
				} else {
					resetException(routeType);
				}
				break;
				case R.id.stop_detail_block_join_image:
				// The joined-stops dialog is owned by the current activity so it is tied to that
				// activity's lifecycle.
				AlertDialog sDialog = new StopDetailDialog(getContext());
				sDialog.setOwnerActivity(getCurrentActivity());
				sDialog.show();	
				break;
			}
		}
	}
	 
}
