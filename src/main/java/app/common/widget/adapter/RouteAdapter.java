/*
 * Feeds an ExpandableListView from one RouteRecord. Each stop in route.stops is a group titled
 * with its sequence number and address name, and its one child shows the street, the city and the
 * reqEndTime field. Ids are plain positions, which is why hasStableIds returns false. Group and
 * child views both go through textView, which reuses a recycled view when one is given.
 */
package app.common.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.zendania.db.data.record.RouteRecord;
import com.zendania.db.data.record.StopDetailRecord;
import com.zendania.db.data.record.StopRecord;

/**
 * Lists the stops of a route: one group per stop, with its address as the child.
 */
public class RouteAdapter extends BaseExpandableListAdapter {

	private final LayoutInflater inflater;
	private final RouteRecord route;

	public RouteAdapter(Context context, RouteRecord route) {
		this.inflater = LayoutInflater.from(context);
		this.route = route;
	}

	public int getGroupCount() {
		return route.stops.size();
	}

	public Object getGroup(int groupPosition) {
		return route.stops.getRecord(groupPosition);
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public int getChildrenCount(int groupPosition) {
		// Each stop has exactly one child, and that child is the same StopRecord as its group.
		return 1;
	}

	public Object getChild(int groupPosition, int childPosition) {
		return getGroup(groupPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public boolean hasStableIds() {
		return false;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		StopDetailRecord stop = ((StopRecord) getGroup(groupPosition)).stopDetail;
		return textView(convertView, parent, android.R.layout.simple_expandable_list_item_1,
				stop.sequenceNumber + ". " + stop.addressName);
	}

	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		StopDetailRecord stop = ((StopRecord) getGroup(groupPosition)).stopDetail;
		return textView(convertView, parent, android.R.layout.simple_list_item_1,
				stop.streetAddress + ", " + stop.city + "  " + stop.reqEndTime);
	}

	private View textView(View convertView, ViewGroup parent, int layout, String text) {
		// Reuses convertView when the list supplies one, or else inflates the layout without
		// attaching it to parent; the cast needs the layout root to be a TextView, as it is in
		// both platform layouts used here.
		TextView view = (TextView) (convertView != null ? convertView : inflater.inflate(layout, parent, false));
		view.setText(text);
		return view;
	}
}
