/*
 * Serializes a new-route scan as the header, the route summary and the items. toMessageString
 * refreshes the summary's itemCount from items.size() first, so the count written tracks the list:
 * three items give an itemCount of 3. All three fields must be set beforehand.
 */
package com.zendania.db.data.message;

import com.zendania.db.data.base.MessageBase;
import com.zendania.db.data.base.RecordList;
import com.zendania.db.data.record.HeaderRecord;
import com.zendania.db.data.record.NewRouteSummaryRecord;

import java.util.Vector;

public class NewRouteScanMessage extends MessageBase {

	/**
	 * new_route_summary, item_detail, arbitrary barcode (trailer id) and location id
	 */
	public NewRouteSummaryRecord newRouteSummary;
	/**
	 * item
	 */
	public RecordList items;
	/**
	 * message type indicator
	 */
	public static final String TYPE_CODE = "NRS";
	
	public void setRecords(HeaderRecord header, Vector records) {
		
	}
	@Override
	public String toMessageString() {
		newRouteSummary.itemCount = items.size();
		StringBuffer sb = new StringBuffer();
		sb.append(header.toRecordString());
		sb.append(newRouteSummary.toRecordString());
		sb.append(items.toString());
		return sb.toString();
	}

}
