package com.zendania.db.data.record;

import com.zendania.db.data.base.RecordBase;

import java.util.Vector;

/** 
 * Job List Summary Record.
 * 
 * Data Order:
 * Job Count
 */
public class JobListSummaryRecord extends RecordBase {
	// Type code for this Record.
	public static final String TYPE_CODE = "JLTSUM";
	
	// Required Fields - Public for Convenience
	public int jobCount;
	
	public JobListSummaryRecord() {
        // Set the Type Code
        recordType = TYPE_CODE;
    }
    
    public void setFields(Vector fields) {
        // Untrimmed parse: whitespace or non-digits throw NumberFormatException, which is not
        // caught here.
        jobCount = Integer.parseInt((String)fields.elementAt(1));
    }
    
    public String toRecordString() {
        return null;
    }
}
