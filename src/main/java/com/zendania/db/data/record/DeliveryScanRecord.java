/*
 * Holds a route, stop and location with expected and counted item totals under the DELSCN type.
 * setFields does nothing, so callers set the fields directly and toRecordString writes them in
 * order, followed by RECORD_END.
 */
package com.zendania.db.data.record;

import com.zendania.db.data.base.RecordBase;

import java.util.Vector;

public class DeliveryScanRecord extends RecordBase {
	public static final String TYPE_CODE = "DELSCN";
	public String routeID;
	public String stopID;	
	public String locationCode;
	public int totalExpected;
	public int itemCount;
    
	
    public DeliveryScanRecord() {
        recordType = TYPE_CODE;
    }
	

	@Override
	public void setFields(Vector fields)
    {
				
	}

    @Override
    public String toRecordString() {
        StringBuffer sb = new StringBuffer();
        sb.append(RecordBase.DELIMITER).append(recordType).append(RecordBase.DELIMITER);
        sb.append(routeID).append(RecordBase.DELIMITER);
        sb.append(stopID).append(RecordBase.DELIMITER);
        sb.append(locationCode).append(RecordBase.DELIMITER);
        // Both counts are written as decimal text, and unset ints write 0.
        sb.append(totalExpected).append(RecordBase.DELIMITER);
        sb.append(itemCount).append(RecordBase.DELIMITER);        
        sb.append(RecordBase.RECORD_END);
        return sb.toString();
    }
}
