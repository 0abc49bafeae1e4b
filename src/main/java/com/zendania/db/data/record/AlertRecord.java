/*
 * Holds an alert's priority, data and parameter text, filled from positions 1 to 3 of a parsed
 * field vector.
 */
package com.zendania.db.data.record;

import com.zendania.db.data.base.RecordBase;

import java.util.Vector;

public class AlertRecord
extends RecordBase
{
	
	public static final String TYPE_CODE = "ALTMSG";
	
	public String priority;
	public String data;
	public String parameterStr;
				
	public AlertRecord()
	{
		recordType = TYPE_CODE;
	}
	
	/**
	 * Position 0 is not read. The vector needs at least four elements, and each value is cast to
	 * String.
	 */
	public void setFields(Vector fields) {
		priority = (String)fields.elementAt(1);
		data = (String)fields.elementAt(2);
		parameterStr = (String)fields.elementAt(3);
	}
	
	public String toRecordString()
	{
		return null;
	}


}
