/*
 * Holds one email ID under the EMLACK type. setFields takes it from index 1 and ignores index 0,
 * and toRecordString writes a leading delimiter, then the type and the ID, each followed by a
 * delimiter, and then RECORD_END.
 */
package com.zendania.db.data.record;

import com.zendania.db.data.base.RecordBase;

import java.util.Vector;

public class EmailAckRecord extends RecordBase {
    public static final String TYPE_CODE = "EMLACK";

    public String emailID;

    public EmailAckRecord() {
        recordType = TYPE_CODE;
    }

    /* (non-Javadoc)
     * @see com.zendania.db.data.base.RecordBase#setFields(java.util.Vector)
     */
    @Override
    public void setFields(Vector fields) {
        emailID = (String) fields.elementAt(1);
    }

    /* (non-Javadoc)
     * @see com.zendania.db.data.base.RecordBase#toRecordString()
     */
    @Override
    public String toRecordString() {
        StringBuffer sb = new StringBuffer();
        sb.append(DELIMITER).append(recordType).append(DELIMITER);
        sb.append(emailID).append(DELIMITER);
        sb.append(RECORD_END);
        return sb.toString();
    }
}
