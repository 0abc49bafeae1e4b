/*
 * Groups the job change records of one message by kind: cancellations, completions, stop
 * resequences and field changes. setRecords keeps the header and appends each record to the list
 * for its runtime type. Types are checked in a fixed order and the first match wins; records of
 * other types are skipped. The lists start empty with the object and are never cleared, so a
 * second setRecords call adds to the earlier entries. toMessageString returns null.
 */
package com.zendania.db.data.message;

import com.zendania.db.data.base.MessageBase;
import com.zendania.db.data.base.RecordBase;
import com.zendania.db.data.base.RecordList;
import com.zendania.db.data.record.CancelJobRecord;
import com.zendania.db.data.record.ChangeFieldRecord;
import com.zendania.db.data.record.CompleteJobRecord;
import com.zendania.db.data.record.HeaderRecord;
import com.zendania.db.data.record.ResequenceStopRecord;

import java.util.Vector;

public class ChangeJobMessage extends MessageBase
{
  public static final String TYPE_CODE = "CHJ";
  
  public RecordList cancelJobs = new RecordList();
  public RecordList completeJobs = new RecordList();
  public RecordList resequenceStops = new RecordList();
  public RecordList changeFields = new RecordList();
  
  public ChangeJobMessage()
  {
    messageType = TYPE_CODE;
  }
  
  /**
   * 设置消息记录成员变量
   * @param 消息头记录
   * @param 消息记录
   */
  public void setRecords( HeaderRecord header, Vector records )
  {
    this.header = header;
    
    for( int i = 0; i < records.size(); i++ )
    {
      RecordBase record = (RecordBase)records.elementAt( i );
      
      // Appending keeps input order within each list, but order across different lists is lost.
      if( record instanceof CancelJobRecord )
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
