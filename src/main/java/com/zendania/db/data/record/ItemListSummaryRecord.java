package com.zendania.db.data.record;

import com.zendania.db.data.base.RecordBase;

import java.util.Vector;

/**
 * Item List Summary Record.
 * 
 * Data Order:
 * Number of Items
 */
public class ItemListSummaryRecord extends RecordBase {
	// Type code for this Record.
	public static final String TYPE_CODE = "ITMLST";
	
	// Required Fields - Public for Convenience
	public int listCount;
	
	public ItemListSummaryRecord() {
        // Set the Type Code
        recordType = TYPE_CODE;
    }
    
    public void setFields(Vector fields) {
        // No trimming, so surrounding spaces or a non-numeric value throw NumberFormatException to
        // the caller. A missing field throws as well.
        listCount = Integer.parseInt((String)fields.elementAt(1));
    }
    
    public String toRecordString() {
        return DELIMITER + recordType + DELIMITER + 
        listCount + DELIMITER + RECORD_END;
    }
}
