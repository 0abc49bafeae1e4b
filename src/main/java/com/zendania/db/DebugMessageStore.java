package com.zendania.db;

import java.util.Hashtable;

public class DebugMessageStore {

  /**
   * This value lives in KeyValueStore under this key, not in DebugStore.
   */
  private static final String DEBUG_CONNECTION_LAST_ENTER_TIME = "DB_LAST_IN";
  private static final String STORE_NAME = "DebugStore";


  public DebugMessageStore() {

  }

  /**
   * Does not store anything; always reports success
   * @param key String
   * @param value String
   */
  public static boolean putRecord(String key, String value) {
	  return true;
  }


  /**
   * Does not look anything up; always returns null
   */
  public static String findRecord(String key) {
	  return null;
  }

  /**
   * Returns an empty table
   */
  public static Hashtable findAllRecords() {
    Hashtable records = new Hashtable();
    return records;
  }


  public static void setLastEnterTime(long timestamp) {
    KeyValueStore.putRecord(DEBUG_CONNECTION_LAST_ENTER_TIME, Long.toString(timestamp));
  }

  /**
   * Returns 0 when nothing is stored, the value is empty, or it does not parse as a long.
   */
  public static Long getLastEnterTime() {
    String enterTime = KeyValueStore.findRecord(DEBUG_CONNECTION_LAST_ENTER_TIME);
    Long lastEnterTime = Long.valueOf(0);
    if ( enterTime == null || enterTime.equalsIgnoreCase("")) {
      return lastEnterTime;
    }
    try {
    	lastEnterTime = Long.parseLong(enterTime);
    }
    catch (Exception ex) {
    }
    return lastEnterTime;
  }




}
