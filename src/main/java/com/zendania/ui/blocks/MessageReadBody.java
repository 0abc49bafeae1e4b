/*
 * Displays the message held in AppData.pendingTextMessage, with its createTime rearranged into a
 * date line, and offers reply and delete. markAsRead turns a new message (status 'N') into a
 * viewed one ('V'), saves it, lowers TextMessageStore.numNewMsgs and stores a view
 * acknowledgement. It runs on display only when MessageReadScreen.parentScreen is null, and at the
 * start of every button click. Reply opens MessageFreeFormScreen with isReply set. Delete removes
 * the record and returns to the class of the parent screen or, when there is none, to
 * MessageMenuScreen.
 */
package com.zendania.ui.blocks;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zendania.android.demo.R;
import com.zendania.db.TextMessageStore;
import com.zendania.db.common.INetStatusListener;
import com.zendania.db.data.record.TextMessageRecord;
import com.zendania.ui.AppData;
import com.zendania.ui.MessageFreeFormScreen;
import com.zendania.ui.MessageMenuScreen;
import com.zendania.ui.MessageReadScreen;
import com.zendania.ui.base.BaseBlock;

import java.text.SimpleDateFormat;

public class MessageReadBody extends BaseBlock implements INetStatusListener {

	// ---------------------------------------------
	// Protected Data
	// ---------------------------------------------
	TextView dateView = null;
	TextView contentView = null;
	Button deleteButton = null;
	Button replyButton = null;

	private ReadButtonClickListener buttonClickListener = new ReadButtonClickListener();
	class ReadButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = null;
			// Marking happens before the button is identified, so even a click that navigates
			// nowhere marks the message.
			MessageReadBody.this.markAsRead();
			if(v.equals(replyButton)){
				intent = new Intent(MessageReadBody.this.getCurrentActivity(),
						MessageFreeFormScreen.class);
				intent.putExtra("isReply", true);
			}
			else if (v.equals(deleteButton)){
				TextMessageStore.deleteRecord(AppData.pendingTextMessage);
				if (MessageReadScreen.parentScreen == null) {
					intent = new Intent(MessageReadBody.this.getCurrentActivity(),
							MessageMenuScreen.class);
				} else{
					try {
						// Loads the runtime class of parentScreen by name through the
						// application's class loader so a new intent can target that screen.
						Class sc = Class.forName(
								MessageReadScreen.parentScreen.getClass().getName(), true,
								getCurrentActivity().getApplicationContext()
										.getClassLoader());
						intent = new Intent(MessageReadBody.this.getCurrentActivity(), sc);
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				}
			}else{
				// Clicks from any other view return here without navigating.
				return;
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			getCurrentActivity().startActivity(intent);
		}

	}

	// ---------------------------------------------
	// Public Methods
	// ---------------------------------------------

	public MessageReadBody(Context context) {
		super(context);
		setLayout(R.layout.message_read_screen_body);
		dateView = (TextView) findViewById(R.id.message_read_cretetime);
		contentView = (TextView) findViewById(R.id.message_read_message_content);
		deleteButton = (Button)findViewById(R.id.message_read_delete);
		replyButton = (Button) findViewById(R.id.message_read_reply);

		deleteButton.setText(AppData.resources.deleteLabel);
		deleteButton.setOnClickListener(buttonClickListener);
		replyButton.setText(AppData.resources.replyLabel);
		replyButton.setOnClickListener(buttonClickListener);


		showMessage();
	}

	public void markAsRead() {
		TextMessageRecord pendingMessage = AppData.pendingTextMessage;
		// Only 'N' changes status, so repeated calls lower numNewMsgs and send the acknowledgement
		// once per message.
		if(pendingMessage.status == 'N'){
			pendingMessage.status = 'V';
			TextMessageStore.updateMessage(pendingMessage);
			TextMessageStore.numNewMsgs--;
			AppData.messageModule.storeMessageViewAck("",AppData.pendingTextMessage.emailID);
		}

	}

	private void clearDisplay(){
	}

	public void showMessage() {
		clearDisplay();
		if (MessageReadScreen.parentScreen == null)
			markAsRead();
		StringBuffer timeBuffer = new StringBuffer();
		timeBuffer.delete(0, timeBuffer.length());
		String arrivalDate = AppData.pendingTextMessage.createTime;
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy mm:ss:ms");
		timeBuffer.append("\n");
		try {
			timeBuffer.append("  ");
			// Rearranges fixed character positions of createTime: 4–5, 6–7 and 0–3 become the
			// slash-separated date, then 8–9, 10–11 and 12–13 the colon-separated time. A shorter
			// string throws StringIndexOutOfBoundsException, which is swallowed, so only the
			// pieces appended so far are shown.
			timeBuffer.append(arrivalDate.substring(4, 6));
			timeBuffer.append('/');
			timeBuffer.append(arrivalDate.substring(6, 8));
			timeBuffer.append('/');
			timeBuffer.append(arrivalDate.substring(0, 4));
			timeBuffer.append(' ');
			timeBuffer.append(arrivalDate.substring(8, 10));
			timeBuffer.append(':');
			timeBuffer.append(arrivalDate.substring(10, 12));
			timeBuffer.append(':');
			timeBuffer.append(arrivalDate.substring(12, 14));

		}catch(Exception e){
		}
		dateView.setText(timeBuffer.toString());
		timeBuffer.delete(0, timeBuffer.length());

		// The message body is shown unchanged below the date line.
		contentView.setText(AppData.pendingTextMessage.messageBody);

	}

	@Override
	public void onNetStatusChanged() {
		clearDisplay();
		
	}

}
