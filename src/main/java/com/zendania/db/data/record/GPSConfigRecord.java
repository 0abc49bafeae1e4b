package com.zendania.db.data.record;

import com.zendania.db.data.base.RecordBase;

import java.util.Vector;

/**
 * GPS Config Record.
 * 
 * Data Order:
 * Is GPS Attached ("Y"/"N")
 * GPS Interval
 * Transmit Interval
 */
public class GPSConfigRecord extends RecordBase {
	// Type code for this Record.
	public static final String TYPE_CODE = "GPSCFG";
	
	// Required Fields - Public for Convenience
	public boolean gpsAttached;
	public int gpsInterval;
	public int transmitInterval;
	
	public GPSConfigRecord() {
		
		// Set the Type Code
		recordType = TYPE_CODE;
	}
	
	/**
	 * Reads fields 1 to 3 and skips index 0. Any missing or unparsable field resets all three
	 * values, so a half-parsed record never survives.
	 */
	public void setFields(Vector fields) {
		try {
			// Only an exact "Y" after trimming counts as attached. "y" or "YES" read as false.
			gpsAttached = ((String) fields.elementAt(1)).trim().equals("Y");
			gpsInterval = Integer.parseInt(((String) fields.elementAt(2)).trim());
			transmitInterval = Integer.parseInt(((String) fields.elementAt(3)).trim());
		} catch (Exception e) {
			System.out.println("ERROR in parsing GPS Config.");
			
			// Default to known state
			gpsAttached = false;
			gpsInterval = 0;
			transmitInterval = 0;
		}
	}
	
	public String toRecordString() {
		return DELIMITER + recordType + DELIMITER + 
		(gpsAttached ? "Y" : "N") + DELIMITER +
		gpsInterval + DELIMITER +
		transmitInterval + DELIMITER + RECORD_END;
	}
}
