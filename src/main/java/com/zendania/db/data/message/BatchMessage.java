/*
 * Splits a batch of incoming records into lists by kind and rebuilds jobs from their parts.
 * setRecords walks the records once and keeps a current job. A job summary or customer parameters
 * record attaches to that job, or starts a new job when its slot is already filled. Stop details
 * join the current job. Other record kinds are appended to their own lists. isValue tells whether
 * any list holds anything. toMessageString returns null, so this class gives no serialized form.
 */
package com.zendania.db.data.message;

import com.zendania.db.data.base.MessageBase;
import com.zendania.db.data.base.RecordBase;
import com.zendania.db.data.base.RecordList;
import com.zendania.db.data.record.AlertRecord;
import com.zendania.db.data.record.CancelJobRecord;
import com.zendania.db.data.record.CancelRouteRecord;
import com.zendania.db.data.record.ChangeFieldRecord;
import com.zendania.db.data.record.CompleteJobRecord;
import com.zendania.db.data.record.CustomerParamsRecord;
import com.zendania.db.data.record.HeaderRecord;
import com.zendania.db.data.record.JobRecord;
import com.zendania.db.data.record.JobSummaryRecord;
import com.zendania.db.data.record.ResequenceStopRecord;
import com.zendania.db.data.record.StopDetailRecord;
import com.zendania.db.data.record.TextMessageRecord;

import java.util.Vector;

public class BatchMessage extends MessageBase
{
  public static final String TYPE_CODE = "JOBEML";
  
  public RecordList jobs = new RecordList();
  public RecordList emails = new RecordList();
  public RecordList cancelRoutes = new RecordList();
  public RecordList cancelJobs = new RecordList();
  public RecordList completeJobs = new RecordList();
  public RecordList resequenceStops = new RecordList();
  public RecordList changeFields = new RecordList();
  public RecordList alerts = new RecordList();
  
  public BatchMessage()
  {
    messageType = TYPE_CODE;
  }
  
  /**
   * Returns true if any of the eight lists has at least one entry. A batch with only a header
   * gives false.
   */
  public boolean isValue()
  {
    return jobs.size() > 0 ||
           emails.size() > 0 ||
           cancelRoutes.size() > 0 ||
           cancelJobs.size() > 0 ||
           completeJobs.size() > 0 ||
           resequenceStops.size() > 0 ||
           changeFields.size() > 0 ||
           alerts.size() > 0;
  }
  
  /**
   * 设置消息记录成员变量
   * @param 消息头记录
   * @param 消息记录
   */
  public void setRecords( HeaderRecord header, Vector records )
  {
    this.header = header;
    
    // This is the job being assembled. It lives across loop iterations so that later records can
    // attach to a job opened by an earlier one.
    JobRecord currentJob = null;
    
    for( int i = 0; i < records.size(); i++ )
    {
      RecordBase record = (RecordBase)records.elementAt( i );
      
      if( record instanceof JobSummaryRecord )
      {
        System.out.println( "JOBSUM" );
        
        // A new job starts when none exists yet or when the current one already has a summary.
        // Trace: SUM, STP, CUS, SUM gives two jobs. The first has the summary, the stop and the
        // params; the second has only the second summary.
        if( currentJob == null ||
            currentJob.jobSummary != null )
        {
          currentJob = new JobRecord();
          jobs.addRecord( currentJob );
        }
        
        currentJob.jobSummary = (JobSummaryRecord)record;
      }
      else if( record instanceof StopDetailRecord )
      {
        System.out.println( "STPDTL" );
        
        // Stop details that arrive before any summary or params record have no job to join and are
        // dropped.
        if( currentJob != null )
        {
          currentJob.stopDetails.addRecord( record );
        }
      }
      else if( record instanceof CustomerParamsRecord )
      {
        System.out.println( "CUSPAR" );
        
        // This follows the same rule as summaries. Params that come before a summary also open a
        // job, and the later summary fills that same job.
        if( currentJob == null ||
            currentJob.customerParams != null )
        {
          currentJob = new JobRecord();
          jobs.addRecord( currentJob );
        }
        
        currentJob.customerParams = (CustomerParamsRecord)record;
      }
      else if( record instanceof CancelJobRecord )
      {
        System.out.println( "CNLJOB" );
        cancelJobs.addRecord( record );
      }
      else if( record instanceof CompleteJobRecord )
      {
        System.out.println( "CMPJOB" );
        completeJobs.addRecord( record );
      }
      else if( record instanceof ResequenceStopRecord )
      {
        System.out.println( "SEQSTP" );
        resequenceStops.addRecord( record );
      }
      else if( record instanceof ChangeFieldRecord )
      {
        System.out.println( "CHGFLD" );
        changeFields.addRecord( record );
      }
      else if( record instanceof CancelRouteRecord )
      {
        System.out.println( "CNLROU" );
        cancelRoutes.addRecord( record );
      }
      else if( record instanceof TextMessageRecord )
      {
        System.out.println( "TXTMSG" );
        // Text message records are kept in the list named emails.
        emails.addRecord( record );
      }
      else if( record instanceof AlertRecord )
      {
        System.out.println( "ALTMSG" );
        alerts.addRecord( record );
      }
    }
    
  }
  
  
  /**
   * 消息对象生成消息串方法
   * @return 消息
   */
  public String toMessageString()
  {
    return null;
  }
  
  
}
