/*
 * Collects the acknowledgement records of a batch into six lists, one per kind: job, email, cancel
 * route, cancel job, complete job and alert. setRecords sorts each incoming record into its list
 * by runtime type and appends it. toMessageString writes the header followed by each list's string
 * form in a fixed order. isValue reports whether any list has content, so a caller can tell an
 * empty batch apart. The lists are created with the object and only grow, so calling setRecords
 * twice adds to them.
 */
package com.zendania.db.data.message;

import com.zendania.db.data.base.MessageBase;
import com.zendania.db.data.base.RecordBase;
import com.zendania.db.data.base.RecordList;
import com.zendania.db.data.record.AlertAckRecord;
import com.zendania.db.data.record.CancelJobAckRecord;
import com.zendania.db.data.record.CancelRouteAckRecord;
import com.zendania.db.data.record.CompleteJobAckRecord;
import com.zendania.db.data.record.EmailAckRecord;
import com.zendania.db.data.record.HeaderRecord;
import com.zendania.db.data.record.JobAckRecord;

import java.util.Vector;

public class BatchAckMessage extends MessageBase
{
  public static final String TYPE_CODE = "JOBEMLACK";
  
  public RecordList jobsAck = new RecordList();
  public RecordList emailsAck = new RecordList();
  public RecordList cancelRoutesAck = new RecordList();
  public RecordList cancelJobsAck = new RecordList();
  public RecordList completeJobsAck = new RecordList();
  public RecordList alertsAck = new RecordList();
  
  public BatchAckMessage()
  {
    messageType = TYPE_CODE;
  }
  
  /**
   * Returns true when at least one of the six lists is non-empty; the header plays no part. For
   * example, one email acknowledgement and nothing else gives true.
   */
  public boolean isValue()
  {
    return jobsAck.size() > 0 ||
           emailsAck.size() > 0 ||
           cancelRoutesAck.size() > 0 ||
           cancelJobsAck.size() > 0 ||
           completeJobsAck.size() > 0 ||
           alertsAck.size() > 0;
  }
  
  /**
   * 设置消息记录成员变量
   * @param 消息头记录
   * @param 消息记录
   */
  public void setRecords( HeaderRecord header, Vector records )
  {
    this.header = header;
    
    // The instanceof checks run in order and the first match wins. A record that matches none of
    // them is dropped without notice.
    for( int i = 0; i < records.size(); i++ )
    {
      RecordBase record = (RecordBase)records.elementAt( i );
      
      if( record instanceof JobAckRecord )
      {
        System.out.println( "JOBACK" );
        jobsAck.addRecord( record );
      }
      else if( record instanceof CancelJobAckRecord )
      {
        System.out.println( "CLJBAK" );
        cancelJobsAck.addRecord( record );
      }
      else if( record instanceof CompleteJobAckRecord )
      {
        System.out.println( "CPJBAK" );
        completeJobsAck.addRecord( record );
      }
      else if( record instanceof CancelRouteAckRecord )
      {
        System.out.println( "CLRTAK" );
        cancelRoutesAck.addRecord( record );
      }
      else if( record instanceof EmailAckRecord )
      {
        System.out.println( "EMLACK" );
        emailsAck.addRecord( record );
      }
      else if( record instanceof AlertAckRecord )
      {
        System.out.println( "ALTACK" );
        alertsAck.addRecord( record );
      }
    }
    
  }
  
  
  /**
   * 消息对象生成消息串方法
   * @return 消息
   */
  public String toMessageString()
  {
    StringBuffer s = new StringBuffer();
    
    s.append( header.toRecordString() );
    
    // Output order is job, email, cancel job, complete job, alert, cancel route, which differs
    // from the field order. Anything reading this string must expect this sequence.
    s.append( jobsAck.toString() );
    s.append( emailsAck.toString() );
    s.append( cancelJobsAck.toString() );
    s.append( completeJobsAck.toString() );
    s.append( alertsAck.toString() );
    s.append( cancelRoutesAck.toString() );
    
    return s.toString();
  }
  
  
}
