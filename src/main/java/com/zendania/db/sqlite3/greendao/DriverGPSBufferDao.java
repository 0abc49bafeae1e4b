/*
 * Maps DriverGPSBuffer objects to rows of the DRIVER_GPSBUFFER SQLite table for greenDAO's
 * AbstractDao. The Properties ordinals, the column order in createTable, the bind indexes (ordinal
 * plus 1) and the cursor positions (offset plus ordinal) all describe the same nine columns, so a
 * column added or moved must change in every one of them. Writes go through the two bindValues
 * overloads, reads through readKey and the two readEntity methods. After an insert,
 * updateKeyAfterInsert copies the row id SQLite assigned back into the entity.
 */
package com.zendania.db.sqlite3.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zendania.db.sqlite3.entity.DriverGPSBuffer;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class DriverGPSBufferDao extends AbstractDao<DriverGPSBuffer, Long> {

    public static final String TABLENAME = "DRIVER_GPSBUFFER";

    /**
     * Each Property gives the column position, the Java type, the field name, whether it is the
     * primary key, and the SQL column name as written in createTable.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Latitude = new Property(1, Double.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(2, Double.class, "longitude", false, "LONGITUDE");
        public final static Property Speed = new Property(3, Float.class, "speed", false, "SPEED");
        public final static Property Bearing = new Property(4, Float.class, "bearing", false, "BEARING");
        /**
         * Time is the only primitive-typed property, matching TIME INTEGER NOT NULL, so it can
         * never hold null.
         */
        public final static Property Time = new Property(5, long.class, "time", false, "TIME");
        public final static Property Address = new Property(6, String.class, "address", false, "ADDRESS");
        public final static Property GeocodeErrorMsaage = new Property(7, String.class, "geocodeErrorMsaage", false, "GEOCODE_ERROR_MSAAGE");
        public final static Property GeocodeStatus = new Property(8, Integer.class, "geocodeStatus", false, "GEOCODE_STATUS");
    }

    public DriverGPSBufferDao(DaoConfig config) {
        super(config);
    }

    public DriverGPSBufferDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * With ifNotExists true the statement does nothing when the table exists; with false SQLite
     * fails in that case. AUTOINCREMENT on _id keeps ids of deleted rows from being handed out
     * again.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"DRIVER_GPSBUFFER\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"LATITUDE\" REAL," +
                "\"LONGITUDE\" REAL," +
                "\"SPEED\" REAL," +
                "\"BEARING\" REAL," +
                "\"TIME\" INTEGER NOT NULL ," +
                "\"ADDRESS\" TEXT," +
                "\"GEOCODE_ERROR_MSAAGE\" TEXT," +
                "\"GEOCODE_STATUS\" INTEGER);");
    }

    /**
     * With ifExists false, dropping a table that is not there fails.
     */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DRIVER_GPSBUFFER\"");
    }

    /**
     * clearBindings comes first because the statement is reused; without it a null field would
     * keep the previous entity's value instead of binding NULL.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, DriverGPSBuffer entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, so SQLite chooses the next row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        Double latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindDouble(2, latitude);
        }
        Double longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindDouble(3, longitude);
        }
        Float speed = entity.getSpeed();
        // Float speed and bearing are widened to double for binding; readEntity narrows them back
        // with getFloat.
        if (speed != null) {
            stmt.bindDouble(4, speed);
        }
        Float bearing = entity.getBearing();
        if (bearing != null) {
            stmt.bindDouble(5, bearing);
        }
        // Bound unconditionally: getTime is primitive and the column is NOT NULL.
        stmt.bindLong(6, entity.getTime());
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(7, address);
        }
        String geocodeErrorMsaage = entity.getGeocodeErrorMsaage();
        if (geocodeErrorMsaage != null) {
            stmt.bindString(8, geocodeErrorMsaage);
        }
        Integer geocodeStatus = entity.getGeocodeStatus();
        if (geocodeStatus != null) {
            stmt.bindLong(9, geocodeStatus);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload, for the raw Android SQLiteStatement path;
     * the two must stay identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DriverGPSBuffer entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        Double latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindDouble(2, latitude);
        }
        Double longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindDouble(3, longitude);
        }
        Float speed = entity.getSpeed();
        if (speed != null) {
            stmt.bindDouble(4, speed);
        }
        Float bearing = entity.getBearing();
        if (bearing != null) {
            stmt.bindDouble(5, bearing);
        }
        stmt.bindLong(6, entity.getTime());
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(7, address);
        }
        String geocodeErrorMsaage = entity.getGeocodeErrorMsaage();
        if (geocodeErrorMsaage != null) {
            stmt.bindString(8, geocodeErrorMsaage);
        }
        Integer geocodeStatus = entity.getGeocodeStatus();
        if (geocodeStatus != null) {
            stmt.bindLong(9, geocodeStatus);
        }
    }

    /**
     * The key sits at offset plus 0; offset lets the columns start later in a cursor that carries
     * other columns first.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Each nullable column is checked with isNull first because the primitive cursor getters
     * cannot return null; TIME at offset plus 5 is read directly.
     */
    @Override
    public DriverGPSBuffer readEntity(Cursor cursor, int offset) {
        return new DriverGPSBuffer(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getDouble(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2),
            cursor.isNull(offset + 3) ? null : cursor.getFloat(offset + 3),
            cursor.isNull(offset + 4) ? null : cursor.getFloat(offset + 4),
            cursor.getLong(offset + 5),
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6),
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7),
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8)
        );
    }

    /**
     * Same column layout as the constructing version, but overwrites every field of an existing
     * entity.
     */
    @Override
    public void readEntity(Cursor cursor, DriverGPSBuffer entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLatitude(cursor.isNull(offset + 1) ? null : cursor.getDouble(offset + 1));
        entity.setLongitude(cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2));
        entity.setSpeed(cursor.isNull(offset + 3) ? null : cursor.getFloat(offset + 3));
        entity.setBearing(cursor.isNull(offset + 4) ? null : cursor.getFloat(offset + 4));
        entity.setTime(cursor.getLong(offset + 5));
        entity.setAddress(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setGeocodeErrorMsaage(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setGeocodeStatus(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
    }

    /**
     * After an insert that got row id 57, the entity's id becomes 57, so later updates and deletes
     * find the row.
     */
    @Override
    protected final Long updateKeyAfterInsert(DriverGPSBuffer entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Returns null for a null entity; hasKey below expects a non-null entity.
     */
    @Override
    public Long getKey(DriverGPSBuffer entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(DriverGPSBuffer entity) {
        return entity.getId() != null;
    }

    /**
     * true lets greenDAO run UPDATE statements for this entity.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
