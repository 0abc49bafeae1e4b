/*
 * Shows the selected stop's address name and a menu of item exception types: two fixed entries
 * followed by the exceptions configured for that stop's customer. Tapping an entry starts
 * RouteItemExceptionScreen with the tapped text as the "title" extra.
 */
package com.zendania.ui.blocks;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zendania.android.demo.R;
import com.zendania.db.data.record.StopRecord;
import com.zendania.ui.AppData;
import com.zendania.ui.RouteItemExceptionScreen;
import com.zendania.ui.base.BaseBlock;

import app.model.ColorTheme;

import java.util.Vector;

public class RouteItemExceptionMenuBlock  extends BaseBlock implements   AdapterView.OnItemClickListener{

 	
	private TextView[] dataViews = new TextView[2];
    private ListView menuList = null;
    private TextView  titleView ;
	private Context context  = null;
	
	public RouteItemExceptionMenuBlock(Context context) {
		super(context);
		this.context = context;
		setLayout( R.layout.route_exception_item_menu_screen_body);
		setBgColor(ColorTheme.background);

       setFocusable(true);
		
		titleView = (TextView) findViewById(R.id.route_exce_item_menu_body_title);
		dataViews[0] =(TextView) findViewById(R.id.route_exce_item_menu_body_data1);
		dataViews[1] =(TextView) findViewById(R.id.route_exce_item_menu_body_data2);
		menuList = (ListView) findViewById(R.id.route_exce_item_menu_body_menulist);
		menuList.setOnItemClickListener(this);
		titleView.setText( AppData.resources.itemException );
		
		
		refreshMenu();
	}
	
	/**
	 * Requires AppData.selectedStop to be non-null, since its detail is read outside the try. A
	 * failed config lookup just leaves only the two fixed entries.
	 */
	public void refreshMenu() {
		StopRecord stop = AppData.selectedStop;
		
		dataViews[0].setText(    stop.stopDetail.addressName );
		
		System.out.println("update stop name:" + stop.stopDetail.addressName );

		Vector exceptions;
		try {
			exceptions = AppData.getCustomerConfig(stop.stopDetail.customerID).getItemExceptions();
		}
		catch (Exception e)
		{
			exceptions = new Vector();
		}
			
			// Configured exceptions start after the two fixed entries: with 3 configured the array
			// has length 5, and slots 2 to 4 take elements 0 to 2.
			int i = 2;
			String []  itemExceptionsMenu = new String[ 2 + exceptions.size() ];
			itemExceptionsMenu[0] = "Damage";
			itemExceptionsMenu[1] = "Overage";
			for(; i < itemExceptionsMenu.length; i++) {
				itemExceptionsMenu[i] =  (String) exceptions.elementAt( i - 2 );
			} 
  
			 
			ArrayAdapter<String> adapter = new ArrayAdapter<String>( context,
					android.R.layout.simple_list_item_1, itemExceptionsMenu);
			
			menuList.setAdapter(adapter);
 	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {		  
		
	     
		// Each simple_list_item_1 row is a TextView, so its trimmed text is used as the exception
		// title.
		String title = ((TextView)view).getText().toString().trim();
	   
	    Intent  intent = new Intent(context, RouteItemExceptionScreen.class);
        intent.putExtra("title", title);
        // CLEAR_TOP reuses an existing exception screen in the back stack, closing anything above
        // it, rather than stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    getCurrentActivity().startActivity(intent);
		
	}
}
