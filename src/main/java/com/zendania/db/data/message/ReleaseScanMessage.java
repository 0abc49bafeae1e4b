/*
 * Builds the text of a release scan from the header, the release-scan record and the items.
 * toMessageString sets releaseScan.itemCount to items.size() just before writing, so a list of two
 * items writes a count of 2. All three fields start null and must be set first.
 */
package com.zendania.db.data.message;

import com.zendania.db.data.base.MessageBase;
import com.zendania.db.data.base.RecordList;
import com.zendania.db.data.record.HeaderRecord;
import com.zendania.db.data.record.ReleaseScanRecord;

import java.util.Vector;

public class ReleaseScanMessage extends MessageBase {

	/**
	 * release_scan, item_detail, arbitrary barcode (trailer id) and location id
	 */
	public ReleaseScanRecord releaseScan;
	/**
	 * item
	 */
	public RecordList items;
	/**
	 * message type indicator
	 */
	public static final String TYPE_CODE = "RLS";
	
	public void setRecords(HeaderRecord header, Vector records) {
		
	}
	@Override
	public String toMessageString() {
		releaseScan.itemCount = items.size();
		StringBuffer sb = new StringBuffer();
		sb.append(header.toRecordString());
		sb.append(releaseScan.toRecordString());
		sb.append(items.toString());
		return sb.toString();
	}

}
