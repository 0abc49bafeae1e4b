package com.zendania.db.data.record;

import com.zendania.db.data.base.RecordBase;

import java.util.Vector;

/*
DE 3
orderID
DE 601
mailID
DE 201
routeID(regionID)

Data Order:
MSGVAK, orderID, mailID, routeID
*/
public class MessageViewAckBodyRecord extends RecordBase {
	public static final String TYPE_CODE = "MSGVAK";
	
	public String orderID;
	/**
	 * Carries the value the header lists as mailID (DE 601).
	 */
	public String emailID;
	public String routeID;
	
    public MessageViewAckBodyRecord() {
        // Set the Type Code
        recordType = TYPE_CODE;
    }
    
    /**
     * Incoming fields are ignored, so all three values must be set before toRecordString.
     */
    public void setFields(Vector fields) {}
    
    public String toRecordString() {
        return DELIMITER + recordType + DELIMITER + 
        orderID + DELIMITER + emailID +
        DELIMITER + routeID + DELIMITER + RECORD_END;
    }
}
