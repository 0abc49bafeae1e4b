package com.zendania.db.data.record;

import com.zendania.db.data.base.RecordBase;

import java.util.Vector;

/**
 * Item Record.
 * 
 * Data Order:
 * Barcode
 * Time-stamp
 * Quantity
 * Item Exception
 * Property
 * Item Customer ID
 * Peer Stop ID
 */
public class ItemRecord extends RecordBase {
	// Type code for this Record.
	public static final String TYPE_CODE = "B";
	
	// Required Fields - Public for Convenience
	/**Item Barcode.*/
	public String barcode; 
	public String timeStamp; 
	public int quantity;
	public String itemException; 
	public String property = "";
	
	/**Customer ID of the item.*/
	public String itemCustomerId = "";
	
	/**Peer stop ID.*/
	public String peerStopId = ""; 
	
    public ItemRecord() {
        // Set the Type Code
        recordType = TYPE_CODE;
    }
    
    /**
     * Incoming fields are ignored, so values are assigned directly before toRecordString.
     */
    public void setFields(Vector fields) {}
    
    public String toRecordString() {
        // The last three fields default to "" and write empty. Other unset strings write as
        // "null", and quantity writes as 0.
        return DELIMITER + recordType + DELIMITER + 
        barcode + DELIMITER + timeStamp +
        DELIMITER + quantity + DELIMITER + itemException +
        DELIMITER + property + DELIMITER + itemCustomerId +
        DELIMITER + peerStopId + DELIMITER + RECORD_END;
    }
}
