/*
 * Plain holder that groups an item list, an item-exception record and a GPS data record, with no
 * parsing or serialization logic and no MessageBase parent.
 */
package com.zendania.db.data.message;

import com.zendania.db.data.base.RecordList;
import com.zendania.db.data.record.GPSDataRecord;
import com.zendania.db.data.record.ItemExceptionRecord;

/*
 * 项目异常
 */
public class ItemExceptionMessage {
	public RecordList item;
	public ItemExceptionRecord itemException;
	public GPSDataRecord gPSData;
}
