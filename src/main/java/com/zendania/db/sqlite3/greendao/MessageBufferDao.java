/*
 * Maps MessageBuffer objects to the four-column MESSAGE_BUFFER SQLite table for greenDAO: an
 * autoincrement _id, two text columns and a creation time. Property ordinals, the createTable
 * column order, bind indexes (ordinal plus 1) and cursor positions (offset plus ordinal) must stay
 * aligned. The Date property is stored as epoch milliseconds in an INTEGER column and rebuilt with
 * new Date on read.
 */
package com.zendania.db.sqlite3.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zendania.db.sqlite3.entity.MessageBuffer;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Date;

public class MessageBufferDao extends AbstractDao<MessageBuffer, Long> {

    public static final String TABLENAME = "MESSAGE_BUFFER";

    /**
     * The SQL column names here must match the existing table's columns exactly, so changing their
     * spelling would also need a schema change.
     */
    public static class Properties {
        public final static Property MesssageId = new Property(0, Long.class, "messsageId", true, "_id");
        public final static Property MseesageType = new Property(1, String.class, "mseesageType", false, "MSEESAGE_TYPE");
        public final static Property Message = new Property(2, String.class, "message", false, "MESSAGE");
        public final static Property MessageCresteDate = new Property(3, Date.class, "messageCresteDate", false, "MESSAGE_CRESTE_DATE");
    }

    public MessageBufferDao(DaoConfig config) {
        super(config);
    }

    public MessageBufferDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Every column except _id accepts NULL.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"MESSAGE_BUFFER\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"MSEESAGE_TYPE\" TEXT," +
                "\"MESSAGE\" TEXT," +
                "\"MESSAGE_CRESTE_DATE\" INTEGER);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MESSAGE_BUFFER\"");
    }

    /**
     * clearBindings first, so fields that are null on this entity bind NULL instead of keeping the
     * previous entity's values.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, MessageBuffer entity) {
        stmt.clearBindings();
        Long messsageId = entity.getMesssageId();
        if (messsageId != null) {
            stmt.bindLong(1, messsageId);
        }
        String mseesageType = entity.getMseesageType();
        if (mseesageType != null) {
            stmt.bindString(2, mseesageType);
        }
        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(3, message);
        }
        Date messageCresteDate = entity.getMessageCresteDate();
        if (messageCresteDate != null) {
            // Stores the Date as milliseconds since the epoch: a Date built from 1500 ms is
            // written as 1500.
            stmt.bindLong(4, messageCresteDate.getTime());
        }
    }

    /**
     * Identical binding for the raw SQLiteStatement path; keep both overloads in step.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MessageBuffer entity) {
        stmt.clearBindings();
        Long messsageId = entity.getMesssageId();
        if (messsageId != null) {
            stmt.bindLong(1, messsageId);
        }
        String mseesageType = entity.getMseesageType();
        if (mseesageType != null) {
            stmt.bindString(2, mseesageType);
        }
        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(3, message);
        }
        Date messageCresteDate = entity.getMessageCresteDate();
        if (messageCresteDate != null) {
            stmt.bindLong(4, messageCresteDate.getTime());
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * A NULL creation column becomes a null Date; any other value v becomes new Date(v), so 1500
     * reads back as the same instant written.
     */
    @Override
    public MessageBuffer readEntity(Cursor cursor, int offset) {
        return new MessageBuffer(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
            cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3))
        );
    }

    /**
     * Overwrites all four fields of an existing entity using the same positions.
     */
    @Override
    public void readEntity(Cursor cursor, MessageBuffer entity, int offset) {
        entity.setMesssageId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMseesageType(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMessage(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMessageCresteDate(cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)));
    }

    /**
     * Writes the row id SQLite assigned back into messsageId, so the entity can be updated or
     * deleted afterwards.
     */
    @Override
    protected final Long updateKeyAfterInsert(MessageBuffer entity, long rowId) {
        entity.setMesssageId(rowId);
        return rowId;
    }

    /**
     * Returns null for a null entity; hasKey needs a non-null entity.
     */
    @Override
    public Long getKey(MessageBuffer entity) {
        return entity != null ? entity.getMesssageId() : null;
    }

    @Override
    public boolean hasKey(MessageBuffer entity) {
        return entity.getMesssageId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
