/*
 * Groups the flat record sequence of a job-list message into JobRecord objects. setRecords walks
 * the records once and keeps the list summary aside. It opens a new JobRecord in jobs whenever a
 * job summary or customer-params record arrives and the current job already holds one of that
 * kind. Stop details go to whichever job is current.
 */
package com.zendania.db.data.message;

import com.zendania.db.data.base.MessageBase;
import com.zendania.db.data.base.RecordBase;
import com.zendania.db.data.base.RecordList;
import com.zendania.db.data.record.CustomerParamsRecord;
import com.zendania.db.data.record.HeaderRecord;
import com.zendania.db.data.record.JobListSummaryRecord;
import com.zendania.db.data.record.JobRecord;
import com.zendania.db.data.record.JobSummaryRecord;
import com.zendania.db.data.record.StopDetailRecord;

import java.util.Vector;

public class JobListMessage extends MessageBase {

	public JobListSummaryRecord jobListSummary;
	public RecordList jobs = new RecordList();
	
	public static final String TYPE_CODE = "JLT";
	
	
	public void setRecords(HeaderRecord header, Vector records) {
		this.header = header;
		JobRecord job = null;
		for (int i = 0; i < records.size(); i++) { 
			RecordBase record = (RecordBase) records.elementAt(i);
			if (record instanceof JobListSummaryRecord) {
				System.out.println("JLTSUM");
				jobListSummary = (JobListSummaryRecord) record;
			} else if (record instanceof JobSummaryRecord) {
				System.out.println("JOBSUM");
				// A new job starts on the first such record or when this slot is already filled.
				// For example, the sequence JOBSUM, CUSPAR, STPDTL, JOBSUM yields two jobs, and
				// the first one holds the summary, the params and the stop.
				if (job == null || job.jobSummary != null) {
					job = new JobRecord();
					jobs.addRecord(job);
				}
				job.jobSummary = (JobSummaryRecord) record;
			} else if (record instanceof StopDetailRecord) {
				System.out.println("STPDTL");
				// Stop details that arrive before any job summary or params record are dropped.
				if (job != null) {
					job.stopDetails.addRecord(record);
				}
			} else if (record instanceof CustomerParamsRecord) {
				System.out.println("CUSPAR");
				if (job == null || job.customerParams != null) {
					job = new JobRecord();
					jobs.addRecord(job);
				}
				job.customerParams = (CustomerParamsRecord) record;
			}
		}
	}

	public String toMessageString() {
		return null;
	}

}
