/*
 * Persists cancel-route records in a named record store, each record being two UTF strings written
 * by addRecord and read back in the same order by populate. Every public method opens the store
 * through StoreBase and closes it in a finally block, so no handle stays open between calls. The
 * record count is cached in a static field, where -999 means not yet known, and is refreshed from
 * the store after each add or delete.
 */
package com.zendania.db;

import com.zendania.db.data.record.CancelRouteRecord;
import com.zendania.db.rms.RecordEnumeration;
import com.zendania.db.rms.RecordStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class CancelRouteStore {
	
	  private static RecordStore rStore = null;

	  /**
	   * Shared static buffer reused by every addRecord call; it is reset before each write so only
	   * the current record's bytes are copied out.
	   */
	  private static ByteArrayOutputStream byteStream = new
	      ByteArrayOutputStream();
	  private static DataOutputStream dataStream = new DataOutputStream(
	      byteStream);

	  private static String STORE_NAME = "CancelRouteStore";
	  /**
	   * -999 marks the count as unknown; getNumberOfRecords treats any negative value as a cue to
	   * query the store.
	   */
	  private static int countRecords = -999;

	  public CancelRouteStore() {
	  }

	  /**
	   * Add CancelRouteRecord to RMS
	   * @param record CancelRouteRecord
	   */
	  public static void addRecord(CancelRouteRecord record) {
	    rStore = StoreBase.openStore(STORE_NAME);
	    byteStream.reset();

	    try {
	      // The field order here must match populate: the ID first, then the reason.
	      dataStream.writeUTF(record.cancelRouteID);
	      dataStream.writeUTF(record.cancelReason);

	      byte[] buffer = byteStream.toByteArray();
	      rStore.addRecord(buffer, 0, buffer.length);
	      countRecords++;
	      // The increment above is overwritten by the store's real count, so the cache stays exact
	      // even if it was still -999.
	      countRecords = rStore.getNumRecords();

	    }
	    catch (Throwable ex) {
	      System.out.println( " Exception in addRec " + ex.toString() );
	    }
	    finally {
	      StoreBase.closeStore(STORE_NAME);
	    }
	  }

	  /**
	   * Delete entry from RMS
	   * @param index
	   */
	  public static void deleteRecord(int index) {
	    rStore = StoreBase.openStore(STORE_NAME);

	    try {
	      rStore.deleteRecord(index);
	      countRecords--;
	      countRecords = rStore.getNumRecords();
	    }
	    catch (Throwable ex) {
	      ex.printStackTrace();
	    }
	    finally {
	      StoreBase.closeStore(STORE_NAME);
	    }
	  }
	  
	  
	  public static CancelRouteRecord getFirstCancelRoute() {
		  rStore = StoreBase.openStore(STORE_NAME);
		  CancelRouteRecord CancelRouteRec = null;
		  try {
				RecordEnumeration re = rStore.enumerateRecords(null, null, false);
				// Takes the id that previousRecordId yields on a fresh unordered enumeration. If
				// this step throws, the method returns null, but a failure after the record object
				// is created returns that object with only storeIndex set.
				int id = re.previousRecordId();
				CancelRouteRec = new CancelRouteRecord();
				CancelRouteRec.storeIndex = id;
				populate(CancelRouteRec, rStore.getRecord(id));
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
			finally {
				StoreBase.closeStore(STORE_NAME);
			}
		  return CancelRouteRec; 
  }
	  
	  
	  /**
	   * Get total number of records in RMS
	   * @return int
	   */
	  public static int getNumberOfRecords() {
	    if (countRecords < 0) {
	      try {
	        rStore = StoreBase.openStore(STORE_NAME);
	        countRecords = rStore.getNumRecords();
	      }
	      catch (Exception ex) {
	        ex.printStackTrace();
	        countRecords = -999;
	      }
	      finally {
	        StoreBase.closeStore(STORE_NAME);
	      }
	    }
	    return countRecords;
	  }

	  private static void populate(CancelRouteRecord CancelRouteRec,byte[] record) throws
		          IOException {
		  ByteArrayInputStream bais = null;
	      DataInputStream dis = null;

	      try {
	    	  bais = new ByteArrayInputStream(record);
	          dis = new DataInputStream(bais);

	          CancelRouteRec.cancelRouteID = dis.readUTF();
	          CancelRouteRec.cancelReason = dis.readUTF();
	      }
	      finally {
	        try {
	          bais.close();
	          dis.close();
	        }
	        catch (Exception e) {
	          System.out.println("Exception MMP " + e.toString());
	        }
	      }
	  }

}
