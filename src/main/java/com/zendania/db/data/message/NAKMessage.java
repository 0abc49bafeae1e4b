/*
 * Carries a negative acknowledgement. The constructor sets messageType to NAK, and setRecords
 * keeps the header and the last negative-acknowledge body found among the records. toMessageString
 * then writes the header followed by the body.
 */
package com.zendania.db.data.message;

import com.zendania.db.data.base.MessageBase;
import com.zendania.db.data.base.RecordBase;
import com.zendania.db.data.record.HeaderRecord;
import com.zendania.db.data.record.NegativeAcknowledgeBodyRecord;

import java.util.Vector;

public class NAKMessage extends MessageBase {
 
	public NegativeAcknowledgeBodyRecord negativeAcknowledgeBody;
	
	public static final String TYPE_CODE = "NAK";

	public NAKMessage() {
		messageType = TYPE_CODE;
	}
	
	public void setRecords(HeaderRecord header, Vector records) {
		this.header = header;
		for (int i = 0; i < records.size(); i++) { 
			RecordBase record = (RecordBase) records.elementAt(i);
			if (record instanceof NegativeAcknowledgeBodyRecord) {
				System.out.println("NAKBDY");
				negativeAcknowledgeBody = (NegativeAcknowledgeBodyRecord) record;
			}
		}
	}

	@Override
	public String toMessageString() {
		StringBuffer sb = new StringBuffer();
		sb.append(header.toRecordString());
		// If no body record was among the parsed records, negativeAcknowledgeBody stays null and
		// this call throws NullPointerException.
		sb.append(negativeAcknowledgeBody.toRecordString());
		return sb.toString();
	}
	
}
