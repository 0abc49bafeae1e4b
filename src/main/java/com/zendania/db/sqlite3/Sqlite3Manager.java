/*
 * Wraps one writable SQLiteDatabase opened through Sqlite3Helper, so creating it runs the helper's
 * create or upgrade steps. Queries return raw cursors that callers must close. Each write runs in
 * its own transaction, and only the single-argument ExecuteNon logs and swallows errors, while the
 * others let them propagate after rollback.
 */
package com.zendania.db.sqlite3;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zendania.log.Logger;

import java.util.List;

public class Sqlite3Manager {

	private SQLiteDatabase db;
	private Sqlite3Helper helper;

	public Sqlite3Manager(Context context) {
		helper = new Sqlite3Helper(context);
		db = helper.getWritableDatabase();
	}
	
	public static void init(){
	}
	

	public Cursor ExectuteCursor(String sql) {
		return db.rawQuery(sql, null);
	}

	// Query with bound selection arguments
	public Cursor ExectuteCursor(String sql, String[] args) {
		return db.rawQuery(sql, args);
	}

	/**
	 * If any statement throws, endTransaction runs without the success mark and all earlier
	 * statements in the list are rolled back.
	 */
	public void ExecuteBatch(List<String> sqls) {
		db.beginTransaction();
		try {
			for (String sql : sqls) {
				db.execSQL(sql);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	public void ExecuteNon(String sql) {
		db.beginTransaction();
		try {
			db.execSQL(sql);
			db.setTransactionSuccessful();
			
			Logger.info("SqliteManager", sql );
		} catch(Exception ex){
			Logger.error("SqliteManager", ex.getMessage(), ex);
		}finally {
			db.endTransaction();
		}
	}
	
	public void ExecuteNon(String sql, Object[] args) {
		db.beginTransaction();
		try {
			db.execSQL(sql, args);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

	}
	

	public void closeDB() {
		db.close();
	}
}
