package com.zendania.db.data.record;

import com.zendania.db.data.base.RecordBase;

import java.util.Vector;

/**
 * Get Data Record (GETDAT)
 * 
 * Data Order:
 * Data Type
 * Customer ID
 * Route ID
 * Trailer ID
 */
public class GetDataRecord extends RecordBase {
	// Type code for this Record.
	public static final String TYPE_CODE = "GETDAT";
	
	// Required Fields - Public for Convenience
	public String dataType;
	public String customerID;
	public String routeID;
	public String trailerID;
	
	public GetDataRecord() {
        // Set the Type Code
        recordType = TYPE_CODE;
    }
    
    /**
     * Incoming fields are ignored, so all four values must be assigned before toRecordString.
     */
    public void setFields(Vector fields) {}
    
    public String toRecordString() {
        // An unassigned field is written as the text "null" by string concatenation.
        return DELIMITER + recordType + DELIMITER + 
               dataType + DELIMITER + customerID + DELIMITER +
               routeID + DELIMITER + trailerID + DELIMITER + RECORD_END;
    }
}
