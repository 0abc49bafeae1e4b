/*
 * Stores route plan records as text in one named record store and reads them all back. Each call
 * opens the store through StoreBase and closes it in a finally block, so no handle stays open
 * between calls and the static rStore only points at the last opened store.
 */
package com.zendania.db;

import com.zendania.db.data.base.RecordList;
import com.zendania.db.data.record.RoutePlanRecord;
import com.zendania.db.rms.RecordEnumeration;
import com.zendania.db.rms.RecordStore;
import com.zendania.log.Logger;

public class RoutePlanStore{
	private static RecordStore rStore;
	public static String STORE_NAME = "route_Plan_Store";

	/**
	 * Returns the record id the store assigns, or -1 when converting to text or writing fails. The
	 * failure is logged but not rethrown, so callers must check for -1.
	 */
	public static int addRoutePlanRecord(RoutePlanRecord routePlan){ 
		int index = -1;
		try{
			rStore = StoreBase.openStore(STORE_NAME);
			String strRecord = routePlan.toRecordString();
			byte[] recData = strRecord.getBytes();
			index = rStore.addRecord(recData, 0, recData.length);
			System.out.println("Record added to "+ STORE_NAME +" store.");
			Logger.info("RoutePlanStore","Record added to "+ STORE_NAME +" store.");
		}catch(Exception e){
			System.out.println(STORE_NAME +".addrecord: "+ e.toString());
			Logger.error("RoutePlanStore.addRoutePlanRecord():",STORE_NAME +".addrecord: "+ e.toString());
			
		}finally {
			StoreBase.closeStore(STORE_NAME);
		}
		return index;
	}
	
	/**
	 * Drops the whole store by name without opening it. Later calls to openStore act on whatever
	 * store exists by that name from then on.
	 */
	public static void clearData(){		
		RecordStore.deleteRecordStore(STORE_NAME);
	}
	
	/**
	 * Returns every record that parses. Empty records and text that getObject turns into null are
	 * skipped, and an exception ends the scan, returning the plans read so far.
	 */
	public static RecordList getAllRoutePlans(){
		System.currentTimeMillis();
		System.out.println("NewRoutePlanStore - getAllRoutePlans");
		RecordList routePlans = new RecordList();
		RoutePlanRecord routePlan = null;
	
		try {
			rStore = StoreBase.openStore(STORE_NAME);
			RecordEnumeration recEnum = rStore.enumerateRecords(null, null, false);
            byte[] b; 
           while (recEnum.hasNextElement()) {
               b = recEnum.nextRecord();
               if (b != null) {
            	   
				   String tmpStr = new String(b);
				   routePlan =	RoutePlanRecord.getObject(tmpStr);
					if(routePlan != null) {
						routePlans.addRecord(routePlan);
					}
               }	
            }	
		}catch (Exception e) {
			Logger.error("RoutePlanStore.getAllRoutePlans():","getAllRoutePlans :"+e.toString());
		}finally {
			StoreBase.closeStore(STORE_NAME);
		}
		
		return routePlans;
	}

	
}
