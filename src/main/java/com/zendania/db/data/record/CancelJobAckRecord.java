/*
 * Acknowledges a job cancellation by order ID, read from position 1 of a field vector and written
 * back as type code and ID between delimiters.
 */
package com.zendania.db.data.record;

import com.zendania.db.data.base.RecordBase;

import java.util.Vector;

public class CancelJobAckRecord
extends RecordBase
{

	public static final String TYPE_CODE = "CLJBAK";
	
	public String orderID;
	
	public CancelJobAckRecord() {
		recordType = TYPE_CODE;
	}

	public void setFields(Vector fields) {
		orderID = (String)fields.elementAt(1);
	}
	
	
	/**
	 * Uses the shared layout: leading delimiter, type code, one delimited field, then RECORD_END.
	 */
	public String toRecordString()
	{
		StringBuffer str = new StringBuffer();
		str.append(DELIMITER).append(recordType).append(DELIMITER);
		str.append(orderID).append(DELIMITER);
		str.append(RECORD_END);
		return str.toString();
	}

}
