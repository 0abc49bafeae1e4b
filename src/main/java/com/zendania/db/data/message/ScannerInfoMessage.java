/*
 * Holds scanner information. The constructor tags the message with the SCI type code, and
 * setRecords keeps the header and the last scanner-info summary found among the records.
 * toMessageString writes the header followed by the summary.
 */
package com.zendania.db.data.message;

import com.zendania.db.data.base.MessageBase;
import com.zendania.db.data.base.RecordBase;
import com.zendania.db.data.record.HeaderRecord;
import com.zendania.db.data.record.ScannerInfoSummaryRecord;

import java.util.Vector;

public class ScannerInfoMessage extends MessageBase {

	/**
	 * scanner_info_summary
	 */
	public ScannerInfoSummaryRecord scannerInfoSummary;
	/**
	 * message type indicator
	 */
	public static final String TYPE_CODE = "SCI";
	
	public ScannerInfoMessage() {
		messageType = TYPE_CODE;
	}
	
	public void setRecords(HeaderRecord header, Vector records) {
		this.header = header;
		for (int i = 0; i < records.size(); i++) { 
			RecordBase record = (RecordBase) records.elementAt(i);
			if (record instanceof ScannerInfoSummaryRecord) {
				System.out.println("SCISUM");
				scannerInfoSummary = (ScannerInfoSummaryRecord) record;
			}
		}
	}
	@Override
	public String toMessageString() {
		StringBuffer sb = new StringBuffer();
		sb.append(header.toRecordString());
		// A message parsed without a summary record leaves this field null, so this line throws
		// NullPointerException.
		sb.append(scannerInfoSummary.toRecordString());
		return sb.toString();
	}

}
