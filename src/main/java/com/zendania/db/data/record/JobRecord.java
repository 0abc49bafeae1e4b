/*
 * Groups a job summary, customer parameters and a list of stop records into one object. It neither
 * parses nor serializes itself, since setFields does nothing and toRecordString returns null, so
 * callers fill the public fields directly.
 */
package com.zendania.db.data.record;

import com.zendania.db.data.base.RecordBase;
import com.zendania.db.data.base.RecordList;

import java.util.Vector;

/** 
 * JobRecord.
 * 
 * Composite of other records.
 */
public class JobRecord extends RecordBase {
	public static final String JOB_TYPE_FOLLOW_ON = "FollowOn";
	public static final String JOB_TYPE_MULTI_PICKUP = "MultiPickup";
	public static final String JOB_TYPE_MULTI_DROP = "MultiDrop";
	public static final String JOB_TYPE_RETURN = "Return";
	
	public JobSummaryRecord jobSummary;
	public CustomerParamsRecord customerParams;
	public RecordList stopDetails = new RecordList();

    public void setFields(Vector fields) {}
    
    public String toRecordString() {
        return null;
    }
}
