/*
 * Acknowledges a route cancellation by route ID, read from position 1 of a field vector and
 * written back as type code and ID between delimiters.
 */
package com.zendania.db.data.record;

import com.zendania.db.data.base.RecordBase;

import java.util.Vector;

public class CancelRouteAckRecord 
extends RecordBase 
{
    
	public static final String TYPE_CODE = "CLRTAK";
	
	public String routeID;
    
    public CancelRouteAckRecord() {
    	recordType = TYPE_CODE;
    }

	public void setFields(Vector fields) {
		routeID = (String)fields.elementAt(1);
	}

    /**
     * For a route ID R, the result is delimiter, type code, delimiter, R, delimiter, then
     * RECORD_END. A null ID is written as the text null.
     */
    public String toRecordString() 
    {
        StringBuffer str = new StringBuffer();
        str.append(DELIMITER).append(this.recordType).append(DELIMITER);
        str.append(this.routeID).append(DELIMITER);
        str.append(RECORD_END);
        return str.toString();
    }
    
}
