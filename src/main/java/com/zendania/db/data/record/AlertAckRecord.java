/*
 * Holds an alert acknowledgement with a single parameter string, read from position 1 of a field
 * vector and written back between delimiters.
 */
package com.zendania.db.data.record;

import com.zendania.db.data.base.RecordBase;

import java.util.Vector;

public class AlertAckRecord
extends RecordBase
{
	
	
	public static final String TYPE_CODE = "ALTACK";
	
	public String parameterStr;
	
	public AlertAckRecord()
	{
		recordType = TYPE_CODE;
	}
	
	public void setFields(Vector fields) 
	{
		parameterStr = (String)fields.elementAt(1);
	}
	
	/**
	 * Produces delimiter, type code, delimiter, parameter, delimiter, then RECORD_END.
	 */
	public String toRecordString()
	{
		StringBuffer str = new StringBuffer();
		str.append(DELIMITER).append(recordType).append(DELIMITER);
		str.append(parameterStr).append(DELIMITER);
		str.append(RECORD_END);
		return str.toString();
	}

}
