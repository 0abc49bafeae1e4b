package com.zendania.db.data.record;

import com.zendania.db.data.base.RecordBase;

import java.util.Vector;

/** 
 * Job Acknowledge Record.
 * 
 * Data Order:
 * Order ID
 */
public class JobAckRecord extends RecordBase {
	// Type code for this Record.
	public static final String TYPE_CODE = "JOBACK";
	
	// Required Fields - Public for Convenience
	public String orderID;
	
	public JobAckRecord() {
        // Set the Type Code
        recordType = TYPE_CODE;
    }
    
    /**
     * Reads the order ID from index 1 as-is. A record with nothing after index 0 throws.
     */
    public void setFields(Vector fields) {
        orderID = (String)fields.elementAt(1);
    }
    
    public String toRecordString() {
        return DELIMITER + recordType + DELIMITER + 
        orderID + DELIMITER + RECORD_END;
    }
}
