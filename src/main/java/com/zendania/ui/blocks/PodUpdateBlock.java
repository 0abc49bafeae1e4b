/*
 * Builds the stop update form for RouteData.selectedStop: pieces, weight and odometer, plus
 * arrival and departure time and, for DP stops, a second piece and weight pair on routes other
 * than types C, M and R. refreshFields picks setupDeliveryFields or setupTimedFields by route
 * kind, fills the inputs from static values kept in StopDetailBlock and locks those the stop does
 * not allow to change. On accept, field text is copied back into those statics and getLabel
 * validates it. When no errors come back, the stop's standby record is written to StopStandbyStore
 * and StopDetailScreen opens; cancel opens an exception dialog instead.
 */
package com.zendania.ui.blocks;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.scanner.barcode.BarcodeScanListener;
import app.scanner.barcode.LabelProvider;

import com.zendania.android.bluetooth.BluetoothScanner;
import com.zendania.android.demo.R;
import com.zendania.db.StopStandbyStore;
import com.zendania.db.data.record.StopRecord;
import com.zendania.db.data.record.StopStandbyRecord;
import com.zendania.db.mm.InvalidData;
import com.zendania.kit.ProgressDialogHelper;
import com.zendania.ui.RouteData;
import com.zendania.ui.StopDetailScreen;
import com.zendania.ui.StopExceptionDialog;
import com.zendania.ui.StopUpdateScreen;
import com.zendania.ui.base.BaseBlock;

import app.exception.dialog.AlertBuilder;

import java.util.Calendar;

/**
 * Implements LabelProvider so that getLabel acts as the validate-and-save step and returns the
 * error text; both scan callbacks are empty.
 */
public class PodUpdateBlock extends BaseBlock implements View.OnClickListener, BarcodeScanListener, LabelProvider {

	private EditText pieceField = null;
	private EditText weightField = null;
	private EditText odometerField = null;
	
	private EditText arriveHour = null;
	private EditText arriveMinute = null;
	private EditText departHour = null;
	private EditText departMinute = null;
	
	private EditText price2Field = null;
	private EditText weight2Field = null;
	private TextView weightLabel = null;
	private TextView priceLabel2 = null;
	private TextView priceLabel = null;
	private TextView weightLabel2 = null;
	private TableRow weightRow = null;
	private TableRow priceRow2 = null;
	
	private Button cancelButton = null;
	private Button acceptButton = null;
	/**
	 * True for route types C, M and R, and decides which setup method runs; the time, second-pair
	 * and relabelled label fields below stay null while it is true.
	 */
	private boolean isSpecialRoute = true;	
	private String routeType = "";

	private StopRecord stopRecord;
	private Context context = null;
	/**
	 * Static, so it keeps its value across instances; it is reassigned only for non-special routes
	 * and is true until then.
	 */
	public static boolean isDualStop = true;
	
	private LinearLayout odometerLayout;
	/**
	 * Loaded in the constructor for the selected stop and written back to StopStandbyStore when
	 * the form validates.
	 */
	private StopStandbyRecord standbyRecord;
	
	private ProgressDialogHelper callback;

	/**
	 * Accepts hours 0 to 23 and minutes 0 to 59 inclusive, so (23, 59) passes and (24, 0) fails.
	 */
	public static boolean isValidTime(int hoursIntValue, int minutesIntValue) {
		return 0 <= hoursIntValue && 0 <= minutesIntValue && hoursIntValue <= 23 && minutesIntValue <= 59;
	}
	
	public PodUpdateBlock(final Context context) {
		super(context);
		// RouteData.selectedStop must be set before construction, because its stopDetail and
		// routeType are read without null checks.
		stopRecord = RouteData.selectedStop;
		standbyRecord = StopStandbyRecord.getObject(StopStandbyStore.findStopStandbyRecordByStopId(stopRecord.stopDetail.stopID));	
		new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 0: {
						callback.dismissProgress();
						refreshFields();
						break;
					}
				}
				super.handleMessage(msg);
			}
		};
		this.context = context;
		
		setLayout(R.layout.stop_update_block);
		odometerLayout = (LinearLayout)findViewById(R.id.tbRow_odo_layout);
		odometerField = (EditText)findViewById(R.id.pod_odo);
		// The odometer row is made visible only when the config value is exactly "Y"; otherwise
		// the layout's own visibility stands.
		if("Y".equals(RouteData.userConfig.enforceStopOdometer)){
			odometerLayout.setVisibility(View.VISIBLE);
		}
		
		TableRow arriveRow = (TableRow) findViewById(R.id.layout_arrive_time);
		TableRow departRow = (TableRow) findViewById(R.id.layout_depart_time);

		routeType = stopRecord.routeType;
		// routeType must be non-null here, since equals is called on it.
		if (routeType.equals("C") || routeType.equals("M") || routeType.equals("R")) {
			isSpecialRoute = true;
		} else {
			isSpecialRoute = false;
			arriveHour = (EditText) findViewById(R.id.edit_arrive_hour);
			// Arrival time is shown but locked: disabled, not clickable or focusable, and painted
			// the screen background colour, while the depart fields stay editable.
			arriveHour.setEnabled(false);
			arriveHour.setBackgroundColor(getContext().getResources().getColor(R.color.screen_backcolor));
			arriveHour.setClickable(false);
			arriveHour.setFocusable(false);

			arriveMinute = (EditText) findViewById(R.id.edit_arrive_minute);
			arriveMinute.setEnabled(false);
			arriveMinute.setBackgroundColor(getContext().getResources().getColor(R.color.screen_backcolor));
			arriveMinute.setClickable(false);
			arriveMinute.setFocusable(false);

			departHour = (EditText) findViewById(R.id.edit_depart_hour);
			departMinute = (EditText) findViewById(R.id.edit_depart_minute);
			
			weightLabel = (TextView)findViewById(R.id.label_pod_wight);
			priceLabel = (TextView)findViewById(R.id.label_pod_price);
			priceLabel2 = (TextView)findViewById(R.id.label_pod_price2);
			priceRow2=(TableRow) findViewById(R.id.pod_ondemand_price2);
			price2Field=(EditText) findViewById(R.id.pod_price2);
			
			weightRow=(TableRow) findViewById(R.id.pod_ondemand_wight);
			weightLabel2 = (TextView)findViewById(R.id.label_pod_wight2);
			weight2Field = (EditText)findViewById(R.id.pod_weight2);

			// DP stops reveal the second piece and weight rows and relabel both pairs with "(D)"
			// and "(P)" suffixes.
			isDualStop= RouteData.selectedStop.stopDetail.stopType.equals("DP");
			
			if (isDualStop)						
			{
				priceRow2.setVisibility(View.VISIBLE);
				weightRow.setVisibility(View.VISIBLE);
				weightLabel.setText(RouteData.resources.weightLabel+"(D):");
				weightLabel2.setText(RouteData.resources.weightLabel+"(P):");
				priceLabel.setText(RouteData.resources.pieceLabel+"(D):");
				priceLabel2.setText(RouteData.resources.pieceLabel+"(P):");
			}
		}

		// Looked up for every route type, so both setup methods can use them.
		weightField = (EditText) findViewById(R.id.pod_weight_2);
		pieceField = (EditText) findViewById(R.id.pod_price_2);
		cancelButton = (Button) findViewById(R.id.btn_pod_cancel);
		acceptButton = (Button) findViewById(R.id.btn_pod_accept);

		cancelButton.setText(RouteData.resources.cancel);
		cancelButton.setOnClickListener(this);
		acceptButton.setOnClickListener(this);
		
		refreshFields();
	}

	private void setupDeliveryFields() {
		this.odometerField.setText(StopDetailBlock.actualPodText);
		this.pieceField.setText(StopDetailBlock.actualPieces);
		this.weightField.setText(StopDetailBlock.actualWeight);

		// Pieces and weight are locked unless their allow flag is exactly "Y"; any other value,
		// empty included, locks them.
		if (!RouteData.selectedStop.stopDetail.allowChangePiece.equals("Y")) {
			this.pieceField.setEnabled(false);
			this.pieceField.setClickable(false);
			this.pieceField.setFocusable(false);
			this.pieceField.setBackgroundColor(getContext().getResources().getColor(R.color.screen_backcolor));
		}
		if (!RouteData.selectedStop.stopDetail.allowChangeWeight.equals("Y")) {
			this.weightField.setEnabled(false);
			this.weightField.setClickable(false);
			this.weightField.setFocusable(false);
			this.weightField.setBackgroundColor(getContext().getResources().getColor(R.color.screen_backcolor));
		}
		if (RouteData.selectedStop.stopDetail.allowChangeReference.equals("Y")) {
		}
		// A stop with joined stops locks both fields whatever the allow flags say.
		if (RouteData.selectedStop.joinedStops.size() > 0) {
			this.pieceField.setEnabled(false);
			this.pieceField.setClickable(false);
			this.pieceField.setFocusable(false);
			this.pieceField.setBackgroundColor(getContext().getResources().getColor(R.color.screen_backcolor));

			this.weightField.setEnabled(false);
			this.weightField.setClickable(false);
			this.weightField.setFocusable(false);
			this.weightField.setBackgroundColor(getContext().getResources().getColor(R.color.screen_backcolor));
		}
	}

	private void setupTimedFields() {
		// Clears the inputs, then refills them from the StopDetailBlock statics and moves the
		// cursor to the end of the piece text.
		clearFields();
		String stopID = RouteData.selectedStop.stopDetail.stopID;
		this.odometerField.setText(StopDetailBlock.actualPodText);
		this.pieceField.setText(StopDetailBlock.actualPieces);
		pieceField.setSelection(pieceField.getText().length());
		this.weightField.setText(StopDetailBlock.actualWeight);
		this.price2Field.setText(StopDetailBlock.actualPieces2);
		this.weight2Field.setText(StopDetailBlock.actualWeight2);
		
		// Unless the stop is already in ARR status, its arrival time is overwritten with the
		// current timestamp before the arrive fields are filled from it.
		if (!RouteData.selectedStop.status.equals("ARR")) {
			RouteData.selectedStop.actualArrivalTime = RouteData.getCurrentTimestamp();
		}

		int timeinterval = 0;
		try {
			timeinterval = Integer.parseInt(RouteData.selectedStop.actualArrivalTime.substring(6, 8));
		} catch (Exception e) { /* empty */
		}
		// A malformed arrival string is printed and the arrive fields keep their current text; the
		// depart fields get the device's current time either way.
		try {
			setTimeFields(RouteData.selectedStop.actualArrivalTime, arriveHour, arriveMinute);
		} catch (InvalidData e) {
			System.out.println(e.toString());
		}

		setCurrentTime(departHour, departMinute);

		// Here each allow flag locks the second piece or weight field together with the first.
		if (!RouteData.selectedStop.stopDetail.allowChangePiece.equals("Y")) {
			this.pieceField.setEnabled(false);
			this.pieceField.setBackgroundColor(getContext().getResources().getColor(R.color.screen_backcolor));
			this.pieceField.setClickable(false);
			this.pieceField.setFocusable(false);
			
			price2Field.setEnabled(false);
			price2Field.setBackgroundColor(getContext().getResources().getColor(R.color.screen_backcolor));
			price2Field.setClickable(false);
			price2Field.setFocusable(false);
		}

		if (!RouteData.selectedStop.stopDetail.allowChangeWeight.equals("Y")) {
			this.weightField.setEnabled(false);
			this.weightField.setBackgroundColor(getContext().getResources().getColor(R.color.screen_backcolor));
			this.weightField.setClickable(false);
			this.weightField.setFocusable(false);

			weight2Field.setEnabled(false);
			weight2Field.setBackgroundColor(getContext().getResources().getColor(R.color.screen_backcolor));
			weight2Field.setClickable(false);
			weight2Field.setFocusable(false);
		}
		if (RouteData.selectedStop.stopDetail.allowChangeReference.equals("Y")) {
		}
	}

	private void saveFormValues() {
		StopStandbyRecord p = StopStandbyRecord.getObject(StopStandbyStore.findStopStandbyRecordByStopId(RouteData.selectedStop.stopDetail.stopID));
		p.setStopId(RouteData.selectedStop.stopDetail.stopID);
		p.setRouteId(RouteData.selectedRoute.routeHeader.routeID);

		// Arrival is kept as "hour : minute", so 9 and 30 give "9 : 30"; special routes have no
		// arrive fields.
		if(!isSpecialRoute) {
			String arrhr = arriveHour.getText().toString().trim();
			String arrmn = arriveMinute.getText().toString().trim();
			StopDetailBlock.arriveTimeValue = arrhr + " : " + arrmn;
		}
		
		RouteData.lastLoadRouteId = RouteData.selectedStop.stopDetail.addressName;
		StopDetailBlock.actualPodText = odometerField.getText().toString().trim();
		StopDetailBlock.actualPieces = pieceField.getText().toString().trim();
		StopDetailBlock.actualWeight = weightField.getText().toString().trim();
		// The second pair is null on special routes, in which case an empty string is stored.
		StopDetailBlock.actualPieces2 = price2Field==null?"":price2Field.getText().toString().trim();
		StopDetailBlock.actualWeight2 = weight2Field!=null?weight2Field.getText().toString().trim():"";
	}

	public void setCurrentTime(EditText hoursField, EditText minutesField) {
		// Uses the device's default time zone and a 24-hour clock without zero padding, so 09:05
		// fills "9" and "5".
		Calendar cal = Calendar.getInstance();
		hoursField.setText(Integer.toString(cal.get(Calendar.HOUR_OF_DAY)));
		minutesField.setText(Integer.toString(cal.get(Calendar.MINUTE)));
	}

	@Override
	public void onScanData(BluetoothScanner.BluetoothEvent event) {
	}

	@Override
	public void onBarcode(String data) {
	}

	public void setTimeFields(String time, EditText hourField, EditText minutesField) throws InvalidData {
		// Expects exactly 14 characters, with characters 8 and 9 as the hour and 10 and 11 as the
		// minute, so "0930" in that place fills "9" and "30". Null, a wrong length, non-digits or
		// an out-of-range time throw InvalidData and leave both fields untouched.
		if (time == null || time.length() != 14) {
			throw new InvalidData("OTimeField.setTime : invalid time " + ((time == null) ? "null" : time));
		}
		int hours;
		int minutes;
		try {
			hours = Integer.parseInt(time.substring(8, 10));
			minutes = Integer.parseInt(time.substring(10, 12));
		} catch (NumberFormatException e) {
			throw new InvalidData("OTimeField.setTime : invalid time " + time);
		}
		if (!isValidTime(hours, minutes)) {
			throw new InvalidData("OTimeField.setTime : invalid time " + hours + ":" + minutes);
		}
		hourField.setText(Integer.toString(hours));
		minutesField.setText(Integer.toString(minutes));
	}

	@Override
	public String getLabel() {

		// Copies the form into the StopDetailBlock statics first, so the checks below see the
		// latest text.
		saveFormValues();
		StringBuffer errorBuffer = new StringBuffer();
		String error = "";
		// When the stop allows changing them, pieces must parse as an int and weight as a double,
		// and for DP stops the second value must parse too; each failing kind appends one message,
		// so both can appear.
		if (RouteData.selectedStop.stopDetail.allowChangePiece.equals("Y")) {
			try {
				Integer.parseInt(StopDetailBlock.actualPieces);
				if (RouteData.selectedStop.stopDetail.stopType.equals("DP")) {
					Integer.parseInt(StopDetailBlock.actualPieces2);
				} 
			} catch (Exception e) {
				error = "\nPiece value is invalid.";
				errorBuffer.append(error);
			}
		}

		if (RouteData.selectedStop.stopDetail.allowChangeWeight.equals("Y")) {
			try {
				Double.parseDouble(StopDetailBlock.actualWeight);
				if (RouteData.selectedStop.stopDetail.stopType.equals("DP")) {
					Double.parseDouble(StopDetailBlock.actualWeight2);
				}
			} catch (Exception e) {
				error = "\nWeight value is invalid.";
				errorBuffer.append(error);
			}
		}
		// The odometer is required only on non-special routes whose config enforces it with "Y".
		if (!isSpecialRoute && "Y".equals(RouteData.userConfig.enforceStopOdometer) && StopDetailBlock.actualPodText.toString().equals("")) {
			error = "\nOdometer required.";
			errorBuffer.append(error);
		}

		// An empty buffer means the form is valid, so the standby record is updated and stored
		// under its stop id; the return is empty on success, or else the newline-prefixed
		// messages.
		if ((errorBuffer.length()) < 1) {
			standbyRecord.setActualRefernce(StopDetailBlock.lastScanValue);
			standbyRecord.setActualWeight(StopDetailBlock.actualWeight);
			standbyRecord.setActualPiece(pieceField.getText().toString().trim());
			standbyRecord.setActualPiece2(StopDetailBlock.actualPieces2);
			standbyRecord.setActualWeight2(StopDetailBlock.actualWeight2);
			standbyRecord.setActualLastException(RouteData.selectedStop.stopDetail.lastException);
			StopStandbyStore.putRecord(standbyRecord.getStopId(),standbyRecord.toRecordString());
		}
		return errorBuffer.toString();
	}

	public void clearFields() {

		// Each field is cleared in its own try, so a null field such as the second pair on special
		// routes doesn't stop the rest.
		try {
			this.pieceField.setText("");
		} catch (Exception e) { /* empty */
		}
		try {
			this.weightField.setText("");
		} catch (Exception e) { /* empty */
		}
		try {
			this.price2Field.setText("");
		} catch (Exception e) {/*empty*/}
		try {
			this.weight2Field.setText("");
		} catch (Exception e) {/*empty*/}
		try {
			this.odometerField.setText("");
			
		} catch (Exception e) { /* empty */
		}
		
	}

	public void refreshFields() {
		// setupTimedFields uses the time and second-pair fields that the constructor binds only
		// for non-special routes.
		if (isSpecialRoute) {
			setupDeliveryFields();
		} else {
			setupTimedFields();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pod_accept: 	
			
			// Ids and current field text are set before getLabel, which reads and copies the form
			// again.
			standbyRecord.setStopId(RouteData.selectedStop.stopDetail.stopID);
			standbyRecord.setRouteId(RouteData.selectedRoute.routeHeader.routeID);             
			RouteData.lastLoadRouteId = RouteData.selectedStop.stopDetail.addressName;
			StopDetailBlock.actualPodText = odometerField.getText().toString().trim();
			StopDetailBlock.actualPieces = pieceField.getText().toString().trim();
			StopDetailBlock.actualWeight = weightField.getText().toString().trim();
			String msg = getLabel();
			// Any validation text is shown in an alert and the form stays open.
			if(msg.length() > 0) {
				AlertBuilder builder = new AlertBuilder(getContext());
				builder.setTitle(RouteData.resources.alertTitle);
				builder.setMessage(msg);
				builder.setPositiveButton(RouteData.resources.ok, null);
				builder.show();
				return;
			}
			
			// After getLabel succeeds, the record is set and stored again, then StopDetailScreen
			// opens with the route type from StopUpdateScreen; CLEAR_TOP returns to an existing
			// instance.
			standbyRecord.setActualRefernce(StopDetailBlock.lastScanValue);
			standbyRecord.setActualWeight(StopDetailBlock.actualWeight);
			standbyRecord.setActualPiece(pieceField.getText().toString().trim());
			standbyRecord.setActualLastException(RouteData.selectedStop.stopDetail.lastException);
			StopStandbyStore.putRecord(standbyRecord.getStopId(),standbyRecord.toRecordString());
			
			Intent mapScreen = new Intent(getContext(), StopDetailScreen.class);
			mapScreen.putExtra("routeType", StopUpdateScreen.routeType);
			mapScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(mapScreen);
			break;
		case R.id.btn_pod_cancel:
			// Cancel enables the late option and opens the exception dialog, of type
			// DIALOG_DESTRIBUTE for special routes and DIALOG_ONDEMAND otherwise.
			if (this.isSpecialRoute) {
				StopExceptionDialog.lateEnabled=true;
				StopExceptionDialog dlg = new StopExceptionDialog(getContext(), StopExceptionDialog.DialogType.DIALOG_DESTRIBUTE);
				dlg.onExceptionChosen(RouteData.deviceId);
				dlg.show();
			} else {
				StopExceptionDialog.lateEnabled=true;
				StopExceptionDialog dlg = new StopExceptionDialog(getContext(), StopExceptionDialog.DialogType.DIALOG_ONDEMAND);
				dlg.onExceptionChosen(RouteData.deviceId);
				dlg.show();
			}
			break;
		}
	}
}
