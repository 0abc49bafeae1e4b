/*
 * Persists on-demand stops as serialised strings in a record store and rebuilds them into a sorted
 * RouteRecord, while also recording barcode scans for the selected stop. addRecord, updateStop and
 * deleteRecord each open the store, change one record and close it in finally. They then set
 * needRefresh together with AppData.isStartup and isNetworkDown so the route gets rebuilt.
 * getRoute reads every record, groups stops by order id, numbers them, resequences them and clears
 * those flags. acceptBarcode and the undo methods choose the pickup or the common scan store by
 * BARCODE_STORE_TYPE and keep AppData's scan counters and each stop's itemBarCodes statuses in
 * step.
 */
package com.zendania.db;

import com.zendania.db.data.base.RecordList;
import com.zendania.db.data.record.RouteHeaderRecord;
import com.zendania.db.data.record.RouteRecord;
import com.zendania.db.data.record.StopRecord;
import com.zendania.db.mm.DebugModule;
import com.zendania.db.mm.EnumModule;
import com.zendania.db.rms.RecordEnumeration;
import com.zendania.db.rms.RecordStore;
import com.zendania.log.Logger;
import com.zendania.ui.AppData;
import com.zendania.ui.HandsetFeedback;

import java.util.Enumeration;

/**
 * Handles the database storage, manipulation and retrievle of on-demand jobs
 * 
 * 
 */
public class OnDemandRouteStore {

    private static final String STORE_NAME = "OnDemandRoute";

    public static final String ROUTE_ID = "";
    public static final String ROUTE_CODE = "ON-DEMAND";

    /**
     * Recomputed from scratch by getRoute; addRecord and deleteRecord adjust numTotalStops in
     * between.
     */
    public static int numOpenStops = 0;
    public static int numTotalStops = 0;
    /**
     * Set true by every write method and false at the end of getRoute.
     */
    public static boolean needRefresh;

    /**
     * Holds the handle last opened; each method reopens it rather than relying on an earlier
     * value.
     */
    private static RecordStore rStore;

    public static final int BS_COMMON = 0;
    public static final int BS_PICKUP = 1;
    public static final int BS_DELIVER = 2;

    /**
     * BS_PICKUP selects onDemandPickupStore and ackCount; any other value selects onDemandStore
     * and consolidationCount, and BS_DELIVER changes which propertyScan values attach a property
     * code.
     */
    public static int BARCODE_STORE_TYPE = 0;

    /**
     * Barcode will be added to be barcode store first
     */
    public static void acceptBarcode(String itemCode, int itemPiece,
	    String exceptionCode) {
	// Delegates with an empty peer stop id.
	acceptBarcode(itemCode, itemPiece, exceptionCode, "");

    }

    /**
     * Barcode will be added to be barcode store first
     */
    public static void acceptBarcode(String itemCode, int itemPiece,
	    String exceptionCode, String masterOrSlavered) {
	try {
	    if (BARCODE_STORE_TYPE == OnDemandRouteStore.BS_PICKUP) {

		// A repeat barcode is ignored unless the customer's productScan is "Y", in which case the
		// same code may be scanned many times.
		if ((!AppData.selectedStop.customerParams.productScan
		        .equals("Y"))
		        && AppData.onDemandPickupStore.isScaned(itemCode)) {
		    System.out.println("Ignored duplicate barcode " + itemCode);
		} else {
		    // The counter is raised before the item is built, so the first accepted scan gets
		    // scanSeq 1.
		    AppData.ackCount++;

		    BarcodeItem barcodeDetail = new BarcodeItem();
		    barcodeDetail.barcode = itemCode;
		    barcodeDetail.timeStamp = AppData.getCurrentTimestamp();
		    barcodeDetail.quantity = itemPiece;
		    barcodeDetail.exception = exceptionCode;
		    barcodeDetail.stopId = AppData.selectedStop.stopDetail.stopID;
		    barcodeDetail.scanSeq = AppData.ackCount;
		    barcodeDetail.masterStopId =
			    AppData.selectedStop.stopDetail.stopID;
		    barcodeDetail.peerStopId = masterOrSlavered;
		    // For pickup, the current property code is attached only when propertyScan is 1 or 3.
		    if (AppData.selectedStop.customerParams.propertyScan == 1
		            || AppData.selectedStop.customerParams.propertyScan == 3) {
			System.out.println("Property Scan : "
			        + AppData.selectedStop.currentPropertyCode);
			barcodeDetail.property =
			        AppData.selectedStop.currentPropertyCode;
		    }
		    StopRecord currentStop = AppData.selectedStop;
		    // A scan past pickupTotalPieces is still recorded but beeps; with 5 pieces, the sixth
		    // scan beeps.
		    if (AppData.ackCount > currentStop.stopDetail.pickupTotalPieces) {
			HandsetFeedback.playErrorBeep();
		    }

		    if (currentStop != null
		            && currentStop.stopDetail.pickupItems
		                    .containsKey(itemCode)) {
			String scanStauts =
			        currentStop.stopDetail.itemBarCodes
			                .get(itemCode);
			// Marks a known pickup item scanned by rewriting NS to SC in its status string; other
			// statuses are left unchanged.
			if (scanStauts.startsWith("NS")) {
			    scanStauts = scanStauts.replace("NS", "SC");
			}
			currentStop.stopDetail.itemBarCodes.put(itemCode,
			        scanStauts);
		    }
		    AppData.onDemandPickupStore.addObject(barcodeDetail);
		}
	    } else {

		// Unlike the pickup path, a duplicate here also plays the error beep.
		if ((!AppData.selectedStop.customerParams.productScan
		        .equals("Y"))
		        && AppData.onDemandStore.isScaned(itemCode)) {
		    System.out.println("Ignored duplicate barcode " + itemCode);
		    // Play error beep
		    HandsetFeedback.playErrorBeep();
		} else {
		    AppData.consolidationCount++;

		    BarcodeItem barcodeDetail = new BarcodeItem();
		    barcodeDetail.barcode = itemCode;
		    barcodeDetail.timeStamp = AppData.getCurrentTimestamp();
		    barcodeDetail.quantity = itemPiece;
		    barcodeDetail.exception = exceptionCode;
		    barcodeDetail.stopId = AppData.selectedStop.stopDetail.stopID;
		    barcodeDetail.scanSeq = AppData.consolidationCount;
		    barcodeDetail.masterStopId =
			    AppData.selectedStop.stopDetail.stopID;
		    barcodeDetail.peerStopId = masterOrSlavered;
		    // Delivery attaches the property code for propertyScan 2 or 3, while the common store
		    // attaches it for any nonzero value.
		    if (BARCODE_STORE_TYPE == OnDemandRouteStore.BS_DELIVER) {
			if (AppData.selectedStop.customerParams.propertyScan == 2
			        || AppData.selectedStop.customerParams.propertyScan == 3) {
			    System.out.println("Property Scan : "
			            + AppData.selectedStop.currentPropertyCode);
			    barcodeDetail.property =
			            AppData.selectedStop.currentPropertyCode;
			}
		    } else {
			if (AppData.selectedStop.customerParams.propertyScan != 0) {
			    System.out.println("Property Scan : "
			            + AppData.selectedStop.currentPropertyCode);
			    barcodeDetail.property =
			            AppData.selectedStop.currentPropertyCode;
			}
		    }
		    StopRecord currentStop = AppData.selectedStop;
		    // Beeps only when the count exceeds both totalPieces and the number of known barcodes;
		    // with totalPieces 3 and 5 barcodes, the first beep comes on the sixth scan.
		    if (AppData.consolidationCount > currentStop.stopDetail.totalPieces) {
			if (AppData.consolidationCount > currentStop.stopDetail.itemBarCodes
			        .size()) {
			    // Play error beep due to over scan
			    HandsetFeedback.playErrorBeep();
			}
		    }

		    if (currentStop != null
		            && currentStop.stopDetail.itemBarCodes
		                    .containsKey(itemCode)) {
			// A known barcode gets the BarcodeItem's string form as its status, where the pickup
			// path only rewrites the prefix.
			currentStop.stopDetail.itemBarCodes.put(itemCode,
			        barcodeDetail.toString());
		    }
		    AppData.onDemandStore.addObject(barcodeDetail);
		}
	    }
	} catch (Exception e) {
	    // Any failure is logged and printed, and the scan is not stored.
	    Logger.error("OnDemandRouteStore.acceptBarcode():", e.getMessage(), e);
	    System.out.println("NIES:" + e.toString());
	}
    }

    /**
     * Adds a stop to the On Demand route store.
     */
    public static int addRecord(StopRecord newStopRecord) {
	System.out.println("OnDemandRouteStore - adding stop");
	int rec = 0;
	try {
	    // serialize the stop
	    String sData = newStopRecord.toRecordString();

	    // log the data
	    System.out.println("adding stop : " + sData);

	    // getBytes uses the platform default charset, and getRoute decodes with new String(d)
	    // under the same default, so the text round-trips.
	    byte[] rawData = sData.getBytes();

	    rStore = StoreBase.openStore(STORE_NAME);
	    System.out.println("Free Memory: "
		    + Runtime.getRuntime().freeMemory());
	    System.out.println("RecordStore Available: "
		    + rStore.getSizeAvailable());
	    // This id is returned to the caller; addRecord returns 0 when an exception occurs before
	    // this point.
	    rec = rStore.addRecord(rawData, 0, rawData.length);
	    Logger.debug("OnDemandRouteStore - adding stop", "adding stop : "
		    + sData);
	    // add to total
	    numTotalStops++;
	    // When the store hands back id 0, the bytes are written again and record 0 is then
	    // deleted; a failure of that delete is only printed.
	    if (rec == 0) {
		System.out.println("rec == 0");
		rec = rStore.addRecord(rawData, 0, rawData.length);

		try {
		    rStore.deleteRecord(0);
		} catch (Exception e) {
		    e.printStackTrace();
		}
	    }
	} catch (Exception e) {
	    // log the problem
	    DebugModule.addDebugMessage(EnumModule.ONDEMAND_STORE,
		    "Exception during add stop " + newStopRecord.stopDetail.stopID
		            + " - " + e.toString());
	} catch (OutOfMemoryError e) {
	    e.printStackTrace();
	} finally {
	    // Closing in finally releases the store even when the add fails.
	    StoreBase.closeStore(STORE_NAME);
	}
	// set this to true, so everything willl get refreshed
	needRefresh = true;
	// The refresh flags are set whether or not the add succeeded.
	AppData.isStartup = true;
	AppData.isNetworkDown = true;

	return rec;
    }

    /**
     * Sorts and adds a stop to the stop list depending on status: 1. status =
     * OPN -> put at front of list w/o disturbing the order 2. else ->
     * display sequence
     */
    private static void addStopToResequenceStopList(StopRecord sRec,
	    RecordList stops) {
	// Inserts sRec before the first entry that fits. An OPN stop goes before the first non-OPN
	// entry, or before an OPN entry with a larger displaySeq. Any other stop skips OPN entries and
	// goes before the first other entry with a larger displaySeq. For example, with [OPN 1, CMP 2,
	// CMP 4], a CMP stop with displaySeq 3 lands between 2 and 4. When nothing fits, the stop is
	// appended.
	for (int nextStop = 0; nextStop < stops.size(); nextStop++) {
	    StopRecord compareRec = (StopRecord) stops.getRecord(nextStop);
	    // open -> put in beginning of list w/o disrupting order
	    if (sRec.status.equals("OPN")) {
		if (!compareRec.status.equals("OPN")) {
		    // found first non OPN status, so insert it right there
		    stops.insertRecord(sRec, nextStop);
		    // done!
		    return;
		}
	    } else // not open -> put at end of opens w/o disrupting order
	    if (compareRec.status.equals("OPN")) {
		continue;
	    }
	    // compare by display sequence
	    if (sRec.displaySeq < compareRec.displaySeq) {
		stops.insertRecord(sRec, nextStop);
		// done!
		return;
	    }
	}
	// nothing put it: tack it at the end
	stops.addRecord(sRec);
    }

    /**
     * Keeps stops with the same orderID next to each other, with groups ordered by orderReadyTime.
     * When the current group shares sRec's order id, sRec goes before the first member whose
     * stopNumberInt is equal or larger, or after the group. Otherwise sRec goes before the group
     * when its ready time is not later; if it is later, the index jumps past the whole group. For
     * example, with groups A at 10:00 and C at 12:00, a new order B at 11:00 skips A and lands
     * before C.
     */
    private static void addStopToStopList(StopRecord sRec, RecordList stops) {
	int nextStop = 0;

	// the index is advanced inside the loop body
	for (nextStop = 0; nextStop < stops.size();) {
	    StopRecord compareRec = (StopRecord) stops.getRecord(nextStop);
	    if (sRec.orderID.equals(compareRec.orderID)) {
		// Advance to next stop with same orderid

		while (sRec.orderID.equals(compareRec.orderID)) {
		    if (sRec.stopDetail.stopNumberInt <= compareRec.stopDetail.stopNumberInt) {
			// found stop with same order id and higher
			// sequence
			stops.insertRecord(sRec, nextStop);
			// done!
			return;
		    }
		    if (++nextStop >= stops.size()) {
			// Add to end of list
			stops.insertRecord(sRec, nextStop);
			// done!
			return;
		    }
		    compareRec = (StopRecord) stops.getRecord(nextStop);
		}
		// found last stop with same order id
		stops.insertRecord(sRec, nextStop);
		// done!
		return;
	    }

	    if (sRec.orderReadyTime.compareTo(compareRec.orderReadyTime) <= 0) {
		stops.insertRecord(sRec, nextStop);
		// done!
		return;
	    }
	    // Advance to next stop with a different orderid
	    String nextOrderId = compareRec.orderID;
	    while (compareRec.orderID.equals(nextOrderId)) {
		if (++nextStop >= stops.size()) {
		    // Add to end of list
		    stops.insertRecord(sRec, nextStop);
		    // done!
		    return;
		}
		compareRec = (StopRecord) stops.getRecord(nextStop);
	    }
	}
	// nothing put it: tack it at the end
	stops.addRecord(sRec);
    }

    /**
     * Deletes the stop store
     */
    public static void deleteAll() {
	// clear the stop store
	StoreBase.deleteStore(STORE_NAME);
	// reset the numbers
	numOpenStops = numTotalStops = 0;
	// Job statuses are wiped together with the stops.
	JobStatusStore.deleteAll();
    }

    /**
     * Deletes a stop from the stop store
     */
    public static void deleteRecord(StopRecord sRec) {
	try {
	    rStore = StoreBase.openStore(STORE_NAME);
	    // delete the record in the record store
	    Logger.debug("OnDemandRouteStore.deleteRecord",
		    "OnDemandRouteStore.deleteRecorddeleting "
		            + sRec.stopDetail.stopID + " : idx"
		            + sRec.storeIndex);
	    // storeIndex must be a live record id such as the one getRoute assigns; a bad id throws
	    // and is only written to the debug log.
	    rStore.deleteRecord(sRec.storeIndex);
	    numTotalStops--;
	    // set this to true, so everything willl get refreshed

	    needRefresh = true;
	    AppData.isStartup = true;
	    AppData.isNetworkDown = true;
	} catch (Exception e) {
	    // log the problem
	    DebugModule.addDebugMessage(EnumModule.ONDEMAND_STORE,
		    "Exception during delete stop " + sRec.stopDetail.stopID
		            + " - " + e.toString());
	} finally {
	    StoreBase.closeStore(STORE_NAME);
	}
    }

    /**
     * Retrieves all the stops and places into a vector
     */
    public static RouteRecord getRoute() {
	System.out.println("getRoute - begin");
	long sTime = System.currentTimeMillis();
	// scanTable is rebuilt here from every stored stop, holding one two-letter value per order.
	AppData.scanTable.clear();
	// instantiate the route record
	RouteRecord rec = new RouteRecord();
	// set the route header
	RouteHeaderRecord recHeader = new RouteHeaderRecord();
	rec.routeHeader = recHeader;
	// set the route type
	recHeader.routeType = "S";
	recHeader.routeCode = ROUTE_CODE;
	recHeader.routeID = ROUTE_ID;
	// get the stop store
	RecordEnumeration stopEnum;
	System.out.println("getRoute - enter try catch block");
	try {
	    rStore = StoreBase.openStore(STORE_NAME);
	    rec.status = "STD";
	    // Counts restart at zero because the loop recounts every stored stop.
	    numOpenStops = numTotalStops = 0;
	    // enumerate the stops
	    stopEnum = rStore.enumerateRecords(null, null, false);
	    System.out.println("Total Memory: "
		    + Runtime.getRuntime().totalMemory());
	    System.out.println("Free Memory: "
		    + Runtime.getRuntime().freeMemory());
	    boolean hasCustomerNeedLocateJobByBarcode = false;
	    StopRecord stop;
	    // For each
	    System.out.println("getRoute - while loop begin");

	    while (stopEnum.hasNextElement()) {
		int idx = stopEnum.nextRecordId();
		byte[] d = rStore.getRecord(idx);
		String rawData = new String(d);
		// A null result from getObject is skipped and not counted.
		stop = StopRecord.getObject(rawData);
		if (stop != null) {
		    // Store the idx
		    stop.storeIndex = idx;
		    // Only stops that are not CMP and whose customer has locateJobByBarcode "Y" feed
		    // barcodeListForLocatingStop; every stop's barcodes go into auditList with its address
		    // name.
		    hasCustomerNeedLocateJobByBarcode =
		            (!stop.status.equals("CMP"))
		                    && stop.customerParams.locateJobByBarcode
		                            .equals("Y");
		    Enumeration<String> keys =
			    stop.stopDetail.itemBarCodes.keys();
		    while (keys.hasMoreElements()) {
			String barcode = keys.nextElement();
			rec.auditList.put(barcode, stop.stopDetail.addressName);
			if (hasCustomerNeedLocateJobByBarcode) {
			    // The first stop seen for a barcode is kept, except that a later stop of type P
			    // replaces it, so pickup stops win for locating.
			    if (!rec.barcodeListForLocatingStop
				    .containsKey(barcode)) {
				rec.barcodeListForLocatingStop.put(barcode,
				        stop);
				System.out.println(barcode + " : "
				        + stop.stopDetail.stopID);
			    } else {
				if (stop.stopDetail.stopType
				        .equals("P")) {
				    rec.barcodeListForLocatingStop.put(barcode,
					    stop);
				    System.out.println(barcode + " : "
					    + stop.stopDetail.stopID
					    + " (update)");
				}
			    }
			}
		    }

		    // add this to the sort list

		    addStopToStopList(stop, rec.stops);

		    // count the stop

		    numTotalStops += 1;

		    // if it's open/visited/arrived, bump up
		    // count

		    if (stop.status.equals("OPN")
			    || stop.status
			            .equals("VWD")
			    || stop.status
			            .equals("ARR")) {
			// OPN, VWD and ARR all count as open.
			numOpenStops += 1;
		    }

		    String scanValue = "";

		    if (!AppData.scanTable.containsKey(stop.orderID)) {
			// A new order starts at "YY": the first letter is set by pickup stops and the second
			// by delivery stops, and each becomes N when its stop is unfinished.
			AppData.scanTable.put(stop.orderID, "YY");
		    }

		    scanValue = (String) AppData.scanTable.get(stop.orderID);

		    if (stop.stopDetail.stopType
			    .equals("P")) {
			// A stop counts as unfinished when completeTime is empty and the status is not EXC; an
			// open pickup turns "YY" into "NY", while a DP stop leaves the value unchanged.
			if (stop.stopDetail.completeTime.equals("")
			        && !stop.status.equals("EXC")) {
			    scanValue = "N" + scanValue.substring(1, 2);
			} else {
			    scanValue = "Y" + scanValue.substring(1, 2);
			}

		    } else if (stop.stopDetail.stopType
			    .equals("D")) {
			if (stop.stopDetail.completeTime.equals("")
			        && !stop.status.equals("EXC")) {
			    scanValue = scanValue.substring(0, 1) + "N";
			} else {
			    scanValue = scanValue.substring(0, 1) + "Y";
			}
		    } else if (stop.stopDetail.stopType
			    .equals("DP")) {

		    }
		    AppData.scanTable.put(stop.orderID, scanValue);
		}
	    }
	    System.out.println("getRoute - while loop end");
	    // displaySeq is numbered 1 to n in the grouped order before resequencing, so
	    // resequenceStops keeps this order apart from moving open stops forward.
	    for (int i = 0; i < rec.stops.size(); i++) {
		StopRecord compareRec = (StopRecord) rec.stops.getRecord(i);
		compareRec.displaySeq = i + 1;
	    }
	    System.out.println("Total Memory: "
		    + Runtime.getRuntime().totalMemory());
	    System.out.println("Free Memory: "
		    + Runtime.getRuntime().freeMemory());
	    rec.stops = resequenceStops(rec.stops);
	} catch (Throwable excep) {
	    System.out
	            .println("OnDemandRouteStore::getRoute() "
	                    + excep.toString());
	    Logger.error(OnDemandRouteStore.class.getName(),
	            excep.getMessage(), excep);
	    try {
		Thread.sleep(10000);
	    } catch (InterruptedException e) {
		Logger.error("OnDemandRouteStore.getRoute():", e.getMessage(),
		        e);
		e.printStackTrace();
	    }
	} finally {
	    StoreBase.closeStore(STORE_NAME);
	}
	// set this to false, since it's already refresh
	needRefresh = false;
	// The flags are cleared even when loading failed.
	AppData.isStartup = false;
	AppData.isNetworkDown = false;
	System.out.println("getRoute - end");

	long eTime = System.currentTimeMillis();
	Logger.debug(OnDemandRouteStore.class.getName(),
	        "get All ondemand stop=========== duration=" + (eTime - sTime)
	                + "milisecs");
	return rec;
    }

    /**
     * Resequences stops based on following: 1. status = OPN -> put at front of
     * list w/o disturbing the order 2. else -> display sequence
     */
    public static RecordList resequenceStops(RecordList origStops) {

	// Builds a new list by inserting each stop in turn, which relies on displaySeq having been
	// set; origStops itself is not modified here.
	System.out.println("resequenceStops() called.");
	// tracking the new sequence
	RecordList stops = new RecordList();
	StopRecord sRec;
	// re-sort the stops
	for (int i = 0; i < origStops.size(); i++) {
	    // get the stop
	    sRec = (StopRecord) origStops.getRecord(i);
	    // insert into the list
	    addStopToResequenceStopList(sRec, stops);
	}
	return stops;
    }

    /**
     * Removes the last property scan for itemCode from the active store and resets its counter to
     * the records left for the selected stop, so the next scanSeq continues from there.
     */
    public static String undoLastProperty(String itemCode) {
	String deletedBarcodeRecord = "";
	if (BARCODE_STORE_TYPE == OnDemandRouteStore.BS_PICKUP) {
	    deletedBarcodeRecord =
		    AppData.onDemandPickupStore.deleteLastProperty(itemCode);
	    AppData.ackCount =
		    AppData.onDemandPickupStore.getNumberOfRecordsByStopId(AppData.selectedStop.stopDetail.stopID);
	} else {
	    deletedBarcodeRecord =
		    AppData.onDemandStore.deleteLastProperty(itemCode);
	    AppData.consolidationCount =
		    AppData.onDemandStore.getNumberOfRecordsByStopId(AppData.selectedStop.stopDetail.stopID);
	}
	return deletedBarcodeRecord;
    }

    /**
     * Deletes the selected stop's last scan from the active store and recounts, then hands the
     * returned string to undoScan as the barcode to mark unscanned.
     */
    public static void undoLastScan() {
	String deletedBarcodeRecord = "";
	if (BARCODE_STORE_TYPE == OnDemandRouteStore.BS_PICKUP) {
	    deletedBarcodeRecord =
		    AppData.onDemandPickupStore.deleteLastScaned("STP",
		            AppData.selectedStop.stopDetail.stopID);

	    AppData.ackCount =
		    AppData.onDemandPickupStore.getNumberOfRecordsByStopId(AppData.selectedStop.stopDetail.stopID);
	} else {
	    deletedBarcodeRecord =
		    AppData.onDemandStore.deleteLastScaned("STP",
		            AppData.selectedStop.stopDetail.stopID);
	    AppData.consolidationCount =
		    AppData.onDemandStore.getNumberOfRecordsByStopId(AppData.selectedStop.stopDetail.stopID);
	}
	undoScan(deletedBarcodeRecord, AppData.selectedStop.stopDetail.stopID);
    }

    /**
     * The id is matched to the selected stop or one of its joined stops; an unknown id changes
     * nothing. A status starting with SC has SC rewritten to NS, and any other status not starting
     * with NS is reset to plain "NS".
     */
    public static void undoScan(String itemCode, String masterOrPeerId) {
	StopRecord currentStop = null;

	if (masterOrPeerId
	        .equals(AppData.selectedStop.stopDetail.stopID)) {
	    currentStop = AppData.selectedStop;
	} else {
	    currentStop =
		    AppData.selectedStop
		            .getJoinedStopById(masterOrPeerId);
	}
	if (currentStop != null
	        && currentStop.stopDetail.itemBarCodes.containsKey(itemCode)) {
	    String scanStauts = currentStop.stopDetail.itemBarCodes
		    .get(itemCode);
	    if (scanStauts.startsWith("SC")) {
		scanStauts = scanStauts.replace("SC", "NS");
	    } else if (!scanStauts.startsWith("NS")) {
		scanStauts = "NS";
	    }
	    currentStop.stopDetail.itemBarCodes.put(itemCode, scanStauts);
	}
    }

    /**
     * Replaces the stop
     */
    public static void updateStop(StopRecord updateStop) {
	try {
	    String scanValue = "";

	    // Unlike getRoute, a new order starts at "NN" here, and the EXC status is ignored, so only
	    // completeTime decides each letter.
	    if (!AppData.scanTable.containsKey(updateStop.orderID)) {
		AppData.scanTable.put(updateStop.orderID, "NN");
	    }

	    scanValue = (String) AppData.scanTable.get(updateStop.orderID);

	    if (updateStop.stopDetail.stopType
		    .equals("P")) {
		if (updateStop.stopDetail.completeTime.equals("")) {
		    scanValue = "N" + scanValue.substring(1, 2);
		} else {
		    scanValue = "Y" + scanValue.substring(1, 2);
		}

	    } else if (updateStop.stopDetail.stopType
		    .equals("D")) {
		if (updateStop.stopDetail.completeTime.equals("")) {
		    scanValue = scanValue.substring(0, 1) + "N";
		} else {
		    scanValue = scanValue.substring(0, 1) + "Y";
		}
	    } else if (updateStop.stopDetail.stopType
		    .equals("DP")) {

	    }
	    AppData.scanTable.put(updateStop.orderID, scanValue);

	    System.out.println("Set " + updateStop.orderID + " to "
		    + scanValue);
	    // open the record store
	    rStore = StoreBase.openStore(STORE_NAME);
	    // create the record
	    byte[] d = updateStop.toRecordString().getBytes();
	    // set the record
	    rStore.setRecord(updateStop.storeIndex, d, 0, d.length);
	    // set this to true, so everything willl get refreshed
	    needRefresh = true;
	    AppData.isStartup = true;
	    AppData.isNetworkDown = true;
	} catch (Exception e) {
	    // log the problem
	    DebugModule.addDebugMessage(EnumModule.ONDEMAND_STORE,
		    "Exception during update stop " + updateStop.stopDetail.stopID
		            + " - " + e.toString());
	} finally {
	    StoreBase.closeStore(STORE_NAME);
	}
    }

}
