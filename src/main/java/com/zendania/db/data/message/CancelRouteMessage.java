/*
 * Carries a single cancel route record along with the message header. setRecords stores the header
 * and takes the cancel route record from the list; if there are several, the last one is kept.
 * Other records are ignored. toMessageString returns null, so no outgoing string is built here.
 */
package com.zendania.db.data.message;

import com.zendania.db.data.base.MessageBase;
import com.zendania.db.data.base.RecordBase;
import com.zendania.db.data.record.CancelRouteRecord;
import com.zendania.db.data.record.HeaderRecord;

import java.util.Vector;

public class CancelRouteMessage extends MessageBase
{
  public static final String TYPE_CODE = "CNR";
  
  public CancelRouteRecord cancelRoute;
  
  public CancelRouteMessage()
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
      
      if( record instanceof CancelRouteRecord )
      {
        System.out.println( "CNLROU" );
        cancelRoute = (CancelRouteRecord)record;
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
