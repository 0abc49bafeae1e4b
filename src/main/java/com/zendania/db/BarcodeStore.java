/*
 * Keeps barcode scan records in a named record store and mirrors them in memory, so each query
 * runs over the ScanedItems list and never reads the store. The constructor loads every stored
 * record into ScanedItems and maps each item to its record id in storeIndex. After that, addObject
 * and the delete methods change memory and store together. storeObject/writeStream and
 * getObject/populate must use the same field order. Most mutating calls go through
 * openRecordStore, then openStore, then closeStore, so the store handle is only open briefly.
 */
package com.zendania.db;

import com.zendania.db.data.base.RecordList;
import com.zendania.db.data.record.ItemRecord;
import com.zendania.db.rms.RecordEnumeration;
import com.zendania.db.rms.RecordStore;
import com.zendania.ui.AppData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Items are matched by customer (GRP_CUSTOMER), route (GRP_ROUTE) or stop (GRP_STOP). Customer
 * lookups with an induction flag also take in items from grouped customers.
 */
public class BarcodeStore extends StoreBase {

	/**
	 * Handle to the record store named storeType; it is reopened by openRecordStore and closed by
	 * closeStore after each operation.
	 */
	private RecordStore barcodeStore;
	/**
	 * In-memory copy of every stored item, in load and insertion order; the "last scanned" lookups
	 * walk it from the end.
	 */
	public Vector ScanedItems = new Vector();
	private String storeType;
	/**
	 * Maps each item object to the Integer record id it was stored under, so storeObject can
	 * overwrite and deleteObjectStore can remove the right record.
	 */
	private Hashtable storeIndex;
	/**
	 * Reused by storeObject for every write, so it must be reset before each serialization.
	 */
	private ByteArrayOutputStream byteStream;
	private DataOutputStream dataStream;
	public static final String GRP_CUSTOMER = "CST";
	public static final String GRP_ROUTE = "RUT";
	public static final String GRP_STOP = "STP";
	public static int PACKAGE_SIZE = 1948;
	/**
	 * Chunk limit for itemToStringArrayByRutID and itemToStringArrayByStopID; with the default
	 * PACKAGE_SIZE it is 1948 - 100 = 1848.
	 */
	public static int BODY_SIZE = PACKAGE_SIZE - 100;

	/**
	 * The type string is the record store name. Loading runs before registerStore, and a load
	 * failure is only printed, so the store is still registered, holding whatever items were read
	 * before the failure.
	 */
	public BarcodeStore(String type){
		storeType = type;
		storeIndex = new Hashtable();
		byteStream = new ByteArrayOutputStream();      
		dataStream = new DataOutputStream(byteStream);
		try {
			loadAllOjbects();
		} catch (IOException e) {
			e.printStackTrace();
		}
		registerStore(this);
	}

	/**
	 * Removes the record first and the in-memory entries afterwards. If the record delete throws,
	 * the exception is rethrown before the in-memory lines run, so memory is left unchanged. When
	 * the item has no record id, nothing is deleted from the store, but it is still dropped from
	 * storeIndex and ScanedItems.
	 */
	private void deleteObjectStore(Object obj) throws IOException
	{
		Integer rsid = (Integer) storeIndex.get(obj);

		try {
			openRecordStore();

			if (rsid != null) {
				this.openStore();
				barcodeStore.deleteRecord(rsid.intValue());		
			} 
		} catch (Exception e) {
			throw new IOException(e.toString());
		} finally {
			// Runs on success and on failure, so the handle is closed even when the delete throws.
			this.closeStore();
		}

		this.storeIndex.remove(obj);
		this.ScanedItems.removeElement(obj);
	}

	/**
	 * Expects barcodeStore to be open already; loadAllOjbects opens it before calling here. Any
	 * failure, including a short or malformed record, comes back as IOException.
	 */
	private Object getObject(int rsid) throws IOException
	{
		byte[] data;
		Object o;
		try {
			data = barcodeStore.getRecord(rsid);
			ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
			DataInputStream dataStream = new DataInputStream(byteStream);
			o = this.populate(dataStream);
			return o;
		} catch (Exception e) {
			throw new IOException(e.toString());
		}

	}


	/**
	 * Walks the enumeration with the previous-element calls. It adds each decoded item to
	 * ScanedItems and records its id, so the list order follows the enumeration walk.
	 */
	private void loadAllOjbects()  throws IOException
	{	
		openRecordStore();
		try{
			RecordEnumeration rsenum = barcodeStore.enumerateRecordsForLoad(null, null, false);

			while (rsenum.hasPreviousElement()) {
				int id = rsenum.previousRecordId();
				Object o = getObject(id);
				ScanedItems.addElement(o);
				storeIndex.put(o, new Integer(id));
			}
		}catch (Exception e){
			throw new IOException(e.toString());
		}finally{
			this.closeStore();
		}
	}

	/**
	 * Reads the 13 fields in exactly the order writeStream writes them: eleven UTF strings and two
	 * ints, quantity and scanSeq. Any reordering here or there corrupts every stored record.
	 */
	private Object populate(DataInputStream dataStream) throws IOException {
		BarcodeItem item= new BarcodeItem();
		item.cusId= dataStream.readUTF();
		item.rutId= dataStream.readUTF();
		item.stopId= dataStream.readUTF();
		item.barcode= dataStream.readUTF();
		item.timeStamp= dataStream.readUTF();
		item.quantity= dataStream.readInt();	
		item.exception= dataStream.readUTF();

		item.scanSeq= dataStream.readInt();	
		item.property= dataStream.readUTF();	
		item.actualCode= dataStream.readUTF();	
		item.masterStopId= dataStream.readUTF();	
		item.peerStopId= dataStream.readUTF();	
		item.isInduction= dataStream.readUTF();
		return item;
	}


	/**
	 * Serializes into the shared byteStream, then overwrites the item's existing record or adds a
	 * new one. Only a newly added record gets its id put into storeIndex. The store is not closed
	 * here; addObject does that in its finally block.
	 */
	private void storeObject(Object o) throws IOException {

		// Without this reset, the bytes of every earlier item would stay in front of this one.
		byteStream.reset();
		writeStream(dataStream, o);
		byte[] data = byteStream.toByteArray();

		Integer rsid = (Integer) storeIndex.get(o);
		int id = -1;

		try {
			this.openStore();

			if (rsid != null) {			
				barcodeStore.setRecord(rsid.intValue(), data, 0, data.length);
				System.out.println("Delete Object");
			} else {
				id = barcodeStore.addRecord(data, 0, data.length);
			}
			System.out.println("Add Object");
		} catch (Exception e) {
			throw new IOException(e.toString());
		}

		if (id != -1) {
			this.storeIndex.put(o, new Integer(id));
		}
	}

	private void writeStream(DataOutputStream dataStream, Object o) throws IOException {
		BarcodeItem item = (BarcodeItem) o;
		dataStream.writeUTF(item.cusId);
		dataStream.writeUTF(item.rutId);	
		dataStream.writeUTF(item.stopId);	
		dataStream.writeUTF(item.barcode);	
		dataStream.writeUTF(item.timeStamp);	
		dataStream.writeInt(item.quantity);	
		dataStream.writeUTF(item.exception);

		dataStream.writeInt(item.scanSeq);	
		dataStream.writeUTF(item.property);	
		dataStream.writeUTF(item.actualCode);
		dataStream.writeUTF(item.masterStopId);
		dataStream.writeUTF(item.peerStopId);
		dataStream.writeUTF(item.isInduction);
	}

	/**
	 * Appends the item to ScanedItems only if indexOf finds no equal element, then always persists
	 * it. A repeated add therefore updates the same record instead of adding a second one. Any
	 * exception is dropped without a report, and the store is still closed.
	 */
	public void addObject(Object o)  {
		try {
			this.openRecordStore();

			if (this.ScanedItems.indexOf(o) < 0)
			{
				this.ScanedItems.addElement(o);
			}
			System.out.println("Store Object");
			storeObject(o);	
		} catch(Exception ex) {
		} finally {
			this.closeStore();
		}
	}

	/**
	 * Returns the same BarcodeItem objects held in ScanedItems, not copies, so changing them
	 * changes the in-memory store.
	 */
	public ArrayList<BarcodeItem> barCodeItemToRecordList(String stopId )
	{
		ArrayList items = new ArrayList();
		for (int i = 0; i < ScanedItems.size(); i++) {
			BarcodeItem item = (BarcodeItem) ScanedItems.elementAt(i);	
			if (item.stopId.equals(stopId)) {
				items.add(item);
			}
		}	
		return items;
	}


	/**
	 * If opening fails, the whole store is deleted and recreated empty, so every stored record is
	 * lost. If that also fails, only a message is printed, and barcodeStore keeps its previous
	 * value.
	 */
	public void openRecordStore()
	{
		try{
			barcodeStore = RecordStore.openRecordStore(storeType, true);
		}catch (Exception re){	
			try {
				RecordStore.deleteRecordStore(storeType);
				barcodeStore = RecordStore.openRecordStore(storeType, true);
			} catch (Exception ex)	{
				System.out.println("Unload the app and reinstall the app");
			}
		}
	}


	public boolean closeStore() {
		return StoreBase.closeStore(barcodeStore);		
	}	

	/**
	 * Deletes the store through StoreBase, then clears both in-memory structures so they match the
	 * now empty store.
	 */
	public void deleteAll() {	
		StoreBase.deleteStore(storeType);
		storeIndex.clear();
		ScanedItems.removeAllElements();

	}

	public void deleteByCusId(String rtId) {	
		this.deleteByCusId(rtId,false);
	}
	/**
	 * Collects matches first and deletes them in a second pass. Deleting inside the first loop
	 * would shift the ScanedItems indices under the forward walk. An item matches when its cusId
	 * is rtId and its isInduction flag is "Y" (induction) or "N" (otherwise). It also matches when
	 * its cusId equals the second element of an entry in rtId's customer group and it carries the
	 * same flag.
	 */
	public void deleteByCusId(String rtId,boolean isInduction) {	
		Vector tempVector = new Vector();

		for (int i = 0; i < ScanedItems.size(); i++) {
			BarcodeItem item = (BarcodeItem) ScanedItems.elementAt(i);
			if(isInduction){
				if(!item.cusId.equals(rtId) || !item.isInduction.equals("Y")){
					// items of customers grouped with this one are included too
					Iterator i1 = AppData.getCustomerConfig(rtId).customerConfigDetail.customerGroup.iterator();
					while(i1.hasNext()){
						String a[] = (String[])i1.next();
						if(item.cusId.equals(a[1]) && item.isInduction.equals("Y")){
							tempVector.addElement(item);
							break;
						}
					}
					continue;
				}
			}else{
				if(!item.cusId.equals(rtId) || !item.isInduction.equals("N")){
					Iterator i1 = AppData.getCustomerConfig(rtId).customerConfigDetail.customerGroup.iterator();
					while(i1.hasNext()){
						String a[] = (String[])i1.next();
						if(item.cusId.equals(a[1]) && item.isInduction.equals("N")){
							tempVector.addElement(item);
							break;
						}
					}
					continue;
				}
			}
			tempVector.addElement(item);
		}


		for (int i = 0; i < tempVector.size(); i++) {
			BarcodeItem item = (BarcodeItem) tempVector.elementAt(i);	
			try {
				deleteObjectStore(item);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void deleteByRouteId(String routeId) {
		deleteByRouteId(routeId, 0);
	}

	/**
	 * Collects every item on the route. The loop guard checks the fixed size of tempVector, so
	 * either all of them are deleted or none are. For example, with revertedRecords 3, two
	 * matching items are kept and five matching items are all deleted.
	 */
	public void deleteByRouteId(String routeId, int revertedRecords) {
		Vector tempVector = new Vector();

		for (int i = 0; i < ScanedItems.size(); i++) {
			BarcodeItem item = (BarcodeItem) ScanedItems.elementAt(i);	
			if (item.rutId.equals(routeId)) {
				tempVector.addElement(item);
			}				
		}

		for (int i = 0; i < tempVector.size()&&tempVector.size()>revertedRecords; i++) {
			BarcodeItem item = (BarcodeItem) tempVector.elementAt(i);	
			try {
				deleteObjectStore(item);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * For each item on the stop, calls OnDemandRouteStore.undoScan with its barcode and stop
	 * before deleting it in a second pass.
	 */
	public void deleteByStopId(String stopId) {	
		Vector tempVector = new Vector();

		for (int i = 0; i < ScanedItems.size(); i++) {
			BarcodeItem item = (BarcodeItem) ScanedItems.elementAt(i);	
			if (item.stopId.equals(stopId)) {
				tempVector.addElement(item);
				OnDemandRouteStore.undoScan(item.barcode,item.stopId);
			}				
		}

		for (int i = 0; i < tempVector.size(); i++) {
			BarcodeItem item = (BarcodeItem) tempVector.elementAt(i);	
			try {
				deleteObjectStore(item);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same as deleteByStopId, except it calls RouteStore.undoScanRoute for each matching item.
	 */
	public void deleteByStopIdRoute(String stopId) {	
		Vector tempVector = new Vector();

		for (int i = 0; i < ScanedItems.size(); i++) {
			BarcodeItem item = (BarcodeItem) ScanedItems.elementAt(i);	
			if (item.stopId.equals(stopId)) {
				tempVector.addElement(item);
				RouteStore.undoScanRoute(item.barcode,item.stopId);
			}				
		}

		for (int i = 0; i < tempVector.size(); i++) {
			BarcodeItem item = (BarcodeItem) tempVector.elementAt(i);	
			try {
				deleteObjectStore(item);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Deletes from the newest item backwards while the item's property equals cusId, and stops at
	 * the first item with another property, returning that property. Walking backwards keeps the
	 * lower indices valid after each removal. It returns "" when every item matched or the list is
	 * empty.
	 */
	public String deleteLastProperty(String cusId)
	{

		for (int i = ScanedItems.size()-1; i >=0; i--) {
			BarcodeItem item = (BarcodeItem) ScanedItems.elementAt(i);
			if (item.property.equals(cusId) )
			{
				try {
					this.deleteObjectStore(item);
				} catch (IOException e) {
					e.printStackTrace();
				}	
			}
			else
			{
				return item.property;
			}	
		}
		return "";
	}



	public String deleteLastScaned(String key, String barCode) {
		return deleteLastScaned(key, barCode,false);
	}	

	/**
	 * Deletes only the newest matching item and returns its barcode. It returns null when nothing
	 * matches or when the delete throws. GRP_CUSTOMER matches on cusId and the induction flag,
	 * including grouped customers; GRP_ROUTE matches rutId; GRP_STOP matches masterStopId. Any
	 * other key matches nothing.
	 */
	public String deleteLastScaned(String key, String barCode,boolean isInduction) {
		BarcodeItem item;
		for (int i = ScanedItems.size()-1; i >=0; i--) {
			item = (BarcodeItem) ScanedItems.elementAt(i);
			boolean gotit = false;

			if (key.equals(GRP_CUSTOMER)) {				
				if(isInduction){
					if(item.cusId.equals(barCode) && item.isInduction.equals("Y")){
						gotit = true;
					}else{
						Iterator i1 = AppData.getCustomerConfig(barCode).customerConfigDetail.customerGroup.iterator();
						while(i1.hasNext()){
							String a[] = (String[])i1.next();
							if(item.cusId.equals(a[1]) && item.isInduction.equals("Y")){
								gotit = true;
								break;
							}
						}
					}
				}else{
					if(item.cusId.equals(barCode) && item.isInduction.equals("N")){
						gotit = true;
					}else{
						Iterator i1 = AppData.getCustomerConfig(barCode).customerConfigDetail.customerGroup.iterator();
						while(i1.hasNext()){
							String a[] = (String[])i1.next();
							if(item.cusId.equals(a[1]) && item.isInduction.equals("N")){
								gotit = true;
								break;
							}
						}
					}
				}
			}else if (key.equals(GRP_ROUTE)) {
				if (item.rutId.equals(barCode))  {
					gotit = true;
				} 			
			} else if (key.equals(GRP_STOP)) {
				if (item.masterStopId.equals(barCode))  {
					gotit = true;
				} 				
			}

			if (gotit)  {            	
				try {
					this.deleteObjectStore(item);
					return item.barcode;
				} catch (IOException e) {
					e.printStackTrace();
				}	
				return null;
			}    
		}
		return null;
	}

	public int getCounterByCusId(String cusId) {
		return this.getCounterByCusId(cusId, false);
	}
	/**
	 * Counts items that match cusId with the requested induction flag, plus items of grouped
	 * customers with that flag. The break stops one item from being counted twice by a second
	 * matching group entry.
	 */
	public int getCounterByCusId(String cusId,boolean isInduction) {
		int count = 0;
		BarcodeItem item;
		for (int i = 0; i < ScanedItems.size(); i++) {
			item = (BarcodeItem) ScanedItems.elementAt(i);
			if(isInduction){
				if(item.cusId.equals(cusId) && item.isInduction.equals("Y")){
					count ++;
				}else{
					Iterator i1 = AppData.getCustomerConfig(cusId).customerConfigDetail.customerGroup.iterator();
					while(i1.hasNext()){
						String a[] = (String[])i1.next();
						if(item.cusId.equals(a[1]) && item.isInduction.equals("Y")){
							count ++;
							break;
						}
					}
				}
			}else{
				if(item.cusId.equals(cusId) && item.isInduction.equals("N")){
					count ++;
				}else{
					Iterator i1 = AppData.getCustomerConfig(cusId).customerConfigDetail.customerGroup.iterator();
					while(i1.hasNext()){
						String a[] = (String[])i1.next();
						if(item.cusId.equals(a[1]) && item.isInduction.equals("N")){
							count ++;
							break;
						}
					}
				}
			}
		}
		return count;
	}

	/**
	 * Returns the highest scanSeq among the route's items, not how many there are. It returns 0
	 * when none match or all have scanSeq at or below 0.
	 */
	public int getCounterByRouteId(String routeId) {
		int count = 0;
		for (int i = 0; i < ScanedItems.size(); i++) {
			BarcodeItem item = (BarcodeItem) ScanedItems.elementAt(i);	
			if (item.rutId.equals(routeId) ) {
				if (item.scanSeq > count)
				{
					count = item.scanSeq;
				}
			}
		}	
		return count;
	}	

	/**
	 * Same rule as getCounterByRouteId, filtered on stopId.
	 */
	public int getCounterByStopId(String stopId) {
		int count = 0;
		for (int i = 0; i < ScanedItems.size(); i++) {
			BarcodeItem item = (BarcodeItem) ScanedItems.elementAt(i);	
			if (item.stopId.equals(stopId) ) {
				if (item.scanSeq > count)
				{
					count = item.scanSeq;
				}
			}
		}	
		return count;
	}	

	public String getLastScanedBarcode(String key, String barCode) {	
		return this.getLastScanedBarcode(key, barCode,false);
	}	

	/**
	 * Returns actualCode when isInduction is set and barcode otherwise, from the newest item whose
	 * customer, route or master stop matches. No induction-flag filter is applied here. It returns
	 * "" if nothing matches.
	 */
	public String getLastScanedBarcode(String key, String barCode,boolean isInduction) {
		BarcodeItem item;
		for (int i = ScanedItems.size()-1; i >=0; i--) {
			item = (BarcodeItem) ScanedItems.elementAt(i);
			if (key.equals(GRP_CUSTOMER)) {
				if (item.cusId.equals(barCode))  {					
					return isInduction?item.actualCode:item.barcode;
				} 				
			}else if (key.equals(GRP_ROUTE)) {
				if (item.rutId.equals(barCode))  {					
					return isInduction?item.actualCode:item.barcode;
				} 			
			} else if (key.equals(GRP_STOP)) {
				if (item.masterStopId.equals(barCode))  {
					return isInduction?item.actualCode:item.barcode;
				} 				
			}

		}
		return "";
	}	


	/**
	 * Unlike getLastScanedBarcode, GRP_STOP here compares stopId, not masterStopId. It returns
	 * null if nothing matches.
	 */
	public BarcodeItem getLastScanedItem(String key, String barCode) {
		BarcodeItem item;
		for (int i = ScanedItems.size()-1; i >=0; i--) {
			item = (BarcodeItem) ScanedItems.elementAt(i);
			if (key.equals(GRP_CUSTOMER)) {
				if (item.cusId.equals(barCode))  {					
					return item;
				} 				
			}else if (key.equals(GRP_ROUTE)) {
				if (item.rutId.equals(barCode))  {					
					return item;
				} 			
			} else if (key.equals(GRP_STOP)) {
				if (item.stopId.equals(barCode))  {
					return item;
				} 				
			}

		}
		return null;
	}	


	public String[] getLaster5ScanedBarcode(String key, String barCode) {	
		return this.getLaster5ScanedBarcode(key, barCode,false);
	}	
	/**
	 * Only the last five items in ScanedItems are examined, whether or not they match, so the
	 * result can hold fewer than five barcodes. Unused slots stay "". Since at most five items are
	 * visited, j never passes 4. Grouped customers come from AppData.currentLoadCustomerConfig,
	 * not from barCode's own config.
	 */
	public String[] getLaster5ScanedBarcode(String key, String barCode,boolean isInduction) {	
		String[] r = {"","","","",""};
		int j = 0;
		BarcodeItem item;
		for (int i = ScanedItems.size()-1; i >=0 && i>=ScanedItems.size()-5; i--) {
			item = (BarcodeItem) ScanedItems.elementAt(i);
			if (key.equals(GRP_CUSTOMER)) {
				if(!item.cusId.equals(barCode)){
					Iterator i1 = AppData.currentLoadCustomerConfig.customerConfigDetail.customerGroup.iterator();
					while(i1.hasNext()){
						String a[] = (String[])i1.next();
						if(item.cusId.equals(a[1])){
							if((!isInduction&& item.isInduction.equals("N"))||(isInduction&& item.isInduction.equals("Y"))){
								r[j] = item.barcode;
								j++;
								break;
							}
						}
					}
					continue;
				}
				if((!isInduction&& item.isInduction.equals("N"))||(isInduction&& item.isInduction.equals("Y")))
				{
					r[j] = item.barcode;
					j++;                  	
				}				
			}else if (key.equals(GRP_ROUTE)) {
				if (item.rutId.equals(barCode))  {					
					r[j] = item.barcode;
					j++;
				} 			
			} else if (key.equals(GRP_STOP)) {
				if (item.masterStopId.equals(barCode))  {
					r[j] = item.barcode;
					j++;
				} 				
			}

		}
		return r;
	}	

	public int getNumberOfRecords() {
		return ScanedItems.size();
	}

	/**
	 * Counts every item with this cusId, with no induction-flag filter and no grouped customers.
	 */
	public int getNumberOfRecordsByCusId(String cusId) {
		int count = 0;
		for (int i = 0; i < ScanedItems.size(); i++) {
			BarcodeItem item = (BarcodeItem) ScanedItems.elementAt(i);
			if (item.cusId.equals(cusId)) {
				count++;
			}
		}	
		return count;
	}



	/**
	 * Counts distinct barcodes on the route. For example, three scans of one barcode and one of
	 * another give 2.
	 */
	public int getNumberOfRecordsByRouteId(String routeId) {
		int count = 0;
		Vector tempVector = new Vector();

		for (int i = 0; i < ScanedItems.size(); i++) {
			BarcodeItem item = (BarcodeItem) ScanedItems.elementAt(i);	
			if (item.rutId.equals(routeId)) {
				if (!tempVector.contains(item.barcode))
				{
					tempVector.addElement(item.barcode);
					count++;
				}
			}				
		}

		return count;
	}

	/**
	 * Counts distinct barcodes whose masterStopId matches.
	 */
	public int getNumberOfRecordsByStopId(String stopId) {
		int count = 0;
		Vector tempVector = new Vector();

		for (int i = 0; i < ScanedItems.size(); i++) {
			BarcodeItem item = (BarcodeItem) ScanedItems.elementAt(i);	
			if (item.masterStopId.equals(stopId)) {
				if (!tempVector.contains(item.barcode))
				{
					tempVector.addElement(item.barcode);
					count++;
				}
			}				
		}

		return count;
	}

	/**
	 * Lists barcodes newest first. For GRP_CUSTOMER, items of grouped customers (taken from
	 * AppData.currentLoadCustomerConfig) are added once per distinct barcode. Items that match
	 * directly fall through to the final add without that check, so their repeats stay. An unknown
	 * key yields an empty array.
	 */
	public String[] getScanedBarcode(String key, String barCode,boolean isInduction) {
		Vector tempVector = new Vector();
		for (int i = ScanedItems.size()-1; i >=0; i--) {
			BarcodeItem item = (BarcodeItem) ScanedItems.elementAt(i);
			if (key.equals(GRP_CUSTOMER)) {
				if (!item.cusId.equals(barCode))  {		
					Iterator i1 = AppData.currentLoadCustomerConfig.customerConfigDetail.customerGroup.iterator();
					while(i1.hasNext()){
						String a[] = (String[])i1.next();
						if(item.cusId.equals(a[1])){
							if(!tempVector.contains(item.barcode)){
								tempVector.add(item.barcode);									
							}
							break;
						}
					}
					continue;
				}
			} else if (key.equals(GRP_ROUTE)) {
				if (!item.rutId.equals(barCode)) {
					continue;
				}
			} else if (key.equals(GRP_STOP)) {
				if (!item.masterStopId.equals(barCode)) {
					continue;
				}
			} else {
				continue;
			}
			tempVector.add(item.barcode);
		}
		String[] result = new String[tempVector.size()];
		tempVector.copyInto(result);

		return result;
	}	

	public String[] getScanedBarcodeArr(String key, String barCode) {
		return this.getScanedBarcode(key, barCode,false);
	}

	/**
	 * Keeps each route barcode once, in first-scanned order.
	 */
	public Vector getScanedBarcodeByRouteId(String routeId) {
		Vector tempVector = new Vector();

		for (int i = 0; i < ScanedItems.size(); i++) {
			BarcodeItem item = (BarcodeItem) ScanedItems.elementAt(i);	
			if (item.rutId.equals(routeId)) {
				if (!tempVector.contains(item.barcode))
				{
					tempVector.addElement(item.barcode);
				}
			}				
		}

		return tempVector;
	}



	public String getStoreName() {		
		return storeType;
	}

	/**
	 * Returns true when one item matches the key's field, the barcode and the exception text.
	 * GRP_STOP compares stopId here.
	 */
	public boolean hasScaned(String key, String barCode, String barcode, String exception) {
		BarcodeItem item;
		for (int i = ScanedItems.size()-1; i >=0; i--) {
			item = (BarcodeItem) ScanedItems.elementAt(i);

			if (key.equals(GRP_CUSTOMER)) {
				if (item.cusId.equals(barCode) &&
						item.barcode.equals(barcode) &&
						item.exception.equals(exception))
				{
					return true;
				}			
			}else if (key.equals(GRP_ROUTE)) {
				if (item.rutId.equals(barCode) &&
						item.barcode.equals(barcode) &&
						item.exception.equals(exception))
				{
					return true;
				}
			} else if (key.equals(GRP_STOP)) {
				if (item.stopId.equals(barCode) &&
						item.barcode.equals(barcode) &&
						item.exception.equals(exception))
				{
					return true;
				}
			}

		}
		return false;
	}	


	public boolean isScaned(String barcode) {
		for (int i = 0; i < ScanedItems.size(); i++) {

			BarcodeItem item = (BarcodeItem) ScanedItems.elementAt(i);	
			if (item.barcode.equals(barcode)) {
				return true;
			}					 					
		}
		return false;
	}

	/**
	 * Requires an exact cusId match with the flag "Y" for induction or "N" otherwise; grouped
	 * customers are not considered.
	 */
	public boolean isScaned(String barcode, String cusId,boolean isInduction) {
		for (int i = 0; i < ScanedItems.size(); i++) {
			BarcodeItem item = (BarcodeItem) ScanedItems.elementAt(i);	
			if (isInduction){
				if (item.barcode.equals(barcode) && item.cusId != null && item.cusId.equals(cusId) && ((BarcodeItem) ScanedItems.elementAt(i)).isInduction.equals("Y")) {
					return true;
				}
			}else{
				if (item.barcode.equals(barcode) && item.cusId != null && item.cusId.equals(cusId) && ((BarcodeItem) ScanedItems.elementAt(i)).isInduction.equals("N")) {
					return true;
				}
			}

		}
		return false;
	}

	/**
	 * Builds one ItemRecord per item on the stop, copying peerStopId as well as the common fields.
	 */
	public RecordList itemToRecordList(String stopId) {
		RecordList records = new RecordList();
		for (int i = 0; i < ScanedItems.size(); i++) {
			BarcodeItem item = (BarcodeItem) ScanedItems.elementAt(i);	
			if (item.stopId.equals(stopId)) {
				ItemRecord rec = new ItemRecord();				
				rec.barcode = item.barcode;
				rec.timeStamp = item.timeStamp;
				rec.quantity = item.quantity;
				rec.itemException = item.exception;
				rec.property = item.property;
				rec.peerStopId = item.peerStopId;
				records.addRecord(rec);
			}
		}	
		return records;
	}

	public RecordList itemToRecordListByCustID(String cusID) {
		return this.itemToRecordListByCustID(cusID,false);
	}
	/**
	 * Items that match directly copy the common fields only. Items of grouped customers also get
	 * itemCustomerId set to their own cusId. The group loop has no break, so such an item is added
	 * once for each group entry that names its customer.
	 */
	public RecordList itemToRecordListByCustID(String cusID,boolean isInduction) {

		RecordList records = new RecordList();
		for (int i = 0; i < ScanedItems.size(); i++) {
			BarcodeItem item = (BarcodeItem) ScanedItems.elementAt(i);
			ItemRecord rec;
			if(isInduction){
				if(!item.cusId.equals(cusID) || !item.isInduction.equals("Y")){
					Iterator i1 = AppData.getCustomerConfig(cusID).customerConfigDetail.customerGroup.iterator();
					while(i1.hasNext()){
						String a[] = (String[])i1.next();
						if(item.cusId.equals(a[1]) && item.isInduction.equals("Y") ){
							rec = new ItemRecord();
							rec.barcode = item.barcode;
							rec.timeStamp = item.timeStamp;
							rec.quantity = item.quantity;
							rec.itemException = item.exception;
							rec.property = item.property;
							rec.itemCustomerId = item.cusId;
							records.addRecord(rec);
						}
					}
					continue;
				}
				rec = new ItemRecord();
			}else{
				if(!item.cusId.equals(cusID) || !item.isInduction.equals("N")){
					Iterator i1 = AppData.getCustomerConfig(cusID).customerConfigDetail.customerGroup.iterator();
					while(i1.hasNext()){
						String a[] = (String[])i1.next();
						if(item.cusId.equals(a[1]) && item.isInduction.equals("N")){
							rec = new ItemRecord();
							rec.barcode = item.barcode;
							rec.timeStamp = item.timeStamp;
							rec.quantity = item.quantity;
							rec.itemException = item.exception;
							rec.property = item.property;
							rec.itemCustomerId = item.cusId;
							records.addRecord(rec);
						}
					}
					continue;
				}
				rec = new ItemRecord();
			}

			rec.barcode = item.barcode;
			rec.timeStamp = item.timeStamp;
			rec.quantity = item.quantity;
			rec.itemException = item.exception;
			rec.property = item.property;
			records.addRecord(rec);
		}	
		return records;
	}

	public RecordList itemToRecordListByRouteID( String rtId, int revertedRecords) {
		RecordList records = new RecordList();
		// The guard compares the total size of ScanedItems, not the count for this route. For
		// example, with revertedRecords 10 and 8 items in memory, an empty list comes back.
		for (int i = 0; i < ScanedItems.size()&&ScanedItems.size()>revertedRecords; i++) {
			BarcodeItem item = (BarcodeItem) ScanedItems.elementAt(i);	
			if (item.rutId.equals(rtId)) {
				ItemRecord rec = new ItemRecord();				
				rec.barcode = item.barcode;
				rec.timeStamp = item.timeStamp;
				rec.quantity = item.quantity;
				rec.itemException = item.exception;
				rec.property = item.property;
				records.addRecord(rec);
			}				
		}	
		return records;
	}

	/**
	 * Groups the route's records into one RecordList per cusId, creating each list the first time
	 * its customer appears.
	 */
	public Hashtable itemToRecordListByRouteIdAndCustomerId(String rtId) {
		Hashtable list = new Hashtable();
		for (int i = 0; i < ScanedItems.size(); i++) {
			BarcodeItem item = (BarcodeItem) ScanedItems.elementAt(i);
			if (item.rutId.equals(rtId)) {
				if(! list.containsKey(item.cusId))
					list.put(item.cusId, new RecordList());
				ItemRecord rec = new ItemRecord();				
				rec.barcode = item.barcode;
				rec.timeStamp = item.timeStamp;
				rec.quantity = item.quantity;
				rec.itemException = item.exception;
				rec.property = item.property;
				rec.peerStopId = item.peerStopId;
				((RecordList)list.get(item.cusId)).addRecord(rec);
			}
		}	
		return list;
	}	

	/**
	 * Joins each matching item's toString into "|" terminated chunks. A new chunk starts when
	 * adding the text and its separator would pass BODY_SIZE: with 1840 characters buffered and a
	 * 10-character item, 1840 + 10 + 1 = 1851 > 1848. The last buffer is always added, so no match
	 * gives an array holding one "".
	 */
	public String[] itemToStringArrayByRutID(String rutId) {
		Vector stringVector = new Vector();
		StringBuffer str = new StringBuffer();

		for (int i = 0; i < ScanedItems.size(); i++) {
			BarcodeItem item = (BarcodeItem) ScanedItems.elementAt(i);	
			if (item.rutId.equals(rutId)) {
				if (str.length() + item.toString().length() + 1 >BODY_SIZE)
				{
					stringVector.addElement(str.toString());
					str = new StringBuffer();
				} 
				str.append(item.toString());
				str.append("|");
			}				
		}
		stringVector.addElement(str.toString());
		String[] result = new String[stringVector.size()];
		stringVector.copyInto(result);
		return result;
	}

	/**
	 * Same chunking as itemToStringArrayByRutID, filtered on stopId.
	 */
	public String[] itemToStringArrayByStopID(String stopID) {
		Vector stringVector = new Vector();
		StringBuffer str = new StringBuffer();

		for (int i = 0; i < ScanedItems.size(); i++) {
			BarcodeItem item = (BarcodeItem) ScanedItems.elementAt(i);	
			if (item.stopId.equals(stopID)) {
				if (str.length() + item.toString().length() + 1 >BODY_SIZE)
				{
					stringVector.addElement(str.toString());
					str = new StringBuffer();
				} 
				str.append(item.toString());
				str.append("|");
			}				
		}
		stringVector.addElement(str.toString());
		String[] result = new String[stringVector.size()];
		stringVector.copyInto(result);
		return result;
	}



	/**
	 * Calls getName on the handle and treats any exception as a sign it must be reopened; a null
	 * handle also takes that path.
	 */
	public void openStore() {
		try{
			barcodeStore.getName();
		}catch (Exception ex){
			openRecordStore();
		}

	}
}
