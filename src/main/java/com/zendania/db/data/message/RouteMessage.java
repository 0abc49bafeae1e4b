/*
 * Rebuilds a route tree from the flat record sequence. Each route header opens a RouteRecord in
 * routes, each stop detail opens a StopRecord under the current route, and customer params attach
 * to the current stop. The route summary is kept separately, and the last one wins.
 */
package com.zendania.db.data.message;

import com.zendania.db.data.base.MessageBase;
import com.zendania.db.data.base.RecordBase;
import com.zendania.db.data.base.RecordList;
import com.zendania.db.data.record.CustomerParamsRecord;
import com.zendania.db.data.record.HeaderRecord;
import com.zendania.db.data.record.RouteHeaderRecord;
import com.zendania.db.data.record.RouteRecord;
import com.zendania.db.data.record.RouteSummaryRecord;
import com.zendania.db.data.record.StopDetailRecord;
import com.zendania.db.data.record.StopRecord;

import java.util.Vector;

public class RouteMessage extends MessageBase {

	public RouteSummaryRecord routeSummary;
	public RecordList routes = new RecordList();
	
	public static final String TYPE_CODE = "ROU";
	
	public void setRecords(HeaderRecord header, Vector records) {
		this.header = header;
		RouteRecord route = null;
		StopRecord stop = null;
		for (int i = 0; i < records.size(); i++) { 
			RecordBase record = (RecordBase) records.elementAt(i);
			if (record instanceof RouteSummaryRecord) {
				routeSummary = (RouteSummaryRecord) record;
			} else if (record instanceof RouteHeaderRecord) {
				route = new RouteRecord();
				routes.addRecord(route);
				route.routeHeader = (RouteHeaderRecord) record;
			} else if (record instanceof StopDetailRecord) {
				// Stop details that arrive before the first route header are dropped and leave
				// stop unchanged. For example, the sequence HDR, STP, PAR, STP gives one route
				// with two stops, and the params belong to the first stop.
				if (route != null) {
					stop = new StopRecord();
					route.stops.addRecord(stop);
					stop.stopDetail = (StopDetailRecord) record;
				}
			} else if (record instanceof CustomerParamsRecord) {
				// Params that arrive before any stop are dropped, and a second set for the same
				// stop replaces the first.
				if (stop != null) {
					stop.customerParams = (CustomerParamsRecord) record;
				}
			}
		}
	}

	public String toMessageString() {
		return null;
	}

}
