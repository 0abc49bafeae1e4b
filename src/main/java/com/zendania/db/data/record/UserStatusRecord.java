/*
 * Records one user status entry, made of a status, begin and end times, a zone and a note. The
 * entry is read from a split record starting at element 1 and written back after the type code in
 * the same order.
 */
package com.zendania.db.data.record;

import com.zendania.db.data.base.RecordBase;

import java.util.Vector;

public class UserStatusRecord extends RecordBase {
    public static final String TYPE_CODE = "USRSTS";
    /**
     * Status values for the status field; setFields copies whatever string arrives and does not
     * check it against them.
     */
    public static final String STATUS_AVAILABLE = "AVAIL";
    public static final String STATUS_UNAVAILABLE = "UNAVAIL";
    public static final String STATUS_LOGOUT = "LOGOUT";
    public static final String STATUS_LOGIN = "LOGIN";
    public static final String STATUS_EXIT_POWER_OFF = "EXIT POWER OFF";
    public static final String STATUS_STANDBY = "STANDBY";

    public String status, beginTime, endTime, zone, note;

    public UserStatusRecord() {
        recordType = TYPE_CODE;
    }

    /**
     * Needs at least six elements, because element 0 is skipped and note comes from element 5; a
     * shorter vector makes elementAt throw.
     */
    @Override
    public void setFields(Vector fields) {

        int index = 1;
        status = (String) fields.elementAt(index++);
        beginTime = (String) fields.elementAt(index++);
        endTime = (String) fields.elementAt(index++);
        zone = (String) fields.elementAt(index++);
        note = (String) fields.elementAt(index++);

    }

    @Override
    public String toRecordString() {
        StringBuffer b = new StringBuffer();
        b.append(DELIMITER).append(recordType).append(DELIMITER);
        b.append(status).append(DELIMITER);
        b.append(beginTime).append(DELIMITER);
        b.append(endTime).append(DELIMITER);
        b.append(zone).append(DELIMITER);
        b.append(note).append(DELIMITER);
        b.append(RECORD_END);

        return b.toString();
    }
}
