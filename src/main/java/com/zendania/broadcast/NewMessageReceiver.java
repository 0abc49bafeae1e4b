/*
 * Logs each received broadcast under the message tag and does nothing else.
 */
package com.zendania.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zendania.log.Logger;

public class NewMessageReceiver  extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.debug("message", "newMessage");
		
	}
}
