/*
 * Represents a text message exchanged with a device. setRecords picks out the text record and any
 * GPS data, and toMessageString writes the header, the text and the GPS data if present. save
 * stamps the sender from the header and then delegates to the text record. The constructor sets
 * messageType to TXT.
 */
package com.zendania.db.data.message;

import com.zendania.db.data.base.MessageBase;
import com.zendania.db.data.base.RecordBase;
import com.zendania.db.data.record.GPSDataRecord;
import com.zendania.db.data.record.HeaderRecord;
import com.zendania.db.data.record.TextMessageRecord;

import java.util.Vector;

public class TextMessage extends MessageBase {

	/**
	 * text_message_record, gps_data
	 */
	public TextMessageRecord textMessage;
	public GPSDataRecord gpsData;
	
	/**
	 * message type indicator
	 */
	public static final String TYPE_CODE = "TXT";
	
	public static final char S_NEW = 'N';
	public static final char S_SENT = 'S';
	public static final char S_VIEWED = 'V';
	public static final char S_REPLIED = 'R';
		
	public TextMessage() {
		messageType = TYPE_CODE;
	}
	
	/**
	 * Needs header and textMessage set first. The sender is taken from header.deviceID and
	 * overwrites any from value the record already held. The result is whatever
	 * TextMessageRecord.save returns.
	 */
	public String save() {
		textMessage.from = header.deviceID;
		return textMessage.save();
	}
	/**
	 * The last text record and the last GPS record win, and other record types are ignored.
	 */
	public void setRecords(HeaderRecord header, Vector records) {
		this.header = header;
		for (int i = 0; i < records.size(); i++) { 
			RecordBase record = (RecordBase) records.elementAt(i);
			if (record instanceof TextMessageRecord) {
				System.out.println("TXTMSG");
				textMessage = (TextMessageRecord) record;
			} else if (record instanceof GPSDataRecord) {
				System.out.println("GPSDTA");
				gpsData = (GPSDataRecord) record;
			}
		}
	}
	@Override
	public String toMessageString() {
		StringBuffer sb = new StringBuffer();
		sb.append(header.toRecordString());
		sb.append(textMessage.toRecordString());
		if (gpsData != null)
			sb.append(gpsData.toRecordString());
		return sb.toString();
	}

}
