/*
 * Serializes a stop update as the header and the stop-update record, then the GPS data and the
 * image, each only when non-null, in that fixed order. header and stopUpdate are required. For
 * example, with an image but no GPS data, the image text follows the update directly.
 */
package com.zendania.db.data.message;

import com.zendania.db.data.base.MessageBase;
import com.zendania.db.data.record.GPSDataRecord;
import com.zendania.db.data.record.HeaderRecord;
import com.zendania.db.data.record.ImageRecord;
import com.zendania.db.data.record.StopUpdateRecord;

import java.util.Vector;

public class StopUpdateMessage extends MessageBase {

	/**
	 * stop_update, gps_data, image
	 */
	public StopUpdateRecord stopUpdate;
	public GPSDataRecord gpsData;
	public ImageRecord image;
	/**
	 * message type indicator
	 */
	public static final String TYPE_CODE = "SUP";
	
	public void setRecords(HeaderRecord header, Vector records) {
		
	}
	@Override
	public String toMessageString() {
		StringBuffer sb = new StringBuffer();
		sb.append(header.toRecordString());
		sb.append(stopUpdate.toRecordString());
		if (gpsData != null)
			sb.append(gpsData.toRecordString());
		if (image != null)
			sb.append(image.toRecordString());
		return sb.toString();
	}

}
