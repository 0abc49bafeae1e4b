/*
 * Lists the stops of the route that the first load item belongs to, and returns the one the user
 * taps to the caller. onCreate titles the header with that route's code and loads the stops
 * through LoadScanHelper. It labels each stop with its sequence and name and builds the ListView
 * in code. A tap sets RESULT_OK with the chosen LoadScanStop under the "stop" extra, the key
 * LoadScannedListScreen reads, and then finishes the activity.
 */
package com.zendania.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zendania.android.demo.R;
import com.zendania.db.LoadScanStop;
import com.zendania.db.sqlite3.LoadScanHelper;
import com.zendania.ui.blocks.FooterBlock;
import com.zendania.ui.blocks.HeaderBlock;

import java.util.List;

public class LoadScanStopListScreen extends SyncProgressScreen {

	FooterBlock footer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout theView = (LinearLayout) inflater.inflate(R.layout.screen_layout, null);
		FrameLayout header = new HeaderBlock(this,true,R.color.block_blue_black_color);
		TextView title = (TextView) header.findViewById(R.id.header_block_title);
        // Expects RouteData.loadItems to hold at least one item; element 0's routeID picks both
        // the title and the stops.
        title.setText(RouteData.getRouteCodeById(RouteData.loadItems[0].routeID));
        LinearLayout headerLayout = (LinearLayout) header.findViewById(R.id.header_block_status_LY);
        headerLayout.setVisibility(View.INVISIBLE);

        final List<LoadScanStop> stops = new LoadScanHelper().getRouteStops(RouteData.loadItems[0].routeID);
        // Labels follow list order, so row position p maps back to stops.get(p). For example, stop
        // sequence 3 named Main St shows as "3)  Main St".
        String[] names = new String[stops.size()];
        for (int i = 0; i < names.length; i++)
        	names[i] = stops.get(i).getStopSeq() + ")  " + stops.get(i).getStopName();
        ListView stopList = new ListView(this);
        stopList.setAdapter(new ArrayAdapter<String>(this, R.layout.receive_nonscaned_list_item, names));
        stopList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        		// stops is final so the listener can read it. The result reaches the caller only
        		// if this activity was started for a result.
        		setResult(RESULT_OK, new Intent().putExtra("stop", stops.get(position)));
        		finish();
        	}
        });
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        p.weight = 1.0f;
        p.setMargins(6,3, 6, 3);
        footer = new FooterBlock(this,R.color.block_blue_black_color);

        theView.addView(header);
        theView.addView(stopList, p);
        theView.addView(footer);

        setContentView(theView);
        // Keeps the display on while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onDestroy() {
		footer.unregisterMessageReceiver();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		app.scan.MessageDialog dialog1 = new app.scan.MessageDialog(this);
		String text = "dxMobile requires Location Services to be enabled, please turn it on to continue";
		// Runs on every return to the foreground, so location services switched off in the
		// meantime are caught again.
		dialog1.checkLocationServices(text);
	}
}
