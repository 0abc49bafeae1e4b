/*
 * Reads a customer configuration count from index 1 of a field vector; it has no written form,
 * since toRecordString returns null.
 */
package com.zendania.db.data.record;

import com.zendania.db.data.base.RecordBase;

import java.util.Vector;

public class CustomerConfigSummaryRecord extends RecordBase {
    public static final String TYPE_CODE = "CCFSUM";

    public int customerConfigCount;

    public CustomerConfigSummaryRecord() {
        recordType = TYPE_CODE;
    }

    /* (non-Javadoc)
     * @see com.zendania.db.data.base.RecordBase#setFields(java.util.Vector)
     */
    @Override
    public void setFields(Vector fields) {
        // Integer.parseInt throws NumberFormatException on a non-numeric count.
        customerConfigCount = Integer.parseInt((String) fields.elementAt(1));
    }

    /* (non-Javadoc)
     * @see com.zendania.db.data.base.RecordBase#toRecordString()
     */
    @Override
    public String toRecordString() {
        return null;
    }
}
