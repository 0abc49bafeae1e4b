/*
 * Keeps one process-wide greenDAO helper, master and session, all held in static fields and built
 * lazily on the encrypted database dxmsg.db. getSession creates the master through getMaster when
 * needed, then opens a session on it. closeConnections closes the helper, clears the session and
 * nulls all three, so the next getSession opens everything again. getInstance uses double-checked
 * locking on the class, while the lazy set-up in getMaster and getSession takes no lock.
 */
package com.zendania.db.sqlite3.greendao;

import com.zendania.android.app.mainApp;
import com.zendania.log.Logger;

public class DaoManager {
    private DaoManager() {
    }

    private static final String TAG = "DaoManager";
    public static final String db_name = "dxmsg.db";
    // Greendao加密DB的密码
    private static final String DB_PWD = "YOUR_DB_PASSWORD";

    /**
     * volatile so the double-checked locking in getInstance cannot publish a half-built instance
     * to another thread.
     */
    private static volatile DaoManager manager;

    private static DaoMaster.DevOpenHelper helper;

    private static DaoMaster master;

    private static DaoSession session;

    public static DaoManager getInstance() {
        if (manager == null) {
            synchronized (DaoManager.class) {
                if (manager == null) {
                    manager = new DaoManager();
                }
            }
        }
        return manager;
    }
    
    /**
     * Nulling master with the helper forces getMaster to reopen the database on its next call
     * rather than reuse a closed one.
     */
    private void closeHelper() {
        if (helper != null) {
            helper.close();
            helper = null;
            master = null;
        }
    }

    /**
     * clear() drops the identity-scope caches of both DAOs before the session reference is
     * released.
     */
    private void closeSession() {
        if (session != null) {
            session.clear();
            session = null;
        }
    }

    public void closeConnections() {
        closeHelper();
        closeSession();
    }

    public DaoMaster getMaster() {
        if (master == null) {
        	Logger.debug(TAG, "MessageStore-getMaster new DevOperHelper");
        	helper = new DaoMaster.DevOpenHelper(mainApp.getInstance(), db_name, null);
        	if (helper != null) {
        		Logger.debug(TAG, "MessageStore-getMaster new DaoMaster");
        		// Opens the database encrypted with DB_PWD; table creation and upgrades then
        		// follow DevOpenHelper.
        		master = new DaoMaster(helper.getEncryptedWritableDb(DB_PWD));
        	} else {
        		Logger.debug(TAG, "MessageStore-getMaster new helper failed");
        	}
        }
        return master;
    }

    /**
     * Returns null when the master could not be built or an exception was thrown; exceptions are
     * logged, not rethrown.
     */
    public DaoSession getSession() {
    	try {
	        if (session == null) {
	        	Logger.debug(TAG, "MessageStore-session null");
	            if (master == null) {
	            	Logger.debug(TAG, "MessageStore-master null");
	                master = getMaster();
	            }
	            if (master != null) {
	            	Logger.debug(TAG, "MessageStore-master not null");
	                session = master.newSession();
	            } else {
	            	Logger.debug(TAG, "MessageStore-master fail to init");
	            }
	        }
    	} catch (Exception e) {
    		Logger.debug(TAG, "MessageStore-except=" + e.toString());
    		Logger.error(TAG, "MessageStore-except=" + e.getMessage());
    	}
        return session;
    }
}
