/*
 * Builds the footer button bar of the stop screens, with scan, update, sign, continue and depart
 * buttons that open the next activity or reopen the selected stop. The constructor reads shared
 * static state from RouteData and StopDetailScreen.routeType and finds the hosting activity by its
 * class-name suffix. It then calls setViewClickListener to decide which buttons get the shared
 * ClickHandler and which are greyed out. Every click goes through ClickHandler, which first shows
 * any pending label from the owner and otherwise starts the matching screen with
 * FLAG_ACTIVITY_CLEAR_TOP. RouteData.selectedStop must be set before construction, because both
 * the constructor and the handler read it.
 */
package com.zendania.ui.blocks;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.exception.dialog.AlertBuilder;
import app.scanner.barcode.LabelProvider;

import com.zendania.android.app.mainApp;
import com.zendania.android.demo.R;
import com.zendania.db.OnDemandRouteStore;
import com.zendania.db.data.UnscannedException;
import com.zendania.db.data.record.CustomerConfigRecord;
import com.zendania.ui.CaptureScreen;
import com.zendania.ui.MessageDialogs;
import com.zendania.ui.RouteData;
import com.zendania.ui.StopDepartScreen;
import com.zendania.ui.StopDetailScreen;
import com.zendania.ui.StopSignScreen;
import com.zendania.ui.StopUpdateScreen;
import com.zendania.ui.base.BaseBlock;

import java.util.ArrayList;

public class FooterDetailBlock extends BaseBlock {
	/**
	 * Set by the constructor when the selected stop's customer config has any item exception
	 * flagged "Y"; only then can setViewClickListener lock the update, sign and depart buttons.
	 */
	boolean hasExceptions=false; 
	/**
	 * Optional source of a pending label; while it returns a non-empty label, every footer click
	 * shows that label in a dialog instead of navigating.
	 */
	private LabelProvider owner;
	private LinearLayout scanLayout;
	private LinearLayout updateLayout;
	private LinearLayout signLayout;
	private LinearLayout continueLayout;
	private LinearLayout departLayout;
	private ImageView scanIcon;
	private ImageView updateIcon;
	private ImageView signIcon;
	private ImageView departIcon;
	/**
	 * One listener instance is shared by all five layouts and tells them apart by the clicked view
	 * id.
	 */
	private ClickHandler clickListener = new ClickHandler();
	private Context context;
	/**
	 * Taken from the host activity's "doSignature" intent extra, defaulting to true; when false,
	 * the sign screen locks the other buttons and continue stores the signature image.
	 */
	private boolean doSignature;
	/**
	 * Created only when the route type is not "S"; getAllExceptionStatus and the locking branch of
	 * setViewClickListener read its capture items.
	 */
	private CaptureScreen captureScreen;

	public FooterDetailBlock(Context context) {
		super(context);
		this.context = context;
		setLayout(R.layout.footer_detail_block);
		if(!StopDetailScreen.routeType .equals("S")){
			captureScreen = new CaptureScreen();
		}	
		
		new StopDepartScreen();
		new StopSignScreen();
		new StopUpdateScreen();
		
		scanLayout = (LinearLayout) findViewById(R.id.footer_detail_layout_scan);
		updateLayout = (LinearLayout) findViewById(R.id.footer_detail_layout_update);
		signLayout = (LinearLayout) findViewById(R.id.footer_detail_layout_sign);
		continueLayout = (LinearLayout) findViewById(R.id.footer_detail_layout_continue);
		departLayout = (LinearLayout) findViewById(R.id.footer_detail_layout_depart);
		scanIcon = (ImageView) findViewById(R.id.footer_detail_scan);
		updateIcon = (ImageView) findViewById(R.id.footer_detail_update);
		signIcon = (ImageView) findViewById(R.id.footer_detail_sign);
		departIcon = (ImageView) findViewById(R.id.footer_detail_depart);
		ImageView finishIcon = (ImageView) findViewById(R.id.footer_detail_continue);
		
		// find the config of the selected stop's customer
		ArrayList<CustomerConfigRecord> tempConfig = new ArrayList<CustomerConfigRecord>();
		// The config whose customerID matches the selected stop becomes thisCC, and a later match
		// overwrites an earlier one; configs for other customers are kept in tempConfig unless
		// their ID starts with "-".
		CustomerConfigRecord thisCC = null;
		if (RouteData.customerConfigs != null) {
			for (int i = 0; i < RouteData.customerConfigs.length; i++) {
				if (RouteData.customerConfigs[i].customerConfigDetail.customerID
						.equals(RouteData.selectedStop.stopDetail.customerID))
					thisCC = RouteData.customerConfigs[i];
				else {
					if(!RouteData.customerConfigs[i].customerConfigDetail.customerID .startsWith("-"))
						tempConfig.add(RouteData.customerConfigs[i]);
				}
			}
		}

		// check whether any item exception is flagged as required
		if(!StopDetailScreen.routeType .equals("S") && thisCC != null){
			// Stops at the first "Y", reading the flag list by the same index as the exception
			// list, so the flag list must be at least as long.
			for(int i=0; i < thisCC.getItemExceptions().size(); i++){
				if(thisCC.getItemExceptionsFlag().get(i).equals("Y")){
					hasExceptions=true;
					break;
				}
			}
		}
		// set listeners for screen spots
		String className = mainApp.getInstance().getCurrentActivity().getClass().getName();
		System.out.println(className);
		if(className.endsWith("CaptureScreen")){
			// isFinish is true only on a non-"S" route where every capture item has an
			// unscanned-exception entry; short-circuiting keeps getAllExceptionStatus from running
			// on "S" routes, where captureScreen is null.
			if (!(StopDetailScreen.routeType.equals("S")) && getAllExceptionStatus()) {
				setViewClickListener(true);
			} else {
				// On an "S" route hasExceptions stays false, so setViewClickListener takes its
				// plain branch and never touches captureScreen.
				setViewClickListener(false);
			}
		} else if(className.endsWith("StopUpdateScreen") || className.endsWith("StopSignScreen") || className.endsWith("StopDepartScreen")){
			setViewClickListener(true);
		}
		
		// read the doSignature flag passed by the calling activity
		doSignature = getCurrentActivity().getIntent().getBooleanExtra("doSignature", true);
		
		if(RouteData.selectedStop.stopDetail.signaturePODRequired.equals("Y")){
			signIcon.setImageResource(R.drawable.icon_pod);
		}else{
			signIcon.setImageResource(R.drawable.icon_pod);
		}
		
		// Scan stays visible unless all three hold: a current load config exists, the route is not
		// "S", and its deliveryScan is "N".
		if (RouteData.currentLoadCustomerConfig == null || (StopDetailScreen.routeType.equals("S")) || !RouteData.currentLoadCustomerConfig.customerConfigDetail.deliveryScan.equals("N"))			
			scanLayout.setVisibility(View.VISIBLE);
		else
			scanLayout.setVisibility(View.GONE);
		
		// disable and highlight the button of the current screen
		if(className.endsWith("CaptureScreen")){
			// The current screen's own button is disabled and highlighted so it cannot restart its
			// own activity.
			scanIcon.setClickable(false);
			scanLayout.setClickable(false);
			scanIcon.setImageResource(scanIcon.isClickable() ? R.drawable.icon_grey_scan : R.drawable.icon_scan);
			scanLayout.setBackgroundColor(getResources().getColor(R.color.screen_backcolor));
		}
		else if(className.endsWith("StopUpdateScreen")){
			updateIcon.setClickable(false);
			updateLayout.setClickable(false);
			updateIcon.setImageResource(updateIcon.isClickable() ? R.drawable.icon_grey_update : R.drawable.icon_update);
			updateLayout.setBackgroundColor(getResources().getColor(R.color.screen_backcolor));
		}
		else if(className.endsWith("StopSignScreen")){
			signIcon.setClickable(false);
			signLayout.setClickable(false);
			signLayout.setBackgroundColor(getResources().getColor(R.color.screen_backcolor));
			// show the pod instead
			if(RouteData.selectedStop.stopDetail.signaturePODRequired.equals("Y")){
				signIcon.setImageResource(R.drawable.icon_pod);
			}
			else {
				signIcon.setImageResource(R.drawable.icon_pod);
			}
			// With doSignature true, depart is made clickable again; otherwise scan, update,
			// depart and sign are all unclickable, which leaves continue as the only way out.
			if(doSignature){
				departLayout.setClickable(true);
			}
			else {
				scanIcon.setClickable(false);
				scanLayout.setClickable(false);
				updateIcon.setClickable(false);
				updateLayout.setClickable(false);
				departLayout.setClickable(false);
				scanIcon.setImageResource(scanIcon.isClickable() ? R.drawable.icon_scan : R.drawable.icon_grey_scan);
				updateIcon.setImageResource(updateIcon.isClickable() ? R.drawable.icon_update : R.drawable.icon_grey_update);
				departIcon.setImageResource(scanIcon.isClickable() ? R.drawable.icon_depart : R.drawable.icon_grey_depart);
			}
		} else if(className.endsWith("StopDepartScreen")){
			departLayout.setClickable(false);
			departLayout.setBackgroundColor(getResources().getColor(R.color.screen_backcolor));
		}
	}

	
	/**
	 * Compares the number of entries from UnscannedException.loadHashtable with the number of
	 * capture items: 3 and 3 gives true, 2 and 3 gives false. It needs a non-null captureScreen.
	 */
	private boolean getAllExceptionStatus() {
		if(UnscannedException.loadHashtable().size()==captureScreen.getCaptureItems().size())
			return true;
		return false;
	}


	public void setOwner(LabelProvider owner) {
		this.owner = owner;
	}

	public void clearOwner() {
		owner = null;
	}

	/**
	 * First attaches the listener to all five buttons and resets the three backgrounds, then may
	 * undo that for update, sign and depart; any exception is printed, and listeners already
	 * attached stay in place.
	 */
	public void setViewClickListener(boolean isFinish){
		try {
			scanLayout.setOnClickListener(clickListener);
			updateLayout.setOnClickListener(clickListener);
			signLayout.setOnClickListener(clickListener);
			continueLayout.setOnClickListener(clickListener);
			departLayout.setOnClickListener(clickListener);
			updateLayout.setBackgroundColor(getResources().getColor(R.color.screen_backcolor));
			signLayout.setBackgroundColor(getResources().getColor(R.color.screen_backcolor));
			departLayout.setBackgroundColor(getResources().getColor(R.color.screen_backcolor));
			
			if(!isFinish && hasExceptions){
			// With exceptions required and not finished, any remaining capture item greys out
			// update, sign and depart and removes their listeners; with zero items they are
			// re-enabled.
			if (captureScreen.getCaptureItems().size() != 0) {
				updateLayout.setBackgroundColor(getResources().getColor(R.color.gray_word));
				signLayout.setBackgroundColor(getResources().getColor(R.color.gray_word));
				departLayout.setBackgroundColor(getResources().getColor(R.color.gray_word));
				updateLayout.setOnClickListener(null);
				signLayout.setOnClickListener(null);
				departLayout.setOnClickListener(null);
			} else {
				updateLayout.setOnClickListener(clickListener);
				signLayout.setOnClickListener(clickListener);
				departLayout.setOnClickListener(clickListener);
				updateLayout.setBackgroundColor(getResources().getColor(R.color.screen_backcolor));
				signLayout.setBackgroundColor(getResources().getColor(R.color.screen_backcolor));
				departLayout.setBackgroundColor(getResources().getColor(R.color.screen_backcolor));
			}
		} else {
			scanLayout.setOnClickListener(clickListener);
			updateLayout.setOnClickListener(clickListener);
			signLayout.setOnClickListener(clickListener);
			continueLayout.setOnClickListener(clickListener);
			departLayout.setOnClickListener(clickListener);
			updateLayout.setBackgroundColor(getResources().getColor(R.color.screen_backcolor));
			signLayout.setBackgroundColor(getResources().getColor(R.color.screen_backcolor));
			departLayout.setBackgroundColor(getResources().getColor(R.color.screen_backcolor));
		}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	// internal OnClickListener implementation
	class ClickHandler implements View.OnClickListener {
		// handle the click, start the corresponding screen/activity
		@Override
		public void onClick(View v) {
			int id = v.getId();
			// a pending label blocks navigation and is shown instead
			if (owner != null) {
				String label = owner.getLabel();
				// A null or empty label lets the click go on to navigation.
				if ((label != null) && (label.length() > 0)) {
					AlertBuilder dialog = new AlertBuilder(getContext());
					dialog.setTitle(RouteData.resources.alertTitle);
					dialog.setMessage(label);
					// this event closes the dialog once response key pressed
					dialog.setPositiveButton(RouteData.resources.ok, null);
					dialog.show();
					return; // no activity start
				}
			}
			Intent intent;
			switch (id) {
			case R.id.footer_detail_layout_scan:

				// On a non-"S" route whose load config has deliveryScan "N", the stop is marked
				// arrived, deviceId is cleared and only a toast is shown; otherwise CaptureScreen
				// opens.
				if (!StopDetailScreen.routeType.equals("S")) {
					if (RouteData.currentLoadCustomerConfig != null && RouteData.currentLoadCustomerConfig.customerConfigDetail.deliveryScan
							.equals("N")) {
						RouteData.arriveCurrentStop();
						RouteData.deviceId = "";
						Toast.makeText(getContext(),
								"to RouteConsigneeScreen", Toast.LENGTH_SHORT)
								.show();
						break;
					} else {
						// routeType is copied into CaptureScreen's static field before the start,
						// because the intent carries no routeType extra.
						CaptureScreen.routeType = StopDetailScreen.routeType;
						intent = new Intent(getContext(), CaptureScreen.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(intent);
						break;
					}
				}

				else{					
					if(RouteData.selectedStop.stopDetail.stopType.equals("DP")){
						CaptureScreen.routeType = StopDetailScreen.routeType;
						intent = new Intent(getContext(), CaptureScreen.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(intent);
						break;
					}
					else{
						CaptureScreen.routeType = StopDetailScreen.routeType; 
						intent = new Intent(getContext(), CaptureScreen.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(intent);
						break;
						}
				
				}
			// Every branch of the scan case ends in break, so control never falls through into
			// update.
			case R.id.footer_detail_layout_update:
				intent = new Intent(getContext(), StopUpdateScreen.class);				
				// Update, sign and continue pass the route type as the "routeType" extra for the
				// opened screen.
				intent.putExtra("routeType", StopDetailScreen.routeType);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
				break;
			case R.id.footer_detail_layout_sign:				
				// pass routeType to stopSignScreen
				intent = new Intent(getContext(), StopSignScreen.class);
				intent.putExtra("routeType", StopDetailScreen.routeType);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
				break;
			case R.id.footer_detail_layout_continue:				
				// keep the captured signature only for its own stop
				if(RouteData.signatureRecord != null && RouteData.selectedStop.stopDetail.stopID.equals(RouteData.signatureRecord.stopID)){
				RouteData.selectedStop.signature = RouteData.signatureGesture;
				}
				else {
					RouteData.selectedStop.signature = null;
					RouteData.signatureGesture = null;
				}
				// store the signature image when doSignature is false
				if(!doSignature){
					// Without the signature step, continue is where the signature image gets
					// stored, before returning to StopDetailScreen.
					RouteData.messageModule.storeSignatureImage();
				}
				
				intent = new Intent(getContext(), StopDetailScreen.class);
				// pass routeType
				intent.putExtra("routeType", StopDetailScreen.routeType);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
				break;
			case R.id.footer_detail_layout_depart:
				// keep the captured signature only for its own stop
				if(RouteData.signatureRecord != null && RouteData.selectedStop.stopDetail.stopID.equals(RouteData.signatureRecord.stopID)){
				RouteData.selectedStop.signature = RouteData.signatureGesture;
				}
				else {
					RouteData.selectedStop.signature = null;
					RouteData.signatureGesture = null;
				}
				
				// only show the depart screen if departing is enabled
				if(StopDetailBlock.departEnabled){
					intent = new Intent(getContext(), StopDepartScreen.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("routeType", StopDetailBlock.routeType);
					getContext().startActivity(intent);
					break;
				}
				else if (StopDetailScreen.routeType.equals("S")){
					// a completed dropoff must be undone first
					if (StopDetailBlock.hasCompletedDropoff()) {
						// The break skips the status change and the refresh, so the stop stays as
						// it was.
						MessageDialogs.showError(RouteData.resources.alertTitle, "\nUndo Delivery First!");
						break;
					} else {									
						// An "S" stop of type "E" returns to "VWD" and any other type to "ARR";
						// the stop is saved, the open-stop count rises by one and a "UD" update is
						// queued for the route.
						if (RouteData.selectedStop.stopDetail.stopType.equals("E"))
							RouteData.selectedStop.status = "VWD";
						else
							RouteData.selectedStop.status = "ARR";
					
						OnDemandRouteStore.updateStop(RouteData.selectedStop);		
						OnDemandRouteStore.numOpenStops += 1;
						RouteData.messageModule.storeStopUpdate(
								RouteData.selectedRoute.routeHeader.routeID,
								RouteData.selectedStop.stopDetail.stopID, "UD",
								"", "", "", "", "");

					}
				} else {
					// On other routes an "E" stop reopens as "OPN" and any other stop returns to
					// "ARR", after its pending message and saved signature bitmap are cleared.
					if (RouteData.selectedStop.stopDetail.stopType.equals("E")) {
						RouteData.updateStopStatus("OPN", "UD", false);
					} else {
						// clear any pending message and saved signature
						RouteData.lastMessage = "";
						RouteData.savedSignatureBitmap = null;
						RouteData.updateStopStatus("ARR", "UD", false);
				}
				}
				// Runs after either reopen path so the stop detail view shows the new status.
				StopDetailBlock.getInstance().refreshAll();
				break;
			}
		}
	}

}
