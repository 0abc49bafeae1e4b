/*
 * Lists either customers or stops for AppData.selectedStop, depending on the mode set before
 * creation. SINGLE_STOP lists matching customers, and taps go to the listener from
 * setOnItemClickListener. MULTIPLE_STOP lists the selected stop and its joined stops, and taps go
 * to setOnStopClickListener. getCustomerAt and getStopAt map a tapped position back to its record.
 */
package app.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.widget.AdapterView;

import app.exception.dialog.AlertBuilder;

import com.zendania.db.data.record.CustomerConfigRecord;
import com.zendania.db.data.record.StopDetailRecord;
import com.zendania.db.data.record.StopRecord;
import com.zendania.ui.AppData;

import java.util.Vector;

public class StopChoiceDialog extends AlertBuilder {

	public enum StopMode {
		SINGLE_STOP, MULTIPLE_STOP
	}

	public int dialogHeight;
	public int dialogWidth;
	private StopMode mode = StopMode.SINGLE_STOP;
	private final Vector<CustomerConfigRecord> customers = new Vector<CustomerConfigRecord>();
	private final Vector<StopDetailRecord> stops = new Vector<StopDetailRecord>();
	private AdapterView.OnItemClickListener customerClickListener;
	private AdapterView.OnItemClickListener stopClickListener;

	public StopChoiceDialog(Context context) {
		super(context);
	}

	/**
	 * Mode and listeners are read only in onCreate, so they must be set before the dialog is
	 * shown.
	 */
	public void setMode(StopMode mode) {
		this.mode = mode;
	}

	public StopMode getMode() {
		return mode;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		customerClickListener = listener;
	}

	public void setOnStopClickListener(AdapterView.OnItemClickListener listener) {
		stopClickListener = listener;
	}

	public CustomerConfigRecord getCustomerAt(int position) {
		return customers.get(position);
	}

	public StopDetailRecord getStopAt(int position) {
		return stops.get(position);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Vector<String> names = new Vector<String>();
		if (mode == StopMode.SINGLE_STOP) {
			for (int i = 0; AppData.customerConfigs != null && i < AppData.customerConfigs.length; i++) {
				CustomerConfigRecord conf = AppData.customerConfigs[i];
				// && binds tighter than ||, so a customer qualifies by matching the stop's
				// customer, or by being flagged "Y" with an id not starting with "-".
				if (conf.customerConfigDetail.customerID.equals(AppData.selectedStop.stopDetail.customerID)
						|| conf.customerConfigDetail.customerNameFlag.equals("Y") && !conf.customerConfigDetail.customerID.startsWith("-")) {
					// Records and names are added together, so a list position indexes both.
					customers.add(conf);
					names.add(conf.customerConfigDetail.customerName);
				}
			}
		} else {
			// The selected stop is position 0 and its joined stops follow in order.
			stops.add(AppData.selectedStop.stopDetail);
			for (int i = 0; i < AppData.selectedStop.joinedStops.size(); i++) {
				stops.add(((StopRecord) AppData.selectedStop.joinedStops.getRecord(i)).stopDetail);
			}
			for (StopDetailRecord stop : stops) {
				names.add(stop.stopNumber + " " + stop.addressName);
			}
		}
		String[] items = new String[names.size()];
		names.copyInto(items);
		setTitle(AppData.resources.warning);
		// Only the listener for the current mode is attached; the other one is never called.
		setItems(items, 0, mode == StopMode.SINGLE_STOP ? customerClickListener : stopClickListener);
		super.onCreate(savedInstanceState);
	}
}
