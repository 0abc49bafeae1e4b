/*
 * Reads the number of routes from a split record; toRecordString returns null.
 */
package com.zendania.db.data.record;

import com.zendania.db.data.base.RecordBase;

import java.util.Vector;

public class RouteSummaryRecord
	extends RecordBase
{

	public final static String TYPE_CODE = "ROUSUM";

	public int routeCount;

	public RouteSummaryRecord()
	{
		this.recordType = this.TYPE_CODE;
	}

	/**
	 * Throws NumberFormatException when field 1 is not an integer.
	 */
	public void setFields(Vector vec)
	{
		//field indexes
		//0 = recordTypeCode
		//1 = routeCount

		this.routeCount = Integer.parseInt((String)vec.elementAt(1));
	}

	public String toRecordString()
	{
		return null;
	}

}
