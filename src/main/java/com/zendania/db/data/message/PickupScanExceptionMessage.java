/*
 * Serializes a pickup-scan exception as the header, a delivery-scan-exception record and the
 * items. toMessageString stamps the record's itemCount with items.size() before writing, so the
 * count reflects the list as it stands at send time. header, deliveryScan and items must be set
 * first.
 */
package com.zendania.db.data.message;

import com.zendania.db.data.base.MessageBase;
import com.zendania.db.data.base.RecordList;
import com.zendania.db.data.record.DeliveryScanExceptionRecord;
import com.zendania.db.data.record.HeaderRecord;

import java.util.Vector;

public class PickupScanExceptionMessage extends MessageBase {

	/**
	 * delivery_scan_exception, item_detail, arbitrary barcode (trailer id) and location id
	 */
	public DeliveryScanExceptionRecord deliveryScan;
	/**
	 * item
	 */
	public RecordList items;
	/**
	 * message type indicator
	 */
	public static final String TYPE_CODE = "PUS";
	
	public void setRecords(HeaderRecord header, Vector records) {
		
	}
	@Override
	public String toMessageString() {
		deliveryScan.itemCount = items.size();
		StringBuffer sb = new StringBuffer();
		sb.append(header.toRecordString());
		sb.append(deliveryScan.toRecordString());
		sb.append(items.toString());
		return sb.toString();
	}

}
