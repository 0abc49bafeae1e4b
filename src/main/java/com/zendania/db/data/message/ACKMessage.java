/*
 * Models an acknowledgement message. setRecords stores the parsed header and keeps the acknowledge
 * body record from the record list. toMessageString joins the header's record string with the
 * body's record string. Both fields must be set before toMessageString runs, because it reads them
 * directly.
 */
package com.zendania.db.data.message;

import com.zendania.db.data.base.MessageBase;
import com.zendania.db.data.base.RecordBase;
import com.zendania.db.data.record.AcknowledgeBodyRecord;
import com.zendania.db.data.record.HeaderRecord;

import java.util.Vector;

public class ACKMessage extends MessageBase
{
  public static final String TYPE_CODE = "ACK";
  
  public AcknowledgeBodyRecord acknowledgeBody;
  
  /**
   * These values name the kind of acknowledgement. Nothing in this class reads them.
   */
  public static final String TYPE_ACCEPT = "ACCEPT",
        TYPE_REJECT = "REJECT",
         TYPE_VIEWED = "VIEWED";
  
  public static final String ACK_BY_USER = "USER";
  public static final String ACK_BY_APP = "APP";
  
  public ACKMessage()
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
    
    // When several acknowledge body records appear, each one overwrites the last, so the final one
    // is kept. When there are none, acknowledgeBody keeps whatever value it already had.
    for( int i = 0; i < records.size(); i++ )
    {
      RecordBase record = (RecordBase)records.elementAt( i );
      
      if( record instanceof AcknowledgeBodyRecord )
      {
        System.out.println( "ACKBDY" );
        acknowledgeBody = (AcknowledgeBodyRecord)record;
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
    s.append( acknowledgeBody.toRecordString() );
    
    return s.toString();
  }
  
}
