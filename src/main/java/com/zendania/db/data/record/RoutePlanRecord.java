/*
 * Holds a route code and name, parsed either from a raw record string by getObject or from a
 * pre-split vector by setFields, and written back by toRecordString without a type code.
 */
package com.zendania.db.data.record;

import app.scan.StringUtils;

import com.zendania.db.data.base.RecordBase;
import com.zendania.log.Logger;

import java.util.Vector;

public class RoutePlanRecord
	extends RecordBase
{
	public final static String TYPE_CODE = "ROUPLN";

	public String routeCode;
	public String routeName;

	public RoutePlanRecord()
	{
		this.recordType = this.TYPE_CODE;
	}

	/**
	 * Creates a route plan record from the supplied record string.
	 * */
	public static RoutePlanRecord getObject(String recordString)
	{
		Logger.debug("RoutePlanRecord", "RoutePlanRecord.RoutePlanRecord() called.");

		RoutePlanRecord rpr = new RoutePlanRecord();

		// The string must contain RECORD_END, otherwise indexOf gives -1 and substring throws;
		// everything from the marker onward is dropped before splitting.
		recordString = recordString.substring(0, recordString.indexOf(RECORD_END));
		Vector vec = StringUtils.split(recordString, DELIMITER);

		// An empty split leaves both fields null.
		if (vec.size() > 0)
		{
			rpr.routeCode = (String)vec.elementAt(0);
			rpr.routeName = (String)vec.elementAt(1);
		}

		return rpr;
	}

	public void setFields(Vector vec)
	{
		//field indexes
		//0 = recordTypeCode
		//1 = routeCode
		//2 = routeName

		this.routeCode = (String)vec.elementAt(1);
		this.routeName = (String)vec.elementAt(2);
	}

	public String toRecordString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(this.DELIMITER);
		sb.append(this.routeCode + this.DELIMITER);
		sb.append(this.routeName + this.DELIMITER);
		sb.append(RECORD_END);

		return sb.toString();
	}
}
