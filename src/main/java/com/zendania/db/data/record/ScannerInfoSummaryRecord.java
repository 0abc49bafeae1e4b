/*
 * Carries a Bluetooth address as an SCISUM record, reading it from position 1 of a split record
 * and writing it back in the same field order.
 */
package com.zendania.db.data.record;

import com.zendania.db.data.base.RecordBase;

import java.util.Vector;

public class ScannerInfoSummaryRecord
	extends RecordBase
{
	/**
	 * Bluetooth scanner information.
	 */

	public final static String TYPE_CODE = "SCISUM";

	public String bluetoothAddress;

	public ScannerInfoSummaryRecord()
	{
		this.recordType = this.TYPE_CODE;
	}

	public void setFields(Vector vec)
	{
		/*field indexes
		 *
		 *0 = recordTypeCode
		 *1 = bluetoothAddress
		 *2 = endMarker
		 *
		 * */

		bluetoothAddress  = (String)vec.elementAt(1);
	}

	public String toRecordString()
	{
		/*field indexes
		 *
		 *0 = recordTypeCode
		 *1 = bluetoothAddress
		 *2 = endMarker
		 *
		 * */

		StringBuffer sb = new StringBuffer();
		// Output is delimiter, type code, address, each followed by DELIMITER, then RECORD_END; a
		// null address is written as the text null.
		sb.append(this.DELIMITER);
		sb.append(this.recordType+this.DELIMITER);
		sb.append(this.bluetoothAddress+this.DELIMITER);
		sb.append(RECORD_END);
		return sb.toString();
	}
}
