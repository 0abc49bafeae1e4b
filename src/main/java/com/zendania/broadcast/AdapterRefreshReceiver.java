/*
 * Makes the held adapter call notifyDataSetChanged on every broadcast received, whatever its
 * action or extras, so bound list views rebind.
 */
package com.zendania.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class AdapterRefreshReceiver extends BroadcastReceiver {
	BaseAdapter adapter = null;
	public AdapterRefreshReceiver(BaseAdapter adapter){
		this.adapter = adapter;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		adapter.notifyDataSetChanged();
	}
}
