/*
 * Reads a delivery code list message. setRecords keeps the header and stores the summary record; a
 * later summary replaces an earlier one. Each delivery code record is appended to deliveryCodes in
 * input order, and other record types are ignored. toMessageString returns null.
 */
package com.zendania.db.data.message;

import com.zendania.db.data.base.MessageBase;
import com.zendania.db.data.base.RecordBase;
import com.zendania.db.data.base.RecordList;
import com.zendania.db.data.record.DeliveryCodeListSummaryRecord;
import com.zendania.db.data.record.DeliveryCodeRecord;
import com.zendania.db.data.record.HeaderRecord;

import java.util.Vector;

public class DeliveryCodeListMessage extends MessageBase
{
  public static final String TYPE_CODE = "DCL";
  
  public DeliveryCodeListSummaryRecord deliveryCodeListSummary;
  /**
   * Created empty with the object, so it is never null. A message with no code records leaves it
   * empty rather than null.
   */
  public RecordList deliveryCodes = new RecordList();
  
  public DeliveryCodeListMessage()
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
      
      if( record instanceof DeliveryCodeListSummaryRecord )
      {
        System.out.println( "DCLSUM" );
        
        deliveryCodeListSummary =
          (DeliveryCodeListSummaryRecord)record;
      }
      else if( record instanceof DeliveryCodeRecord )
      {
        System.out.println( "DELCOD" );
        deliveryCodes.addRecord( record );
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
