/*
 * Saves text messages as strings in the "TextMessage" record store and reads them back as
 * TextMessageRecord objects. getMessages loads every record and deletes any whose emailID was
 * already seen earlier in the same scan. It returns the rest ordered by status priority, then by
 * creation time. countNewMessage runs the same duplicate-removing scan but only counts status 'N'.
 * The static counters are shared by the add, count and get methods, and updateMessage and
 * deleteRecord depend on the storeIndex that getMessages assigns. Each call opens the store
 * through StoreBase and closes it by name in finally.
 */
package com.zendania.db;

import com.zendania.db.data.IntValue;
import com.zendania.db.data.message.TextMessage;
import com.zendania.db.data.record.TextMessageRecord;
import com.zendania.db.rms.RecordEnumeration;
import com.zendania.db.rms.RecordStore;
import com.zendania.log.Logger;
import com.zendania.ui.RouteData;

import java.util.Vector;

public class TextMessageStore {
	private static RecordStore rStore;
	private static final String STORE_NAME = "TextMessage";
	/**
	 * Set by addMessage and recomputed by countNewMessage from the count of 'N' records.
	 */
	public static boolean hasNewMessage = false;
	public static int numNewMsgs = 0;

	// Keeps the vector ordered by status priority, then by creation time.
	private static void addEmailToVector(TextMessageRecord et, Vector vec) {

		int etPriority, vecPriority;
		etPriority = getPriority(et.status);
		for (int i = 0; i < vec.size(); i++) {
			TextMessageRecord ete = (TextMessageRecord) vec.elementAt(i);
			vecPriority = getPriority(ete.status);
			// Skips entries of lower priority number; the new record goes before the first entry
			// with a higher number or an equal number and a later or equal createTime.
			if (etPriority <= vecPriority) {
				if (etPriority < vecPriority) {
					vec.insertElementAt(et, i);
					return;
				} else {
					// Ties go to the new record: with existing equal-status times "2" and "5", a
					// record at "3" is inserted between them, and a record at "5" goes before the
					// existing "5".
					if (et.createTime.compareTo(ete.createTime) <= 0) {
						vec.insertElementAt(et, i);
						return;
					}
				}
			}
		}
		vec.addElement(et);
	}

	public static int addMessage(TextMessage tm) {
		int recID = 0;
		try {
			rStore = StoreBase.openStore(STORE_NAME);
			String saveStr = tm.save();
			System.out.println("adding msg : " + saveStr);
			byte[] bMsg = saveStr.getBytes();
			recID = rStore.addRecord(bMsg, 0, bMsg.length);
			// When the first add reports id 0, the message is added a second time, record 0 is
			// deleted, and the method returns the second id.
			if (recID == 0) {
				recID = rStore.addRecord(bMsg, 0, bMsg.length);
				try {
					rStore.deleteRecord(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Both counters rise on every add, whatever the message status is.
			numNewMsgs++;
			hasNewMessage = true;
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Exception during add " + e.toString());
		} finally {
			StoreBase.closeStore(STORE_NAME);
		}
		return recID;

	}

	public static boolean countNewMessage() {
		int status;
		rStore = StoreBase.openStore(STORE_NAME);
		try {
			numNewMsgs = 0;
			RecordEnumeration records = rStore.enumerateRecords(null, null,
					false);
			// Holds the ids seen so far, each enclosed by bars, so id "1" does not match inside
			// "|12|".
			String emailIDs = "|";
			while (records.hasNextElement()) {
				int storeIndex = records.nextRecordId();
				String recAsString = new String(rStore.getRecord(storeIndex));
				TextMessageRecord tmr = TextMessageRecord.load(recAsString);
				if (tmr != null) {
					if (emailIDs.indexOf("|" + tmr.emailID + "|") > -1) {
						try {
							rStore.deleteRecord(storeIndex);
						} catch (Exception e) {
							System.out.println(e.toString());
						}
					} else {
						emailIDs += tmr.emailID + "|";
						tmr.storeIndex = storeIndex;
						status = tmr.status;
						if (status == 'N') {
							numNewMsgs++;
						}
					}
				}
			}

		} catch (Exception e) {
			Logger.log("TextMessageStore", "TextMessageStore::getMessages() "
					+ e.toString());
		} finally {
			// Runs in finally, so even a scan that stops partway sets the flag from the count
			// reached so far.
			hasNewMessage = numNewMsgs > 0 ? true : false;
			StoreBase.closeStore(STORE_NAME);
		}
		return hasNewMessage;
	}

	public static void deleteAll() {
		StoreBase.deleteStore(STORE_NAME);
		// Also clears the cached message list and the new-message count, so the in-memory state
		// matches the now deleted store.
		RouteData.pendingStops.clear();
		IntValue.NewMessageCount = 0;
	}

	public static void deleteRecord(TextMessageRecord tmr) {
		rStore = StoreBase.openStore(STORE_NAME);
		try {
			// storeIndex is assigned only in getMessages, so the record must come from a list that
			// getMessages returned.
			rStore.deleteRecord(tmr.storeIndex);
		} catch (Exception e) {
			System.out.println("Exception during delRec " + e.toString());
		} finally {
			StoreBase.closeStore(STORE_NAME);
		}
	}

	public static Vector getMessages() {
		rStore = StoreBase.openStore(STORE_NAME);
		Vector retVec = new Vector();
		try {
			numNewMsgs = 0;
			RecordEnumeration records = rStore.enumerateRecords(null, null,
					false);
			String emailIDs = "|";
			while (records.hasNextElement()) {

				int storeIndex = records.nextRecordId();
				String recAsString = new String(rStore.getRecord(storeIndex));
				TextMessageRecord tmr = TextMessageRecord.load(recAsString);
				if (tmr != null) {
					if (emailIDs.indexOf("|" + tmr.emailID + "|") > -1) {
						try {
							System.out.println("deleting duplicate email "
									+ tmr.emailID);
							rStore.deleteRecord(storeIndex);
						} catch (Exception e) {
							System.out.println(e.toString());
						}
					} else {
						emailIDs += tmr.emailID + "|";
						tmr.storeIndex = storeIndex;
						addEmailToVector(tmr, retVec);
						if (tmr.status == 'N') {
							numNewMsgs++;
						}
					}
				}
			}

		} catch (Exception e) {
			Logger.log("TextMessageStore", "TextMessageStore::getMessages() "
					+ e.toString());
		} finally {
			StoreBase.closeStore(STORE_NAME);
		}
		return retVec;
	}

	public static int getNewMessageCount() {

		// Reloads from the store on every call, replacing RouteData.pendingStops, and then
		// recounts the 'N' records into IntValue.NewMessageCount.
		RouteData.pendingStops = TextMessageStore.getMessages();

		IntValue.NewMessageCount = 0;

		if (RouteData.pendingStops == null) {
			return 0;
		}

		TextMessageRecord emailRecord = null;

		for (int i = 0; i < RouteData.pendingStops.size(); i++) {
			emailRecord = (TextMessageRecord) RouteData.pendingStops.elementAt(i);
			if (emailRecord.status == 'N') {
				IntValue.NewMessageCount += 1;
			}
		}

		return IntValue.NewMessageCount;
	}
	
	private static int getPriority(char status) {
		// A lower number sorts earlier: 'N' comes first, then 'V', 'R' and 'S', and any other
		// status comes last.
		switch (status) {
		case 'N':
			return 1;
		case 'V':
			return 3;
		case 'R':
			return 5;
		case 'S':
			return 7;
		default:
			return 9;
		}
	}

	public static void updateMessage(TextMessageRecord tmr) {
		rStore = StoreBase.openStore(STORE_NAME);
		try {
			byte[] bMsg = tmr.save().getBytes();
			// Rewrites the record in place, so storeIndex stays valid for later updates or
			// deletes.
			rStore.setRecord(tmr.storeIndex, bMsg, 0, bMsg.length);
		} catch (Exception e) {
			System.out.println("Exception during update " + e.toString());
		} finally {
			StoreBase.closeStore(STORE_NAME);
		}
	}

}
