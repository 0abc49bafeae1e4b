/*
 * Assembles a customer's full configuration from one message that holds several records. getObject
 * splits the message at each RECORD_END and turns each piece into a record through
 * RecordBase.toRecordObject. It then routes each record by type: the CCFHDR detail record goes to
 * customerConfigDetail, and item exception, stop exception and delivery code records go to their
 * three lists. The getters flatten those lists into vectors of codes, and toRecordString writes
 * the detail record followed by the lists.
 */
package com.zendania.db.data.record;

import app.scan.StringUtils;

import com.zendania.db.data.base.RecordBase;
import com.zendania.db.data.base.RecordList;

import java.util.Vector;

public class CustomerConfigRecord extends RecordBase {
    public CustomerConfigDetailRecord customerConfigDetail; 
    /**
     * The three lists start empty and getObject only appends to them, so records keep the order
     * they had in the message.
     */
    public RecordList itemExceptions = new RecordList();
    public RecordList stopExceptions = new RecordList();
    public RecordList deliveryCodes = new RecordList();

    public CustomerConfigRecord() {
    }

    public static CustomerConfigRecord getObject(String messsge) {
        System.out.println("CustomerConfigRecord.getObject() called.");
        CustomerConfigRecord obj = new CustomerConfigRecord();
        Vector vt = StringUtils.split(messsge, String.valueOf(RecordBase.RECORD_END));
        if (vt.size() > 0) {
            for (int i = 0; i < vt.size(); i++) {
                RecordBase rb = RecordBase
                        .toRecordObject((String) vt.elementAt(i));
                if (rb instanceof CustomerConfigDetailRecord) {
                    System.out.println("CCFHDR");
                    // If the message holds more than one detail record, the last one replaces the
                    // earlier ones.
                    obj.customerConfigDetail = (CustomerConfigDetailRecord) rb;
                } else {
                    RecordList recordList = null;
                    if (rb instanceof ItemExceptionRecord) {
                        recordList = obj.itemExceptions;
                        System.out.println("ITMEXP");
                    } else if (rb instanceof StopExceptionRecord) {
                        recordList = obj.stopExceptions;
                        System.out.println("STPEXP");
                    } else if (rb instanceof DeliveryCodeRecord) {
                        System.out.println("DELCOD");
                        recordList = obj.deliveryCodes;
                    } else {
                        // Pieces of any other type are skipped; a null result from toRecordObject
                        // also ends here, since instanceof is false for null.
                        continue;
                    }
                    recordList.addRecord(rb);
                }
            }
        }
        return obj;
    }
    
    /* (non-Javadoc)
     * @see com.zendania.db.data.base.RecordBase#setFields(java.util.Vector)
     */
    @Override
    public void setFields(Vector fields) {
        // Do nothing.
    }
    
    public Vector getDeliveryCodes(){
        // Returns null rather than an empty vector when there are no delivery codes, whereas
        // getItemExceptions returns an empty vector, so callers must handle both forms.
        if (deliveryCodes.size() == 0) return null;
        Vector rs = new Vector();
        for (int i = 0; i < deliveryCodes.size(); i++) {
            rs.addElement(((DeliveryCodeRecord) deliveryCodes.getRecord(i)).deliveryCode);
        }
        return rs;
    }
    
    public Vector getItemExceptions(){
        Vector rs = new Vector();
        if (itemExceptions.size() > 0){
            for (int i = 0; i < itemExceptions.size(); i++) {
                rs.addElement(((ItemExceptionRecord) itemExceptions.getRecord(i)).itemExceptionCode);
            }
        }
        return rs; 
    }
    /**
     * Walks the same list in the same order as getItemExceptions, so index i here is the flag for
     * code i there.
     */
    public Vector getItemExceptionsFlag(){
        Vector rs = new Vector();
        if (itemExceptions.size() > 0){
            for (int i = 0; i < itemExceptions.size(); i++) {
                rs.addElement(((ItemExceptionRecord) itemExceptions.getRecord(i)).itemExceptionFlag);
            }
        }
        return rs; 
    }
    public Vector getStopExceptions(){
        // Also null when empty; each element is the stop exception code with its flag appended
        // directly, with no separator.
        if (stopExceptions.size() == 0) return null;
        Vector rs = new Vector();
        for (int i = 0; i < stopExceptions.size(); i++) {
            rs.addElement(((StopExceptionRecord) stopExceptions.getRecord(i)).stopExceptionCode 
                    + ((StopExceptionRecord) stopExceptions.getRecord(i)).stopExceptionCodeFlag);
        }
        return rs; 
    }

    /* (non-Javadoc)
     * @see com.zendania.db.data.base.RecordBase#toRecordString()
     */
    @Override
    public String toRecordString() {
        // Requires customerConfigDetail to be set, which getObject does only when the message
        // holds a CCFHDR record; otherwise this throws NullPointerException.
        return new StringBuffer().append(customerConfigDetail.toRecordString()).append(itemExceptions.toString()).append(stopExceptions.toString()).append(deliveryCodes.toString()).toString();
    }

}
