/*
 * Holds one canned message text. UserConfigMessage collects these records into its cannedMessages
 * list.
 */
package com.zendania.db.data.record;

import com.zendania.db.data.base.RecordBase;

import java.util.Vector;

public class CannedMessageRecord
extends RecordBase
{
	
	public static final String TYPE_CODE = "CANMSG";
	
    public String cannedMessage;
    
    public CannedMessageRecord() 
    {
        recordType = TYPE_CODE;
    }

	public void setFields(Vector fields)
	{
		cannedMessage = (String)(fields.elementAt(1));
	}

	/**
	 * Writes delimiter, type code, delimiter, the message text as stored, delimiter, then
	 * RECORD_END.
	 */
	public String toRecordString() 
	{
    	StringBuffer str = new StringBuffer();
    	str.append(DELIMITER).append(recordType).append(DELIMITER);
    	str.append(cannedMessage).append(DELIMITER);
    	str.append(RECORD_END);
		return str.toString();
	}

}
