/*
 * Lets the user pick which stops of the selected route join AppData.selectedStop, the master.
 * populateStopList fills a multiple-choice list with the other stops of the same customer and
 * ticks those already joined. The JOIN button's joinStops rebuilds the master's joined set from
 * the ticks and clears the link on unticked stops that pointed to the master. It then recomputes
 * totals, stores a stop-join message and finishes the activity. The stops vector and the list rows
 * are built together, so row i is stops.get(i).
 */
package com.zendania.ui.blocks;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zendania.db.data.record.StopRecord;
import com.zendania.ui.AppData;
import com.zendania.ui.base.BaseBlock;

import java.util.Vector;

public class JoinStopBlock extends BaseBlock {
	private final ListView stopListView;
	private final Vector<StopRecord> stops = new Vector<StopRecord>();

	public JoinStopBlock(Context context) {
		super(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		stopListView = new ListView(context);
		stopListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		layout.addView(stopListView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		Button joinButton = new Button(context);
		joinButton.setText("JOIN");
		joinButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				joinStops();
			}
		});
		layout.addView(joinButton);
		addView(layout);
	}

	public void populateStopList(boolean refresh) {
		stops.clear();
		Vector<String> names = new Vector<String>();
		StopRecord master = AppData.selectedStop;
		for (int i = 0; i < AppData.selectedRoute.stops.size(); i++) {
			StopRecord record = (StopRecord) AppData.selectedRoute.stops.getRecord(i);
			if (record.stopDetail.stopID.equals(master.stopDetail.stopID)
					|| !record.stopDetail.customerID.equals(master.stopDetail.customerID)) {
				continue;
			}
			stops.add(record);
			names.add(record.stopDetail.sequenceNumber + ")  " + record.stopDetail.addressName);
		}
		stopListView.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_multiple_choice, names));
		for (int i = 0; i < stops.size(); i++) {
			// Ticks rows after the adapter is set, since setting an adapter resets the check
			// state.
			stopListView.setItemChecked(i, master.getJoinedStopById(stops.get(i).stopDetail.stopID) != null);
		}
	}

	private void joinStops() {
		StopRecord master = AppData.selectedStop;
		Vector<String> joinStopList = new Vector<String>();
		// The joined set is rebuilt from scratch, so unticking a stop drops it.
		master.joinedStops.removeAll();
		for (int i = 0; i < stops.size(); i++) {
			if (stopListView.isItemChecked(i)) {
				StopRecord stop = stops.get(i);
				stop.stopDetail.masterStopId = master.stopDetail.stopID;
				master.joinedStops.addRecord(stop);
				joinStopList.add(stop.stopDetail.stopID);
			} else if (master.stopDetail.stopID.equals(stops.get(i).stopDetail.masterStopId)) {
				stops.get(i).stopDetail.masterStopId = "";
			}
		}
		master.SetJointedTotalPiecesAndWeight();
		AppData.messageModule.storeStopJoin(master.stopDetail.stopID, joinStopList);
		getCurrentActivity().finish();
	}
}
