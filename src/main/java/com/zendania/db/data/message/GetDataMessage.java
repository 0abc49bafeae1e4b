/*
 * Requests data of a given type. toMessageString writes the header and the get data record, plus a
 * GPS data record when one is attached. The caller must set header and getData, since setRecords
 * does nothing. isSupport checks a data type against a fixed set of codes, some of them taken from
 * other message classes' TYPE_CODE constants.
 */
package com.zendania.db.data.message;

import com.zendania.db.data.base.MessageBase;
import com.zendania.db.data.record.GPSDataRecord;
import com.zendania.db.data.record.GetDataRecord;
import com.zendania.db.data.record.HeaderRecord;

import java.util.Vector;

public class GetDataMessage extends MessageBase
{
  public static final String TYPE_CODE = "GET";
  
  public GetDataRecord getData;
  
  public GPSDataRecord gpsData;
  
  public GetDataMessage()
  {
    messageType = TYPE_CODE;
  }
  
  /**
   * 判断是否该数据能够被支持
   */
  public static boolean isSupport( String dataType )
  {
    // dataType must not be null, because equals is called on it. For example, "EXL" passes through
    // ExceptionListMessage.TYPE_CODE, while "GPS" does not.
    return dataType.equals( "ROU" ) ||
           dataType.equals( "ITL" ) ||
           dataType.equals( "INDITEM" ) ||
           dataType.equals( CustomerConfigMessage.TYPE_CODE ) ||
           dataType.equals( "CFG" ) ||
           dataType.equals( "JLT" ) ||
           dataType.equals( BatchMessage.TYPE_CODE ) ||
           dataType.equals( ExceptionListMessage.TYPE_CODE ) ||
           dataType.equals( "RLT" ) ||
           dataType.equals( DeliveryCodeListMessage.TYPE_CODE );
  }
  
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
    StringBuffer s = new StringBuffer();
    
    s.append( header.toRecordString() );
    s.append( getData.toRecordString() );
    
    if( gpsData != null )
    {
      s.append( gpsData.toRecordString() );
    }
    
    return s.toString();
  }
  
}
