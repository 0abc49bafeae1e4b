/*
 * Shows the text message inbox filtered by status and opens the chosen message for reading.
 * loadMessages reloads all messages from TextMessageStore into AppData.pendingStops. It keeps
 * those whose status character appears in MessageMenuScreen.currentFilter in the static
 * visibleMessages and binds them through MessageAdapter, or binds a single placeholder line when
 * none match. Clicking a row stores that record in AppData.pendingTextMessage before
 * MessageReadScreen starts. Once registered through registerInboxReceiver, an InboxReceiver
 * re-runs refreshMenu on each UPDATE_MESSAGE broadcast until unregisterInboxReceiver is called.
 */
package com.zendania.ui.blocks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendania.android.demo.R;
import com.zendania.broadcast.BroadcastActions;
import com.zendania.db.TextMessageStore;
import com.zendania.db.common.INetStatusListener;
import com.zendania.db.data.record.TextMessageRecord;
import com.zendania.ui.AppData;
import com.zendania.ui.MessageMenuScreen;
import com.zendania.ui.MessageReadScreen;
import com.zendania.ui.base.BaseBlock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class MessageMainBody extends BaseBlock implements INetStatusListener {

	// ---------------------------------------------
	// Properties
	// ---------------------------------------------
	private Context context;
	private InboxReceiver inboxReceiver;
	ListView messageList = null;
	String[] menuLabels = null;
	/**
	 * Static, so it outlives this block; the click listener reads records from it by position, so
	 * it must stay aligned with the adapter bound to messageList.
	 */
	public static Vector visibleMessages;
	private MessageItemClickListener itemClickListener = new MessageItemClickListener();

	public MessageMainBody(Context context) {
		super(context);
		this.context = context;
		setLayout(R.layout.message_mainscreen_body);
		messageList = (ListView) findViewById(R.id.message_main_screen_list);
		refreshMenu();
	}
	/**
	 * Binds rows by position into the given vector; getItem and getItemId carry no data, so clicks
	 * rely on the position into visibleMessages instead.
	 */
	private class MessageAdapter extends BaseAdapter {
		private Vector<TextMessageRecord> messages;
		private LayoutInflater inflater;

		public MessageAdapter(Context context, Vector messages) {
			this.messages = messages;
			inflater = LayoutInflater.from(context);

		}
		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MessageViewHolder viewHolder = null;
			TextMessageRecord message = messages.get(position);
			char status = message.status;
			// A row view is inflated once and its three child views are cached in its tag;
			// recycled rows reuse them without new lookups.
			if (convertView == null) {
				viewHolder = new MessageViewHolder();
				convertView = inflater.inflate(R.layout.message_list_item, parent, false);
				viewHolder.icon = (ImageView) convertView.findViewById(R.id.message_list_item_inbox_IV);
				viewHolder.bodyView = (TextView) convertView.findViewById(R.id.message_list_item_message_TV);
				viewHolder.statusView = (TextView) convertView.findViewById(R.id.message_list_item_status_IV);
				// A freshly inflated row starts with no icon background.
				viewHolder.icon.setBackgroundResource(0);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (MessageViewHolder) convertView.getTag();
			}
			System.out.println("viewHolder = " + viewHolder);
			// 'V' and 'N' share the inbox icon, while 'R' and 'S' have their own; any other status
			// leaves the background as it was, which for a recycled row is the previous row's
			// icon.
			switch (status){
				case 'V':
				case 'N':
					viewHolder.icon.setBackgroundResource(R.drawable.message_in);
					break;
				case 'R':
					viewHolder.icon.setBackgroundResource(R.drawable.message_reprot);
					break;
				case 'S':
					viewHolder.icon.setBackgroundResource(R.drawable.message_send);
					break;
			}
			// The raw status character is shown as the row's status text.
			viewHolder.statusView.setText(String.valueOf(status));
			viewHolder.bodyView.setText(message.messageBody);
			return convertView;
		}

		class MessageViewHolder {
			ImageView icon;
			TextView bodyView;
			TextView statusView;
		}
	}

	private void loadMessages(String[] loadMenuLabels) {
		new ArrayList();

		// The store is re-read on every load, replacing AppData.pendingStops.
		AppData.pendingStops = TextMessageStore.getMessages();

		// When AppData.itemAutoReset is true and the store returned no messages, one sample record
		// is appended so the list has a row to show.
		if (AppData.itemAutoReset == true) {
			if (AppData.pendingStops.size() == 0) {
				TextMessageRecord rd = new TextMessageRecord();
				rd.emailID = "12345668";
				rd.createTime = "20081010101010";
				rd.messageBody = "It's a test message in debug mode. It must be long enough so that I can test how a long text message is displayed on the scree. abcdefghijklmnopqrstuvwxyz1234567890~!@#$%^&*()_+`-=[];'\\,./{}:\"<>? OVER";
				AppData.pendingStops.addElement(rd);
			}
		}
		visibleMessages = new Vector();
		for (int i = 0; i < AppData.pendingStops.size(); i++) {
			new HashMap();

			TextMessageRecord m = (TextMessageRecord) AppData.pendingStops.elementAt(i);
			char status = m.status;
			// A record is kept when its status character appears anywhere in the filter string; a
			// filter holding 'N' and 'V' shows new and viewed messages but not 'S' ones.
			if (MessageMenuScreen.currentFilter.indexOf(status) >= 0) {
				visibleMessages.addElement(m);
			}
		}
		
		// With no matches, the click listener is removed, because a click on the placeholder row
		// would index position 0 of an empty visibleMessages.
		if(visibleMessages.size() == 0){
			String noresult[] = {"There are no messages to display."} ;
			ArrayAdapter nosult = new ArrayAdapter(getContext() ,R.layout.no_result_list,R.id.no_resultLine, noresult );
			messageList.setAdapter(nosult);
			messageList.setOnItemClickListener(null);
		} else {
			MessageAdapter messageAdapter = new MessageAdapter(getContext(), visibleMessages);
			messageList.setAdapter(messageAdapter);
			messageList.setOnItemClickListener(itemClickListener);
		}
	}

	public void registerInboxReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadcastActions.UPDATE_MESSAGE);
		// One receiver instance is reused across registrations, so unregisterInboxReceiver removes
		// the same object that was registered.
		if (inboxReceiver == null) {
			inboxReceiver = new InboxReceiver();
		}
		context.registerReceiver(inboxReceiver, filter);
	}

	public void unregisterInboxReceiver(){
		// Does nothing if no receiver was ever created.
		if(inboxReceiver != null){
			context.unregisterReceiver(inboxReceiver);
		}
	}
	/**
	 * Rebuilds the three numbered menu labels and reloads the message list; runs from the
	 * constructor and on each inbox broadcast.
	 */
	public void refreshMenu(){
		menuLabels = new String[3];
		menuLabels[0] = "1. " + AppData.resources.firstMessageMenuOption;
		menuLabels[1] = "2. " + AppData.resources.secondMessageMenuOption;
		menuLabels[2] = "3. " + AppData.resources.thirdMessageMenuOption;

		loadMessages(menuLabels);
		
	}

	@Override
	public void onNetStatusChanged() {

	}

	class MessageItemClickListener implements android.widget.AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			AppData.pendingTextMessage = (TextMessageRecord)visibleMessages.elementAt(position);
			Intent intent = new Intent(MessageMainBody.this.getCurrentActivity(), MessageReadScreen.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			MessageMainBody.this.getCurrentActivity().startActivity(intent);
		}

	}

	class InboxReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the message-update action triggers a reload.
			if(intent.getAction().equals(BroadcastActions.UPDATE_MESSAGE)){
				refreshMenu();
			}

		}

	}

}
