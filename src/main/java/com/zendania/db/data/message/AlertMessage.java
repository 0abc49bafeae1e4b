/*
 * Holds an alert message built from a header and a record list. setRecords picks out the alert
 * record and stores it with the header.
 */
package com.zendania.db.data.message;

import com.zendania.db.data.base.MessageBase;
import com.zendania.db.data.base.RecordBase;
import com.zendania.db.data.record.AlertRecord;
import com.zendania.db.data.record.HeaderRecord;

import java.util.Vector;

public class AlertMessage extends MessageBase
{
  public static final String TYPE_CODE = "ALT";
  
  public AlertRecord alert;
  
  public AlertMessage()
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
    
    // Records of other types are ignored. When there are several alert records, the last one is
    // kept.
    for( int i = 0; i < records.size(); i++ )
    {
      RecordBase record = (RecordBase)records.elementAt( i );
      
      if( record instanceof AlertRecord )
      {
        System.out.println( "ALTMSG" );
        alert = (AlertRecord)record;
      }
    }
    
  }
  
  
  /**
   * 消息对象生成消息串方法
   * @return 消息
   */
  public String toMessageString()
  {
    // This class gives no serialized form: the result is always null.
    return null;
  }  
  
}
