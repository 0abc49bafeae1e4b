/*
 * Shows the address and required end time of the stop held in RouteState.stop as one text view,
 * and a tap on it starts CreateGestureActivity to capture a signature for that stop.
 */
package com.zendania.android.demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zendania.db.data.record.StopDetailRecord;

/**
 * Demo screen: shows the stop chosen on RouteSummaryActivity; tapping it opens the signature pad for the stop.
 */
public class StopUpdateActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no stop picked, as when the screen is rebuilt in a new process, the activity closes
		// instead of reading a null stop.
		if (RouteState.stop == null) {
			finish();
			return;
		}
		StopDetailRecord stop = RouteState.stop.stopDetail;
		TextView view = new TextView(this);
		view.setText(stop.addressName + "\n" + stop.streetAddress + "\n" + stop.city + ", " + stop.state + " "
				+ stop.postalCode + "\n" + stop.reqEndTime);
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(StopUpdateActivity.this, CreateGestureActivity.class));
			}
		});
		setContentView(view);
	}
}
