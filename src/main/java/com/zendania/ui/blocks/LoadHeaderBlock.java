/*
 * Builds the header of the load screens from a layout with a title line and a menu icon. Tapping
 * the icon opens the options menu of the activity that was current when the header was built.
 * Tapping the title area on a LoadCountScreen refreshes the stop block when a stop is selected,
 * and otherwise opens LoadScanStopListScreen so a stop can be chosen.
 */
package com.zendania.ui.blocks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendania.android.app.mainApp;
import com.zendania.android.demo.R;
import com.zendania.log.Logger;
import com.zendania.ui.LoadCountScreen;
import com.zendania.ui.LoadScanStopListScreen;
import com.zendania.ui.base.BaseBlock;

public class LoadHeaderBlock extends BaseBlock {
	LinearLayout titleLayout = null;
	TextView titleText = null;
	ImageView menuIcon = null;

	public LoadHeaderBlock(Context context) {
		super(context);

		// This is captured once during construction, so the icon keeps targeting this activity
		// even if another activity becomes current later.
		final Activity currentActivity = mainApp.getInstance()
				.getCurrentActivity();

		this.setLayout(R.layout.header_block_load);
		titleText = (TextView) this.findViewById(R.id.header_block_load_title);
		titleLayout = (LinearLayout) findViewById(R.id.headblock_load_titlelayout_LY);
		titleLayout.setOnClickListener(new TitleLayoutClickListener());

		menuIcon = (ImageView) this.findViewById(R.id.header_block_load_menuIV);
		menuIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (currentActivity != null) {
					// A failure to open the menu is only logged, and the tap does nothing else.
					try {
						currentActivity.openOptionsMenu();
					} catch (Exception e) {
						Logger.error(currentActivity.getClass().getName(),
								"Open Option Menu Error.");
					}
				}
			}
		});
	}

	public void setTitle(String title) {
		this.titleText.setText(title);
	}
	
	private class TitleLayoutClickListener implements View.OnClickListener {
		public void onClick(View v) {
			if (v.getId() == R.id.headblock_load_titlelayout_LY) {
				if (context instanceof LoadCountScreen) {
					LoadCountScreen screen = (LoadCountScreen) context;
					// The title tap acts only when the block sits on a LoadCountScreen; on any
					// other context it does nothing.
					if (screen.isStopSelected()) {
						screen.refreshStopBlock();
					}else{
						// The screen is started with startActivityForResult and request code 1, so
						// the LoadCountScreen gets a result callback under that code.
						Intent intent = new Intent(context,
								LoadScanStopListScreen.class);
						((Activity) context)
								.startActivityForResult(intent, 1);
					}
				}
			}
		}
	}
}
