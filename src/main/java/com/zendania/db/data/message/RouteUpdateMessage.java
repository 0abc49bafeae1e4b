/*
 * Serializes a route update as the header, the update record and, if present, the GPS data, in
 * that order. header and routeUpdate must be set before toMessageString is called, while a null
 * gpsData simply leaves that part out.
 */
package com.zendania.db.data.message;

import com.zendania.db.data.base.MessageBase;
import com.zendania.db.data.record.GPSDataRecord;
import com.zendania.db.data.record.HeaderRecord;
import com.zendania.db.data.record.RouteUpdateRecord;

import java.util.Vector;

public class RouteUpdateMessage extends MessageBase {

	/**
	 * route_update, gps_data
	 */
	public RouteUpdateRecord routeUpdate;
	public GPSDataRecord gpsData;
	
	/**
	 * message type indicator
	 */
	public static final String TYPE_CODE = "RUP";
	public void setRecords(HeaderRecord header, Vector records) {
		
	}
	@Override
	public String toMessageString() {
		StringBuffer sb = new StringBuffer();
		sb.append(header.toRecordString());
		sb.append(routeUpdate.toRecordString());
		if (gpsData != null)
			sb.append(gpsData.toRecordString());
		return sb.toString();
	}

}
