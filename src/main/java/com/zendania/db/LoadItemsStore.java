/*
 * Keeps load items in a named record store and records barcode scans against the in-memory load
 * list held in AppData. An item becomes one record: customer id, route id and trailer id, its own
 * record id, a barcode count, then barcode/status string pairs, stop name and stop address.
 * writeStream and populate must keep that field order in step. The static store, byte buffer and
 * data stream are shared by every method, so calls are not independent. Each public store
 * operation opens the store and closes it in a finally block.
 */
package com.zendania.db;

import com.zendania.db.data.Item;
import com.zendania.db.rms.RecordEnumeration;
import com.zendania.db.rms.RecordStore;
import com.zendania.log.Logger;
import com.zendania.ui.AppData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public class LoadItemsStore {
	/**
	 * Reused for every record; addRecord resets it before each write so bytes from an earlier item
	 * are not carried over.
	 */
	private static ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
	private static final String STORE_NAME = "ItemsLoadStore";
	/**
	 * Set by each method that opens the store; deleteRecord relies on a caller having opened it
	 * first.
	 */
	private static RecordStore store;
	private static DataOutputStream oStream = new DataOutputStream(byteStream);

	public static void acceptBarcode(String bc, int scanType, String val) {
		acceptBarcode(bc, scanType, val, "");
	}
	
	/**
	 * The scan sequence counts distinct barcodes. With loadCount at 3, a new barcode gets sequence
	 * 4, and a repeat scan of it also gets the current count, 4. Route and customer always come
	 * from the first load item.
	 */
	public static void acceptBarcode(String bc, int scanType, String val,
			String peerStopId) {
		try {
			if (!AppData.loadStore.isScaned(bc)) {
				AppData.loadCount++;
			}
			BarcodeItem barcodeItem = new BarcodeItem();
			barcodeItem.barcode = (bc);
			barcodeItem.timeStamp = AppData.getCurrentTimestamp();
			barcodeItem.quantity = (scanType);
			barcodeItem.exception = (val);
			barcodeItem.scanSeq = (AppData.loadCount);
			barcodeItem.rutId = AppData.loadItems[0].routeID;
			barcodeItem.cusId = AppData.loadItems[0].customerID;
			barcodeItem.peerStopId = peerStopId;
			
			
			for (int i = 0; i < AppData.loadItems.length; i++) {
				Item itr = (Item) AppData.loadItems[i];
				if (itr != null && itr.barcodes.containsKey(bc)) {
					String status = (String) itr.barcodes.get(bc);
					itr.barcodes.put(bc, status);
					break;
				}
			}
			

			Logger.debug("LoadItemsStore", "accepted barcode: "+barcodeItem.toString());

			AppData.loadStore.addObject(barcodeItem);

		} catch (Exception ex) {
			System.out.println("NIES:" + ex.toString());
		}
	}
	
	/**
	 * Same as acceptBarcode, but route and customer come from the first load item whose customerID
	 * equals cusId, for loads that mix customers.
	 */
	public static void acceptCommingleBarcode(String bc, int scanType, String val, String cusId,
			String peerStopId) {
		try {
			if (!AppData.loadStore.isScaned(bc)) {
				AppData.loadCount++;
			}
			BarcodeItem barcodeItem = new BarcodeItem();
			barcodeItem.barcode = (bc);
			barcodeItem.timeStamp = AppData.getCurrentTimestamp();
			barcodeItem.quantity = (scanType);
			barcodeItem.exception = (val);
			barcodeItem.scanSeq = (AppData.loadCount);
			
			Item item = null;
			for (int i = 0; i < AppData.loadItems.length; i++) {
				if (cusId.equals(AppData.loadItems[i].customerID)) {
					item = AppData.loadItems[i];
					break;
				}
			}
			barcodeItem.rutId = item.routeID;
			barcodeItem.cusId = item.customerID;
			barcodeItem.peerStopId = peerStopId;

			if (item != null && item.barcodes.containsKey(bc)) {
				String status = (String) item.barcodes.get(bc);
				item.barcodes.put(bc, status);
			}
			
			Logger.debug("LoadItemsStore", "accepted barcode: "+barcodeItem.toString());

			AppData.loadStore.addObject(barcodeItem);

		} catch (Exception ex) {
			System.out.println("NIES:" + ex.toString());
		}
	}

	/**
	 * The item's recordIndex is set to the id the store expects to assign before it is serialized,
	 * so the stored bytes carry their own record id. That embedded id is what
	 * deleteRecordByRouteId later passes to deleteRecord.
	 */
	public static void addRecord(Item job) {
		if (byteStream != null) {
			byteStream.reset();
		} else {
			byteStream = new ByteArrayOutputStream();
			oStream = new DataOutputStream(byteStream);
		}

		try {
			store = StoreBase.openStore(STORE_NAME);
			job.recordIndex = store.getNextRecordID();
			Logger.info("LoadItemsStore", "Load Item:" + job.toString());
			writeStream(oStream, job);
			byte[] ba = byteStream.toByteArray();
			int index = store.addRecord(ba, 0, ba.length);
			System.out.println(job.customerID + " index=" + index);
			// If the store assigned a different id than expected, store the
			// actual id in the item and rewrite the record.
			if (index == 0 || index != job.recordIndex) {
				if (index == 0) {
					index = store.addRecord(ba, 0, ba.length);
					job.recordIndex = index;
					try {
						store.deleteRecord(0);
					} catch (Exception ex) {
					}
				} else {
					job.recordIndex = index;
				}
				System.out.println("2-" + job.customerID + " index="
						+ job.recordIndex);
				byteStream.reset();
				writeStream(oStream, job);
				byte[] ba2 = byteStream.toByteArray();
				store.setRecord(index, ba2, 0, ba2.length);
			}
		} catch (Exception ex) {
			System.out.println("LoadItemsStore:Exception during add "
					+ ex.toString());
		} finally {
			StoreBase.closeStore(STORE_NAME);
		}
	}

	/**
	 * Reads cnt key/value UTF pairs into a table. When the flag is false no pairs are read from
	 * the stream and the table stays empty. A failed pair is logged and the loop moves on.
	 */
	private static Hashtable constructBarcodeList(DataInputStream is, int cnt,
			boolean onlyCount) {
		Hashtable barcodes = new Hashtable();
		for (int i = 0; i < cnt; i++) {
			if (onlyCount) {
				try {
					barcodes.put(is.readUTF(), is.readUTF());
				} catch (Exception ex) {
					System.err.println(ex.getMessage());
				}
			}
		}
		return barcodes;
	}

	public static void deleteAll() {
		StoreBase.deleteStore(STORE_NAME);
	}

	/**
	 * Uses the store field as it stands, so it must run while a caller holds the store open, as
	 * the two route deletions do.
	 */
	public static void deleteRecord(int recordID) {
		try {
			store.deleteRecord(recordID);
		} catch (Exception ex) {
			System.out.println("LoadItemsStore Exception during delRec "
					+ ex.toString());
		}
	}

	/**
	 * Decodes every record, barcodes included, and deletes each one whose route id matches, using
	 * the record id stored inside the record.
	 */
	public static void deleteRecordByRouteId(String routeId) {
		try {
			store = StoreBase.openStore(STORE_NAME);
			RecordEnumeration re = store.enumerateRecords(null, null, false);
			while (re.hasNextElement()) {
				byte[] recd = re.nextRecord();

				if (recd != null) {
					Item j = populate(recd, true);
					if (j != null && j.routeID.equals(routeId)) {
						deleteRecord(j.recordIndex);
					}
				}
			}
		} catch (Exception ex) {
			System.out.println("deleteRecordByRouteId - " + ex.toString());
		} finally {
			StoreBase.closeStore(STORE_NAME);
		}

	}

	public static void deleteRecordByRouteIdForLoad(String routeId) {
		try {
			store = StoreBase.openStore(STORE_NAME);
			RecordEnumeration re = store.enumerateRecordsForLoad(null, null,
					false);
			while (re.hasNextElement()) {
				byte[] recd = re.nextRecordForLoad();

				if (recd != null) {
					Item j = populate(recd, true);
					if (j != null && j.routeID.equals(routeId)) {
						deleteRecord(j.recordIndex);
					}
				}
			}
		} catch (Exception ex) {
			System.out.println("deleteRecordByRouteId - " + ex.toString());
		} finally {
			StoreBase.closeStore(STORE_NAME);
		}

	}

	/**
	 * Builds a table from route id to a table from customer id to item. A later record with the
	 * same route and customer replaces the earlier one. On any failure the whole store is deleted
	 * and null is handed to AppData.
	 */
	public static void getAllItems(boolean withBarcodes, boolean clearList) {
		if (AppData.loadItemsByRoute != null && clearList) {
			for (int i = 0; i < AppData.loadItemsByRoute.length; i++) {
				AppData.loadItemsByRoute[i] = null;
			}
			AppData.loadItemsByRoute = null;
		}

		Hashtable all = new Hashtable();
		try {
			store = StoreBase.openStore(STORE_NAME);
			RecordEnumeration re = store.enumerateRecordsForLoad(null, null,
					false);
			while (re.hasNextElement()) {
				byte[] recd = re.nextRecordForLoad();
				System.out.println("2 - " + recd);
				if (recd != null) {
					Item j = populate(recd, withBarcodes);
					if (j != null) {
						if (!all.containsKey(j.routeID)) {
							all.put(j.routeID, new Hashtable());
						}
						((Hashtable) all.get(j.routeID)).put(j.customerID, j);
					}
				}
			}
		} catch (Exception ex) {
			all = null;
			System.out.println("1-ItemStore: " + ex.toString());
			deleteAll();
		} finally {
			StoreBase.closeStore(STORE_NAME);
		}
		System.out.println("234232");
		AppData.setLoadItemsTable(all);

	}

	/**
	 * Wraps any store failure in an IOException; the store is still closed after the count is
	 * read.
	 */
	public static int getNumberOfRecords() throws IOException {
		try {
			store = StoreBase.openStore(STORE_NAME);
			return store.getNumRecords();
		} catch (Exception e) {
			throw new IOException(e.toString());
		} finally {
			StoreBase.closeStore(STORE_NAME);
		}
	}

	/**
	 * Reads fields in the order writeStream writes them. A failure while reading the two trailing
	 * strings is swallowed and leaves stopName and stopAddress unset.
	 */
	public static Item populate(DataInputStream is, boolean withBarcodes)
			throws IOException {
		Item j = new Item();
		j.customerID = is.readUTF();
		j.routeID = is.readUTF();
		j.trailerID = is.readUTF();
		j.recordIndex = is.readInt();
		System.out.println("LoadItemStore-populate customerID=" + j.customerID
				+ ", trailerID=" + j.trailerID + ", Index=" + j.recordIndex);
		int bCount = is.readInt();
		if (bCount > 0) {
			System.out.println("LoadItemStore-constructBarcodeList begin. #barcodes="
					+ bCount);
			j.barcodes = constructBarcodeList(is, bCount, withBarcodes);
			System.out.println("LoadItemStore-constructBarcodeList end");
		} else
			j.barcodes = new Hashtable();
		try {
			j.stopName = is.readUTF();
			j.stopAddress = is.readUTF();
		} catch (Exception ex) {
		}
		return j;
	}

	private static Item populate(byte[] recd, boolean withBarcodes)
			throws IOException {
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;
		Item j = null;

		try {
			bais = new ByteArrayInputStream(recd);
			dis = new DataInputStream(bais);
			j = populate(dis, withBarcodes);
		} finally {
			try {
				bais.close();
				dis.close();
			} catch (Exception e) {
				System.out.println("LoadItemsStore Exception during populate "
						+ e.toString());
				Logger.exception("LoadItemsStore.populate():", "LoadItemsStore Exception during populate ", e);

			}
		}
		return j;
	}

	/**
	 * Only the first load item holding the barcode is changed. String.replace swaps every "SC" in
	 * the status, so "SC" becomes "NS". A status not starting with "SC" is put back unchanged.
	 */
	public static void undoScan(String strBarcode) {
		Item selJob = null;

		for (int i = 0; i < AppData.loadItems.length; i++) {
			Item candidate = AppData.loadItems[i];
			if (candidate != null && candidate.barcodes.containsKey(strBarcode)) {
				selJob = candidate;
				break;
			}
		}
		if (selJob == null) {
			return;
		}
		String status = (String) selJob.barcodes.get(strBarcode);
		String newStatus = status;
		if (status.startsWith("SC")) {
			newStatus = status.replace("SC", "NS");
		}
		selJob.barcodes.put(strBarcode, newStatus);
	}

	/**
	 * Writes pairs in the table's enumeration order. The caller writes the count first, so the
	 * reader knows how many pairs follow.
	 */
	private static void writeBarcodeList(DataOutputStream os, Hashtable barcodes)
			throws IOException {
		String key;
		for (Enumeration e = barcodes.keys(); e.hasMoreElements();) {
			key = (String) e.nextElement();
			String value = (String) barcodes.get(key);
			os.writeUTF(key);
			os.writeUTF(value);
		}
	}

	private static void writeStream(DataOutputStream os, Item j)
			throws IOException {
		os.writeUTF(j.customerID);
		os.writeUTF(j.routeID);
		os.writeUTF(j.trailerID);
		os.writeInt(j.recordIndex);
		if (j.barcodes == null || j.barcodes.size() == 0) {
			os.writeInt(0);
		} else {
			os.writeInt(j.barcodes.size());
			writeBarcodeList(os, j.barcodes);
		}
		os.writeUTF(j.stopName);
		os.writeUTF(j.stopAddress);
	}
}
