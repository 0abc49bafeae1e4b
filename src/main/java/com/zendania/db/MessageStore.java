/*
 * Keeps a queue of pending messages in a GreenDAO table. getInstance builds the one MessageStore
 * on first use and binds the shared session and MessageBufferDao, which live in static fields
 * every caller shares. Public record methods wrap private DAO helpers and swallow their
 * exceptions. Each add, update, delete and count clears the session cache first, so it works on
 * database rows rather than entities cached earlier. getNextMessage reads the row with the lowest
 * id without removing it.
 */
package com.zendania.db;

import com.zendania.db.data.base.MessageBase;
import com.zendania.db.sqlite3.entity.MessageBuffer;
import com.zendania.db.sqlite3.greendao.DaoManager;
import com.zendania.db.sqlite3.greendao.DaoSession;
import com.zendania.db.sqlite3.greendao.MessageBufferDao;
import com.zendania.log.Logger;

import org.greenrobot.greendao.query.CountQuery;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

import java.util.Date;
import java.util.List;

/**
 * 
 * MessageStore is a class use for save the current event data.
 * 
 * 
 */
public class MessageStore {

    private static String TAG = MessageStore.class.getSimpleName();
    private static MessageStore mInstance = null;

    private static MessageBufferDao mDao = null;

    private static DaoSession mDaoSession = null;

    /**
     * Creates the instance and runs initDB only on the first call, so mDao is set before any
     * record method uses it; later calls return the same object.
     */
    public static MessageStore getInstance() {
	if (mInstance == null) {
	    mInstance = new MessageStore();
	    mInstance.initDB();
	}
	Logger.debug(TAG, "MessageStore get instance.");
	return mInstance;
    }

    /**
     * Fills both static fields from DaoManager; the record helpers call mDao directly, so this
     * must have run first.
     */
    private void initDB() {
	Logger.debug(TAG, "MessageStore init green dao-1");
	DaoManager mDaoManager = DaoManager.getInstance();
	Logger.debug(TAG, "MessageStore init green dao-2");
	mDaoSession = mDaoManager.getSession();
	Logger.debug(TAG, "MessageStore init green dao-3" + mDaoSession);
	mDao = mDaoSession.getMessageBufferDao();
	Logger.debug(TAG, "MessageStore init green dao-4" + mDao);
    }

    private void addMessage(String type, String message) {
	// Clearing the identity scope drops entities cached by earlier queries before the new row is
	// written.
	getDaoSession().clear();

	MessageBuffer entity = new MessageBuffer();
	entity.setMseesageType(type);
	entity.setMessage(message);
	entity.setMessageCresteDate(new Date());
	mDao.save(entity);
    }

    private void updateMessage(long messageid, String message) {
	getDaoSession().clear();

	QueryBuilder<MessageBuffer> query = getDaoSession().queryBuilder(
	        MessageBuffer.class);
	query.where(MessageBufferDao.Properties.MesssageId.eq(messageid));
	// unique() gives null when no row has this id, and greenDAO throws when several match; the
	// public wrapper catches that and prints it.
	MessageBuffer rs = query.build().unique();
	if (rs != null) {
	    rs.setMessage(message);
	    rs.setMessageCresteDate(new Date());
	    mDao.update(rs);
	} else {
	    MessageBuffer entity = new MessageBuffer();
	    entity.setMessage(message);
	    entity.setMessageCresteDate(new Date());
	    mDao.save(entity);
	}
    }

    private void deleteMessage(long messageid) {
	getDaoSession().clear();

	QueryBuilder<MessageBuffer> query = getDaoSession().queryBuilder(
	        MessageBuffer.class);
	query.where(MessageBufferDao.Properties.MesssageId.eq(messageid));
	MessageBuffer rs = query.build().unique();
	// An id with no row is ignored without any error.
	if (rs != null) {
	    mDao.delete(rs);
	}
    }

    private int queryMessageCount() {

	Logger.debug(TAG, "MessageStore queryMessageCount " + getDaoSession());
	getDaoSession().clear();
	QueryBuilder<MessageBuffer> query = getDaoSession().queryBuilder(
	        MessageBuffer.class);

	// No where clause is added, so the count covers the whole table.
	CountQuery<MessageBuffer> resultQuery = query.buildCount();
	long count = resultQuery.count();
	return Long.valueOf(count).intValue();
    }

    /**
     * Returns the cached session and fetches it from DaoManager again only if it was never set.
     */
    private DaoSession getDaoSession() {
	if (mDaoSession != null) {
	    return mDaoSession;
	}

	mDaoSession = DaoManager.getInstance().getSession();
	return mDaoSession;
    }

    /**
     * Serialises the message with MessageBase.toMessageString and stores it under its messageType;
     * any exception is printed and dropped, so callers cannot tell whether the row was written.
     */
    public void addRecord(MessageBase message) {
	try {
	    addMessage(message.messageType, MessageBase.toMessageString(message));
	} catch (Exception e) {
	    System.out.println(" Exception when add record to message queue. "
		    + e.toString());
	}
    }

    public void updateRecord(long iIndex, String message) {
	try {
	    updateMessage(iIndex, message);
	} catch (Exception e) {
	    System.out
		    .println(" Exception when update record in message queue. "
			    + e.toString());
	}
    }

    public void deleteRecord(long iIndex) {
	try {
	    deleteMessage(iIndex);
	} catch (Throwable e) {
	    // Catches Throwable rather than only Exception, and logs it as well as printing it.
	    Logger.error(TAG, "Delete message error:" + e.getMessage(), e);
	    System.out.println("Exception when delete record from message queue. "
		    + e.toString());
	}
    }

    /**
     * Returns 0 when the count query fails, which looks the same as an empty queue.
     */
    public int getNumberOfRecords() {
	int count = 0;
	try {
	    count = queryMessageCount();
	    Logger.debug(TAG, "get padding message count." + count);
	} catch (Exception e) {
	    Logger.error(TAG, "Get padding message count error:" + e.getMessage(), e);
	}
	return count;
    }

    /**
     * Ordering by id ascending with a limit of one returns the lowest-id message, or null for an
     * empty table; unlike the other queries, it does not clear the session first.
     */
    public MessageBuffer getNextMessage() {
	QueryBuilder<MessageBuffer> query = mDao.queryBuilder();

	query.orderAsc(MessageBufferDao.Properties.MesssageId);
	query.limit(1);
	Query<MessageBuffer> resultQuery = query.build();
	List<MessageBuffer> list = resultQuery.list();
	if (list != null && list.size() > 0) {
	    return list.get(0);
	}
	return null;
    }

}
