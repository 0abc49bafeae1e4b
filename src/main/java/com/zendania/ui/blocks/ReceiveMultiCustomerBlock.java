/*
 * Fills the receive-by-customer screen by loading user settings and placing a
 * ReceiveMultiListBlock, which lists the customers, into the middle container at full size with
 * 5-pixel margins and weight 1. It implements INetStatusListener, and its callback calls refresh.
 */
package com.zendania.ui.blocks;

import android.content.Context;
import android.widget.LinearLayout;

import app.model.ColorTheme;

import com.zendania.android.demo.R;
import com.zendania.db.common.INetStatusListener;
import com.zendania.ui.AppData;
import com.zendania.ui.base.BaseBlock;

public class ReceiveMultiCustomerBlock extends BaseBlock implements INetStatusListener{
	LinearLayout container;
	ReceiveMultiListBlock customerListBlock;

	public ReceiveMultiCustomerBlock(Context context) {
		super(context);
		this.setLayout(R.layout.receive_multi_customer_body);
		this.setBgColor(ColorTheme.background);
		this.setFocusable(true);
		
		AppData.loadUserSettings();
		container = (LinearLayout)findViewById(R.id.receive_multi_body_mid);
		
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		p.setMargins(5, 5, 5, 5);
		p.weight = 1;
		
		customerListBlock = new ReceiveMultiListBlock(context);
		container.addView(customerListBlock, p);

	}
	private void refresh(){}
	@Override
	public void onNetStatusChanged() {
		refresh();
	}

}
