/*
 * Keeps string key/value pairs in one record store, each record holding the key, the |--|
 * delimiter and the value, for example DeviceModel|--|X. Every method opens the store, creating it
 * if absent, and scans the records for the first one whose text starts with key plus delimiter.
 * The store is closed in finally. All methods are synchronized on the class and share the static
 * rStore handle.
 */
package com.zendania.db;

import com.zendania.db.rms.RecordEnumeration;
import com.zendania.db.rms.RecordStore;

public class SecureKeyValueStore {
	public static final String DEVICE_MODEL = "DeviceModel";
	private static final String STORE_NAME = "SecureMessage";
	public static final String DELIMITER = "|--|";
	private static RecordStore rStore;
	
	
	/**
	 * Removes only the first matching record. Returns false when no record matches or an exception
	 * occurs.
	 */
	public static synchronized boolean deleteRecord(String key) {
		boolean result = false;
		try {	
			rStore = RecordStore.openRecordStore(STORE_NAME, true);
			RecordEnumeration re = rStore.enumerateRecords(null, null, false);
			while (re.hasNextElement()) {
				int recId= re.nextRecordId();
				
	            byte[] b = rStore.getRecord(recId);
				
				if (b != null) {
					String nameValuePair = new String(b);
					String prefix = key + DELIMITER;
					if (nameValuePair.startsWith(prefix)) {
						rStore.deleteRecord(recId);
						result = true;
						System.out.println("SecureKeyValueStore >> Succeed to delete \""+ key+"\"");
						break;
					}
				}
			}
		}	catch (Exception e) {
			System.out.println("SecureKeyValueStore >> ERROR : \""+ key + "\"");
			e.printStackTrace();
			return false;
	  }	finally {
			StoreBase.closeStore(rStore);
		}
		if(!result) System.out.println("SecureKeyValueStore >> Failed to delete \""+ key + "\"");
		return result;
	}
	
	/**
	 * Returns the text after the prefix, which may be empty, or null when the key is absent or
	 * reading fails.
	 */
	public static synchronized String findRecord(String key) {
		String result = null;
		try {	
			rStore = RecordStore.openRecordStore(STORE_NAME, true);
			RecordEnumeration re = rStore.enumerateRecords(null, null, false);
			while (re.hasNextElement()) {
				
	            byte[] b = re.nextRecord();
				
				if (b != null) {
					String nameValuePair = new String(b);
					String prefix = key + DELIMITER;
					if (nameValuePair.startsWith(prefix)) {
						// The value starts after the key plus the four-character delimiter; for
						// key ab that is offset 6.
						result = nameValuePair.substring(key.length()+DELIMITER.length());
						System.out.println("SecureKeyValueStore >> Succeed to find \""+ key+"\"");
						break;
					}
				}
			}
		}
		catch (Exception e) {
			System.out.println("SecureKeyValueStore >> ERROR : \""+ key + "\"");
			e.printStackTrace();
			return null;
	    }
		finally {
			StoreBase.closeStore(rStore);
		}
		if (result==null) System.out.println("SecureKeyValueStore >> Failed to find \""+ key + "\"");
		return result;
	}
	
	/**
	 * Overwrites the first matching record in place, or appends a new record when none matches.
	 * Returns false only when an exception occurs.
	 */
	public static synchronized boolean putRecord(String key, String value) {
		boolean result = false;
		String nameValuePair = key+DELIMITER+value;
		try{
			rStore = RecordStore.openRecordStore(STORE_NAME, true);
			RecordEnumeration re = rStore.enumerateRecords(null, null, false);
			byte[] data = nameValuePair.getBytes();
			while (re.hasNextElement()) { 
				int recordId = re.nextRecordId();
				byte[] nvRecord = rStore.getRecord(recordId);  // read data and convert it back to strings
				if (nvRecord != null) {
					String nameValue = new String(nvRecord);
					String prefix = key + DELIMITER;
					if (nameValue.startsWith(prefix)) {
						rStore.setRecord(recordId, data, 0, data.length);
						result = true;
						System.out.println("SecureKeyValueStore >> Succeed to update \""+ key+"\"");
						break;
					}
				}
			}
			if (!result) {
				rStore.addRecord(data, 0, data.length);
				result = true;
				System.out.println("SecureKeyValueStore >> Succeed to add \""+ key+"\"");
			}
		} catch (Exception e) {
			System.out.println("SecureKeyValueStore >> Failed to save \""+ key+"\"");
			e.printStackTrace();
		} finally {
			StoreBase.closeStore(rStore);
		}
		return result;
	}
}
