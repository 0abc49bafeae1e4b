/*
 * Carries a user status record and an optional GPS data record under the common header. setRecords
 * picks both out of the received records by type, and toMessageString writes header, status and,
 * if present, GPS data in that order.
 */
package com.zendania.db.data.message;

import com.zendania.db.data.base.MessageBase;
import com.zendania.db.data.base.RecordBase;
import com.zendania.db.data.record.GPSDataRecord;
import com.zendania.db.data.record.HeaderRecord;
import com.zendania.db.data.record.UserStatusRecord;

import java.util.Vector;

public class UserStatusMessage extends MessageBase {
	
	public static final String TYPE_CODE = "UST";
	
    public UserStatusRecord userStatus;
    public GPSDataRecord gpsData;
    
	public UserStatusMessage() 
    {
    	messageType = TYPE_CODE;
    }
    
	/**
	 * Other record types are ignored. If several records of one type arrive, the last one wins,
	 * and gpsData stays null when none is present.
	 */
	public void setRecords(HeaderRecord rec, Vector recs)
	{
		header = rec;
		for (int i=0;i<recs.size();i++) 
		{
			RecordBase record = (RecordBase)recs.elementAt(i);
			if (record instanceof UserStatusRecord) {
				System.out.println("USRSTS");
				userStatus = (UserStatusRecord)record;
			} else if (record instanceof GPSDataRecord) {
				gpsData = (GPSDataRecord)record;
			}
		}
	}
	
	/**
	 * userStatus is appended unconditionally, so it must be set before this is called; gpsData is
	 * optional.
	 */
	public String toMessageString()
	{
        StringBuffer str = new StringBuffer();
        str.append(header.toRecordString());
        str.append(userStatus.toRecordString());
        if (gpsData != null) str.append(gpsData.toRecordString());
        return str.toString();
	}
}
