package com.zendania.db.data.record;

import com.zendania.db.data.base.RecordBase;

import java.util.Vector;

/**
 * Header Record.
 * 
 * Data Order:
 * Device ID
 * User ID
 * Time-stamp
 * TTL
 * Message ID
 * Message Type
 * Data Size
 * Version No
 * Time Zone
 * Debug Push
 * Debug GPS
 * Debug System
 * Image Only Flag
 * Authorization
 */
public class HeaderRecord extends RecordBase {
	// Type code for this Record.
	public static final String TYPE_CODE = "HEADER";
	
	// Required Fields - Public for Convenience
	public String deviceID;
	public String userID;
	public String timestamp;
	public String TTL;
	public String messageID;
	public String messageType;
	public String dataSize;
	public String versionNo;
	public String timeZone;
	public String debugPush;
	public String debugGps;
	public String debugSystem;
	public String imageOnlyFlag;
	public String Authorization;
	
	public HeaderRecord() {
		// Set the Type Code
		recordType = TYPE_CODE;
	}
	
	/**
	 * Fields 1 to 8 are required, so fewer than nine elements throws. Every value is trimmed, so a
	 * null element throws as well.
	 */
	public void setFields(Vector fields) {
		deviceID = ((String) fields.elementAt(1)).trim();
		userID = ((String) fields.elementAt(2)).trim();
		timestamp = ((String) fields.elementAt(3)).trim();
		TTL = ((String) fields.elementAt(4)).trim();
		messageID = ((String) fields.elementAt(5)).trim();
		messageType = ((String) fields.elementAt(6)).trim();
		dataSize = ((String) fields.elementAt(7)).trim();
		versionNo = ((String) fields.elementAt(8)).trim();
		
		// Fields 9 to 13 are optional and become "" when absent, so shorter headers still parse.
		if (fields.size() > 9)
			timeZone = ((String) fields.elementAt(9)).trim();
		else
			timeZone = "";
		
		if (fields.size() > 10)
			debugPush = ((String) fields.elementAt(10)).trim();
		else
			debugPush = "";
		
		if (fields.size() > 11)
			debugGps = ((String) fields.elementAt(11)).trim();
		else
			debugGps = "";
		
		if (fields.size() > 12)
			debugSystem = ((String) fields.elementAt(12)).trim();
		else
			debugSystem = "";
		
		if (fields.size() > 13)
			imageOnlyFlag = ((String) fields.elementAt(13)).trim();
		else
			imageOnlyFlag = "";
	}
	
	/**
	 * Authorization is never read by setFields. It is written as assigned, or as "null" if never
	 * set. Output always carries all fourteen fields.
	 */
	public String toRecordString() {
		return DELIMITER + recordType + DELIMITER + deviceID + DELIMITER + userID + DELIMITER +
		timestamp + DELIMITER + TTL + DELIMITER +  messageID + DELIMITER + messageType +
		DELIMITER + dataSize + DELIMITER + versionNo + DELIMITER + timeZone +
		DELIMITER + debugPush + DELIMITER + debugGps +
		DELIMITER + debugSystem + DELIMITER + imageOnlyFlag + DELIMITER + Authorization + DELIMITER + RECORD_END;
	}
}
