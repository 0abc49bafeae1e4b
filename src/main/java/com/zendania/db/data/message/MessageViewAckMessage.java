/*
 * Writes a message-view acknowledgement as the header plus the acknowledgement body, followed by
 * GPS data only when it is present. The constructor stamps messageType with the type code. The
 * caller must set header and body before calling toMessageString.
 */
package com.zendania.db.data.message;

import com.zendania.db.data.base.MessageBase;
import com.zendania.db.data.record.GPSDataRecord;
import com.zendania.db.data.record.HeaderRecord;
import com.zendania.db.data.record.MessageViewAckBodyRecord;

import java.util.Vector;

public class MessageViewAckMessage extends MessageBase {
	
	/**
	 * message_view_ack_body, gps_data
	 */
	public MessageViewAckBodyRecord messageViewAckBody;
	public GPSDataRecord gpsData;
	
	/**
	 * message type indicator
	 */
	public static final String TYPE_CODE = "MVK";
	
	public MessageViewAckMessage() {
		messageType = TYPE_CODE;
	}

	public void setRecords(HeaderRecord header, Vector records) {
		
	}
	@Override
	public String toMessageString() {
		StringBuffer sb = new StringBuffer();
		sb.append(header.toRecordString());
		sb.append(messageViewAckBody.toRecordString());
		// GPS data is optional, and leaving it out only shortens the output.
		if (gpsData != null)
			sb.append(gpsData.toRecordString());
		return sb.toString();
	}

}
