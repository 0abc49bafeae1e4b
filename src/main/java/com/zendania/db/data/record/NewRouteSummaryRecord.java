/*
 * Writes one customer's item count for a route code as a delimited NRTSUM record string; setFields
 * leaves the object unchanged, so values are set directly on the public fields.
 */
package com.zendania.db.data.record;

import com.zendania.db.data.base.RecordBase;

import java.util.Vector;

public class NewRouteSummaryRecord
	extends RecordBase
{
	/**
	 * Summary of new routes.
	 */

	public final static String TYPE_CODE = "NRTSUM";

	public int itemCount;
	public String customerID;
	public String routeCode;

	public NewRouteSummaryRecord()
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
		 *2 = routeCode
		 *3 = itemCount
		 *4 = endMarker
		 *
		 * */

		StringBuffer sb = new StringBuffer();
		// The leading delimiter plus one after every field gives: delimiter, type code,
		// customerID, routeCode, itemCount, then RECORD_END; a null customerID or routeCode is
		// written as the text null.
		sb.append(this.DELIMITER);
		sb.append(this.recordType+this.DELIMITER);
		sb.append(customerID+this.DELIMITER);
		sb.append(routeCode+this.DELIMITER);
		sb.append(itemCount+this.DELIMITER);
		sb.append(RECORD_END);
		return sb.toString();
	}

}
