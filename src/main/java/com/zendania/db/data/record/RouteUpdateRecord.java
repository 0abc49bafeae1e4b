package com.zendania.db.data.record;

import com.zendania.db.data.base.RecordBase;

import java.util.Vector;

public class RouteUpdateRecord
	extends RecordBase
{
	/**
	 * Route update record for an action on a route.
	 * The odometer and gallonsFuel entries default to empty strings.
	 */

	public final static String TYPE_CODE = "ROUUPD";

	public String routeID;
	public String action;
	public String odometer;
	public String gallonsFuel;

	public RouteUpdateRecord()
	{
		this.recordType = this.TYPE_CODE;
		// Empty defaults make unset readings appear as blank fields instead of the text "null".
		this.odometer = "";
		this.gallonsFuel = "";
	}

	public void setFields(Vector vec)
	{
	}

	public String toRecordString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(this.DELIMITER);
		sb.append(this.recordType+this.DELIMITER);
		// The order is routeID, action, odometer, gallonsFuel. routeID and action still print
		// "null" when unset.
		sb.append(this.routeID+this.DELIMITER);
		sb.append(this.action+this.DELIMITER);
		sb.append(this.odometer+this.DELIMITER);
		sb.append(this.gallonsFuel+this.DELIMITER);
		sb.append(RECORD_END);

		return sb.toString();
	}
}
