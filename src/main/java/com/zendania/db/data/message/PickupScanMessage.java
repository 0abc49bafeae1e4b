/*
 * Writes a pickup scan as the header, the pickup-scan record and the item list, in that order.
 * Before writing, toMessageString sets pickupScan.itemCount from items.size(), so items added
 * after an earlier call show up in the count on the next call. No field has a default, so each one
 * must be assigned.
 */
package com.zendania.db.data.message;

import com.zendania.db.data.base.MessageBase;
import com.zendania.db.data.base.RecordList;
import com.zendania.db.data.record.HeaderRecord;
import com.zendania.db.data.record.PickupScanRecord;

import java.util.Vector;

public class PickupScanMessage extends MessageBase {

	/**
	 * pickup_scan, item_detail, arbitrary barcode (trailer id) and location id
	 */
	public PickupScanRecord pickupScan;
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
		pickupScan.itemCount = items.size();
		StringBuffer sb = new StringBuffer();
		sb.append(header.toRecordString());
		sb.append(pickupScan.toRecordString());
		sb.append(items.toString());
		return sb.toString();
	}

}
