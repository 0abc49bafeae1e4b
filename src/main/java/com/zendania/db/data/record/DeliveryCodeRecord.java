/*
 * Holds one delivery code under the DELCOD type, read from index 1 of a field vector and written
 * back as delimiter, type, delimiter, code, delimiter and RECORD_END. CustomerConfigRecord
 * collects these into its deliveryCodes list.
 */
package com.zendania.db.data.record;

import com.zendania.db.data.base.RecordBase;

import java.util.Vector;

public class DeliveryCodeRecord extends RecordBase {
    
    public static final String TYPE_CODE = "DELCOD";
    
    public String deliveryCode;
    
    public DeliveryCodeRecord() {
        recordType = TYPE_CODE;
    }

    @Override
    public void setFields(Vector fields) {
        deliveryCode = (String) fields.elementAt(1);
    }


    @Override
    public String toRecordString() {
        StringBuffer sb = new StringBuffer();
        sb.append(DELIMITER).append(recordType).append(DELIMITER);
        sb.append(deliveryCode).append(DELIMITER);
        sb.append(RECORD_END);
        return sb.toString();
    }
}
