/*
 * Loads route record stores into RouteRecord objects with their stops, records scanned barcodes
 * against the selected stop held in AppData, and writes stop changes back. getAllRoutes walks each
 * store whose name contains the route prefix. It calls setInstance so the static storeName and
 * rStore point at that store while getRouteInfo, stop parsing and addJoinedStops build the route.
 * addRecord, deleteAll and the one-argument updateRecord act on whichever store setInstance last
 * named, so that call must come first. The scan and undo methods only change AppData counters and
 * in-memory status maps; updateRecord persists a stop by the record id kept in storeIndex.
 */
package com.zendania.db;

import com.zendania.db.data.base.RecordList;
import com.zendania.db.data.record.CustomerConfigRecord;
import com.zendania.db.data.record.RouteHeaderRecord;
import com.zendania.db.data.record.RouteRecord;
import com.zendania.db.data.record.StopDetailRecord;
import com.zendania.db.data.record.StopRecord;
import com.zendania.db.rms.RecordEnumeration;
import com.zendania.db.rms.RecordStore;
import com.zendania.log.Logger;
import com.zendania.ui.AppData;
import com.zendania.ui.HandsetFeedback;
import app.scan.StringUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Vector;

public class RouteStore  {
	/**
	 * Handle of the store opened most recently, shared by every method here; each method reopens
	 * it before use.
	 */
	private static RecordStore rStore;
	/**
	 * Name of the current route store, set only by setInstance.
	 */
	private static String storeName;


	public static void acceptBarcode(String barcode,int qty, String exception) {
		// Passes no explicit stop id, so the stop is resolved from the selected stop and its
		// joined-barcode map, and no customer id is kept.
		acceptBarcode(barcode, qty, exception,null,null);
	}
	/**
	 * Add to the scanned/accepted barcode store for later processing
	 * @param barcode
	 * @param qty
	 * @param exception
	 * @param stopIdTxt 
	 * @param customerId 
	 */
	public static void acceptBarcode(String barcode,int qty, String exception, String stopIdTxt, String customerId) {
		
		try{
			/* duplicate scans are allowed only when productScanFlag is "Y"
			 */
			if(!AppData.currentLoadCustomerConfig.customerConfigDetail.productScanFlag.equals("Y")&&AppData.deliverStore.isScaned(barcode)){
				System.out.println("Ignored duplicate barcode "+barcode);
				HandsetFeedback.playErrorBeep();
				return;
			}else{
				// The incremented count becomes the item's scanSeq, numbering accepted scans in
				// arrival order.
				AppData.pickupCount+=1;
			}
			
			String stopId ="";
			BarcodeItem item = new BarcodeItem();
			item.barcode = barcode;
			item.timeStamp = AppData.getCurrentTimestamp();
			item.quantity = qty;
			item.exception=exception;
		
			// Without an explicit stop id, a barcode owned by a joined stop is credited to that
			// stop through joinedBarcodes, which addJoinedStops fills; any other barcode goes to
			// the selected stop.
			if(stopIdTxt == null){
				if(AppData.selectedStop.joinedStops.size()>0&&AppData.selectedStop.joinedBarcodes.containsKey(barcode))
					stopId = AppData.selectedStop.joinedBarcodes.get(barcode).toString();
				else
					stopId = AppData.selectedStop.stopDetail.stopID;	
			}else{				
				stopId = stopIdTxt;
			}
			
			item.stopId =stopId;
			item.scanSeq=AppData.pickupCount;
			item.property=AppData.selectedStop.currentPropertyCode;
			item.masterStopId=AppData.selectedStop.stopDetail.stopID;
			// cusId is set only for the NEW Overage exception; other items leave it unset.
			if("NEW Overage".equals(exception))
			item.cusId=customerId;
			//play error tone if delivery count exceeds the max count
			if(AppData.pickupCount>(AppData.selectedStop.joinedStops.size()==0?AppData.selectedStop.stopDetail.totalPieces:AppData.selectedStop.joinedTotalPieces))
				HandsetFeedback.playErrorBeep();
			
			// The beep above does not reject the scan. For example, with totalPieces 3 and no
			// joined stops, the fourth scan beeps but is still queued. The status map updated
			// below is the selected stop's or the joined stop's with the resolved id.
			StopRecord stopRecord = null;
			if(item.stopId.equals(AppData.selectedStop.stopDetail.stopID))
				stopRecord = AppData.selectedStop;
			else
				stopRecord=AppData.selectedStop.getJoinedStopById(item.stopId);
			if(stopRecord!=null&&stopRecord.stopDetail.itemBarCodes.containsKey(barcode)){
				// mark the barcode as scanned
				String  barCodeStatus = (String) stopRecord.stopDetail.itemBarCodes.get(barcode);
				// replace swaps every NS in the status text for SC. A status that does not start
				// with NS is put back unchanged.
				if(barCodeStatus.startsWith("NS")){
					barCodeStatus = barCodeStatus.replace("NS", "SC");					
				}				
				stopRecord.stopDetail.itemBarCodes.put(barcode,barCodeStatus);
			}
			
			// The queued item is what later isScaned calls check for duplicates.
			AppData.deliverStore.addObject(item);


		}catch(Exception e){
			// Any exception, such as a null field on AppData, is printed and ends the call without
			// rethrowing.
			System.out.println("NIES:" + e.toString());
			return;
		}		
	}
	
	/**
	 * Add to the scanned/accepted UNSCANNED barcode store for later processing
	 */
	public static void acceptUnScannedBarcode(String barcode, int qty, String exception) {
		// Delegates with no explicit stop or customer id.
		acceptUnScannedBarcode(barcode, qty, exception,null,null);
	}

	/**
	 * Add to the scanned/accepted UNSCANNED barcode store for later processing
	 * @param barcode
	 * @param qty
	 * @param exception
	 * @param stopIdTxt 
	 * @param customerId 
	 */
	public static void acceptUnScannedBarcode(String barcode, int qty, String exception, String stopIdTxt, String customerId) {
		
		try{
			/* duplicate scans are allowed only when productScanFlag is "Y"
			 */
			if(!AppData.currentLoadCustomerConfig.customerConfigDetail.productScanFlag.equals("Y")&&AppData.unscannedDeliverStore.isScaned(barcode)){
				System.out.println("Ignored duplicate barcode "+barcode);
				HandsetFeedback.playErrorBeep();
				return;
			}else{
				AppData.deliverCount+=1;
			}
			
			String curStopId ="";
			BarcodeItem item = new BarcodeItem();
			item.barcode = barcode;
			item.timeStamp = AppData.getCurrentTimestamp();
			item.quantity = qty;
			item.exception=exception;
		
			if(stopIdTxt == null){
				if(AppData.selectedStop.joinedStops.size()>0&&AppData.selectedStop.joinedBarcodes.containsKey(barcode))
					curStopId = AppData.selectedStop.joinedBarcodes.get(barcode).toString();
				else
					curStopId = AppData.selectedStop.stopDetail.stopID;	
			}else{				
				curStopId = stopIdTxt;
			}
			item.stopId =curStopId;
			item.scanSeq=AppData.deliverCount;
			item.property=AppData.selectedStop.currentPropertyCode;
			item.masterStopId=AppData.selectedStop.stopDetail.stopID;
			if("NEW Overage".equals(exception))
				item.cusId=customerId;
			//play error tone if delivery count exceeds the max count
			if(AppData.deliverCount>(AppData.selectedStop.joinedStops.size()==0?AppData.selectedStop.stopDetail.totalPieces:AppData.selectedStop.joinedTotalPieces))
				HandsetFeedback.playErrorBeep();
			
			StopRecord stopRecord = null;
			if(item.stopId.equals(AppData.selectedStop.stopDetail.stopID))
				stopRecord = AppData.selectedStop;
			else
				stopRecord=AppData.selectedStop.getJoinedStopById(item.stopId);
			if(stopRecord!=null&&stopRecord.stopDetail.itemBarCodes.containsKey(barcode)){
				// mark the barcode as scanned
				  String  barCodeStatus = (String) stopRecord.stopDetail.itemBarCodes.get(barcode);
				  if(barCodeStatus.startsWith("NS")){
					  barCodeStatus = barCodeStatus.replace("NS", "SC");					
				  }				
				  stopRecord.stopDetail.itemBarCodes.put(barcode,barCodeStatus);
			}
			
			// Queued in the unscanned store, kept apart from deliverStore.
			AppData.unscannedDeliverStore.addObject(item);


		}catch(Exception e){
			System.out.println("NIES:" + e.toString());
			return;
		}		
	}
	
	/**
	 * Attaches each joined stop to the stop in the list whose stopID equals its masterStopId, and
	 * folds its pieces, weight and barcodes into that master. A joined stop with no matching
	 * master is left out of the list.
	 */
	private static void addJoinedStops(Vector joinedStops, RecordList stops) {
		for(int jndx=0;jndx<joinedStops.size();jndx++){
			StopRecord stop1 = (StopRecord)joinedStops.elementAt(jndx);
			for(int sndx=0;sndx<stops.size();sndx++){
				StopRecord stop2 = (StopRecord)stops.getRecord(sndx);

				// Check if the joined stops belongs to stop2
				if(stop1.stopDetail.masterStopId.equals(stop2.stopDetail.stopID)){
					
					// First joined stop
					if(stop2.joinedStops.size()==0){
						// On the first join, the master's own totals and barcodes seed the joined
						// figures, so the totals cover the master plus every joined stop. For
						// example, a master of 10 pieces joined by stops of 4 and 3 gives
						// joinedTotalPieces 17.
						stop2.joinedTotalPieces=stop2.stopDetail.totalPieces;
						stop2.joinedTotalWeight=stop2.stopDetail.totalWeightInt;
						
						for(Enumeration e=stop2.stopDetail.itemBarCodes.keys();e.hasMoreElements();){
							String key = (String)e.nextElement();
							stop2.joinedBarcodes.put(key,stop2.stopDetail.stopID);
						}		
					}
						
					// Joined stops are kept in sequence order within the master's joinedStops
					// list.
					addStopToStopList(stop1,stop2.joinedStops);
					System.out.println("JOIN: Stop " + stop1.stopDetail.stopID + " belongs to " + stop2.stopDetail.stopID); 
					
					// Add this stops quantity to main stop
					stop2.joinedTotalPieces += stop1.stopDetail.totalPieces;
					stop2.joinedTotalWeight += stop1.stopDetail.totalWeightInt;
					
					// Each joined stop's barcodes point to its own stop id so scans resolve to it.
					// A barcode already in the map takes the id of the stop added later.
					for(Enumeration e=stop1.stopDetail.itemBarCodes.keys();e.hasMoreElements();){
						String key = (String)e.nextElement();
						stop2.joinedBarcodes.put(key,stop1.stopDetail.stopID);
					}
			
				}
			}
		}
		
	}


	/**
	 * Appends a stop to the store named by setInstance and returns its record id, or 0 if the
	 * write fails.
	 */
	public static int addRecord(StopRecord stopRecord) {
		System.out.println("RouteStore - adding stop");
		String strRecord = "";
		int index = 0;
		try{
			strRecord =	stopRecord.toRecordString();
			byte[] recData = strRecord.getBytes();
			Runtime runtime = Runtime.getRuntime();
			rStore = StoreBase.openStore(storeName);
			System.out.println("Free Memory: "+runtime.freeMemory());
			System.out.println("RecordStore Available: "+rStore.getSizeAvailable());
			index = rStore.addRecord(recData, 0, recData.length); 
			// When the first add returns id 0, the record is added again and record 0 is deleted,
			// so the id of the second copy is returned. An error in the second add reaches the
			// outer catch.
			if(index==0){
				try{
					index = rStore.addRecord(recData, 0, recData.length); 
					try{
					rStore.deleteRecord(0);
				    }catch(Exception e){
					  e.printStackTrace();
				}
					}catch(Exception ee){
					throw ee;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("Exception during add "+e.toString());
		}finally {
			StoreBase.closeStore(storeName);
		}
		return index;	  	  
	}
	
	/**
	 * Insert the stop record into the appropriate location in the stops list
	 * @param stop
	 * @param stops
	 */
	public static void addStopToStopList(StopRecord stop, RecordList stops) {
		// Inserts before the first stop with a higher sequence number and appends when there is
		// none. For example, with sequences 2, 5 and 9, a new stop with sequence 5 lands between 5
		// and 9, giving 2, 5, 5, 9.
		int lastSeq = 0;
		for(int indx=0;indx<stops.size();indx++){
			StopRecord stopUsed = (StopRecord)stops.getRecord(indx);
			int seq = stop.stopDetail.sequenceNumber;
			if(seq>=lastSeq&&seq<stopUsed.stopDetail.sequenceNumber){
				stops.insertRecord(stop,indx);
				return;
			}
			// After the first pass lastSeq equals the new stop's own sequence, so later checks
			// only compare against stopUsed.
			lastSeq=stop.stopDetail.sequenceNumber;						
		}
		stops.addRecord(stop);
	}
	
	public static void deleteAll() {
		// Deletes the store last named by setInstance.
		StoreBase.deleteStore(storeName);
	}

	
	/**
	 * Builds one RouteRecord per route store and returns them sorted by date, then by code. It
	 * returns null if memory runs out. Being static synchronized keeps concurrent loads from
	 * swapping storeName and rStore mid-scan.
	 */
	public static synchronized Vector getAllRoutes(boolean clearExistingRouteData) {
		String filter= "Rt"+RouteRecord.STORE_NAME_SEPARATOR ;
		Vector routeInfo = null;
		long st = System.currentTimeMillis();
		System.out.println("NewRouteStore - getAllRoutes");
		// With the flag set, the cached AppData.routes is emptied and dropped. This method does
		// not store the new vector there.
		if (AppData.routes!=null && true == clearExistingRouteData) {
			AppData.routes.removeAllElements();
			AppData.routes = null;
		}
		routeInfo = new Vector();
		String recordStores[] = RecordStore.listRecordStores();
		if (recordStores != null && recordStores.length > 0)
		{
			for (int i = 0; i < recordStores.length; i++){
				if (recordStores[i].indexOf(filter)!=-1) {
					try {
						// setInstance must run before openStore and getRouteInfo, which read the
						// static name and handle.
						RouteStore.setInstance(recordStores[i]);
						rStore = StoreBase.openStore(RouteStore.storeName);
						RouteRecord r = getRouteInfo();
						// A store whose name does not split into at least three parts yields no
						// route and is deleted.
						if(r==null){
							StoreBase.deleteStore(storeName);
						}else{
							Vector joinedStops = new Vector();
							RecordEnumeration recEnum = rStore.enumerateRecords(null,null,false);
							recEnum.reset();
							while (recEnum.hasNextElement()) {
								int recordId = recEnum.nextRecordId();
								String recData = new String (rStore.getRecord(recordId));
								StopRecord stop = StopRecord.getObject(recData);
								
								if(stop!=null){
									// The record id is kept so updateRecord can overwrite this
									// same record later.
									stop.storeIndex=recordId;
									// Stops of type E add no barcodes to the audit list or to the
									// lookup list for locating stops by barcode.
									if(!stop.stopDetail.stopType.equals("E")) {
										CustomerConfigRecord customerConfig= AppData.getCustomerConfig(stop.stopDetail.customerID);
										boolean barcodeForLocatingStop = customerConfig !=null && customerConfig.customerConfigDetail.locateStopByBarcode.equals("Y");
										// Keep the master list of case barcodes auditing
										for (Enumeration e=stop.stopDetail.itemBarCodes.keys();e.hasMoreElements();){
											String key = (String)e.nextElement();
											r.auditList.put(key,stop.stopDetail.addressName);
											if(barcodeForLocatingStop){
												r.barcodeListForLocatingStop.put(key,stop);
											   System.out.println(key+" : "+stop.stopDetail.stopID) ;
											}
										}
									}
									
									// Joined stops are set aside until every record is read,
									// because their master may come later in the enumeration.
									if(stop.isJointStop()) {
										joinedStops.addElement(stop);
									}
										
								  else {
										addStopToStopList(stop,r.stops);
									}
									// The first stop read fills the route header while the
									// header's date is still null.
									if(r.routeHeader.routeDate==null)
										r.setRouteHeader(stop);										
								}
							}	
							
							addJoinedStops(joinedStops, r.stops);
							
							System.out.println("\tTotal Stops "+r.stops.size());		
						  
							Runtime runtime = Runtime.getRuntime();
							System.out.println("Free Memory: "+runtime.freeMemory());
							routeInfo.addElement(r);
						
							r.stops.size();
							System.out.println("Free Memory After: "+runtime.freeMemory());
						
						}	
						
					}catch (OutOfMemoryError oome)
					{
						// Running out of memory abandons the whole load and returns null,
						// discarding routes already built. Other exceptions delete only the
						// failing store and continue with the next one.
						Logger.error("RouteStore.getAllRoutes():",oome.getMessage(), oome);
						oome.printStackTrace();
					     
						
						return null;
					} catch (Exception e) {
						Logger.error("RouteStore.getAllRoutes():",e.getMessage(), e);
						StoreBase.deleteStore(storeName);
					}	finally 
					{
						StoreBase.closeStore(storeName);
					}
				}		
				
			}				
		}
		System.out.println("NewRouteStore - getAllRoutes - return");
		long en = System.currentTimeMillis();
		Logger.info(OnDemandRouteStore.class.getName(), "get All ondemand stop=========== duration="+(en-st)+"milisecs");
		Collections.sort((routeInfo),
				new Comparator() {
					/**
					 *Compare two Route Records by route date, then by route code.
					 */
					public int compare(Object o1, Object o2) {
						int cp = 0;
						
						String d1 = ((RouteRecord) o1).routeHeader.routeDate;
						String d2 = ((RouteRecord) o2).routeHeader.routeDate;
						
						// A null date on the first route sorts it first, even when both are null.
						// Dates are parsed as MMddyy rather than compared as text, so 120123 sorts
						// before 010124. A parse failure counts as equal, and the route code then
						// decides the order.
						if(d1==null)
							cp = -1;
						else if(d2==null)
							cp = 1;
						else {
							try
							{
								cp = StringUtils.parseDate(d1,"MMddyy").compareTo(StringUtils.parseDate(d2,"MMddyy"));
							}catch (Exception e) {
								cp = 0;
							}
						}
						
						if(cp==0)
							cp = ((RouteRecord) o1).routeHeader.routeCode.compareTo(((RouteRecord) o2).routeHeader.routeCode);
						
						return cp;
					}
				});
		return routeInfo;
	}
		

	/**
	 * Builds a route shell from the open store's name, split on the separator: part 1 is the route
	 * id and part 2 the route code. Status is read from KeyValueStore under S plus the name.
	 * Returns null when no store is open, the name has fewer than three parts, or reading throws.
	 */
	private static RouteRecord getRouteInfo() {
		if(rStore!=null){
			RouteRecord r = new RouteRecord();
			r.routeHeader = new RouteHeaderRecord();
			try {
				String storeName = rStore.getName();
				r.setStoreName(storeName);
				r.status = KeyValueStore.findRecord("S"+storeName);
				Vector params = StringUtils.split(storeName,RouteRecord.STORE_NAME_SEPARATOR);
				if(params != null && params.size() >= 3){
					r.routeHeader.routeID=(String)params.elementAt(1);
					r.routeHeader.routeCode=(String)params.elementAt(2);
					
					for(int i=0;i<params.size();i++)
						System.out.println("getRouteInfo->"+params.elementAt(i));  
					return r;
				}
			}catch (Exception e) {
				System.out.println("getRouteInfo:"+e.toString()); 
			}	
		}
		return null;
	}
	
	public static void setInstance(String name) {
		// Only records the name; the next method that opens a store uses it.
		storeName = name;
	}
	
	public static void undoScan(String barcode, String stopIdTxt) {
		StopRecord stopRecord = null;
		// stopIdTxt must not be null because equals is called on it. Only statuses starting with
		// SC change, with every SC in them becoming NS.
		if(stopIdTxt.equals(AppData.selectedStop.stopDetail.stopID))
			stopRecord = AppData.selectedStop;
		else
			stopRecord=AppData.selectedStop.getJoinedStopById(stopIdTxt);
		if(stopRecord!=null&&stopRecord.stopDetail.itemBarCodes.containsKey(barcode)){
			  String  barCodeStatus = (String) stopRecord.stopDetail.itemBarCodes.get(barcode);
			  if(barCodeStatus.startsWith("SC")){
				  barCodeStatus = barCodeStatus.replace("SC", "NS");					
			  }				
			
			  stopRecord.stopDetail.itemBarCodes.put(barcode,barCodeStatus);
		}
		
	}
	
	/**
	 * Undo scan by setting the status as NS
	 */
	public static void undoScanRoute(String barcode, String stopIdTxt) {
		// Same as undoScan, except that the stored status is trimmed.
		StopRecord stopRecord = null;
		if(stopIdTxt.equals(AppData.selectedStop.stopDetail.stopID))
			stopRecord = AppData.selectedStop;
		else
			stopRecord=AppData.selectedStop.getJoinedStopById(stopIdTxt);
		if(stopRecord!=null&&stopRecord.stopDetail.itemBarCodes.containsKey(barcode)){
			  String  barCodeStatus = (String) stopRecord.stopDetail.itemBarCodes.get(barcode);
			  if(barCodeStatus.startsWith("SC")){
				  barCodeStatus = barCodeStatus.replace("SC", "NS");					
			  }				
			  stopRecord.stopDetail.itemBarCodes.put(barcode,barCodeStatus.trim());
		}
		
		
	}
	


	/**
	 * Commit all current stop changes to the record store
	 * (no params indicates current loaded)
	 */	
	public static void updateRecord(StopRecord stop) {
		// A null route makes the update fall back to the store named by setInstance.
		updateRecord(null,stop);
	}
	
	/**
	 * Commit all current stop changes to the record store
	 */	
	public static void updateRecord(RouteRecord r,StopRecord stop) {

		String strRecord = "";
		try {
			strRecord = stop.toRecordString();
			Logger.info("Route Store","updating stop "+ stop.storeIndex +" : "+strRecord );
			byte[] recData = strRecord.getBytes();
			String rName = (r==null) ? storeName : r.getStoreName();
			rStore = StoreBase.openStore(rName);
			// setRecord overwrites the record at stop.storeIndex, so the stop must have been
			// loaded from this same store by getAllRoutes. Failures are only printed.
			rStore.setRecord(stop.storeIndex, recData, 0, recData.length);		
		}
		catch(Exception e) {
			System.out.println("Exception during update "+e.toString());
		}finally {
			StoreBase.closeStore(storeName);
		}
	}
	
	
	
}
