/*
 * Holds one form ID under the DSPFRM type, read from index 1 of a field vector and written back as
 * delimiter, type, delimiter, form ID, delimiter and RECORD_END.
 */
package com.zendania.db.data.record;

import com.zendania.db.data.base.RecordBase;

import java.util.Vector;

public class DisplayFormRecord extends RecordBase {
    public static final String TYPE_CODE = "DSPFRM";

    public String formID;

    public DisplayFormRecord() {
        recordType = TYPE_CODE;
    }

    @Override
    public void setFields(Vector fields) {
        formID = (String) fields.elementAt(1);
    }

    @Override
    public String toRecordString() {
        StringBuffer sb = new StringBuffer();
        sb.append(DELIMITER).append(recordType).append(DELIMITER);
        sb.append(formID).append(DELIMITER);
        sb.append(RECORD_END);
        return sb.toString();
    }
}
