/*
 * Fills a route header from a split record, parsing the stop count and defaulting the started flag
 * when the record is short; routeDate is not read here but copied in by
 * RouteRecord.setRouteHeader.
 */
package com.zendania.db.data.record;

import com.zendania.db.data.base.RecordBase;

import java.util.Vector;

public class RouteHeaderRecord
	extends RecordBase
{

	public final static String TYPE_CODE = "ROUHDR";

	public String routeCode;
	public String routeDate;
	public String routeID;
	public String routeType;
	public int stopCount;
	public String routeStarted;

	public RouteHeaderRecord()
	{
		this.recordType = this.TYPE_CODE;
	}

	public void setFields(Vector vec)
	{
		//field indexes
		//0 = recordTypeCode
		//1 = routeType
		//2 = routeID
		//3 = routeCode
		//4 = stopCount
		//5 = routeStarted (defaults to "N" when missing)

		this.routeType  = (String)vec.elementAt(1);
		this.routeID    = (String)vec.elementAt(2);
		this.routeCode  = (String)vec.elementAt(3);
		// Non-numeric text throws NumberFormatException.
		this.stopCount  = Integer.parseInt((String)vec.elementAt(4));
		// A five-element vector makes elementAt(5) throw ArrayIndexOutOfBoundsException, which
		// lands in the catch and sets routeStarted to N.
		try
		{
			this.routeStarted = (String)vec.elementAt(5);
		}
		catch (Exception e)
		{
			routeStarted = "N";
		}
	}

	public String toRecordString()
	{
		return null;
	}

}
