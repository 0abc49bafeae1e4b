/*
 * Shows the entries of AppData.pendingRoutes as a numbered list and, when a real entry is tapped,
 * shows an information dialog and stores that entry as a text message through
 * AppData.messageModule. refreshList rebuilds both the display array and the adapter from the
 * shared AppData state, while a network status change only resets the title.
 */
package com.zendania.ui.blocks;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.exception.dialog.AlertBuilder;

import com.zendania.android.demo.R;
import com.zendania.db.common.INetStatusListener;
import com.zendania.ui.AppData;
import com.zendania.ui.base.BaseBlock;

public class CannedMessagesBlock extends BaseBlock implements INetStatusListener{
/*
	This screen displays the list of canned messages.
	
	When the user selects a canned message, a confirmation dialog is shown
	and the message is stored as a text message.
*/	

	private TextView titleView = null;
	
	LinearLayout listLayout = null;
	
	ListView listView = null;

	String[] messages = null;

public CannedMessagesBlock(Context context) {
	super(context);
	
	this.setLayout(R.layout.message_canned_list_screen_body);

	titleView = (TextView) this.findViewById(R.id.message_canned_list_body_title);
		
	this.listLayout = (LinearLayout) this.findViewById(R.id.message_canned_list_body_listlayout);
	this.listView = new ListView(this.getContext());
	
	refreshList();
	
	this.listView.setOnItemClickListener( new MessageClickListener() );
	
	this.listLayout.addView(listView);
}

class MessageClickListener implements ListView.OnItemClickListener
{
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long arg3) {
		// The placeholder row and blank rows are ignored; position indexes both messages and
		// pendingRoutes, which line up because refreshList fills messages in pendingRoutes order.
		if (messages[position] != null && (messages[position].equals("No Canned Messages.") == false)
				&& (messages[position].trim().equals("") == false)){

			final AlertBuilder dialog = new AlertBuilder(getContext());
			dialog.setTitle(AppData.resources.information);
			dialog.setMessage(AppData.resources.messageSent);

			dialog.setNeutralButton(AppData.resources.ok, null);
			
			
			// The dialog is shown before the message is stored, and its OK button has no listener.
			dialog.show();
			
			// The raw pendingRoutes entry is stored, not the numbered display text, so an entry
			// "On my way" shown as "1.   On my way" is stored as "On my way".
			AppData.messageModule.storeTextMessage((String) AppData.pendingRoutes.elementAt(position));
		}
	}
}

	private void updateTitle(){
		titleView.setText(AppData.resources.canned);	
	}
	
	public void refreshList()
	{
		updateTitle();
// With pendingRoutes null or empty, the list gets a single placeholder row, which the click
// listener skips.
if (AppData.pendingRoutes!=null && AppData.pendingRoutes.size()>0){
            this.messages = new String[AppData.pendingRoutes.size()];
            for (int i = 0; i < AppData.pendingRoutes.size(); i++) {
                this.messages[i] = (i + 1) + ".   "+AppData.pendingRoutes.elementAt(i);
            }
} else
            this.messages = new String[]{"No Canned Messages."};
 
		
ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
	this.getContext(),android.R.layout.simple_dropdown_item_1line,this.messages
);

		this.listView.setAdapter(arrayAdapter);
	
	}

	@Override
	public void onNetStatusChanged() {
		this.updateTitle();
	}
	
	


}
