package com.zendania.db.data.record;

import com.zendania.db.data.base.RecordBase;

import java.util.Vector;

/**
 * Negative Acknowledge Record.
 * 
 * Data Order:
 *  Original Message ID
 *  Error Type
 *  Error Code
 *  Error Description
 */
public class NegativeAcknowledgeBodyRecord extends RecordBase {
	// Type code for this Record.
	public static final String TYPE_CODE = "NAKBDY";

	// Required Fields - Public for Convenience
	public String originalMessageID;
	public String errorType;
	public String errorCode;
	public String errorDesc;
	
	public NegativeAcknowledgeBodyRecord() {
        recordType = TYPE_CODE;
    }
    
    /**
     * Reads four positional fields untrimmed, and fewer than five elements throws. toRecordString
     * writes them back in the same order.
     */
    public void setFields(Vector fields) {
        originalMessageID = (String)fields.elementAt(1);
        errorType = (String)fields.elementAt(2);
        errorCode = (String)fields.elementAt(3);
        errorDesc = (String)fields.elementAt(4);
    }
    
    public String toRecordString() {
        return DELIMITER + recordType + DELIMITER + 
        originalMessageID + DELIMITER + errorType +
        DELIMITER + errorCode + DELIMITER + errorDesc +
        DELIMITER + RECORD_END;
    }
}
