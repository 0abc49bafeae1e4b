/*
 * Reads and writes per-customer scan counts in the CONSOLIDATION_SCAN table through the app-wide
 * Sqlite3Manager, creating that manager on first use. Every failure is logged and swallowed, so
 * callers get 0 or a silent no-op instead of an exception.
 */
package com.zendania.db.sqlite3;

import android.database.Cursor;

import com.zendania.android.app.mainApp;
import com.zendania.log.Logger;

public class ConsolidationHelper {

	private Sqlite3Manager sqliteManager = null;

	/**
	 * Stores a newly created manager on the app singleton so that later helpers reuse the same
	 * instance.
	 */
	public ConsolidationHelper() {
		this.sqliteManager = mainApp.getInstance().database;
		if (this.sqliteManager == null) {
			mainApp.getInstance().database = new Sqlite3Manager(mainApp
					.getInstance().getApplicationContext());

			this.sqliteManager = mainApp.getInstance().database;

		}
	}

	/**
	 * Returns 0 whatever number of rows was deleted and even on failure. String.valueOf turns a
	 * null id into "null", which then matches that literal text.
	 */
	public int deleteScannedCountByCustomerId(String customerId) {
		// quotes are doubled so the id stays inside the SQL string literal
		String sql = String.format(
				"delete from [CONSOLIDATION_SCAN] where customerId='%s'",
				String.valueOf(customerId).replace("'", "''"));
		try {
			sqliteManager.ExecuteNon(sql);
		} catch (Exception ex) {
			Logger.error("delete scanned count", ex.toString());
		}

		return 0;
	}

	/**
	 * When several rows match, the last row's count wins; no match or an error gives 0.
	 */
	public int findScannedCountByCustomerId(String customerId) {
		String sql = String.format(
				"select scanCount from [CONSOLIDATION_SCAN] where customerId='%s'",
				String.valueOf(customerId).replace("'", "''"));
		Cursor cursor = null;
		int scanCount = 0;
		try {

			cursor = sqliteManager.ExectuteCursor(sql);
			while (cursor.moveToNext()) {
				try {
					scanCount = cursor.getInt(0);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} catch (Exception ex) {
			Logger.error("Add SweepScanBarcode", ex.toString());

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return scanCount;
	}

	/**
	 * Upserts in two steps: count the rows matching the customer, then either update them or
	 * insert a new row. The check and the write are separate statements with no transaction around
	 * them. If the count query fails, count stays 0 and an insert is attempted.
	 */
	public void updateScannedCountByCustomerId(String customerId, int scanCount) {
		Cursor cursor = null;
		int count = 0;
		try {

			cursor = sqliteManager
					.ExectuteCursor("select count(*) from [CONSOLIDATION_SCAN] where customerId='"
							+ String.valueOf(customerId).replace("'", "''") + "'");
			if (cursor.moveToNext()) {
				try {
					count = cursor.getInt(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} catch (Exception ex) {
			Logger.error("Add SweepScanBarcode", ex.toString());

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		try {
			// Both writes bind their values as parameters, so the customer id is not escaped here.
			if (count > 0) {
				sqliteManager
						.ExecuteNon(
								"update [CONSOLIDATION_SCAN] set scanCount=? where customerId=?",
								new Object[] {scanCount, customerId });
			} else {
				sqliteManager
						.ExecuteNon(
								"insert into [CONSOLIDATION_SCAN] (customerId,scanCount) values(?,?)",
								new Object[] {customerId, scanCount });
			}
		} catch (Exception ex) {
			Logger.error("Add SweepScanBarcode", ex.toString());
		}
	}
}
