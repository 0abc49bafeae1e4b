/*
 * Reads a customer configuration message into a summary and a list of per-customer groups.
 * setRecords keeps the summary record and opens a new CustomerConfigRecord group for each detail
 * record. Item and stop exception records go to whichever group was opened last. toMessageString
 * returns null.
 */
package com.zendania.db.data.message;

import com.zendania.db.data.base.MessageBase;
import com.zendania.db.data.base.RecordBase;
import com.zendania.db.data.base.RecordList;
import com.zendania.db.data.record.CustomerConfigDetailRecord;
import com.zendania.db.data.record.CustomerConfigRecord;
import com.zendania.db.data.record.CustomerConfigSummaryRecord;
import com.zendania.db.data.record.HeaderRecord;
import com.zendania.db.data.record.ItemExceptionRecord;
import com.zendania.db.data.record.StopExceptionRecord;

import java.util.Vector;

public class CustomerConfigMessage extends MessageBase
{
  public static final String TYPE_CODE = "CCF";
  
  public CustomerConfigSummaryRecord customerConfigSummary;
  public RecordList customerConfigs = new RecordList();
  
  public CustomerConfigMessage()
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
    
    // This is the group that exception records join. It changes only when a detail record is read.
    CustomerConfigRecord currentCustomerConfig = null;
    
    for( int i = 0; i < records.size(); i++ )
    {
      RecordBase record = (RecordBase)records.elementAt( i );
      
      if( record instanceof CustomerConfigSummaryRecord )
      {
        System.out.println( "CCFSUM" );
        
        customerConfigSummary =
          (CustomerConfigSummaryRecord)record;
      }
      else if( record instanceof CustomerConfigDetailRecord )
      {
        System.out.println( "CCFHDR" );
        
        currentCustomerConfig = new CustomerConfigRecord();
        customerConfigs.addRecord( currentCustomerConfig );
        
        currentCustomerConfig.customerConfigDetail =
          (CustomerConfigDetailRecord)record;
      }
      else if( record instanceof ItemExceptionRecord )
      {
        System.out.println( "ITMEXP" );
        
        // The group must already exist, so an exception record has to come after some detail
        // record in the list.
        currentCustomerConfig.itemExceptions.addRecord( record );
      }
      else if( record instanceof StopExceptionRecord )
      {
        System.out.println( "STPEXP" );
        
        currentCustomerConfig.stopExceptions.addRecord( record );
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
