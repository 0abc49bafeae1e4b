/*
 * Carries a customer ID from index 1 of a field vector under the DCLSUM type; it is only read,
 * since toRecordString returns null.
 */
package com.zendania.db.data.record;

import com.zendania.db.data.base.RecordBase;

import java.util.Vector;

public class DeliveryCodeListSummaryRecord extends RecordBase {

    public static final String TYPE_CODE = "DCLSUM";
    public String customerID;

    public DeliveryCodeListSummaryRecord() {
        recordType = TYPE_CODE;
    }

    /* (non-Javadoc)
     * @see com.zendania.db.data.base.RecordBase#setFields(java.util.Vector)
     */
    @Override
    public void setFields(Vector fields) {
        customerID = (String) fields.elementAt(1);
    }

    /* (non-Javadoc)
     * @see com.zendania.db.data.base.RecordBase#toRecordString()
     */
    @Override
    public String toRecordString() {
        return null;
    }
}
