/*
 * Holds a consolidation scan of a customer ID, a pallet code and an item count, and writes them
 * out as a delimited record.
 */
package com.zendania.db.data.record;

import com.zendania.db.data.base.RecordBase;

import java.util.Vector;

public class ConsolidationScanRecord 
extends RecordBase
{
	
	public static final String TYPE_CODE = "CSDSCN";
	
	public String customerID;
	public String palletCode;
	public int itemCount;
	
	public ConsolidationScanRecord () {
		recordType = TYPE_CODE;
	}

	public void setFields(Vector fields) 
	{
		
	}

	/**
	 * itemCount is appended as decimal text, so 12 becomes the characters 12. Unset string fields
	 * are written as the text null.
	 */
	public String toRecordString() 
	{
		StringBuffer str = new StringBuffer();
		str.append(DELIMITER).append(recordType).append(DELIMITER);
		str.append(customerID).append(DELIMITER);
		str.append(palletCode).append(DELIMITER);
		str.append(itemCount).append(DELIMITER);
		str.append(RECORD_END);
		return str.toString();
	}


}
