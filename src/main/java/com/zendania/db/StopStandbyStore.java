/*
 * Keeps key-value strings in a record store whose name includes the driver id, and writes each
 * record as the key, the "|--|" delimiter, then the value. putRecord overwrites the first record
 * whose text starts with the key and delimiter, or appends a new record if none does.
 * findStopStandbyRecordByStopId returns the value part of the first such record, and the two
 * delete methods each remove one matching record. Each method opens the store, scans the records
 * in enumeration order and closes the store in its finally block. All methods share the static
 * rStore field and are synchronized on the class, so one call's open, scan and close cannot
 * interleave with another's.
 */
package com.zendania.db;

import android.content.SharedPreferences;

import com.zendania.db.rms.RecordEnumeration;
import com.zendania.db.rms.RecordStore;
import com.zendania.ui.RouteData;

public class StopStandbyStore
{
	/**
	 * The name is computed once, when the class is initialized, from whatever RouteData.driverId
	 * holds then; later changes to driverId do not change which store this class uses.
	 */
	private static final String STORE_NAME = "StopStandby" + 
										RouteData.driverId;
	/**
	 * The delimiter is 4 characters long, and findStopStandbyRecordByStopId relies on that length
	 * when it strips the key prefix.
	 */
	public static final String DELIMITER = "|--|";
	/**
	 * Each call sets this handle and resets it to null in its finally block, so it holds an open
	 * store only while a call runs.
	 */
	private static RecordStore rStore;
	
	SharedPreferences restore = null;
	
	public static synchronized boolean deleteStopStandRecordByRouteId(String routeID)
	{
		try 
        {
			// Create is true, so a missing store is created empty rather than causing a failure.
			rStore = RecordStore.openRecordStore(STORE_NAME, true);
			RecordEnumeration re = rStore.enumerateRecords(null, null, false);
			//-- Delete the first record that contains the route id
			while (re.hasNextElement()) 
	        {
				int index = re.nextRecordId();
				byte[] b = rStore.getRecord(index);
	            if ( b != null ) 
	            {
	            	String record = new String(b);
	            	// The route id may appear anywhere in the record, key or value, with no
	            	// delimiter check, so "12" also matches a record containing "120".
	            	if (record.indexOf(routeID) > -1) 
	            	{
	            		rStore.deleteRecord(index);
	            		System.out.println("KeyValueStore >> Succeed to delete \"" + record + "\"");
	            		// The method returns after the first deletion, so any later records
	            		// containing the id are kept.
	            		return true;
	            	}
	            	
	            }
	        }
			System.out.println("KeyValueStore >> Failed to delete \"" + routeID + "\"");
			return false;
		} 
		catch (Exception e) 
		{
			System.out.println("KeyValueStore >> ERROR : \"" + routeID + "\"");
			e.printStackTrace();
			return false;
		}
		finally 
		{
			if ( rStore != null ) 
			{
				try {
					rStore.closeRecordStore();
				} 
				catch (Exception e) {}
				// Close errors are ignored, and clearing the field keeps the next call from
				// finding a closed handle.
				rStore = null;
			}
		}		
	}

	public static synchronized boolean deleteStopStandRecordByStopId(String stopID)
	{
		try 
        {
			rStore = RecordStore.openRecordStore(STORE_NAME, true);
			RecordEnumeration re = rStore.enumerateRecords(null, null, false);
			//-- Delete the first record that contains the stop id
			while (re.hasNextElement()) 
	        {
				int index = re.nextRecordId();
				byte[] b = rStore.getRecord(index);
	            if ( b != null ) 
	            {
	            	String record = new String(b);
	            	// Requiring the delimiter right after the id keeps stop "5" from matching the
	            	// key "50": "50|--|x" does not start with "5|--|".
	            	if (record.startsWith(stopID + DELIMITER)) 
	            	{
	            		rStore.deleteRecord(index);
	            		System.out.println("KeyValueStore >> Succeed to delete \"" + record + "\"");
	            		return true;
	            	}
	            	
	            }
	        }
			System.out.println("KeyValueStore >> Failed to delete \"" + stopID + "\"");
			return false;
		} 
		catch (Exception e) 
		{
			System.out.println("KeyValueStore >> ERROR : \"" + stopID + "\"");
			e.printStackTrace();
			return false;
		}
		finally 
		{
			if ( rStore != null ) 
			{
				try {
					rStore.closeRecordStore();
				} 
				catch (Exception e) {}
				rStore = null;
			}
		}
	}

	public static synchronized String findStopStandbyRecordByStopId(String stopID)
	{
		try 
		{
			rStore = RecordStore.openRecordStore(STORE_NAME, true);
			RecordEnumeration re = rStore.enumerateRecords(null, null, false);
			while(re.hasNextElement()) 
            {
                // nextRecord gives the bytes directly, because this lookup never needs the record
                // id that the update and delete paths use.
                byte[] b = re.nextRecord();
                if (b != null) 
                {
                	String record = new String(b);                	
                    if (record.startsWith(stopID + DELIMITER))
                    {
                    	System.out.println("KeyValueStore >> Succeed to find \"" + record + "\"");
                    	// Skips the key plus the 4-character delimiter: for stop "S7" and record
                    	// "S7|--|abc" this is substring(6), which is "abc".
                    	return record.substring(stopID.length() + 4);
                    }
                }
            }
			//-- If retrieve failed, return null.
			System.out.println("KeyValueStore >> Failed to find \"" + stopID + "\"");
			// null covers both "no record matched" and, in the catch block below, "the store could
			// not be read".
			return null;
		} 
		catch (Exception e) 
		{
			System.out.println("KeyValueStore >> ERROR : \"" + stopID + "\"");
			e.printStackTrace();
			return null;
		}
		finally 
		{
			if ( rStore != null ) 
			{
				try {
					rStore.closeRecordStore();
				} 
				catch (Exception e) {}
				rStore = null;
			}
		}
	}
	
	/**
	 * Insert or Update an record in the RMS.<br>
	 * If the sKey is already store, update its value, otherwise, insert it.
	 * @param sKey
	 * @param sValue
	 * @return
	 */
	public static synchronized boolean putRecord(final String sKey, final String sValue)
	{
		// Declared outside the try so that the catch block can log the full record string.
		final String str = sKey + DELIMITER + sValue;
		try 
        {
			rStore = RecordStore.openRecordStore(STORE_NAME, true);
			RecordEnumeration re = rStore.enumerateRecords(null, null, false);
			
			while(re.hasNextElement()) 
            {
				int index = re.nextRecordId();
                byte[] record = rStore.getRecord(index);
                // Uses the same key-and-delimiter prefix test as the find method, so both methods
                // agree on which record belongs to a key.
                if (record != null && (new String(record)).startsWith(sKey + DELIMITER))
                {
                	// setRecord replaces the bytes under the same record id; only the first
                	// matching record is rewritten.
                	rStore.setRecord(index, str.getBytes(), 0, str.getBytes().length);
                	System.out.println("KeyValueStore >> Succeed to update \"" + str + "\"");
                	return true;
                }
                
            }
			 // If not found, add it.
			rStore.addRecord(str.getBytes(), 0, str.getBytes().length);
			System.out.println("KeyValueStore >> Succeed to add \"" + str + "\"");
			return true;
		} 
		catch (Exception e) 
		{
			System.out.println("KeyValueStore >> Failed to save \"" + str + "\"");
			e.printStackTrace();
			return false;
		}
		finally 
		{
			if ( rStore != null ) 
			{
				try {
					rStore.closeRecordStore();
				} 
				catch (Exception e) {}
				rStore = null;
			}
		}
	}
	
}
