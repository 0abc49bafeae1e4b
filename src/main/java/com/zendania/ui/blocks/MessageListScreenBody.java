/*
 * Shows the text-message inbox as a list filtered by MessageListScreen.menuMode, a string of
 * status characters, and handles taps with a dialog to read, delete, refilter or go back.
 * loadMessages rebuilds everything from TextMessageStore: the matching records go into the static
 * messageRecords, numbered labels into messageItems, and row maps into messageMaps, all three kept
 * in the same order. The chosen row is kept in the static selectedPosition, so it survives reloads
 * and later instances. Changing the filter or deleting reloads the list in place; Select and Back
 * start other screens.
 */
package com.zendania.ui.blocks;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import app.exception.dialog.AlertBuilder;

import com.zendania.android.demo.R;
import com.zendania.db.TextMessageStore;
import com.zendania.db.common.INetStatusListener;
import com.zendania.db.data.record.TextMessageRecord;
import com.zendania.ui.MessageListScreen;
import com.zendania.ui.MessageMenuScreen;
import com.zendania.ui.MessageReadScreen;
import com.zendania.ui.RouteData;
import com.zendania.ui.base.BaseBlock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Block for message list screen.
 * 
 */
public class MessageListScreenBody extends BaseBlock implements INetStatusListener {

	/** Selected position for ListView of message records */
	public static int selectedPosition = -1;

	/** Message List data. */
	private static Vector messageRecords;

	/** The text for case of empty messages */
	public static String emptyMessageText = "EMPTY_MESSAGE";
	
	/** The labels for the possible action to perform. */
	private static final String[] actionLabels = {	"1 "+RouteData.resources.showAll, 
													"2 "+RouteData.resources.showNew,
													"3 "+RouteData.resources.showViewed, 
													"4 "+RouteData.resources.showReplied};

	/** The view for the screen title. */
	private TextView titleView = null;
	

	/** Input list control. */
	ListView messageList = null;

	/** The table layout for the input control. */
	private LinearLayout listLayout = null;

	/** The first button. */
	Button actionButtonA = null;

	/** The second button. */
	Button actionButtonB = null;

	/** The third button. */
	Button actionButtonC = null;

	/** The data source to display the data in dropdownlistview */
	String[] messageItems = null;

	/** The data source for simpleadapter  */
	List<Map<String,String>> messageMaps = null;

	/** Message select listener. */
	MessageItemSelectListener selectionListener = new MessageItemSelectListener();


	/**
	 * Constructor.
	 */
	public MessageListScreenBody(Context context) {
		super(context);
		setLayout(R.layout.message_list_screen_body);

		titleView = (TextView) findViewById(R.id.message_list_body_title);
		
		// The list view is created in code and added to the layout after loadMessages has set its
		// adapter.
		messageList = new ListView(getContext());
		listLayout = (LinearLayout) findViewById(R.id.message_list_body_listlayout);

		// The action buttons are created in code with default labels; the item listeners only
		// relabel them.
		actionButtonA = new Button(getContext());
		actionButtonA.setText(RouteData.resources.back);
		actionButtonB = new Button(getContext());
		actionButtonB.setText(RouteData.resources.select);
		actionButtonC = new Button(getContext());
		actionButtonC.setText(RouteData.resources.deleteAll);

		loadMessages();

		listLayout.addView(messageList);
		
	}

	/**
	 * Hook for attaching the list; currently does nothing.
	 */
	private void attachList(ListView messageList){
	}



	/**
	 * Refresh the screen title
	 */
	private void refreshTitle() {
			titleView.setText(RouteData.resources.inbox);
	}
	
	/**
	 * Loads the messages and populates the list.
	 */
	private void loadMessages() {
		refreshTitle();

		int startIndex = 0;
		
		Vector nonEmptyText = new Vector();
		this.messageMaps = new ArrayList<Map<String,String>>();
		StringBuffer oneMessage = new StringBuffer();

		// RouteData.pendingStops is replaced by the store's current messages on every load.
		RouteData.pendingStops = TextMessageStore.getMessages();
		// When itemAutoReset is on and the store returns nothing, one sample record is appended so
		// the list has a row to show.
		if (RouteData.itemAutoReset && RouteData.pendingStops.size() == 0)
		{
			TextMessageRecord tmr = new TextMessageRecord();
			tmr.emailID = "12345668";
			tmr.createTime = "20081010101010";
			tmr.messageBody = "It's a test message in debug mode. It must be long enough so that I can test how a long text message is displayed on the scree. abcdefghijklmnopqrstuvwxyz1234567890~!@#$%^&*()_+`-=[];'\\,./{}:\"|<>? OVER";	
			RouteData.pendingStops.addElement(tmr);
		
		}
		messageRecords = new Vector();
		for (int i = startIndex; i < RouteData.pendingStops.size(); i++) {
			Map<String,String> content = new HashMap<String,String>();
			TextMessageRecord rec = (TextMessageRecord) RouteData.pendingStops.elementAt(i);
			char status = rec.status;	
			// A record is kept only when its status character occurs in menuMode, e.g. with "V#R"
			// a record of status 'V' or 'R' is listed and one of status 'N' is not.
			if (MessageListScreen.menuMode.indexOf(status) >= 0) {
				messageRecords.addElement(rec);
				// Labels carry the 1-based position among the kept records, e.g. the third match
				// becomes "3)  " plus its body; the ")  " marker later tells message rows from the
				// empty placeholder.
				oneMessage.append(messageRecords.size());
				oneMessage.append(")  ");
				oneMessage.append(rec.messageBody);
				
				content.put("content", oneMessage.toString());
				content.put("state", "" + rec.status);
				messageMaps.add(content);
				
				nonEmptyText.addElement(oneMessage.toString());
				oneMessage.delete(0, oneMessage.length());
			}
		}

		// A saved selection of -1 or one past the end falls back to 0, e.g. selectedPosition 4
		// with three rows selects row 0.
		int defaultSelect = selectedPosition;
		if(defaultSelect == -1)
			defaultSelect = 0;
		if(defaultSelect >= nonEmptyText.size())
			defaultSelect = 0;
		
		messageItems = null;
		// With no matches, the list becomes a single row holding emptyMessageText with empty
		// state, which has no ")  " marker.
		if (nonEmptyText.size() > 0) {
			messageItems = new String[nonEmptyText.size()];
		} else {
			messageItems = new String[1];
			nonEmptyText.addElement(emptyMessageText);
			this.messageMaps.removeAll(this.messageMaps);
			Map<String, String> content = new HashMap<String, String>();
			content.put("content", emptyMessageText);
			content.put("state", "");
			messageMaps.add(content);
		}
		nonEmptyText.copyInto(messageItems);

		// The "content" and "state" keys of each map fill the two text views of
		// message_list_layout.
		SimpleAdapter nonEmptyAdapter = new SimpleAdapter(
    				getContext(), 
    				this.messageMaps, 
    				R.layout.message_list_layout, 
    				new String[] {"content", "state"}, 
    				new int[] {R.id.message_list_layout_content, R.id.message_list_layout_state}
    			);
		ArrayAdapter adapter = new ArrayAdapter(this.getContext(), android.R.layout.simple_dropdown_item_1line, this.messageItems);
		messageList.setAdapter(nonEmptyAdapter);

		try
		{
			// Setting the selection is wrapped so a failure only prints a stack trace and the
			// listeners are still attached.
			messageList.setSelection(defaultSelect);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
		messageList.setOnItemSelectedListener(selectionListener);
        messageList.setOnItemClickListener(new MessageItemClickListener());

		
		attachList(messageList);

	}

	/**
	 * @see com.zendania.db.common.INetStatusListener#onNetStatusChanged()
	 */
	public void onNetStatusChanged() {
		refreshTitle();
	}

	/**
	 * Inner class for processing item click event.
	 */

	class MessageItemClickListener implements AdapterView.OnItemClickListener{
       
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			
			// The position indexes messageMaps, which matches messageItems and messageRecords by
			// order; it is saved for Select and for the next reload.
			String msg = messageMaps.get(position).get("content");
			selectedPosition = position;
			
			if (msg == null) return;
           

			String[] buttons;
			// A row with the ")  " marker is a real message and gets Select and Delete All plus
			// the four filters and Back; the placeholder row gets only the filters and Back.
			if (msg.indexOf(")  ") >= 0) { 
				actionButtonB.setText(RouteData.resources.select); 
				actionButtonC.setText(RouteData.resources.deleteAll);
				buttons = new String[7];
				buttons[0] = RouteData.resources.select;
				buttons[1] = RouteData.resources.deleteAll;
				buttons[2] = actionLabels[0];
				buttons[3] = actionLabels[1];
				buttons[4] = actionLabels[2];
				buttons[5] = actionLabels[3];
				buttons[6] = RouteData.resources.back;
			}else {
				actionButtonB.setText(""); 
				actionButtonC.setText("");

				buttons = new String[5];
				buttons[0] = actionLabels[0];
				buttons[1] = actionLabels[1];
				buttons[2] = actionLabels[2];
				buttons[3] = actionLabels[3];
				buttons[4] = RouteData.resources.back;
			}

			String [] paramStrings = buttons;
			
            try {
                // Any exception while building or showing the dialog is caught and discarded, so
                // the tap then does nothing.
                AlertDialog.Builder builder = new AlertDialog.Builder(getCurrentActivity());
                builder.setTitle("choose to the execution of the order");

                final String[] choices = paramStrings;
                builder.setItems(paramStrings, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                    
                    	String choice = choices[item];
                        Intent i;
                        if (choice.equals(RouteData.resources.select)) {
        					// Labels begin with the 1-based match number, so the parsed index
        					// minus one addresses the matching record in messageRecords.
        					int selectedIndex = RouteData.parseStopIndex(messageItems[selectedPosition]);
        					
						
        					System.out.println("Selected "+ selectedIndex);
        					RouteData.pendingTextMessage = (TextMessageRecord) messageRecords.elementAt(selectedIndex-1);
        					i = new Intent(getCurrentActivity(), MessageReadScreen.class);
        					
                        } else if (choice.equals(RouteData.resources.deleteAll)) {
							// Delete All removes only the records in the current filtered list,
							// and the confirmation shows their count; the list reloads afterwards,
							// and returning skips the activity start below.
							final AlertBuilder alert = new AlertBuilder(getCurrentActivity());
							alert.setTitle(RouteData.resources.warning);
							alert.setMessage(RouteData.resources.fillPlaceholder(RouteData.resources.confirmDeleteMessages,
									String.valueOf(messageRecords.size())));
							alert.setNegativeButton(RouteData.resources.no, null);
							alert.setPositiveButton(RouteData.resources.yes, new View.OnClickListener() {
								public void onClick(View v) {
									alert.dismiss();
									for (int i = 0; i < messageRecords.size(); i++) 
									{
										TextMessageStore.deleteRecord((TextMessageRecord) messageRecords.elementAt(i));
									}
									loadMessages();
								}
							});
							alert.show();
                            return;

                        } else if (choice.equals(RouteData.resources.back)) {
        					i = new Intent(getCurrentActivity(), MessageMenuScreen.class);
                        } else {

                            String emptyMessage;

                            // Each filter sets the status characters to keep and the text shown
                            // when nothing matches, then reloads in place.
                            if (choice.equals(actionLabels[0])) {
								MessageListScreen.menuMode = "N#R#V";
								emptyMessage = RouteData.resources.noMessages;
                            } else if (choice.equals(actionLabels[1])) {
								MessageListScreen.menuMode = "N";
								emptyMessage = RouteData.resources.noNewMessages;
                            } else if (choice.equals(actionLabels[2])) {
								MessageListScreen.menuMode = "V#R";
								emptyMessage = RouteData.resources.noViewedMessages;
                            } else if (choice.equals(actionLabels[3])) {
								MessageListScreen.menuMode = "R";
								emptyMessage = RouteData.resources.noRepliedMessages;
                            } else {
                                // A choice matching no known label does nothing.
                                return;
                            }
                            emptyMessageText = emptyMessage;
                            loadMessages();
							return;
                        }
						// Only Select and Back reach this point; CLEAR_TOP removes activities
						// above an existing instance of the target.
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        getCurrentActivity().startActivity(i);
                    }
                });
                builder.show();
            }
            catch (Exception ex) {
            }

        }       
    }

	/**
	 * Inner class for processing item select event.
	 */

    class MessageItemSelectListener implements android.widget.AdapterView.OnItemSelectedListener{
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				
    			String msg = messageMaps.get(position).get("content");
			
    			if (msg == null) return;

    			// Selection only relabels the action buttons: real message rows show Select and
    			// Delete All, and the placeholder row blanks both.
    			if (msg.indexOf(")  ") >= 0) { 
    				actionButtonB.setText(RouteData.resources.select); 
    				actionButtonC.setText(RouteData.resources.deleteAll); 
    			} else{
    				actionButtonB.setText(""); 
    				actionButtonC.setText("");
    			}
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }

	}

}
