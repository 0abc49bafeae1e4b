/*
 * Serializes a load-scan message as the header, the load-scan record and then the item list.
 * toMessageString first copies items.size() into loadScan.itemCount, so the count written matches
 * the list. header, loadScan and items have no defaults and must be assigned before the call.
 */
package com.zendania.db.data.message;

import com.zendania.db.data.base.MessageBase;
import com.zendania.db.data.base.RecordList;
import com.zendania.db.data.record.HeaderRecord;
import com.zendania.db.data.record.LoadScanRecord;

import java.util.Vector;

public class LoadScanMessage extends MessageBase {

	/**
	 * load_scan, item_detail, arbitrary barcode (trailer id) and location id
	 */
	public LoadScanRecord loadScan;
	/**
	 * item
	 */
	public RecordList items;
	/**
	 * message type indicator
	 */
	public static final String TYPE_CODE = "LOS";
	public void setRecords(HeaderRecord header, Vector records) {
		
	}
	@Override
	public String toMessageString() {
		loadScan.itemCount = items.size();
		StringBuffer sb = new StringBuffer();
		sb.append(header.toRecordString());
		sb.append(loadScan.toRecordString());
		sb.append(items.toString());
		return sb.toString();
	}
}
