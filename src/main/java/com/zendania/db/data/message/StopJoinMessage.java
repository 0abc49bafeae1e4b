/*
 * Writes a stop-join message as the header followed by the stop-join summary. The caller must
 * assign both before calling toMessageString, since neither has a default.
 */
package com.zendania.db.data.message;

import com.zendania.db.data.base.MessageBase;
import com.zendania.db.data.record.HeaderRecord;
import com.zendania.db.data.record.StopJoinSummaryRecord;

import java.util.Vector;

public class StopJoinMessage extends MessageBase {

	/**
	 * stop_join_summary
	 */
	public StopJoinSummaryRecord stopJoinSummary;
	/**
	 * message type indicator
	 */
	public static final String TYPE_CODE = "STJ";
	
	public void setRecords(HeaderRecord header, Vector records) {
		
	}
	@Override
	public String toMessageString() {
		StringBuffer sb = new StringBuffer();
		sb.append(header.toRecordString());
		sb.append(stopJoinSummary.toRecordString());
		return sb.toString();
	}

}
