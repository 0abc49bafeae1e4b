/*
 * Holds a GPS command message: a command record, an optional configuration record and any number
 * of geofence records. setRecords keeps the header and stores the command and config records, each
 * replaced by a later one of the same type. It appends geofences in input order. toMessageString
 * returns null.
 */
package com.zendania.db.data.message;

import com.zendania.db.data.base.MessageBase;
import com.zendania.db.data.base.RecordBase;
import com.zendania.db.data.base.RecordList;
import com.zendania.db.data.record.GPSCommandRecord;
import com.zendania.db.data.record.GPSConfigRecord;
import com.zendania.db.data.record.GeoFenceRecord;
import com.zendania.db.data.record.HeaderRecord;

import java.util.Vector;

public class GPSCommandMessage extends MessageBase
{
  public static final String TYPE_CODE = "GPC";
  
  /**
   * These are command names for the values a GPS command can carry. This class only declares them.
   */
  public static final String CMD_PING = "PING",
                             CMD_CONFIG = "SET",
                             CMD_GEOFENCE = "GEOFENCE";
  
  public GPSCommandRecord gpsCommand;
  public GPSConfigRecord gpsConfig;
  /**
   * Starts empty, so a command without geofences gives an empty list, not null.
   */
  public RecordList geoFences = new RecordList();
  
  public GPSCommandMessage()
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
      
      if( record instanceof GPSCommandRecord )
      {
        System.out.println( "GPSCMD" );
        
        gpsCommand =
          (GPSCommandRecord)record;
      }
      else if( record instanceof GPSConfigRecord )
      {
        System.out.println( "GPSCFG" );
        
        gpsConfig =
          (GPSConfigRecord)record;
      }
      else if( record instanceof GeoFenceRecord )
      {
        System.out.println( "GEOFEN" );
        
        geoFences.addRecord( record );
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
