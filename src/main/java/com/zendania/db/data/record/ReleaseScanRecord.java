/*
 * Writes a customer's released item count as a delimited RLSSCN record string; setFields leaves
 * the object unchanged.
 */
package com.zendania.db.data.record;

import com.zendania.db.data.base.RecordBase;

import java.util.Vector;

public class ReleaseScanRecord
	extends RecordBase
{
	/**
	 * Release scan data, including the number of packages.
	 */

	public final static String TYPE_CODE = "RLSSCN";

	public String customerID;
	public int itemCount;

	public ReleaseScanRecord()
	{
		this.recordType = this.TYPE_CODE;
	}

	public void setFields(Vector vec)
	{
	}

	public String toRecordString()
	{
		/*field indexes
		 *
		 *0 = recordTypeCode
		 *1 = customerID
		 *2 = itemCount
		 *3 = endMarker
		 *
		 * */

		StringBuffer sb = new StringBuffer();
		// Output is delimiter, type code, customerID, itemCount, each followed by DELIMITER, then
		// RECORD_END; an unset itemCount prints as 0 and an unset customerID as null.
		sb.append(this.DELIMITER);
		sb.append(this.recordType+this.DELIMITER);
		sb.append(customerID+this.DELIMITER);
		sb.append(itemCount+this.DELIMITER);
		sb.append(RECORD_END);
		return sb.toString();
	}

}
