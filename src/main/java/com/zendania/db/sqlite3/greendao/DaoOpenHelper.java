/*
 * Open helper that creates the tables through DaoMaster.OpenHelper; unlike DevOpenHelper it does
 * not drop tables on a version change.
 */
package com.zendania.db.sqlite3.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/** Open helper that leaves upgrades to the inherited handling.
 */

public class DaoOpenHelper extends DaoMaster.OpenHelper {
	
    public DaoOpenHelper(Context context, String name) {
        super(context, name);
    }
    
    public DaoOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }
    
    /**
     * Forwards unchanged, so any upgrade handling comes entirely from the inherited greenDAO
     * helper.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.onUpgrade(db, oldVersion, newVersion);
    }
}
