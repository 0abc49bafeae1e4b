/*
 * Serializes a delivery scan. The item count is copied from items into the scan record, then the
 * header, the scan record and the item records are appended. The caller must set all three fields
 * first, since neither the constructor nor setRecords assigns them.
 */
package com.zendania.db.data.message;

import com.zendania.db.data.base.MessageBase;
import com.zendania.db.data.base.RecordList;
import com.zendania.db.data.record.DeliveryScanRecord;
import com.zendania.db.data.record.HeaderRecord;

import java.util.Vector;

public class DeliveryScanMessage extends MessageBase
{
  public static final String TYPE_CODE = "DLS";
  
  public DeliveryScanRecord deliveryScan;
  public RecordList items;
  
  public DeliveryScanMessage() {}
  
  /**
   * 设置消息记录成员变量
   * @param 消息头记录
   * @param 消息记录
   */
  public void setRecords( HeaderRecord header, Vector records )
  {
  }
  
  
  /**
   * 消息对象生成消息串方法
   * @return 消息
   */
  public String toMessageString()
  {
    deliveryScan.itemCount = items.size();
    
    StringBuffer buffer = new StringBuffer();
    
    buffer.append( header.toRecordString() );
    buffer.append( deliveryScan.toRecordString() );
    buffer.append( items.toString() );
    
    return buffer.toString();
  }  
  
}
