/*
 * Shows two counters in a footer, new incoming messages and records waiting in the outgoing store,
 * and reacts to taps on them. Each constructor inflates the layout, binds both views, fills the
 * counts, gives both views one shared click listener and registers a broadcast receiver for the
 * update-message action. registerMessageReceiver and unregisterMessageReceiver toggle
 * receiverRegistered, so the receiver is registered at most once between them.
 */
package com.zendania.ui.blocks;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zendania.android.demo.R;
import com.zendania.broadcast.BroadcastActions;
import com.zendania.broadcast.FooterCountReceiver;
import com.zendania.db.MessageStore;
import com.zendania.db.TextMessageStore;
import com.zendania.db.url.URLManager;
import com.zendania.log.Logger;
import com.zendania.ui.MessageMenuScreen;
import com.zendania.ui.RouteData;
import com.zendania.ui.base.BaseBlock;

public class FooterBlock extends BaseBlock {

	public TextView	inMessageView;
	public TextView	outMessageView;
    /**
     * Guards registerMessageReceiver against a second registration; only unregisterMessageReceiver
     * clears it.
     */
    public boolean receiverRegistered = false;
    FooterCountReceiver messageReceiver;
    /**
     * Filter used by every registration, matching only the update-message action.
     */
    IntentFilter filter = new IntentFilter(BroadcastActions.UPDATE_MESSAGE);
    
	class MessageClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			switch (view.getId()) {
				case R.id.footer_block_inmessage: {
					// Opening the message menu requires appStarted, otherwise only a short toast
					// appears; CLEAR_TOP brings an existing MessageMenuScreen forward and closes
					// the activities above it instead of stacking a new one.
					if (URLManager.appStarted) {
						Intent i = new Intent(getContext(),
								MessageMenuScreen.class);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						getCurrentActivity().startActivity(i);
					} else {
						Toast.makeText(getContext(), "Please login first",
								Toast.LENGTH_SHORT).show();
					}
					break;
				}
				case R.id.footer_block_outmessage: {
					// The outgoing counter hands the store flush to the message module together
					// with the resource label.
					RouteData.messageModule.flushMessageStore(RouteData.resources.flushMessagesLabel);
					break;
				}
			}
		}
	}

	public FooterBlock(Context context) {
		super(context);
		
		setLayout(R.layout.footer_block);

		this.setFocusable(true);

		this.inMessageView = ((TextView) this.findViewById(R.id.footer_block_inmessage));
		this.outMessageView = ((TextView) this.findViewById(R.id.footer_block_outmessage));
		
		updateMessageCounts();
		
		MessageClickListener listener = new MessageClickListener();
		this.inMessageView.setOnClickListener(listener);
		this.outMessageView.setOnClickListener(listener);
		
		registerMessageReceiver();
	}
	
	public FooterBlock(Context context, int screenHeight) {

		super(context);
		
		setLayout(R.layout.footer_block);

		this.setFocusable(true);

		this.inMessageView = ((TextView) this.findViewById(R.id.footer_block_inmessage));
		this.outMessageView = ((TextView) this.findViewById(R.id.footer_block_outmessage));
		
		updateMessageCounts();
		
		MessageClickListener listener = new MessageClickListener();
		this.inMessageView.setOnClickListener(listener);
		this.outMessageView.setOnClickListener(listener);
		
		registerMessageReceiver();
	}
	
	//--------------------------------footer functions-----------------------------------
	public void registerMessageReceiver() {

		try {
			// A new receiver is built on each registration with this block passed in, and the
			// counts are refreshed at once so they don't wait for the first broadcast.
			if (!receiverRegistered) {
				messageReceiver = new FooterCountReceiver(getContext(), this);
				getContext().registerReceiver(messageReceiver, filter);
				Log.d("Footer", "Registor Message Count Broadcast.");
				updateMessageCounts();
			}

		} catch (Exception e) {
		}
		// Set outside the try, so after any attempt further calls do nothing until
		// unregisterMessageReceiver clears it.
		receiverRegistered = true;
	}
	
	public void unregisterMessageReceiver() {
		// Skipped when no receiver was ever created; the flag is cleared either way, so the next
		// register call builds a fresh receiver.
		if (messageReceiver != null) {

			try {
				getContext().unregisterReceiver(messageReceiver);
				Log.d("Footer", "UnRegistor Message Count Broadcast.");
			} catch (Exception e) {
				Logger.error("FooterBlock.removeRegisterReceiver_():", e.toString(), e);
			}
		}
		receiverRegistered = false;
	}
	
	public void updateMessageCounts() {

		// Incoming comes from a static counter and outgoing from the store's record count; zero or
		// less shows an empty label, so 3 shows "3" and 0 shows nothing.
		int inMsgCount = TextMessageStore.numNewMsgs;
		int outMsgCount = MessageStore.getInstance().getNumberOfRecords();

		if (inMessageView != null) {
			inMessageView.setText(inMsgCount > 0 ? String.valueOf(inMsgCount) : "");
		}
		if (outMessageView != null) {
			outMessageView.setText(outMsgCount > 0 ? String.valueOf(outMsgCount) : "");
		}
	}
}
