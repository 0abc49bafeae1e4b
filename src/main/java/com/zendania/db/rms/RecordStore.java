/*
 * Keeps each record store as an Android SharedPreferences file named after the store. Records are
 * string values encoded with StringCodec and keyed by decimal id, next to an int "RecordID" entry
 * holding the next id to issue. A separate "_sysRecords" preferences file registers store names:
 * openRecordStore adds them, deleteRecordStore removes them and listRecordStores reads them.
 * Instances come only from openRecordStore. After closeRecordStore the add, set, delete and get
 * calls do nothing or return 0 or null, but the enumerate, count and size calls need the store
 * still open.
 */
package com.zendania.db.rms;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import app.scan.StringCodec;

import com.zendania.android.app.mainApp;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class RecordStore {
	
	/**
	 * Registry preferences file whose keys are the names of known stores.
	 */
	private final static String sysRecordList="_sysRecords";
	
	private  String name;
	
	/**
	 * In-memory copy of the next id; each addRecord increments it and writes it back under
	 * RecordIDKey.
	 */
	private int  RecordId=0;
	
	
	private final String  RecordIDKey="RecordID";
	
	private SharedPreferences preferences;
	
	
   /**
    * The id starts at 1, and initRecordId replaces that with the persisted counter if one exists.
    */
   private RecordStore(SharedPreferences preferences){
	   this.preferences=preferences;
	   this.RecordId=1;
	   this.initRecordId();
   }
   
   
    /**
     * Empties every key in the store's preferences, including its counter, and then drops the
     * store from the registry, so a later open restarts ids at 1.
     */
    public static void deleteRecordStore(String RecordStoreName) {
		
		 String message ="deleteRecordStore.";
		
		System.out.print(message);
		Context context = mainApp.getInstance().getApplicationContext();
		
		SharedPreferences.Editor editor = context.getSharedPreferences(RecordStoreName, 0).edit();
		editor.clear();
		editor.commit();
		
		SharedPreferences sysRecords=context.getSharedPreferences(sysRecordList, 0);
		if(sysRecords.contains(RecordStoreName) ){
			 editor =sysRecords.edit();
			 editor.remove(RecordStoreName);
			 editor.commit();
		 }
	}
    
    
    /**
     * A return of -1 means no counter is stored yet, so 1 is written; a store that has had three
     * adds reads back 4.
     */
    private void initRecordId(){
    	if(this.preferences !=null){
    		Editor editor=preferences.edit();
    		int recId=this.preferences.getInt(RecordIDKey, -1);
    		if(recId==-1){
    			editor.putInt(RecordIDKey,this.RecordId);
    			editor.commit();
    		}
    		else{
    			this.RecordId=recId;
    		}
    	}
    }

    
	/**
	 * Returns the registry's names when any are registered and otherwise falls back to the app's
	 * private file list. The decoded values are never used, and the order follows HashMap
	 * iteration.
	 */
	public static String[] listRecordStores() {
		 String message ="listRecordStores.";
			
		System.out.print(message);
		
		Context context = mainApp.getInstance().getApplicationContext();
		
		String[] recordList=context.fileList();
	    
		SharedPreferences sysRecords=context.getSharedPreferences(RecordStore.sysRecordList, 0);
		
		Map<String, ?> r=  sysRecords.getAll();
		
		Set<String> sysRecordKeys = r.keySet();
		

	    Map<String,String> sysRecordsitemKeydic=new HashMap<String,String>();

	    
	    for(String key:sysRecordKeys){
	    	sysRecordsitemKeydic.put(key, StringCodec.decodeString((String)r.get(key)));
	    }
	
	    return	sysRecordsitemKeydic.size()>0? sysRecordsitemKeydic.keySet().toArray(new String[0]):recordList;
	
	    
		
	}

	
	/**
	 * The constructor has already committed the RecordID counter to this store's file before the
	 * registry check, including in the case that returns null.
	 */
	public static RecordStore openRecordStore(String recordStoreName,boolean createIfNecessary) {
		
		Context context = mainApp.getInstance().getApplicationContext();
		SharedPreferences preferences=context.getSharedPreferences(recordStoreName, 0);
		 String message = String.format("Open Shared Preferences:%s",recordStoreName);
			
			System.out.print(message);
		
			RecordStore recordstore=new RecordStore(preferences);
			recordstore.name=recordStoreName;
			
			
			SharedPreferences sysRecords=context.getSharedPreferences(RecordStore.sysRecordList, 0);
			if(!sysRecords.contains(recordStoreName) ){
				 if(!createIfNecessary) return null;
				 Editor editor =sysRecords.edit();
				 // Only the presence of this key is checked anywhere here; the stored value is
				 // never read back.
				 editor.putString(recordStoreName,StringCodec.encodeString(""));
				 editor.commit();
			}
		return recordstore;
	}

	
	/**
	 * Post-increment returns the old counter: with the counter at 5 the record is stored under "5"
	 * and 6 is persisted, both in one commit. Returns 0 when the store is closed, which can never
	 * be an issued id.
	 */
	public int addRecord(byte[] data, int offset, int size) {
		
		if(this.preferences != null){
			
			int newid=this.RecordId++;
			String key=String.valueOf(newid);
			Editor editor=preferences.edit();
			editor.putString(key, StringCodec.encode(data,offset,size));
			editor.putInt(this.RecordIDKey,this.RecordId);
			editor.commit();
			return newid;
		}
		
		return 0;
	}

	
	public void closeRecordStore() {
		
		// Drops the reference and nothing else; the file and its registry entry remain.
		preferences=null;
		
		 String message ="Close Shared Preferences.";
			
			System.out.print(message);
	}

	
	/**
	 * The counter is not lowered, so deleted ids are never reissued by addRecord.
	 */
	public void deleteRecord(int recordId) {
		String key=String.valueOf(recordId);
		if(this.preferences !=null)
		{
		Editor editor=preferences.edit();
		editor.remove(key);
		editor.commit();
		
		String message = String.format("Delete Record: key:%s.",key);
		
		System.out.print(message);
		}
		
	}

	
	/**
	 * filter, comparator and keepUpdated are ignored. The enumeration copies and sorts the entries
	 * into its own list in its constructor, so clearing the map afterwards does not affect
	 * iteration.
	 */
	public RecordEnumeration enumerateRecords(Object filter, Object comparator,boolean keepUpdated) {
		
		
		Map<String, ?> r=  preferences.getAll();
		
		Set<String> sysRecordKeys = r.keySet();
		

		Map<String,String> sysRecordsitemKeydic =
				new TreeMap<String, String>();
		
		for(String key:sysRecordKeys){
			if(key.equals(this.RecordIDKey)){
				// The counter is an int preference and is kept as its text rather than being run
				// through decodeString.
				sysRecordsitemKeydic.put(key,r.get(key).toString());
			}
			else{
				sysRecordsitemKeydic.put(key, StringCodec.decodeString(r.get(key).toString()));
			}
		}
		
		RecordEnumerations enumeration = new RecordEnumerations(sysRecordsitemKeydic);
	
		sysRecordsitemKeydic.clear();
		
		return enumeration; 
	}

	
	 /**
	  * Decodes every value to bytes for nextRecordForLoad; both branches treat the counter's text
	  * the same way, and the enumeration skips that entry regardless.
	  */
	 public RecordEnumeration enumerateRecordsForLoad(Object filter, Object comparator,boolean keepUpdated) {
			
			
			Map<String, ?> r=  preferences.getAll();
			
			Set<String> sysRecordKeys = r.keySet();
			

			
			Map<String,byte[]> sysRecordsitemKeydic = new HashMap<String, byte[]>();
			
			for(String key:sysRecordKeys){
				if(key.equals(this.RecordIDKey)){
					sysRecordsitemKeydic.put(key, StringCodec.decode(r.get(key).toString()));
				}
				else{
					sysRecordsitemKeydic.put(key, StringCodec.decode(r.get(key).toString()));
				}
			}
			
	
			RecordEnumerations enumeration = new RecordEnumerations(sysRecordsitemKeydic);
		
			sysRecordsitemKeydic.clear();
			
			return enumeration; 
		}		

	
	public String getName() {
		return name;
	}

	
	/**
	 * Equals the id that the next addRecord call will return.
	 */
	public int getNextRecordID() {
		return this.RecordId;
	}

	
	/**
	 * Subtracts one for the RecordID entry, so 4 stored entries give 3, and an empty store stays
	 * at 0.
	 */
	public int getNumRecords() {
		Map<String, ?> r=  preferences.getAll();
		int size=0;
		if(r!=null){
			
			 size=r.size();
			 
			 if (size>0){
				 size=size-1;
			 }
		}
		return size;
	
		
	}

	
	/**
	 * The contains check separates a missing record, which returns null, from one that is stored
	 * empty.
	 */
	public byte[] getRecord(int recordId) {

		String key=String.valueOf(recordId);
		
		if(this.preferences !=null && this.preferences.contains(key)){
			return StringCodec.decode(this.preferences.getString(key, ""));
		}
			return null;
		
	}

	
	/**
	 * Same count as getNumRecords returned as text, except that an empty store gives "-1".
	 */
	public String getSizeAvailable() {
		
		Map<String, ?> r=  preferences.getAll();
		int size=r.size()-1;
		
		return String.valueOf(size);
		
	}

	
	/**
	 * Writes under any id, including ones never issued by addRecord, without advancing the
	 * counter; only values shorter than 100000 characters are logged.
	 */
	public void setRecord(int recordId, byte[] newReccordData, int offset,
			int numBytes) {
		String key=String.valueOf(recordId);
		
		if(this.preferences != null){
			Editor editor= this.preferences.edit();
			String value= StringCodec.encode(newReccordData,offset,numBytes);
			editor.putString(key,value );
			editor.commit();
			
			if(value.length()<100000){
			String message = String.format("Set Record: key:%s,value:%s.",recordId,value);
			
			System.out.print(message);
			}
		}
	}

}
