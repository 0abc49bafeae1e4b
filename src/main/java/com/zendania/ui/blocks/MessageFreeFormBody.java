/*
 * Builds the message screen body, where the user types a free form message or picks a canned one
 * and sends it. The constructor inflates the layout, gives one shared click listener to the
 * canned, free form, back and send buttons, sets the title from the static reply flag in
 * MessageFreeFormScreen and loads canned messages into a list. The canned and free form buttons
 * swap which of the list and the edit box is visible, and picking a canned row copies its text
 * into the edit box. Sending reads the edit box, stores the text through AppData.messageModule and
 * shows a confirmation whose OK opens the message menu. When replying, OK also marks the pending
 * message read. selectedMessage is shared by the item listener and the adapter, which draws the
 * radio mark on the row whose text equals it.
 */
package com.zendania.ui.blocks;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendania.android.demo.R;
import com.zendania.db.TextMessageStore;
import com.zendania.db.UserConfigStore;
import com.zendania.db.data.record.TextMessageRecord;
import com.zendania.ui.AppData;
import com.zendania.ui.MessageFreeFormScreen;
import com.zendania.ui.MessageMenuScreen;
import com.zendania.ui.MessageReadScreen;
import com.zendania.ui.base.BaseBlock;

import app.exception.dialog.AlertBuilder;
import app.model.ColorTheme;

import java.util.Vector;

/**
 * Body of the message screen: a free form text editor or a list of canned
 * messages, with send and back buttons.
 */
public class MessageFreeFormBody extends BaseBlock {

    // Title
    public TextView titleView = null;

    public EditText messageEdit = null;
    public Button sendButton = null;

    public Button backButton = null;

    /**
     * Filled once by loadCannedMessages; when the store has no messages it holds one placeholder
     * entry, so the list always has at least one row for the item listener to index by position.
     */
    public String[] cannedMessages = null;

    private CannedItemClickListener itemClickHandler;
    private ActionClickListener clickHandler = new ActionClickListener();
    public Button freeFormButton;
    public Button cannedButton;
    public ListView cannedList;
    private CannedMessageAdapter cannedAdapter;
    /**
     * Text of the marked canned row; the adapter compares row text to it, so rows with duplicate
     * texts would all show the mark.
     */
    private String selectedMessage;
    /**
     * Holds the last text taken from a canned pick, or from the edit box when send is pressed.
     */
    String messageText;

    public MessageFreeFormBody(Context parent) {
        super(parent);

        setLayout(R.layout.message_free_form_screen_body);

        setBgColor(ColorTheme.background);

        titleView = (TextView) findViewById(R.id.message_free_form_screen_body_title);
        messageEdit = (EditText) findViewById(R.id.message_free_form_screem_body_editmesssage);
        cannedList = (ListView) findViewById(R.id.canned_message_lv);
        sendButton = (Button) findViewById(R.id.message_free_form_screen_body_send);
        freeFormButton = (Button)findViewById(R.id.message_free_form_screen_body_freeform_msg);
        cannedButton = (Button)findViewById(R.id.message_free_form_screen_body_canned_msg);

        sendButton.setText(AppData.resources.send);

        freeFormButton.setOnClickListener(clickHandler);
        cannedButton.setOnClickListener(clickHandler);
        sendButton.setOnClickListener(clickHandler);

        backButton = (Button) findViewById(R.id.message_free_form_screen_body_back);
        backButton.setText(AppData.resources.back);

        backButton.setOnClickListener(clickHandler);

        refreshTitle();

        // Must run after cannedList has been found, because it attaches the adapter and the item
        // listener to it.
        loadCannedMessages();

    }

    private class CannedItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            // Copies the picked text into the edit box, hides the list and puts the cursor after
            // the last character, so the canned text can be edited before sending. Picking the
            // placeholder row copies its placeholder text in the same way.
            if (i > -1) {
                if (cannedMessages != null) {
                    selectedMessage = cannedMessages[i];

                    if (i >= 0) {
                        messageText = selectedMessage;
                        cannedList.setVisibility(View.GONE);
                        messageEdit.setVisibility(View.VISIBLE);
                        messageEdit.setText(messageText);
                        messageEdit.setSelection(messageText.length());
                    }
                }
            }

            // Redraws the rows so the radio mark moves to the newly picked text.
            if (cannedAdapter != null) {
                cannedAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Writes to the store only when the status changes, so a message already marked 'R' is not
     * updated again. Needs AppData.pendingTextMessage to be set, and is called only on the reply
     * path of the send confirmation.
     */
    private void markMessageRead(){
        // 'R' marks the message as read
        if(AppData.pendingTextMessage.status != 'R'){
            AppData.pendingTextMessage.status = 'R';
            TextMessageStore.updateMessage(AppData.pendingTextMessage);
        }
    }

    private void loadCannedMessages() {
        Vector cannedMessagesVector = UserConfigStore.getCannedMessages();

        // A null or empty vector gets the single placeholder entry instead of an empty array.
        if ((cannedMessagesVector == null) || (cannedMessagesVector.size() <= 0)) {

            cannedMessages = new String[1];
            cannedMessages[0] = "No Canned Message.";
        }

        else {
            cannedMessages = new String[cannedMessagesVector.size()];
            // The array is sized from the vector, as Vector.copyInto requires; each element must
            // be a String, or the copy throws ArrayStoreException.
            cannedMessagesVector.copyInto(cannedMessages);
        }

        cannedAdapter = new CannedMessageAdapter(getContext(), cannedMessages);

        cannedList.setAdapter(cannedAdapter);

        // Marks the first entry as selected, so the first row shows the radio mark until another
        // row is picked.
        cannedAdapter.selectItem(0);

        itemClickHandler = new CannedItemClickListener();

        cannedList.setOnItemClickListener(itemClickHandler);

        cannedAdapter.notifyDataSetChanged();
    }

    class CannedMessageAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private String[] items;

        public CannedMessageAdapter(Context context, String[] items)  {
            this.items = items;
            inflater =  LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself, not the row text; the item listener reads the text from
            // cannedMessages by position instead.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Sets the outer selectedMessage; an index past the end is ignored and leaves the previous
         * selection in place.
         */
        private void selectItem(int i){
            if (items != null) {
                if (items.length > i){
                    selectedMessage = items[i];
                }
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CannedItemHolder holder;
            // check to see if view is null, if so, we have to inflate it.
            if (convertView == null) {

                holder = new CannedItemHolder();
                // attachToRoot is false because the ListView adds the returned row itself.
                convertView = inflater.inflate(R.layout.canned_msg_item, parent, false);
                holder.label = (TextView) convertView.findViewById(R.id.canned_msg_text);
                holder.radio = (ImageView) convertView.findViewById(R.id.my_canned_msg_radio_image);
                holder.radio.setBackgroundResource(0);

                // The holder is kept in the tag so that a recycled row skips the findViewById
                // lookups.
                convertView.setTag(holder);

            } else {
                holder = (CannedItemHolder) convertView.getTag();
            }

            holder.label.setText(items[position]);

            // A recycled row keeps its old image, so the else branch clears it on every row that
            // does not match.
            if ((selectedMessage != null) && (items[position].equals(selectedMessage))) {
                holder.radio.setImageResource(R.drawable.radio_mark);
            } else {
                holder.radio.setImageResource(0);
            }

            return convertView;
        }


        private class CannedItemHolder {
            TextView label;
            ImageView radio;
        }
    }



    //----------------------------------------------------------------
    // Handles the canned, free form, back and send buttons
    //----------------------------------------------------------------
    class ActionClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {


            // The clicked view is compared with each button in turn; any other view falls through
            // to the last branch, which handles the send button.
            if(v.equals(cannedButton)){

                messageEdit.setVisibility(View.GONE);
                cannedList.setVisibility(View.VISIBLE);
                titleView.setText("CANNEDMESSAGE");

            }
            else if(v.equals(freeFormButton)){

                messageEdit.setVisibility(View.VISIBLE);
                cannedList.setVisibility(View.GONE);

                if(MessageFreeFormScreen.isReply)
                    titleView.setText(AppData.resources.reply);
                else
                    titleView.setText(AppData.resources.freeform);
            }

            else if(v.equals(backButton)){
                // The back target depends on the reply flag: a reply returns to MessageReadScreen,
                // anything else to MessageMenuScreen.
                Intent intent = null;
                if(MessageFreeFormScreen.isReply)
                    intent = new Intent(getContext(), MessageReadScreen.class);
                else
                    intent = new Intent(getContext(), MessageMenuScreen.class);

                // If the target is already in the back stack, CLEAR_TOP finishes the activities
                // above it rather than stacking another copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                getCurrentActivity().startActivity(intent);
            }

            else {

                messageText = messageEdit.getText().toString();

                // Empty text shows a toast, and nothing is stored. The text is not trimmed, so
                // whitespace alone counts as content.
                if(messageText.length() > 0){

                    AlertBuilder alertBuilder = new AlertBuilder(getContext());
                    alertBuilder.setTitle(AppData.resources.information);
                    alertBuilder.setMessage((AppData.resources.messageSent));

                    // Cleared as soon as a send is accepted, before the dialog is shown.
                    MessageFreeFormScreen.isActive = false;

                    alertBuilder.setPositiveButton(AppData.resources.ok, new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            alertBuilder.dismiss();

                            Intent mainMenuIntent = null;

                            // Both branches open MessageMenuScreen; only the reply branch marks
                            // the pending message read first.
                            if (MessageFreeFormScreen.isReply) {

                                markMessageRead();

                                mainMenuIntent = new Intent(getContext(), MessageMenuScreen.class);

                            } else {
                                mainMenuIntent = new Intent(getContext(), MessageMenuScreen.class);
                            }

                            //remove from stack
                            mainMenuIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            getCurrentActivity().startActivity(mainMenuIntent);

                        }
                    });

                // The dialog does not block, so the message is stored right away, before OK is
                // pressed; OK only marks the message read and navigates.
                alertBuilder.show();

                // Store the outgoing message
                AppData.messageModule.storeTextMessage(messageText);

                } else {
                    Toast.makeText(getContext(), "What you need to send content is empty, please enter again.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    //--------------------------------------------
    // Title depends on reply or free form mode
    //--------------------------------------------
    private void updateTitle() {

        // Reads the static reply flag on each call, so calling refreshTitle after the flag changes
        // picks up the new mode.
        String title = "";

        if(MessageFreeFormScreen.isReply)
            title = AppData.resources.reply;
        else {
            title = AppData.resources.freeform;
        }

        titleView.setText(title);
    }


    //--------------------------------------------
    // Redraw of the title
    //--------------------------------------------
    public void refreshTitle() {
        updateTitle();
    }
}
