package com.zendania.db.data.record;

import com.zendania.db.data.base.RecordBase;

import java.util.Vector;

/**
 * New Item Record.
 * 
 * DE - Customer ID
 * DE - Stop ID
 * 
 * Data Order:
 * Customer ID
 * Stop ID
 */
public class NewItemRecord extends RecordBase {
    // Type code for this Record.
    public static final String TYPE_CODE = "NEWITM";

    public NewItemRecord() {
        recordType = TYPE_CODE;
    }

 // Required Fields
    private String customerID;
 
    private String stopID; 

	public String getCustomerID() {
		return customerID;
	}

	public String getStopID() {
		return stopID;
	}

	public void setCustomerID(String customerID) {
		this.customerID = customerID;
	}

	/**
	 * Fields 1 and 2 are taken untrimmed. Fewer than three elements throws.
	 */
	public void setFields(Vector fields) {
		customerID = (String)fields.elementAt(1);
		stopID = (String)fields.elementAt(2);
    }

	public void setStopID(String stopID) {
		this.stopID = stopID;
	}
	
	/**
	 * Unset IDs are written as the text "null".
	 */
	public String toRecordString() {
		return DELIMITER + recordType + DELIMITER +
		customerID + DELIMITER + stopID + DELIMITER + RECORD_END;
	}
}
