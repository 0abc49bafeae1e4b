/*
 * Carries a batch of GPS data records. setRecords keeps the header and appends each GPS data
 * record to gpsDatas in input order, ignoring other records. toMessageString writes the header
 * string followed by the list's string.
 */
package com.zendania.db.data.message;

import com.zendania.db.data.base.MessageBase;
import com.zendania.db.data.base.RecordBase;
import com.zendania.db.data.base.RecordList;
import com.zendania.db.data.record.GPSDataRecord;
import com.zendania.db.data.record.HeaderRecord;

import java.util.Vector;

public class GPSDataMessage extends MessageBase
{
  public static final String TYPE_CODE = "GPS";
  
  public RecordList gpsDatas = new RecordList();
  
  public GPSDataMessage()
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
      
      if( record instanceof GPSDataRecord )
      {
        System.out.println( "GPSDTA" );
        gpsDatas.addRecord( record );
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
    
    // The list exists from construction, so this call works even when no data records were added.
    s.append( gpsDatas.toString() );
    
    return s.toString();
  }
}
