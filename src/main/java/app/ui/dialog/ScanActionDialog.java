/*
 * Lets the user assign a scanned barcode to a stop. On creation it lists sweep stops for
 * storeType, forward ones when stopType is "P" and backward ones otherwise. A tap passes the
 * barcode and the chosen stop id to OnDemandRouteStore.acceptBarcode, then closes the dialog.
 */
package app.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import app.exception.dialog.AlertBuilder;

import com.zendania.db.OnDemandRouteStore;
import com.zendania.db.data.record.StopRecord;
import com.zendania.ui.AppData;

import java.util.ArrayList;

public class ScanActionDialog extends AlertBuilder {
	private int storeType;
	private String stopType;
	private String barcode;

	public ScanActionDialog(Context context) {
		super(context);
	}

	public void setStoreType(int storeType) {
		this.storeType = storeType;
	}

	public void setStopType(String stopType) {
		this.stopType = stopType;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setStopType must be called before the dialog is shown, because onCreate calls equals on
		// stopType; storeType defaults to 0.
		final ArrayList<StopRecord> stops = stopType.equals("P") ? AppData.getSweepForwardStops(storeType)
				: AppData.getSweepBackwardStops(storeType);
		String[] items = new String[stops.size()];
		for (int i = 0; i < items.length; i++) {
			items[i] = stops.get(i).stopDetail.stopNumber + " " + stops.get(i).stopDetail.addressName;
		}
		setTitle(barcode);
		// Items are set before super.onCreate so that AlertBuilder builds the list in the same
		// call; a list position indexes stops directly.
		setItems(items, 0, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				OnDemandRouteStore.acceptBarcode(barcode, 1, "", stops.get(position).stopDetail.stopID);
				dismiss();
			}
		});
		setNegativeButton(AppData.resources.cancel, null);
		super.onCreate(savedInstanceState);
	}
}
