/*
 * Shows the hold/release exception types as a tappable list and opens the item-exception screen
 * for the one chosen. The constructor builds the list from the current customer config and then
 * stores the incoming intent's STRTYPE extra in the static
 * HoldReleaseExceptionMenuScreen.headerTitle. The click listener reads that field back and
 * forwards it with the tapped entry as "title", so the next screen receives both the mode and the
 * exception name.
 */
package com.zendania.ui.blocks;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.model.ColorTheme;

import com.zendania.android.demo.R;
import com.zendania.ui.AppData;
import com.zendania.ui.HoldReleaseExceptionMenuScreen;
import com.zendania.ui.HoldReleaseItemExceptionScreen;
import com.zendania.ui.base.BaseBlock;

import java.util.Vector;

public class HoldReleaseExceptionMenuBlock extends BaseBlock{
	private ListView listView = null;
	private String[] items;

	public HoldReleaseExceptionMenuBlock(Context context)
	{
		super(context);
		this.setLayout(R.layout.hold_release_exception_menu_screen_body);
		this.setBgColor(ColorTheme.background);
		this.setFocusable(true);
		
		LinearLayout container = (LinearLayout)(this.findViewById(R.id.hold_release_item_exception_menu_screen_body_list));
		
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 
				LinearLayout.LayoutParams.FILL_PARENT);
		p.setMargins(5, 5, 5, 5);
		p.weight = 1;
		
		listView = new ListView(context);
		refreshItems();
		listView.setOnItemClickListener(new HoldReleaseItemClickListener());
		container.addView(listView);
		
				
		HoldReleaseExceptionMenuScreen.headerTitle = this.getCurrentActivity().getIntent().getStringExtra("STRTYPE");
		
		
	}
	
	private void refreshItems()
	{
		// The list always starts with the two fixed entries, and the config's exceptions follow in
		// their own order; for example, a config returning Short and Wet gives four items: Damage,
		// Overage, Short, Wet.
		Vector v = AppData.currentLoadCustomerConfig.getItemExceptions();
		items = new String[v.size()+2];
		items[0] = "Damage";
		items[1] = "Overage";
		
		for(int i=2;i<items.length;i++)
		{
			items[i] = (String)v.elementAt(i-2);
		}
		
		ArrayAdapter<?> exceptionList = new ArrayAdapter<Object>(getCurrentActivity(), android.R.layout.simple_expandable_list_item_1, (Object[])items);
		listView.setAdapter(exceptionList);
	}
	
	class HoldReleaseItemClickListener implements AdapterView.OnItemClickListener
	{

		@Override
		public void onItemClick(AdapterView<?> av, View v, int position,
				long id) {
			// position indexes items directly because the adapter was built from this same array
			// in the same order.
			String title = items[position];
			Intent intent = new Intent(getContext(), HoldReleaseItemExceptionScreen.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("title",title);
			intent.putExtra("STRTYPE", HoldReleaseExceptionMenuScreen.headerTitle);
			getCurrentActivity().startActivity(intent);
		}
		
	}
}
