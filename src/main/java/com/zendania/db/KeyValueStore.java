/*
 * Stores string values in a single record store, each record being the bytes of key + "|--|" +
 * value. Each lookup opens the store, walks the records in enumeration order, matches on a
 * record's prefix, and closes the store in finally, setting rStore back to null. putRecord
 * overwrites the first matching record or appends a new one, and findRecord returns the text after
 * the key and delimiter. The register and version helpers wrap those two calls.
 */
package com.zendania.db;

import android.content.SharedPreferences;

import com.zendania.log.Logger;
import com.zendania.ui.RouteData;

import java.util.Vector;

/*
 * Non-secure storage, e.g., register code. 
 */

public class KeyValueStore {
	/**
	 * Appended to the key before each prefix match, so key "version" does not match a record whose
	 * key is "versionX". A value may itself contain this text, because only the leading key and
	 * delimiter are cut off.
	 */
	public static final String DELIMITER = "|--|";
	public static final String JOB_STATUS = "JobStatus";
	public static final String SIGNATURE = "Signature";
	public static final String SCANNER_ADDRESS = "ScannerAddress";
	public static final String AUDIBLE_ALERT_TIMES = "AlertTimes";

	private static final String REGISTER = "register";
	private static final String VERSION = "version";
	private static final String STORE_NAME = "KeyValueMessage";

	/**
	 * Assigned, used, then closed and nulled in finally by each method that opens the store.
	 */
	private static com.zendania.db.rms.RecordStore rStore;

	public static synchronized void deleteAllRecordsStartWith(String p) {
		try {
			rStore = com.zendania.db.rms.RecordStore.openRecordStore(STORE_NAME,
					true);
			com.zendania.db.rms.RecordEnumeration re = rStore.enumerateRecords(
					null, null, false);
			while (re.hasNextElement()) {
				int id = re.nextRecordId();
				byte[] b = rStore.getRecord(id);
				if (b != null) {
					String record = new String(b);
					// Matches on the raw prefix p with no delimiter added, so "Job" deletes the
					// JobStatus record and any other key starting with "Job".
					if (record.startsWith(p)) {
						rStore.deleteRecord(id);
						System.out.println(
								"KeyValueStore >> Succeed to delete \""
										+ record + "\"");
					}
				}
			}
			System.out.println("KeyValueStore >> Failed to delete \"" + p
					+ "\"");
		} catch (Exception e) {
			System.out.println("KeyValueStore >> ERROR : \"" + p + "\"");
			e.printStackTrace();
		} finally {
			if (rStore != null) {
				try {
					rStore.closeRecordStore();
				} catch (Exception e) {
				}
				rStore = null;
			}
		}
	}

	public static synchronized boolean deleteRecord(String key) {
		try {
			rStore = com.zendania.db.rms.RecordStore.openRecordStore(STORE_NAME,
					true);
			com.zendania.db.rms.RecordEnumeration re = rStore.enumerateRecords(
					null, null, false);
			while (re.hasNextElement()) {
				int id = re.nextRecordId();
				byte[] b = rStore.getRecord(id);
				if (b != null) {
					String record = new String(b);
					if (record.startsWith(key + DELIMITER)) {
						rStore.deleteRecord(id);
						// Only the first matching record is removed; a record of 1,000,000
						// characters or more is deleted without being printed.
						if(record.length() < 1000000)
							System.out
									.println("KeyValueStore >> Succeed to delete \""
											+ record + "\"");
						return true;
					}
				}
			}
			System.out.println("KeyValueStore >> Failed to delete \"" + key
					+ "\"");
			return false;
		} catch (Exception e) {
			System.out.println("KeyValueStore >> ERROR : \"" + key + "\"");
			e.printStackTrace();
			return false;
		} finally {
			if (rStore != null) {
				try {
					rStore.closeRecordStore();
				} catch (Exception e) {
				}
				rStore = null;
			}
		}
	}

	public static Vector findAllRecords(String startKey) {
		Vector vRecords = new Vector();
		try {
			rStore = com.zendania.db.rms.RecordStore.openRecordStore(STORE_NAME,
					true);
			com.zendania.db.rms.RecordEnumeration re = rStore.enumerateRecords(
					null, null, false);
			while (re.hasNextElement()) {
				byte[] b = re.nextRecord();
				if (b != null) {
					String record = new String(b);
					// Keeps each record that contains startKey anywhere and cuts its first
					// startKey.length() characters. The result is empty, not null, when nothing
					// matches or an error is caught.
					if (record.indexOf(startKey) >= 0) {
						vRecords.addElement(record.substring(startKey.length()));
					}
				}
			}
			System.out.println("KeyValueStore >> Succeed to find all.");
		} catch (Exception e) {
			System.out.println("KeyValueStore >> ERROR");
			e.printStackTrace();
		} finally {
			if (rStore != null) {
				try {
					rStore.closeRecordStore();
				} catch (Exception e) {
				}
				rStore = null;
			}
		}
		return vRecords;
	}

	public static synchronized String findRecord(String key) {
		try {
			rStore = com.zendania.db.rms.RecordStore.openRecordStore(STORE_NAME,
					true);
			com.zendania.db.rms.RecordEnumeration re = rStore.enumerateRecords(
					null, null, false);
			while (re.hasNextElement()) {
				byte[] b = re.nextRecord();
				if (b != null) {
					String record = new String(b);
					// Returns on the first match: for key "JobStatus" and record
					// "JobStatus|--||A,N|" the result is "|A,N|". Null means no match or a caught
					// error.
					if (record.startsWith(key + DELIMITER)) {
						return record.substring(key.length()
								+ DELIMITER.length());
					}
				}
			}
			System.out.println("KeyValueStore >> Failed to find \"" + key
					+ "\"");
			return null;
		} catch (Exception e) {
			System.out.println("KeyValueStore >> ERROR : \"" + key + "\"");
			e.printStackTrace();
			return null;
		} finally {
			if (rStore != null) {
				try {
					rStore.closeRecordStore();
				} catch (Exception e) {
				}
				rStore = null;
			}
		}
	}

	public static String getRegisterCode() {
		String key = "";
		try {
			key = KeyValueStore.findRecord(REGISTER);
		} catch (Exception e) {
		}
		// findRecord's result is passed through, so this is null when no register record exists;
		// the empty string remains only if that call throws.
		return key;
	}

	public static synchronized boolean putRecord(String key, String value) {
		String line = key + DELIMITER + value;
		// getBytes here and new String(b) in the readers both use the platform default charset.
		byte[] data = line.getBytes();

		try {
			rStore = com.zendania.db.rms.RecordStore.openRecordStore(STORE_NAME,
					true);
			com.zendania.db.rms.RecordEnumeration re = rStore.enumerateRecords(
					null, null, false);
			while (re.hasNextElement()) {
				int id = re.nextRecordId();
				byte[] b = rStore.getRecord(id);
				if (b != null) {
					String record = new String(b);
					if (record.startsWith(key + DELIMITER)) {
						// An existing key is overwritten in place and keeps its record id; a key
						// that is not found falls through to addRecord below.
						rStore.setRecord(id, data, 0, data.length);
						System.out
								.println("KeyValueStore >> Succeed to update \""
										+ line + "\"");
						return true;
					}
				}
			}

			rStore.addRecord(data, 0, data.length);
			System.out.println("KeyValueStore >> Succeed to add \"" + line
					+ "\"");
			return true;
		} catch (Exception e) {
			System.out.println("KeyValueStore >> Failed to save \"" + line
					+ "\"");
			e.printStackTrace();
			return false;
		} finally {
			if (rStore != null) {
				try {
					rStore.closeRecordStore();
				} catch (Exception e) {
				}
				rStore = null;
			}
		}
	}

	public static int readVersionCode() {
		int v = 0;
		try {
			String s = KeyValueStore.findRecord(VERSION);
			// Yields 0 when the record is missing, empty or not a valid integer; the parse error
			// is caught and logged.
			if (s != null && s.length() > 0)
				v = Integer.parseInt(s);
		} catch (Exception e) {
			Logger.logError("KeyValueStore.ReadVersionCode():", "KeyValueStore >> ERROR : \""
					+ REGISTER, e);
		}

		return v;
	}

	public static boolean setRegisterCode(String registerCode) {
		boolean yes = false;
		// Stored only when the code equals RouteData.companyName ignoring case, e.g. "abc" against
		// "ABC". Otherwise nothing is written and false is returned.
		if (registerCode != null && registerCode.length() >= 1
				&& registerCode.equalsIgnoreCase(RouteData.companyName))
			yes = KeyValueStore.putRecord(REGISTER, registerCode);
		return yes;
	}

	public static boolean updateVersionCode(int v) {
		return KeyValueStore.putRecord(VERSION, String.valueOf(v));
	}

	SharedPreferences restore = null;
}
