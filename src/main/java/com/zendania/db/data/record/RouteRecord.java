/*
 * Aggregates a route header with its ordered stops and derives progress from each stop's status
 * code: stops whose status begins with C or E count as complete, and the first stop beginning with
 * O, V or A is current. getStoreName builds and caches a storage name from the header's ID and
 * code, and checkRouteCode replaces characters such as the separator in the code, so it must run
 * before the first getStoreName call to affect the cached name. Each stop is read as a StopRecord,
 * and every status must be non-null and non-empty because its first character is read.
 */
package com.zendania.db.data.record;

import com.zendania.db.data.base.RecordBase;
import com.zendania.db.data.base.RecordList;

import java.util.Hashtable;
import java.util.Vector;

public class RouteRecord
	extends RecordBase
{
	
	public final static String TYPE_COLLECTION = "C";
	public final static String TYPE_DISTRIBUTION = "R";
	public final static String TYPE_COMMINGLE = "M";
	public final static String TYPE_ONDEMAND = "S";


	/**
	 * Only the first letter of these codes is checked by getCompleteStop and getCurrentStop:
	 * COMPLETED and EXCEPTION count as done, while PENDING, VIEWED and ARRIVED count as current.
	 */
	public final static String PENDING = "OPN";
	public final static String STARTED = "STD";
	public final static String ARRIVED = "ARR";
	public final static String COMPLETED = "CMP";
	public final static String CANCELLED = "XCC";
	public final static String MISSED = "MIS";
	public final static String SKIPPED = "SKP";
	public final static String VIEWED = "VWD";
	public final static String EXCEPTION = "EXC";
	
	public final static String STOP_ARRIVAL = "A";
	public final static String STOP_DEPARTURE = "D";
	public final static String STOP_UNDO_ARRIVAL = "UA";
	public final static String STOP_UNDO_DEPARTURE = "UD";
	public final static String STOP_MISSED_LOCATION_CODE = "MISSED";
	public final static String ENROUTE="enr";
	public final static String STOP_EXCEPTION = "E";
	public final static String STOP_UNDO_EXCEPTION = "UE";

//Invalid exception (IE) values
	public final static String IE_NO_EXCEPTION = "";
	public final static String IE_NEWOVERAGE = "NEW Overage";
	public final static String IE_OVERAGE = "Overage";

	

	public RouteHeaderRecord routeHeader;
	
	public RecordList stops = new RecordList(); 
	
	public Hashtable auditList = new Hashtable();
	
	public Hashtable barcodeListForLocatingStop = new Hashtable();
	public String status = PENDING;
	private String storeName;

	private StopRecord currentStop = null;
	
	private int complateStop = 0;
	
	public Hashtable items = new Hashtable();
	
	public RouteRecord()
	{
	}

	public void setFields(Vector vec)
	{
	}

	public String toRecordString()
	{
		return null;
	}

	public int getCompleteStop()
	{
		// Recounted from scratch on each call, so a value given to setCompleteStop lasts only
		// until the next call; for example, statuses CMP, EXC, XCC, OPN give 2.
		complateStop = 0;
		for(int i=0; i < stops.size(); i++){
			StopRecord stop = (StopRecord)stops.getRecord(i);

			String stopStatus = String.valueOf(stop.status.charAt(0));
				if("C".equalsIgnoreCase(stopStatus) || "E".equalsIgnoreCase(stopStatus) ){
				complateStop++;
			}
			
		}

		return complateStop;
	}
	
	public String getProcessStatus()
	{
		// For example, 2 of 5 stops complete yields "2/5".
		return String.format("%d/%d", getCompleteStop(),getStopCount());
	}

	
	public String getFilterProcessStatus(int search){
		
		return String.format("%d/%d", getCompleteStop(),search);
		
	}
	
	public StopRecord getCurrentStop(){
		// Returns the first matching stop in list order, or null when none match; any value set by
		// setCurrentStop is replaced.
		currentStop = null;
		
		for (int i = 0; i < stops.size(); i++) {
			StopRecord stopRecord = (StopRecord)stops.getRecord(i);
		
			if("O".equalsIgnoreCase(String.valueOf(stopRecord.status.charAt(0))) ||
					"V".equalsIgnoreCase(String.valueOf(stopRecord.status.charAt(0))) ||
							"A".equalsIgnoreCase(String.valueOf(stopRecord.status.charAt(0)))){
				currentStop = stopRecord;
				break;
			}else {
				currentStop = null;
			}

		}
		
		return currentStop;
	}
	
	public int getStopCount()
	{
		return stops.size();
	}
	
	public String getStoreName()
	{
		if (storeName == null)
		{
			// With routeID 12 and routeCode A1 this gives Rt;12;A1; the result is cached and not
			// rebuilt if the header changes later.
			storeName = "Rt" + STORE_NAME_SEPARATOR + this.routeHeader.routeID + STORE_NAME_SEPARATOR + this.routeHeader.routeCode;
		}
		
		return storeName;
	}
	
	public void setRouteHeader(StopRecord val)
	{
		this.routeHeader.routeDate = val.routeDate;
		this.routeHeader.routeType = val.routeType;

	}

	public void setStoreName(String storeName)
	{
		this.storeName = storeName;
	}
	
	public static String STORE_NAME_SEPARATOR = ";";

	public void setCompleteStop(int complateStop) {
		this.complateStop = complateStop;
	}
	
	public void setCurrentStop(StopRecord currentStop)
	{
		this.currentStop = currentStop;
	}
	
	public void checkRouteCode()
	{
		if( routeHeader.routeCode != null)
		{
			routeHeader.routeCode = routeHeader.routeCode.replace(';',' ').replace('|',' ').replace('&',' ').replace('*',' ').replace('<',' ').replace('>',' ').replace('"',' ').replace('?',' ').replace('/',' ').replace('\\',' ').replace(':',' ');
		}
	}
}
