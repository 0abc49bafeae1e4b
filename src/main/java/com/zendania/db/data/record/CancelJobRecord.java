/*
 * Requests cancellation of a job, carrying the order ID and a reason read from positions 1 and 2
 * of a field vector.
 */
package com.zendania.db.data.record;

import com.zendania.db.data.base.RecordBase;

import java.util.Vector;

public class CancelJobRecord 
extends RecordBase 
{
	
	public static final String TYPE_CODE = "CNLJOB";
	
	public String orderID;
	public String cancelReason;
	public CancelJobRecord() 
	{
		recordType = TYPE_CODE;
	}
	
	public void setFields(Vector fields) {
		orderID = (String)fields.elementAt(1);
		cancelReason = (String)fields.elementAt(2);
	}

	/**
	 * Writes the order ID and then the reason, mirroring the positions setFields reads, with each
	 * value followed by a delimiter before RECORD_END.
	 */
	public String toRecordString() 
	{
		StringBuffer str = new StringBuffer();
		str.append(DELIMITER).append(recordType).append(DELIMITER);
		str.append(orderID).append(DELIMITER);
		str.append(cancelReason).append(DELIMITER);
		str.append(RECORD_END);
		return str.toString();
	}
}
