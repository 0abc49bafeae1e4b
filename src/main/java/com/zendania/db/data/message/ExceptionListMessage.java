/*
 * Reads an exception list message into a summary plus separate lists of stop and item exceptions.
 * setRecords keeps the header and lets a later summary replace an earlier one. It appends each
 * exception record to the list for its type in input order and skips other records. The lists
 * begin empty and are not cleared, so repeated calls accumulate. toMessageString returns null.
 */
package com.zendania.db.data.message;

import com.zendania.db.data.base.MessageBase;
import com.zendania.db.data.base.RecordBase;
import com.zendania.db.data.base.RecordList;
import com.zendania.db.data.record.ExceptionListSummaryRecord;
import com.zendania.db.data.record.HeaderRecord;
import com.zendania.db.data.record.ItemExceptionRecord;
import com.zendania.db.data.record.StopExceptionRecord;

import java.util.Vector;

public class ExceptionListMessage extends MessageBase
{
  public static final String TYPE_CODE = "EXL";
  
  public ExceptionListSummaryRecord exceptionListSummary;
  public RecordList itemExceptions = new RecordList();
  public RecordList stopExceptions = new RecordList();
  
  public ExceptionListMessage()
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
      
      if( record instanceof ExceptionListSummaryRecord )
      {
        System.out.println( "EXLSUM" );
        
        exceptionListSummary =
          (ExceptionListSummaryRecord)record;
      }
      else if( record instanceof StopExceptionRecord )
      {
        System.out.println( "STPEXP" );
        stopExceptions.addRecord( record );
      }
      else if( record instanceof ItemExceptionRecord )
      {
        System.out.println( "ITMEXP" );
        itemExceptions.addRecord( record );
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
