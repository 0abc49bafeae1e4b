/*
 * Defines the schema of the dxmobile.db SQLite file and brings older copies up to it. On a fresh
 * install onCreate builds all six tables. onUpgrade reads the version stored in the DBVersion
 * table, not its oldVersion argument, and runs each later step in order. Both paths end in
 * updateDBVersion, which leaves DBVersion holding a single row equal to DATABASE_VERSION.
 */
package com.zendania.db.sqlite3;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zendania.log.Logger;

public class Sqlite3Helper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "dxmobile.db";
	/**
	 * Raising this value makes SQLiteOpenHelper call onUpgrade when an existing file is opened,
	 * and updateDBVersion writes this same number into DBVersion.
	 */
	private static final int DATABASE_VERSION = 7;

	public Sqlite3Helper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

	}

	/**
	 * Any failure while creating tables is only printed, so opening still completes with whichever
	 * tables were made.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			db.execSQL("CREATE TABLE IF NOT EXISTS [OndemandScan] (_id INTEGER PRIMARY KEY AUTOINCREMENT, pickupStopId VARCHAR ,barcode VARCHAR, deliveryStopId VARCHAR, customerId VARCHAR , createTime timestamp, status VARCHAR )");
			db.execSQL("CREATE TABLE IF NOT EXISTS [StopBuffer] (_id INTEGER PRIMARY KEY AUTOINCREMENT, stopId VARCHAR ,stopStatus VARCHAR, stopPicNum INTEGER)");

			db.execSQL("CREATE TABLE IF NOT EXISTS [LOADSCAN] (_id INTEGER PRIMARY KEY AUTOINCREMENT, routeId VARCHAR,routeCode VARCHAR, rouDate VARCHAR, stopId VARCHAR,stopName VARCHAR, stopAddress VARCHAR,stopContact VARCHAR,stopSeq INTEGER,barcodes TEXT,ref1 VARCHAR,ref2 VARCHAR,ref3 VARCHAR)");
			
			db.execSQL("CREATE TABLE IF NOT EXISTS [APPCONFIG] (_id INTEGER PRIMARY KEY AUTOINCREMENT, userConfig TEXT,useLocalData VARCHAR)");
			
			db.execSQL("CREATE TABLE IF NOT EXISTS [CONSOLIDATION_SCAN] (_id INTEGER PRIMARY KEY AUTOINCREMENT, customerId VARCHAR,scanCount INTEGER)");

			db.execSQL("CREATE TABLE IF NOT EXISTS [DBVersion] (versionCode INTEGER)");
			updateDBVersion(db);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Cursor cursor = db.rawQuery("select versionCode from [DBVersion] ", null);
		// Stays 1 when DBVersion has no row, and with several rows the last one read wins; each
		// block below runs when this is under its number, so a database at 4 runs the steps for 5,
		// 6 and 7 in that order.
		int versionCode = 1;
		while (cursor.moveToNext()) {
			versionCode = cursor.getInt(0);
		}
		
		if(versionCode < 2){
			db.execSQL("CREATE TABLE IF NOT EXISTS [StopBuffer] (_id INTEGER PRIMARY KEY AUTOINCREMENT, stopId VARCHAR ,stopStatus VARCHAR, stopPicNum INTEGER)");
		}
		if(versionCode < 3){
			db.execSQL("CREATE TABLE IF NOT EXISTS [LOADSCAN] (_id INTEGER PRIMARY KEY AUTOINCREMENT, routeId VARCHAR,routeCode VARCHAR, rouDate VARCHAR, stopId VARCHAR,stopName VARCHAR, stopAddress VARCHAR,stopContact VARCHAR,stopSeq INTEGER,barcodes TEXT)");
		}
		// Dropping LOADSCAN discards its stored stops and replaces the table the block above
		// creates for versions under 3, so every path ends with the ref1 to ref3 columns.
		if(versionCode < 4){
			db.execSQL("DROP TABLE IF EXISTS [LOADSCAN];");
			db.execSQL("CREATE TABLE IF NOT EXISTS [LOADSCAN] (_id INTEGER PRIMARY KEY AUTOINCREMENT, routeId VARCHAR,routeCode VARCHAR, rouDate VARCHAR, stopId VARCHAR,stopName VARCHAR, stopAddress VARCHAR,stopContact VARCHAR,stopSeq INTEGER,barcodes TEXT,ref1 VARCHAR,ref2 VARCHAR,ref3 VARCHAR)");
		}
		
		if(versionCode < 5){
			db.execSQL("DROP TABLE IF EXISTS [APPCONFIG];");
			db.execSQL("CREATE TABLE IF NOT EXISTS [APPCONFIG] (_id INTEGER PRIMARY KEY AUTOINCREMENT, userConfig TEXT,useLocalData VARCHAR)");
		}
		
		if(versionCode < 6){
			db.execSQL("CREATE TABLE IF NOT EXISTS [CONSOLIDATION_SCAN] (_id INTEGER PRIMARY KEY AUTOINCREMENT, customerId VARCHAR,scanCount INTEGER)");
		}
		
		// APPCONFIG is dropped and recreated with the same columns here and at step 5, so its rows
		// are lost whenever the stored version is under 7.
		if(versionCode < 7){
			db.execSQL("DROP TABLE IF EXISTS [APPCONFIG];");
			db.execSQL("CREATE TABLE IF NOT EXISTS [APPCONFIG] (_id INTEGER PRIMARY KEY AUTOINCREMENT, userConfig TEXT,useLocalData VARCHAR)");
		}
		
		// Recording the current version last means a later upgrade starts from 7 and skips every
		// block.
		updateDBVersion(db);
	}
	
	/**
	 * The delete and insert commit together; if an error is logged, the transaction ends without
	 * the success mark, both are rolled back and the earlier row stays.
	 */
	public void updateDBVersion(SQLiteDatabase db){
		db.beginTransaction();
		try {
			db.execSQL("CREATE TABLE IF NOT EXISTS [DBVersion] (versionCode INTEGER)");
			db.execSQL("delete from [DBVersion]");
			db.execSQL("insert into [DBVersion] (versionCode)values("
					+ String.valueOf(DATABASE_VERSION) + ")");
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.error("Sqlite3Helper", e.getMessage());
		} finally {
			db.endTransaction();
		}
	}

}
