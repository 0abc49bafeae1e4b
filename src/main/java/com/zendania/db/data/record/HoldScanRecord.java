package com.zendania.db.data.record;

import com.zendania.db.data.base.RecordBase;

import java.util.Vector;

/**
 * Hold Scan Record.
 *
 * Data Order:
 * Customer ID
 * Number of Hold Days
 * Item Count
 */
public class HoldScanRecord extends RecordBase {
	// Type code for this Record.
	public static final String TYPE_CODE = "HLDSCN";

	// Required Fields - Public for Convenience
	public String customerID;
	public int numOfHoldDays;
	public int itemCount;

	public HoldScanRecord() {
    	// Set the Type Code
    	recordType = TYPE_CODE;
    }

    /**
     * Incoming fields are ignored. The record is filled by assigning its public fields.
     */
    public void setFields(Vector fields) {}

    public String toRecordString() {
        // Counts default to 0, and an unset customerID is written as "null".
        return DELIMITER + recordType + DELIMITER +
        customerID + DELIMITER + numOfHoldDays + DELIMITER +
        itemCount + DELIMITER + RECORD_END;
    }
}
