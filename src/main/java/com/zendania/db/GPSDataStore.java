/*
 * Keeps GPS records both in a record store and in an in-memory list capped at 300 entries, with
 * the oldest at the front. The store is opened as a static field and read by the static block when
 * the class loads, so the list starts out sorted by timestamp. addRecord appends new records to
 * the end of the list and evicts the front one past the cap, while getAndDeleteEarliestData drains
 * records from the front and removes each from both places.
 */
package com.zendania.db;

import com.zendania.db.data.base.RecordBase;
import com.zendania.db.data.base.RecordList;
import com.zendania.db.data.record.GPSDataRecord;
import com.zendania.db.rms.RecordEnumeration;
import com.zendania.db.rms.RecordStore;

import java.util.Vector;

public class GPSDataStore {

  private static final String STORE_NAME = "GPSDataStore";
  private static int sizeLimit = 300;
  private static Vector gpsDataList = new Vector ();
  /**
   * Initialized before the static block runs, since static initializers run in textual order;
   * loadRecords reads through this handle.
   */
  private static RecordStore rStore = StoreBase.openStore(STORE_NAME);
  
  static{
      loadRecords();
      StoreBase.closeStore(STORE_NAME);
  }

  public GPSDataStore() {

  }

  /**
   * Add GPS coordinate in chronological order
   * @param elem GPSDataRecord Element to be added.
   * @param v Vector
   */
  private static void addGPSDataToVector(GPSDataRecord elem, Vector v) {

    GPSDataRecord existing = null;

    for (int i = 0; i < v.size(); i++) {
      existing = (GPSDataRecord)v.elementAt(i);
      // Timestamps compare as strings, so the order is lexicographic, and an equal timestamp is
      // inserted before the existing entry.
      if (elem.timeStamp.compareTo(existing.timeStamp) <= 0) {
        v.insertElementAt(elem, i);
        return;
      }
    }
    v.addElement(elem);
  }

  /**
   * Add GPS data to Storage
   * @param record GPSDataRecord
   */
  public static int addRecord(GPSDataRecord record) {
    int id = 0;
    rStore = StoreBase.openStore(STORE_NAME);
    try {
      String str = record.toRecordString();
      System.out.println("adding gps : " + str);
      byte[] buffer = str.getBytes();
      id = rStore.addRecord(buffer, 0, buffer.length);
      
      //if the record got ID 0, add it again and remove the copy at ID 0
      if(id == 0){
    	  id = rStore.addRecord(buffer, 0, buffer.length);
    	  try{
    		  rStore.deleteRecord(0);
    	  }catch(Exception ex){
    		  
    	  }
      }
      
      record.storeIndex = id;
      gpsDataList.addElement(record);
      // With 300 records held, the 301st pushes the size to 301, so the front record is deleted
      // from the store and the list, leaving 300.
      if(gpsDataList.size() > sizeLimit){
          rStore.deleteRecord(((GPSDataRecord)gpsDataList.elementAt(0)).storeIndex);
          gpsDataList.removeElementAt(0);
      }
      System.out.println("GPSDataStore => Total: " + gpsDataList.size());

    }
    catch (Exception ex) {
      ex.printStackTrace();
      System.out.println("Exception during add " + ex.toString());
    }
    finally {
      StoreBase.closeStore(STORE_NAME);
    }
    
    return id;
  }

  /**
   * Delete GPSDataRecord from Storage
   * @param index
   */
  public static void deleteRecord(int index) {
    rStore = StoreBase.openStore(STORE_NAME);

    try {
      rStore.deleteRecord(index);
      
    }
    catch (Throwable ex) {
      System.out.println("Exception in del " + ex.toString());
    }
    finally {
      StoreBase.closeStore(STORE_NAME);
    }
  }

  public static int getNumberOfRecords(){
      // Counts the in-memory list, not the store.
      return gpsDataList.size();
  }

  public static RecordList getAndDeleteEarliestData(int numRecords){
      RecordList v = new RecordList ();
      GPSDataRecord record = null;

      // A numRecords of zero or less returns an empty list. Each removed record also opens and
      // closes the store through deleteRecord.
      while(gpsDataList.size() > 0 && v.size() < numRecords){
          record = (GPSDataRecord)gpsDataList.elementAt(0);
          v.addRecord(record);
          deleteRecord(record.storeIndex);
          gpsDataList.removeElementAt(0);
      }
      return v;
  }
  
  private static void loadRecords() {
      gpsDataList = new Vector();
      try {
    	  RecordEnumeration re = rStore.enumerateRecords(null, null, false);
          int id;
          while (re.hasNextElement()) {

            id = re.nextRecordId();
            String record = new String(rStore.getRecord(id));

            GPSDataRecord gpsRecord = null;
            try{
                // A record that fails to parse or yields null is skipped, which leaves it in the
                // store but out of the list.
                gpsRecord = (GPSDataRecord)RecordBase.toRecordObject(record);
                if(gpsRecord == null)
                    continue;
            }
            catch(Exception e){
                System.out.println("load gps data: " + e.toString());
                continue;
            }
            gpsRecord.storeIndex = id;

            addGPSDataToVector(gpsRecord, gpsDataList);

          }


      }
      catch (Exception ex) {
        System.out.println("loadRecords() " + ex.toString());
      }
    }

}
