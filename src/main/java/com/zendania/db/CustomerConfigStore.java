/*
 * Stores customer configuration records as text in a record store, converting each record to and
 * from its string form. Each method opens the store through StoreBase and closes it in finally,
 * and deleteAll drops the whole store.
 */
package com.zendania.db;

import com.zendania.db.data.record.CustomerConfigRecord;
import com.zendania.db.rms.RecordEnumeration;
import com.zendania.db.rms.RecordStore;

import java.util.Vector;

public class CustomerConfigStore {
  private static RecordStore rStore = null;
  private static final String STORE_NAME = "CustomerConfig";

  public CustomerConfigStore() {

  }
  
  public static void deleteAll() {
    StoreBase.deleteStore(STORE_NAME);
  }

  public static int addRecord(CustomerConfigRecord record) {
    int ret = -1;
    try {
      rStore = StoreBase.openStore(STORE_NAME);
      // Encodes with the platform default charset, and getAllRecords decodes with it too, so both
      // sides depend on the same default.
      byte[] buffer = record.toRecordString().getBytes();
      ret = rStore.addRecord(buffer, 0, buffer.length);
      System.out.println("Record added to CustomerConfig store.");
    }
    catch (Throwable ex) {
      System.out.println("CustomerConfig.addrecord: " + ex.toString());
    }
    finally {
      StoreBase.closeStore(STORE_NAME);
    }
    // Returns the new record ID, or -1 when opening or adding failed.
    return ret;
  }

  public static CustomerConfigRecord[] getAllRecords() {
    CustomerConfigRecord[] cusConfig = null;
    try {
      Vector v = new Vector();
      rStore = StoreBase.openStore(STORE_NAME);
      RecordEnumeration re = rStore.enumerateRecords(null, null, false);
      CustomerConfigRecord record = null;
      while (re.hasNextElement()) {
        byte[] in = re.nextRecord();
        if(in != null){
          // Null entries, and strings that getObject turns into null, are skipped rather than
          // added.
          record = CustomerConfigRecord.getObject(new String(in));
          if(record != null)
          {
            v.addElement(record);
          }
        }
      }

      if( v.size() > 0 ){
        cusConfig = new CustomerConfigRecord[v.size()];
        for(int i=0; i<v.size() ; i++){
         cusConfig[i] = (CustomerConfigRecord)v.elementAt(i);
        }
      }

    }
    catch (Exception ex) {
      System.out.println("CustomerConfig.getAllRecords: " + ex.toString());
    }
    finally {
      StoreBase.closeStore(STORE_NAME);
    }
    // Null both when nothing was read and when an exception occurred, never an empty array.
    return cusConfig;
  }
}
