/*
 * Lists the unscanned receive items in a NonScannedReceiveBlock between a header and footer, with
 * the header's status area hidden. The header text and window title depend on the activity's
 * current title and on the shared RouteData state, read once in onCreate. Each resume checks
 * location services, and onDestroy releases the footer's message receiver.
 */
package com.zendania.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendania.android.demo.R;
import com.zendania.ui.blocks.FooterBlock;
import com.zendania.ui.blocks.HeaderBlock;
import com.zendania.ui.blocks.NonScannedReceiveBlock;

public class ReceiveNonScannedListScreen extends SyncProgressScreen {

	FooterBlock footer;
	private NonScannedReceiveBlock listBlock = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout theView = (LinearLayout) inflater.inflate(
				R.layout.screen_layout, null);

		FrameLayout header = new HeaderBlock(this,true,R.color.block_blue_black_color);
		TextView title = (TextView) header.findViewById(R.id.header_block_title);

		StringBuffer appName = new StringBuffer("UN-SCANNED ITEMS");
		// A window title of "Complete Receive" keeps that text in the header. Otherwise the prefix
		// is "(U)" when an active screen is set, five spaces when the route is not locked, and
		// "(M)" when it is locked; for example a null active screen with a locked route gives "(M)
		// UN-SCANNED ITEMS".
		if (!getTitle().equals("Complete Receive")) {
			// Writes the current window title to standard output before it is replaced.
			System.out.println(getTitle());
			if (RouteData.activeScreen != null) {
				setTitle("(U)  " + appName.toString());
				title.setText("(U)  " + appName.toString());
			} else if (!RouteData.routeLocked) {
				setTitle("     " + appName.toString());
				// In this branch the header shows the bare text while the window title keeps the
				// five-space padding.
				title.setText("UN-SCANNED ITEMS");
			} else {
				setTitle("(M)  " + appName.toString());
				title.setText("(M)  " + appName.toString());
			}
		} else {
			title.setText("Complete Receive");
		}

		LinearLayout headerLayout = (LinearLayout) header
				.findViewById(R.id.header_block_status_LY);
		// INVISIBLE keeps the status area's space, so the header layout stays the same height.
		headerLayout.setVisibility(View.INVISIBLE);
		listBlock = new NonScannedReceiveBlock(this);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		p.weight = 1.0f;
		// Pixel margins of 6 left and right and 3 top and bottom around the list.
		p.setMargins(6, 3, 6, 3);
		footer = new FooterBlock(this,R.color.block_blue_black_color);

		theView.addView(header);
		theView.addView(listBlock, p);
		theView.addView(footer);

		setContentView(theView);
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
		dialog1.checkLocationServices(text);
	}
}
