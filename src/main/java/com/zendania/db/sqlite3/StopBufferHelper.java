/*
 * Keeps a per-stop picture counter in the StopBuffer table, using the shared Sqlite3Manager kept
 * on mainApp. Each method first reads stopPicNum for the stop; addStopRefPictureNumber then
 * inserts or increments it, clearStopRefPictureNumber resets it to zero, and
 * findStopRefPictureNumber returns it. Write errors are caught and dropped, so callers see no
 * failure.
 */
package com.zendania.db.sqlite3;

import android.database.Cursor;

import com.zendania.android.app.mainApp;
import com.zendania.log.Logger;

public class StopBufferHelper {

	private Sqlite3Manager sqliteManager = null;
	public StopBufferHelper(){
		this.sqliteManager = mainApp.getInstance().database;
		if(this.sqliteManager == null){
			mainApp.getInstance().database = new Sqlite3Manager( mainApp.getInstance().getApplicationContext());
			this.sqliteManager = mainApp.getInstance().database;
		}
	}

	public void addStopRefPictureNumber(String stopId){
		String sql1 = "select stopPicNum from [StopBuffer] where stopId=?";
		Cursor cursor = null;
		// -1 marks a missing row, since these methods never store a count below 0; no row leads to
		// an insert of 1, while a stored 2 becomes 3.
		int picNum = -1;
		try {
			try {
				cursor = sqliteManager.ExectuteCursor(sql1, new String[]{stopId});
				while (cursor.moveToNext()) {
					try {
						picNum = cursor.getInt(0);
					} catch(Exception ex){
						ex.printStackTrace();
					}
				}
			} catch (Exception ex) {
				Logger.error("Add SweepScanBarcode", ex.toString());
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		
		try {
			String sql = "";
			// The update increments every row with this stopId, and a row cleared to 0 goes back
			// to 1 rather than being reinserted.
			if(picNum == -1){
				sql = "insert into [StopBuffer] (stopId, stopPicNum) values (?, 1)";
			} else {
				sql = "update  [StopBuffer] set stopPicNum = stopPicNum +1 where stopId=?";
			}
			sqliteManager.ExecuteNon(sql, new Object[]{stopId});
		} catch (Exception e) {
		}
	}
	
	public void clearStopRefPictureNumber(String stopId){
		String sql1 = "select stopPicNum from [StopBuffer] where stopId=?";
		Cursor cursor = null;
		int picNum = -1;
		try {
			try {
				cursor = sqliteManager.ExectuteCursor(sql1, new String[]{stopId});
				while (cursor.moveToNext()) {
					try {
						picNum = cursor.getInt(0);
					} catch(Exception ex){
						ex.printStackTrace();
					}
				}
			} catch (Exception ex) {
				Logger.error("Add SweepScanBarcode", ex.toString());
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		
		// A missing row or a count already at 0 skips the write.
		if(picNum <= 0 ) return;
		
		try {
				String sql ="";
				sql = "update  [StopBuffer] set stopPicNum = 0 where stopId=?";
			sqliteManager.ExecuteNon(sql, new Object[]{stopId});
		} catch (Exception e) {
		}
	}
	
	public int findStopRefPictureNumber(String stopId){
		String sql1 = "select stopPicNum from [StopBuffer] where stopId=?";
		Cursor cursor = null;
		// Starts at 0, so an unknown stop and a cleared stop both return 0; with several matching
		// rows, the last one read is returned.
		int picNum = 0;
		try {
			try {
				cursor = sqliteManager.ExectuteCursor(sql1, new String[]{stopId});
				while (cursor.moveToNext()) {
					try {
						picNum = cursor.getInt(0);
					} catch(Exception ex){
						ex.printStackTrace();
					}
				}
			} catch (Exception ex) {
				Logger.error("Add SweepScanBarcode", ex.toString());
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return picNum;
	}
}
