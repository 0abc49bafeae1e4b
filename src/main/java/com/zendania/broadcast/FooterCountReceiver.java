/*
 * Refreshes the footer's two counters on each broadcast: new incoming text messages and records
 * waiting in the outgoing message store. A count of zero or less clears the text instead of
 * showing 0, and a view that cannot be found is skipped.
 */
package com.zendania.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.zendania.android.demo.R;
import com.zendania.db.MessageStore;
import com.zendania.db.TextMessageStore;
import com.zendania.log.Logger;
import com.zendania.ui.blocks.FooterBlock;

public class FooterCountReceiver extends BroadcastReceiver {
	private FooterBlock footerBlock;
	
	public FooterCountReceiver(Context context, FooterBlock block){
		this.footerBlock = block;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.debug("message", "newMessage");
		int intNumNewTxtMessages = TextMessageStore.getNewMessageCount();
		int numOutMessages = MessageStore.getInstance().getNumberOfRecords();
		TextView twnIn = (TextView) footerBlock.findViewById(R.id.footer_block_inmessage);
		TextView twNumOut = (TextView) footerBlock.findViewById(R.id.footer_block_outmessage);

		if (twnIn != null)
			twnIn.setText(intNumNewTxtMessages > 0 ? String.valueOf(intNumNewTxtMessages) : "");
		if (twNumOut != null)
			twNumOut.setText(numOutMessages > 0 ? String.valueOf(numOutMessages) : "");
	}
}
