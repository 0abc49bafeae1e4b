/*
 * Lists every configured customer under a numbered label and, when one is tapped, makes that
 * customer current and opens the next receive step. The list keeps the order of
 * AppData.customerConfigs, which lets the click handler use the tapped position as the array
 * index.
 */
package com.zendania.ui.blocks;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.model.ColorTheme;
import app.scan.StringUtils;

import com.zendania.android.demo.R;
import com.zendania.db.ItemStore;
import com.zendania.db.data.Item;
import com.zendania.db.mm.MessageModule;
import com.zendania.ui.AppData;
import com.zendania.ui.ReceiveAakForTrailerIdScreen;
import com.zendania.ui.ReceiveCountScreen;
import com.zendania.ui.base.BaseBlock;

import java.util.Vector;

/**
 * Lists the configured customers; selecting one starts receiving for it.
 */

public class ReceiveMultiListBlock extends BaseBlock{
	private ListView listView = null;
	

	
	public ReceiveMultiListBlock(final Context context) {
		super(context);
		this.setLayout(R.layout.receive_multi_list_block);
		this.setBgColor(ColorTheme.background);
		
		listView = (ListView)findViewById(R.id.receive_multi_list_listview);
		//Load all the customers
		
		loadCustomers();
	
		listView.setOnItemClickListener(new CustomerClickListener());
		
	}
	private void loadCustomers() {
		Vector v = new Vector();
		StringBuffer sbuf = new StringBuffer();
		for(int i=0;i<AppData.customerConfigs.length;i++) {
			// Each label is the 1-based position passed to padLeft with width 2 and a space,
			// followed by a space and the customer name. The buffer is emptied after each entry so
			// it can be reused.
			sbuf.append(StringUtils.padLeft(String.valueOf(i+1), 2, ' '));
			sbuf.append(" ");
			sbuf.append(AppData.customerConfigs[i].customerConfigDetail.customerName);
			v.addElement(sbuf.toString());
			sbuf.delete(0, sbuf.length());
		}
		
		String[] items;
		if(v.size() > 0) {
			items = new String[v.size()];
			v.copyInto(items);
		}else {
			items = new String[0];
		}

		
		

		
		ArrayAdapter<?> adapter = new ArrayAdapter<Object>(getCurrentActivity(),android.R.layout.simple_list_item_1,(Object[])items);
		listView.setAdapter((ArrayAdapter<?>) adapter);
	}
	
	class CustomerClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> av, View v, int position,
				long id) {
			AppData.currentLoadCustomerConfig = AppData.customerConfigs[position];
			Item[] items = ItemStore.getAllItems();
			AppData.holdItems = items;
			Intent intent;
			// With no items stored, the load count resets to 0. If ASNBreakdownByTrailer is not
			// "Y", the item list is requested through MessageModule and no screen opens; if it is
			// "Y", the customer id goes into lastScanResult and the trailer-id screen opens.
			if(items == null || items.length == 0){
				AppData.loadCount = 0;
				if(!AppData.currentLoadCustomerConfig.customerConfigDetail.ASNBreakdownByTrailer.equals("Y"))
				{
					MessageModule.requestItemList(AppData.currentLoadCustomerConfig.customerConfigDetail.customerID,"");
					return;
				}
				AppData.lastScanResult = AppData.currentLoadCustomerConfig.customerConfigDetail.customerID;
				intent = new Intent(getContext(), ReceiveAakForTrailerIdScreen.class);
				
			}
			else {
				// With items present, the first item becomes the selected item, and the load count
				// is read from the receive store for this customer before the count screen opens.
				AppData.selectedItem = items[0];
				AppData.loadCount = AppData.receiveStore.getCounterByCusId(AppData.currentLoadCustomerConfig.customerConfigDetail.customerID);
				intent = new Intent(getContext(),ReceiveCountScreen.class);
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			getCurrentActivity().startActivity(intent);	
		}
	}
}
