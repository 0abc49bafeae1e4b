/*
 * Keeps a status code (C, N, U or V) per job id in a static map and mirrors the whole map into one
 * KeyValueStore record under JOB_STATUS. The static block loads that record when the class loads.
 * Each mutator locks the map, changes one entry, then calls update, which rewrites the full record
 * through toRecordString. hasNewJob caches whether any status is N or U, and anyNewJob recomputes
 * it from the stored record.
 */
package com.zendania.db;

import app.scan.StringUtils;

import com.zendania.db.mm.DebugModule;
import com.zendania.db.mm.EnumModule;
import com.zendania.log.Logger;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class JobStatusStore {
	public static String S_COMPLETED = "C";
	public static String S_NEW = "N";
	public static String S_UPDATED = "U";
	public static String S_VIEWED = "V";

	/**
	 * Guarded by synchronizing on this map. Its stored form is "|id,status|id,status|", so {A=N,
	 * B=V} becomes "|A,N|B,V|" in the map's enumeration order.
	 */
	public static Hashtable<String, String> table;

	static {
		table = new Hashtable<String, String>();
		String data = KeyValueStore.findRecord(KeyValueStore.JOB_STATUS);
		// Data of length 1 or less is not parsed, which covers the lone "|" written after
		// deleteAll empties the map.
		if (data != null && data.length() > 1) {
			Vector v = StringUtils.split(data, "|");
			if (v != null && v.size() > 0) {
				for (int i = 0; i < v.size(); i++) {
					String line = (String) v.elementAt(i);
					int n = line.indexOf(",");
					// Entries with no comma, or with nothing after it, are dropped; the id is the
					// text before the first comma, so "A,N" gives id A with status N.
					if (n > -1 && n + 1 < line.length()) {
						String job = line.substring(0, n);
						String status = line.substring(n + 1);
						table.put(job, status);

						if (status.equals(S_NEW) || status.equals(S_UPDATED))
							hasNewJob = true;
					}
				}
			} else
				hasNewJob = false;
		}
	}

	public static boolean addNewJob(String id) {
		synchronized (table) {
			if (table.containsKey(id))
				return false;

			table.put(id, S_NEW);
			update("add job " + id);

			hasNewJob = true;
			return true;
		}
	}

	/**
	 * Declared without an initializer, so the value the static block above set is kept; addNewJob
	 * sets it true and anyNewJob recomputes it.
	 */
	public static boolean hasNewJob;

	public static boolean anyNewJob() {
		synchronized (table) {
			// Stored entries are merged into the map with put, so ids held only in memory stay in
			// the map but do not count toward the result.
			hasNewJob = false;

			String data = KeyValueStore.findRecord(KeyValueStore.JOB_STATUS);
			Logger.log("JobStatusStore", data);
			if (data != null && data.length() > 1) {
				Vector v = StringUtils.split(data, "|");
				if (v != null) {
					for (int i = 0; i < v.size(); i++) {
						String line = (String) v.elementAt(i);
						int n = line.indexOf(",");
						if (n > -1 && n + 1 < line.length()) {
							String job = line.substring(0, n);
							String status = line.substring(n + 1);
							table.put(job, status);

							if (status.equals(S_NEW)
									|| status.equals(S_UPDATED))
								hasNewJob = true;
						}
					}
				}
			}

			return hasNewJob;
		}
	}

	public static boolean completeJob(String id) {
		synchronized (table) {
			if (!table.containsKey(id))
				return false;

			table.put(id, S_COMPLETED);
			update("complete job " + id);

			return true;
		}
	}

	public static void deleteAll() {
		synchronized (table) {
			table = new Hashtable<String, String>();
			update("delete all jobs");
		}
	}

	public static boolean deleteJob(String id) {
		synchronized (table) {
			if (!table.containsKey(id))
				return false;

			table.remove(id);
			update("delete job " + id);

			return true;
		}
	}

	/**
	 * Joins the ids whose status is N or U with commas, e.g. "A,C", and returns an empty string
	 * when there are none.
	 */
	public static String getStringForNewJobs() {
		synchronized (table) {
			Enumeration<String> en = table.keys();
			String s = "";
			while (en.hasMoreElements()) {
				String id = en.nextElement();
				String status = table.get(id);
				if (status.equals(S_NEW) || status.equals(S_UPDATED)) {
					if (s.length() > 0)
						s += ",";
					s += id;
				}
			}

			return s;
		}
	}

	public static int numberOfJobs(String status) {
		try {
			synchronized (table) {
				Enumeration<String> e = table.elements();
				int count = 0;
				while (e.hasMoreElements()) {
					String s = e.nextElement();
					if (s.equals(status))
						count++;
				}

				return count;
			}
		} catch (Exception e) {
			System.out.println(e.toString());
		}
		// Reached only when counting throws, in which case 99999 stands in for the count.
		return 99999;
	}

	private static String toRecordString() {
		StringBuffer sb = new StringBuffer();
		sb.append("|");
		synchronized (table) {
			Enumeration<String> en = table.keys();
			while (en.hasMoreElements()) {
				String id = en.nextElement();
				String status = table.get(id);
				sb.append(id);
				sb.append(",");
				sb.append(status);
				sb.append("|");
			}
		}

		return sb.toString();
	}

	/**
	 * Writes the whole map, not just the changed entry. The caller's map change stays even when
	 * the write fails, and op only labels the debug message.
	 */
	public static void update(String op) {
		boolean ok = KeyValueStore.putRecord(KeyValueStore.JOB_STATUS,
				toRecordString());
		if (!ok)
			DebugModule.addDebugMessage(EnumModule.ONDEMAND_STORE,
					("Exception during update job status. (" + op + ")"));
	}

	public static boolean updateJob(String id) {
		synchronized (table) {
			if (!table.containsKey(id))
				return false;
			table.put(id, S_UPDATED);
			update("update job " + id);

			return true;
		}
	}

	public static boolean viewJob(String id) {
		synchronized (table) {
			// Only a job that is currently N or U moves to V; an unknown id or any other status
			// returns false and writes nothing.
			if (!table.containsKey(id))
				return false;
			else if (!(table.get(id).toString().equals(S_NEW) || table.get(id)
					.toString().equals(S_UPDATED)))
				return false;
			table.put(id, S_VIEWED);

			Logger.log("JobStatusStore", "View job " + id);
			update("view job " + id);

			return true;
		}
	}
}
