/*
 * Collects the records of a single-job message into one JobRecord. setRecords fills that job's
 * summary and customer params, with the last record of each kind winning, and appends every stop
 * detail in order. Other record types are ignored.
 */
package com.zendania.db.data.message;

import com.zendania.db.data.base.MessageBase;
import com.zendania.db.data.base.RecordBase;
import com.zendania.db.data.record.CustomerParamsRecord;
import com.zendania.db.data.record.HeaderRecord;
import com.zendania.db.data.record.JobRecord;
import com.zendania.db.data.record.JobSummaryRecord;
import com.zendania.db.data.record.StopDetailRecord;

import java.util.Vector;

public class JobMessage extends MessageBase {
	
	public JobRecord job;
	
	public static final String TYPE_CODE = "JOB";
	
	
	public void setRecords(HeaderRecord header, Vector records) {
		this.header = header;
		// A fresh JobRecord on each call, so records from an earlier setRecords call never carry
		// over into this one.
		job = new JobRecord();
		for (int i = 0; i < records.size(); i++) { 
			RecordBase record = (RecordBase) records.elementAt(i);
			if (record instanceof JobSummaryRecord) {
				System.out.println("JOBSUM");
				job.jobSummary = (JobSummaryRecord) record;
			} else if (record instanceof CustomerParamsRecord) {
				System.out.println("CUSPAR");
				job.customerParams = (CustomerParamsRecord) record;
			} else if (record instanceof StopDetailRecord) {
				System.out.println("STPDTL");
				job.stopDetails.addRecord(record);
			}
		}
	}

	public String toMessageString() {
		return null;
	}

}
