/*
 * Lists every route plan in AppData.routePlanList as a numbered entry. On a tap, it makes that
 * plan current, loads its pickup counter and opens the route count screen. populateRoutes builds
 * the labels in record order and attaches the click listener, so a row position is also the record
 * index.
 */
package com.zendania.ui.blocks;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.scan.StringUtils;

import com.zendania.android.demo.R;
import com.zendania.db.data.record.RoutePlanRecord;
import com.zendania.ui.AppData;
import com.zendania.ui.CreateRouteCountScreen;
import com.zendania.ui.base.BaseBlock;

import java.util.Vector;

public class MultiPlanBlock extends BaseBlock{

	private ListView listView = null;
	private Context context;
	
	public MultiPlanBlock(Context context){
		super(context);
		// The context is kept because the click listener starts the next activity from it.
		this.context = context;
		setLayout(R.layout.message_mainscreen_body);
		listView = (ListView) findViewById(R.id.message_main_screen_list);
		populateRoutes();
	}
	
	private void populateRoutes(){
		Vector vec = new Vector();
		StringBuffer itemBuff = new StringBuffer();
		for (int index = 0; index < AppData.routePlanList.routePlans.size(); index++)
		{
			RoutePlanRecord rec = (RoutePlanRecord)AppData.routePlanList.routePlans.getRecord(index);
			// The number and its ")" are passed together to StringUtils.padLeft with width 3 and a
			// space, then a space and the route name follow. For index 0 the text passed in is
			// "1)".
			itemBuff.append(StringUtils.padLeft(String.valueOf(index + 1) + ")", 3, ' '));
			itemBuff.append(" ");
			itemBuff.append(rec.routeName);
			vec.addElement(itemBuff.toString());
			itemBuff.delete(0, itemBuff.length());
		}
		
		String[] menus = null;
		// The array is only allocated when at least one route was found.
		if(vec.size()>0){
			menus = new String[vec.size()];
			vec.copyInto(menus);
		}
		ArrayAdapter<String> aa = new ArrayAdapter<String>(getContext(), R.layout.utilities_screen_body_list_item,menus);
		listView.setAdapter(aa);
		listView.setOnItemClickListener(new RouteClickListener());
	}
	
	class RouteClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			int index = position;
			if (index > -1)
			{
				// The row position is used directly as the record index, which holds because rows
				// were added in record order. The pickup counter for the plan's route code goes
				// into AppData.textCount before the count screen starts.
				AppData.routePlan = (RoutePlanRecord)AppData.routePlanList.routePlans.getRecord(index);
				AppData.textCount = AppData.createRoutePickupStore.getCounterByRouteId(AppData.routePlan.routeCode);
				Intent intent = new Intent(context, CreateRouteCountScreen.class);
			  	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    context.startActivity(intent);
			}
		}
	}
}
