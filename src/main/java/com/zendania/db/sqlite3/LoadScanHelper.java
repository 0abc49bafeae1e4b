/*
 * Stores and reads delivery-route stops in the LOADSCAN table through the shared Sqlite3Manager.
 * addStop inserts one row per stop and turns the stop's barcodes into a single text column with
 * toItemString. The find methods and getRouteStops read rows back in descending stopSeq order and
 * rebuild LoadScanStop objects, parsing that column with parseBarcodes. Read failures are logged
 * and give null or an empty list, while insert, update and delete failures reach the caller as
 * exceptions from Sqlite3Manager.
 */
package com.zendania.db.sqlite3;

import android.database.Cursor;

import app.scan.StringUtils;

import com.zendania.android.app.mainApp;
import com.zendania.db.LoadScanStop;
import com.zendania.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class LoadScanHelper {

	private Sqlite3Manager sqliteManager = null;
	private String TAG = "LoadScanHelper";
	
	/**
	 * Reuses the app-wide Sqlite3Manager held on mainApp; if none is set yet, creates one from the
	 * application context and stores it back there, so later helpers built this way share one
	 * database connection.
	 */
	public LoadScanHelper(){
		this.sqliteManager = mainApp.getInstance().database;
		if(this.sqliteManager == null){
			mainApp.getInstance().database = new Sqlite3Manager( mainApp.getInstance().getApplicationContext());
			this.sqliteManager = mainApp.getInstance().database;
		}
	}

	/**
	 * Passes the item's fields in the column order the positional overload expects; the barcodes
	 * column gets toItemString(), the same text the finders later hand to parseBarcodes.
	 */
	public void addStop(LoadScanStop item){
		addStop(item.getRouteId(), item.getRouteCode(), item.getRouteDate(),
				item.getStopId(), item.getStopName(), item.getStopAddress(),
				item.getStopContact(), item.getStopSeq(), item.toItemString(),
				item.getRef1(), item.getRef2(), item.getRef3()
				);
	}
	
	/**
	 * Inserts one LOADSCAN row; no existing row for the same routeId and stopId is checked for, so
	 * calling this twice stores two rows.
	 */
	public void addStop(String routeId, String routeCode, String rouDate, String stopId, String stopName, String stopAddress, 
			String stopContact, int stopSeq, String barcodes, String ref1, String ref2, String ref3){
		// Each slot index matches its column's position in the insert list below, so reordering
		// one without the other puts values into the wrong columns.
		Object[] args = new Object[12];
		args[0] = routeId;
		args[1] = routeCode;
		args[2] = rouDate;
		args[3] = stopId;
		args[4] = stopName;
		args[5] = stopAddress;
		args[6] = stopContact;
		args[7] = stopSeq;
		args[8] = barcodes;
		args[9] = ref1;
		args[10] = ref2;
		args[11] = ref3;
		
		// The args overload of ExecuteNon has no catch, so a failed insert is rolled back and its
		// exception reaches the caller.
		sqliteManager.ExecuteNon(
				"insert into [LOADSCAN] (routeId ,routeCode , rouDate , stopId , stopName , stopAddress, stopContact,stopSeq,barcodes,ref1,ref2,ref3)" +
				"Values( ?,?,?,?,?,?,?,?,?,?,?,?) ", 
				args);
	}
	
	
	/**
	 * Returns the stop with the highest stopSeq among the route's rows whose barcodes text
	 * contains the barcode, or null when none match or the query fails; for example, matches at
	 * stopSeq 3 and 7 give the stop at 7.
	 */
	public LoadScanStop findStopByBarcode(String routeId, String barcode){
		LoadScanStop item = null;
		String sql = "select routeId ,routeCode , rouDate , stopId , stopName , stopAddress, stopContact,stopSeq,barcodes,ref1,ref2,ref3 from [LOADSCAN] where " +
				"routeId=? and barcodes like ? order by stopSeq desc";
		List<LoadScanStop> lst = new ArrayList<LoadScanStop>();
		Cursor cursor = null;
		try {
			try {
				// Wrapping the barcode in % makes LIKE a substring test on the whole stored
				// barcodes text, so a value found inside a longer stored barcode also matches.
				cursor = sqliteManager.ExectuteCursor(sql, new String[]{routeId, "%" + barcode + "%"});
				while (cursor.moveToNext()) {
					// A row that fails to build is logged and skipped, so the remaining rows are
					// still collected.
					try {
						LoadScanStop stop = new LoadScanStop();
						stop.setRouteId(cursor.getString(0));
						stop.setRouteCode(cursor.getString(1));
						stop.setRouteDate(cursor.getString(2));
						stop.setStopId(cursor.getString(3));
						stop.setStopName(cursor.getString(4));
						stop.setStopAddress(cursor.getString(5));
						stop.setStopContact(cursor.getString(6));
						stop.setStopSeq(cursor.getInt(7));
						stop.parseBarcodes(cursor.getString(8));
						
						stop.setRef1(cursor.getString(9));
						stop.setRef2(cursor.getString(10));
						stop.setRef3(cursor.getString(11));
						
						lst.add(stop);
					} catch (Exception ex) {
						Logger.error(TAG, "Build Load Scan Stop Error:" + ex.getMessage(), ex);
					}
				}
			} catch ( Exception ex) {
				// A failing query is logged, and whatever rows were already collected are still
				// used for the result.
				Logger.error(TAG, "Query Load Scan Error:" + ex.getMessage(), ex);
			}
		} finally {
			// Closes the cursor on every path, including after a logged exception, because
			// ExectuteCursor leaves closing to the caller.
			if (cursor != null)
				cursor.close();
		}
		
		// The query orders by stopSeq descending, so the first element has the highest sequence.
		if(lst.size() > 0 ){
			item = lst.get(0);
		}
		return item;
	}
	
	public LoadScanStop findStopById(String routeId, String stopId){
		LoadScanStop item = null;
		List<LoadScanStop> lst = new ArrayList<LoadScanStop>();
		// When stopId fails StringUtils.isNotEmpty, no query runs and the method returns null.
		if( StringUtils.isNotEmpty(stopId)){
			String sql = "select routeId ,routeCode , rouDate , stopId , stopName , stopAddress, stopContact,stopSeq,barcodes,ref1,ref2,ref3 from [LOADSCAN] where " +
					"routeId=? and stopId =? order by stopSeq desc";
	
			Cursor cursor = null;
			try {
				try {
					cursor = sqliteManager.ExectuteCursor(sql, new String[]{routeId, stopId});
					while (cursor.moveToNext()) {
						try {
							LoadScanStop stop = new LoadScanStop();
							stop.setRouteId(cursor.getString(0));
							stop.setRouteCode(cursor.getString(1));
							stop.setRouteDate(cursor.getString(2));
							stop.setStopId(cursor.getString(3));
							stop.setStopName(cursor.getString(4));
							stop.setStopAddress(cursor.getString(5));
							stop.setStopContact(cursor.getString(6));
							stop.setStopSeq(cursor.getInt(7));
							stop.parseBarcodes(cursor.getString(8));
							
							stop.setRef1(cursor.getString(9));
							stop.setRef2(cursor.getString(10));
							stop.setRef3(cursor.getString(11));
							
							lst.add(stop);
						} catch (Exception ex) {
							Logger.error(TAG, "Build Load Scan Stop Error:" + ex.getMessage(), ex);
						}
					}
				} catch ( Exception ex) {
					Logger.error(TAG, "Query Load Scan Error:" + ex.getMessage(), ex);
				}
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}
		
		if(lst.size() > 0 ){
			item = lst.get(0);
		}
		
		return item;
	}
	
	/**
	 * Returns the stop at an exact stopSeq on the route, or null; the int is appended into the SQL
	 * text while routeId stays a bound parameter.
	 */
	public LoadScanStop findStopBySeq(String routeId, int stopSeq){
		LoadScanStop item = null;
		String sql = "select routeId ,routeCode , rouDate , stopId , stopName , stopAddress, stopContact,stopSeq,barcodes,ref1,ref2,ref3 from [LOADSCAN] where " +
				"routeId=? and stopSeq =" + String.valueOf(stopSeq) + " order by stopSeq desc";
		List<LoadScanStop> lst = new ArrayList<LoadScanStop>();
		
		Cursor cursor = null;
		try {
			try {
				cursor = sqliteManager.ExectuteCursor(sql, new String[]{routeId});
				while (cursor.moveToNext()) {
					try {
						LoadScanStop stop = new LoadScanStop();
						stop.setRouteId(cursor.getString(0));
						stop.setRouteCode(cursor.getString(1));
						stop.setRouteDate(cursor.getString(2));
						stop.setStopId(cursor.getString(3));
						stop.setStopName(cursor.getString(4));
						stop.setStopAddress(cursor.getString(5));
						stop.setStopContact(cursor.getString(6));
						stop.setStopSeq(cursor.getInt(7));
						stop.parseBarcodes(cursor.getString(8));
						
						stop.setRef1(cursor.getString(9));
						stop.setRef2(cursor.getString(10));
						stop.setRef3(cursor.getString(11));
						
						lst.add(stop);
					} catch (Exception ex) {
						Logger.error(TAG, "Build Load Scan Stop Error:" + ex.getMessage(), ex);
					}
				}
			} catch ( Exception ex) {
				Logger.error(TAG, "Query Load Scan Error:" + ex.getMessage(), ex);
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		
		if(lst.size() > 0 ){
			item = lst.get(0);
		}
		
		return item;
	}
	
	/**
	 * Returns all of the route's stops, highest stopSeq first; an unknown route or a failed query
	 * gives an empty list, never null.
	 */
	public List<LoadScanStop> getRouteStops(String routeId){
		String sql = "select routeId ,routeCode , rouDate , stopId , stopName , stopAddress, stopContact,stopSeq,barcodes,ref1,ref2,ref3 from [LOADSCAN] where " +
				"routeId=? order by stopSeq desc";
		List<LoadScanStop> lst = new ArrayList<LoadScanStop>();
		Cursor cursor = null;
		try {
			try {
				cursor = sqliteManager.ExectuteCursor(sql, new String[]{routeId});
				while (cursor.moveToNext()) {
					try {
						LoadScanStop stop = new LoadScanStop();
						stop.setRouteId(cursor.getString(0));
						stop.setRouteCode(cursor.getString(1));
						stop.setRouteDate(cursor.getString(2));
						stop.setStopId(cursor.getString(3));
						stop.setStopName(cursor.getString(4));
						stop.setStopAddress(cursor.getString(5));
						stop.setStopContact(cursor.getString(6));
						stop.setStopSeq(cursor.getInt(7));
						stop.parseBarcodes(cursor.getString(8));
						
						stop.setRef1(cursor.getString(9));
						stop.setRef2(cursor.getString(10));
						stop.setRef3(cursor.getString(11));
						
						lst.add(stop);
					} catch (Exception ex) {
						Logger.error(TAG, "Build Load Scan Stop Error:" + ex.getMessage(), ex);
					}
				}
			} catch ( Exception ex) {
				Logger.error(TAG, "Query Load Scan Error:" + ex.getMessage(), ex);
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return lst;
	}
	
	/**
	 * Deletes all LOADSCAN rows for the route; a database error propagates from ExecuteNon.
	 */
	public void removeRouteLoadStop(String routeId){
		String sql = "delete from [LOADSCAN] where routeId=? ";
		this.sqliteManager.ExecuteNon(sql, new Object[]{routeId});
	}
	
	
	/**
	 * Writes only the item's current barcode text back; other columns stay as stored, a null item
	 * is ignored, and every row matching both routeId and stopId is rewritten.
	 */
	public void updateLoadStop(LoadScanStop item){
		if(item == null) return ;
		
		String routeId = item.getRouteId();
		String stopId = item.getStopId();
		String sql = "update [LOADSCAN] set barcodes = ? where  routeId =? and stopId =?";
		this.sqliteManager.ExecuteNon(sql, new Object[]{item.toItemString(), routeId, stopId});
	}
	
	
}
