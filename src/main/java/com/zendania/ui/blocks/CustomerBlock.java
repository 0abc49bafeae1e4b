/*
 * Shows the customers in LoadSelectCustomerScreen.customers as a numbered list. When one is
 * tapped, it records that customer's ID, accepts it through LoadSelectCustomerScreen and opens the
 * load count screen. The constructor loads user settings, binds the list view and fills it once.
 * The click handler turns the tapped label's number back into a list index, so the labels and the
 * customers list must stay in the same order.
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
import app.scan.StringUtils;
import app.ui.labels.LabelStrings;

import com.zendania.android.demo.R;
import com.zendania.log.Logger;
import com.zendania.ui.AppData;
import com.zendania.ui.LoadCountScreen;
import com.zendania.ui.LoadSelectCustomerScreen;
import com.zendania.ui.base.BaseBlock;

import java.util.Vector;

public class CustomerBlock extends BaseBlock{

	LinearLayout bodyLayout;
	private ListView customerList = null;
	private String[] customerNames = null;

	// Reads the button labels when the class is loaded; the values are not kept
	static {
		LabelStrings labels = AppData.resources;
		String select = labels.select;
		String cancel = labels.cancel;
	}

	public CustomerBlock(Context context) {		
		super(context);
		setLayout(R.layout.load_selectsustomer_sreen_body);
		setBgColor(ColorTheme.transparent);
		  setFocusable(true);
		  AppData.loadUserSettings();
		  bodyLayout = (LinearLayout) findViewById(R.id.load_selectcustomer_screen_body_mid);
		  LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
			        LinearLayout.LayoutParams.FILL_PARENT,
			        LinearLayout.LayoutParams.FILL_PARENT);
		  // The list fills its parent with a 5-pixel margin on each side, and weight 1 gives it a
		  // share of the leftover space in its LinearLayout.
		  param.setMargins(5, 5, 5, 5);
		  param.weight = 1;
		  
		  this.customerList = (ListView) findViewById(R.id.load_selectcustomer_screen_cuslist);
		  // The click listener is attached before the adapter is set, so the list responds as soon
		  // as populateCustomers fills it.
		  customerList.setOnItemClickListener(new CustomerClickListener());
		  
		  customerList.setLayoutParams(param);
		  
		  populateCustomers();
		  
	}
	
	private void reset() {
	}
	
	
	private void populateCustomers() {
		reset();
		
		Vector vec = new Vector();
		StringBuffer itemBuff = new StringBuffer();
		for (int i = 0; i < LoadSelectCustomerScreen.customers.size(); i++){
        	// Each label is the 1-based position passed to StringUtils.padLeft with width 2 and a
        	// space, followed by ")  " and the customer name, so the first customer carries number
        	// 1.
        	itemBuff.append(StringUtils.padLeft(String.valueOf(i + 1),2,' '));
        	itemBuff.append(")  ");
        	itemBuff.append(LoadSelectCustomerScreen.customers.get(i).customerConfigDetail.customerName);
        	vec.addElement(itemBuff.toString());
        	// The buffer is emptied after each label so the next customer's text starts fresh.
        	itemBuff.delete(0, itemBuff.length());
        }
		customerNames = new String[vec.size()];
		vec.copyInto(customerNames);
		ArrayAdapter<String> aa = new ArrayAdapter<String>(getContext(), android.R.layout.simple_expandable_list_item_1,
                customerNames);
		
		// The constructor has already bound the list, so this lookup only runs if the field is
		// still null.
		if (this.customerList == null)
			this.customerList = (ListView) findViewById(R.id.load_selectcustomer_screen_cuslist);
		customerList.setAdapter(aa);
	}
	
	class CustomerClickListener implements AdapterView.OnItemClickListener {
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
	    	// parseStopIndex reads the number back out of the label, and subtracting 1 turns it
	    	// into the customers index. For example, the row built with i = 2 shows 3, which maps
	    	// back to index 2.
	    	int stopIndex = AppData.parseStopIndex(customerNames[position]);
	    	LoadSelectCustomerScreen.selectedCustomerId = LoadSelectCustomerScreen.customers.get(stopIndex-1).customerConfigDetail.customerID;
	    	Logger.log("LoadItemsStore","4. accepted barcode: ");
	    	LoadSelectCustomerScreen.acceptSelectedCustomer();
	    	
	    	Intent intent = new Intent(CustomerBlock.this.getContext(), LoadCountScreen.class);
	        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        
	    	CustomerBlock.this.getCurrentActivity().startActivity(intent);
	    }
	}

	
}
