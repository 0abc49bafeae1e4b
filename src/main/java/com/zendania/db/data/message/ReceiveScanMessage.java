/*
 * Serializes a receive scan as the header, the receive-scan record and then the items. Each
 * toMessageString call overwrites the record's itemCount with items.size(), so any count set by
 * hand is discarded. header, receiveScan and items must all be assigned before serializing.
 */
package com.zendania.db.data.message;

import com.zendania.db.data.base.MessageBase;
import com.zendania.db.data.base.RecordList;
import com.zendania.db.data.record.HeaderRecord;
import com.zendania.db.data.record.ReceiveScanRecord;

import java.util.Vector;

public class ReceiveScanMessage extends MessageBase {
	
	/**
	 * receive_scan, item_detail, arbitrary barcode (trailer id) and location id
	 */
	public ReceiveScanRecord receiveScan;
	/**
	 * item
	 */
	public RecordList items;
	/**
	 * message type indicator
	 */
	public static final String TYPE_CODE = "RCS";
	
	public void setRecords(HeaderRecord header, Vector records) {
		
	}
	@Override
	public String toMessageString() {
		receiveScan.itemCount = items.size();
		StringBuffer sb = new StringBuffer();
		sb.append(header.toRecordString());
		sb.append(receiveScan.toRecordString());
		sb.append(items.toString());
		return sb.toString();
	}

}
