/*
 * Holds a route cancellation request with its route ID and reason, filled from positions 1 and 2
 * of a parsed field vector.
 */
package com.zendania.db.data.record;

import com.zendania.db.data.base.RecordBase;

import java.util.Vector;

public class CancelRouteRecord
extends RecordBase
{
    
	public static final String TYPE_CODE = "CNLROU";
	
	public String cancelRouteID;
    public String cancelReason;
    public int storeIndex; 
    
	public CancelRouteRecord() 
    {
        recordType = TYPE_CODE;
    }

	/**
	 * Position 0 is not read, and a vector with fewer than three elements makes elementAt throw.
	 */
	public void setFields(Vector fields) {
		cancelRouteID = (String)fields.elementAt(1);
		cancelReason = (String)fields.elementAt(2);
	}

	public String toRecordString() {
		return null;
	}
    
}
