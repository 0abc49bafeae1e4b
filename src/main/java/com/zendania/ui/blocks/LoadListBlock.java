/*
 * Shows one row per group in AppData.loadItemsByRoute, labelled with route code, route date and,
 * in parentheses, the route's stop count. A null array gives an empty list.
 */
package com.zendania.ui.blocks;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zendania.db.data.record.RouteRecord;
import com.zendania.ui.AppData;
import com.zendania.ui.base.BaseBlock;

import java.util.Vector;

public class LoadListBlock extends BaseBlock {

	public LoadListBlock(Context context) {
		super(context);
		Vector<String> routes = new Vector<String>();
		for (int i = 0; AppData.loadItemsByRoute != null && i < AppData.loadItemsByRoute.length; i++) {
			// Each group is matched to its route through its first item's routeID, so every group
			// needs at least one item.
			RouteRecord route = AppData.findRouteById(AppData.loadItemsByRoute[i][0].routeID);
			routes.add(route.routeHeader.routeCode + " " + route.routeHeader.routeDate + "    (" + route.stops.size() + ")");
		}
		ListView listView = new ListView(context);
		listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, routes));
		addView(listView);
	}
}
