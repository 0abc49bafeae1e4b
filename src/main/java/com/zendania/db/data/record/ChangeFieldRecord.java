/*
 * Describes a change to one named field of an order stop, carrying the old and new values. The
 * values are read from positions 1 to 5 of a parsed field vector and written back in the same
 * order as a delimited record.
 */
package com.zendania.db.data.record;

import com.zendania.db.data.base.RecordBase;

import java.util.Vector;

public class ChangeFieldRecord 
extends RecordBase 
{
	
	public static final String TYPE_CODE = "CHGFLD";
	
    public String orderID;
    public String stopID;
    public String fieldName;
    public String oldFieldValue;
    public String newFieldValue;

    public ChangeFieldRecord() 
    {
        recordType = TYPE_CODE;
    }

	/**
	 * Position 0 is not read. The vector needs at least six elements or elementAt throws, and each
	 * element is cast to String.
	 */
	public void setFields(Vector fields) 
	{
		orderID = (String)fields.elementAt(1);
		stopID = (String)fields.elementAt(2);
		fieldName = (String)fields.elementAt(3);
		oldFieldValue = (String)fields.elementAt(4);
		newFieldValue = (String)fields.elementAt(5);
	}

    /**
     * Writes delimiter, type code, delimiter, then orderID, stopID, fieldName, old value and new
     * value, each followed by a delimiter, with RECORD_END last.
     */
    public String toRecordString() 
    {
        StringBuffer str = new StringBuffer();
        str.append(DELIMITER).append(this.recordType).append(DELIMITER);
        str.append(this.orderID).append(DELIMITER);
        str.append(this.stopID).append(DELIMITER);
        str.append(this.fieldName).append(DELIMITER);
        str.append(this.oldFieldValue).append(DELIMITER);
        str.append(this.newFieldValue).append(DELIMITER);
        str.append(RECORD_END);
        return str.toString();
    }
    
}
