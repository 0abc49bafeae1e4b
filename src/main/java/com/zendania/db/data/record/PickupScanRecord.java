package com.zendania.db.data.record;

import com.zendania.db.data.base.RecordBase;

import java.util.Vector;

public class PickupScanRecord
	extends RecordBase
{
	/**
	 * Pickup scan data, including the number of packages and
	 * the location code.
	 */

	public final static String TYPE_CODE = "PKPSCN";

	public String routeID;
	public String stopID;
	public String locationCode;
	public int itemCount;
	public int totalExpected;

	public PickupScanRecord()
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
		 *1 = routeID
		 *2 = stopID
		 *3 = locationCode
		 *4 = totalExpected
		 *5 = itemCount
		 *6 = endMarker
		 *
		 * */

		StringBuffer sb = new StringBuffer();
		// The leading delimiter puts the type code at index 0 once the string is split on the
		// delimiter.
		sb.append(this.DELIMITER);
		sb.append(this.recordType+this.DELIMITER);
		sb.append(this.routeID+this.DELIMITER);
		sb.append(this.stopID+this.DELIMITER);
		sb.append(this.locationCode+this.DELIMITER);
		// totalExpected is written before itemCount. A null String field above would be written as
		// the text "null".
		sb.append(this.totalExpected+this.DELIMITER);
		sb.append(this.itemCount+this.DELIMITER);
		sb.append(RECORD_END);
		return sb.toString();
	}

}
