/*
 * Provides static helpers around the record-store layer, plus a registry that maps store names to
 * StoreBase subclasses. Subclasses add themselves with registerStore, and closeStores closes the
 * registered stores whose names contain any of the given fragments. The other open, close and
 * delete helpers work on RecordStore by name and never consult the registry; only the isOpened
 * checks read it.
 */
package com.zendania.db;

import com.zendania.db.rms.RecordStore;

import java.util.Enumeration;
import java.util.Hashtable;

public abstract class StoreBase
{
	private static Hashtable storesList = new Hashtable(); 
	
	abstract public boolean closeStore();
	abstract public String getStoreName();
	abstract public void openStore();
	
	public static void closeAllStores()
	{
		System.out.println("\n----- Close All Stores -----");
		// Iterates over every store that exists, whether or not it is registered, and closes each
		// one by name.
		String storeNames[] = RecordStore.listRecordStores();
		
		for (int stNal=0; stNal<storeNames.length; stNal++) {
			try {
				if (closeStore(storeNames[stNal])) {
					System.out.println("\tCLOSE\t"+storeNames[stNal]);
				} else {
					System.out.println("\tKEEP\t"+storeNames[stNal]);
				}
			} catch (Exception e) {
			}
		}
		System.out.println("----- Close All Stores -----\n");
	}
	
	public static boolean closeStore(RecordStore store) {
		boolean blret=false;
		try {
			store.closeRecordStore();
			blret=true;
		} catch (Exception e) {}
		
		return blret;
	}
	
	public static boolean closeStore(String storeName) {
		boolean blret=false;
		RecordStore store = null;
		try {
			// Create is false, so a missing store is not created. If opening fails, store stays
			// null, the close below throws a NullPointerException that is caught, and the method
			// returns false.
			store = RecordStore.openRecordStore(storeName, false);
		} catch (Exception e) {}
		
		try {
			store.closeRecordStore();
			blret=true;
		} catch (Exception e) {}
				
		return blret;
	}
	
	public static void closeStores(String[] p_list)
	{
		Enumeration keys = storesList.keys();
		while(keys.hasMoreElements()) {
			String closeName = (String) keys.nextElement();
			for (int i = 0; i < p_list.length; i++) {
				String p_Name = p_list[i];
				// Matching is by substring: the fragment "Stop" selects every registered name that
				// contains it, and a store that matches several fragments is closed once per
				// matching fragment.
				if (closeName.indexOf(p_Name) > -1)
				{
					StoreBase closeStore = (StoreBase)storesList.get(closeName);
					if (closeStore.closeStore())
						log(closeStore.getStoreName()+" closeed.");
				}
			}
		}
	}
	
	public static void deleteStore(String storeName) {
		closeStore(storeName);
		try {
			// Delete failures are ignored, so the method returns normally whether or not the store
			// existed.
			RecordStore.deleteRecordStore(storeName);
		} catch (Exception e) {}
	}
	
	public static boolean isOpened(RecordStore recordStore)
	{
		return storesList.contains(recordStore);
	}
	
	public static boolean isOpened(String s)
	{
		// Tests only the name registry, not whether the store is actually open right now.
		return storesList.containsKey(s);
	}
	
	private static void log(String msg) {
		System.out.println("StoreBase >> "+msg);
	}
	
	public static RecordStore openStore(String storeName) {
		RecordStore rst = null;
		try {
			rst = RecordStore.openRecordStore(storeName, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns null when the open fails, so callers must check the result before using it.
		return rst;
	}

	public static void registerStore(StoreBase p_Store)
	{
		String storeName = "";
		try 
		{
			storeName = p_Store.getStoreName();
			// Registering a second store with the same name replaces the earlier entry.
			storesList.put(storeName, p_Store);
			log("registerStore( "+storeName+" ) successed.");
		} 
		catch (Exception e) 
		{
			log("registerStore( "+storeName+" ) failed.");
		}
	}
	
	
	
}
