/*
 * Shows the item exceptions the user can pick during consolidation and opens the exception screen
 * for the chosen one. loadExceptionMenu fills menuItems and binds it to the list, and the click
 * listener indexes that same array by position, passing the label on as the "title" extra.
 */
package com.zendania.ui.blocks;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zendania.android.demo.R;
import com.zendania.ui.AppData;
import com.zendania.ui.ConsolidationItemExceptionScreen;
import com.zendania.ui.base.BaseBlock;
import app.model.ColorTheme;

import java.util.Vector;

public class ConsolidationItemExceptionMenuBody extends BaseBlock {
	private ListView exceptionList = null;
	private String[] menuItems;
	private LinearLayout container;

	public ConsolidationItemExceptionMenuBody(Context context) {
		super(context);
		setLayout(R.layout.consolidation_intem_exception_menu_screen_body);

		setBgColor(ColorTheme.background);
		setFocusable(true);

		container = (LinearLayout) this
				.findViewById(R.id.consolidation_item_exception_menu_screen_body_list);
		LinearLayout.LayoutParams lpMainViews = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		lpMainViews.setMargins(5, 5, 5, 5);
		lpMainViews.weight = 1;

		exceptionList = new ListView(context);
		loadExceptionMenu();
		exceptionList.setOnItemClickListener(new ExceptionMenuItemClickListener());
		container.addView(exceptionList);

	}

	private void loadExceptionMenu() {
		Vector itemExceptions = AppData.currentLoadCustomerConfig
				.getItemExceptions();
		// Two fixed labels come first, then the customer config's exceptions in order: with three
		// configured exceptions the array has five slots, and indexes 2 to 4 take elements 0 to 2.
		menuItems = new String[itemExceptions.size() + 2];
		menuItems[0] = "Damage";
		menuItems[1] = "Overage";
		for (int i = 2; i < menuItems.length; i++) {
			menuItems[i] = (String) itemExceptions.elementAt(i - 2);
		}
		ArrayAdapter menuAdapter = new ArrayAdapter<String>(getCurrentActivity(),
				android.R.layout.simple_expandable_list_item_1, menuItems);
		exceptionList.setAdapter(menuAdapter);
	}

	class ExceptionMenuItemClickListener implements
			android.widget.AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The position maps straight into menuItems because the adapter was built from that
			// array.
			String item = menuItems[position];
			Intent intent = new Intent(getContext(),
					ConsolidationItemExceptionScreen.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// "title" is the key ConsolidationItemExceptionBody reads from its activity's intent
			// to set its exception label.
			intent.putExtra("title", item);
			getCurrentActivity().startActivity(intent);
		}

	}
}
