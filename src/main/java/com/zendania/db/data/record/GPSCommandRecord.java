/*
 * Carries one GPS command string from index 1 under the GPSCMD type; it is only parsed, since
 * toRecordString returns null.
 */
package com.zendania.db.data.record;

import com.zendania.db.data.base.RecordBase;

import java.util.Vector;

public class GPSCommandRecord extends RecordBase {
    public static final String TYPE_CODE = "GPSCMD";
    public String gpsCommand;

    public GPSCommandRecord() {
        recordType = TYPE_CODE;
    }

    /* (non-Javadoc)
     * @see com.zendania.db.data.base.RecordBase#setFields(java.util.Vector)
     */
    @Override
    public void setFields(Vector fields) {
        // A vector with fewer than two elements makes elementAt throw.
        gpsCommand = (String) fields.elementAt(1);
    }

    /* (non-Javadoc)
     * @see com.zendania.db.data.base.RecordBase#toRecordString()
     */
    @Override
    public String toRecordString() {
        return null;
    }
}
