/*
 * Shows the receive exception types as a list and opens the receive item-exception screen for the
 * one tapped. User settings are loaded first, then refreshItems fills the list, which is added to
 * the middle container at fill-parent size with 5-pixel margins and weight 1.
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
import com.zendania.db.data.EphemeralData;
import com.zendania.ui.AppData;
import com.zendania.ui.ReceiveItemExceptionScreen;
import com.zendania.ui.base.BaseBlock;

import java.util.Vector;

public class ReceiveItemExceptionMenuBlock extends BaseBlock{
	ListView listView = null;
	String[] items = null;
	LinearLayout container;
	public ReceiveItemExceptionMenuBlock(Context context) {
		super(context);
		this.setLayout(R.layout.receive_item_exception_menu_body);
		this.setBgColor(ColorTheme.background);
		this.setFocusable(true);
		
		AppData.loadUserSettings();
		
		container = (LinearLayout)findViewById(R.id.receive_item_exception_menu_body_mid);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		p.setMargins(5, 5, 5, 5);
		p.weight = 1;
		
		
		listView = new ListView(context);
		refreshItems();
		listView.setOnItemClickListener(new ExceptionItemClickListener());
		container.addView(listView, p);
		
	}
	
	public void refreshItems()
	{
		// Damage and Overage come first and the config's exceptions follow, so position 2 is the
		// config's first exception. It recreates listView if it is null before setting a fresh
		// adapter.
		Vector v = AppData.currentLoadCustomerConfig.getItemExceptions();
		items = new String[v.size()+2];
		items[0] = "Damage";
		items[1] = "Overage";
		
		for(int i=2;i<items.length;i++)
		{
			items[i] = (String)v.elementAt(i-2);
		}
		
 		if(listView == null) listView = new ListView(getContext());
 		ArrayAdapter<?> items_list_adapter1 = new ArrayAdapter<Object>(this.getCurrentActivity(),
 				android.R.layout.simple_expandable_list_item_1,(Object[])items);
 		listView.setAdapter((ArrayAdapter<?>)items_list_adapter1);

	}
	
	class ExceptionItemClickListener implements AdapterView.OnItemClickListener {
		
		@Override
		public void onItemClick(AdapterView<?> av, View view, int position, long id) {
			// The chosen title travels in a static EphemeralData field rather than in an intent
			// extra, and no flags are added to this intent.
			EphemeralData.TITLE_RECEIVE_ITEME_XCEPTION_SCREEN = items[position];
			Intent intent = new Intent(getContext(), ReceiveItemExceptionScreen.class);
			getCurrentActivity().startActivity(intent);
		}
	}
}
