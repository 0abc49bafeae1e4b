package com.zendania.db.data.record;

import com.zendania.db.data.base.RecordBase;

import java.util.Vector;

public class ResequenceStopRecord
	extends RecordBase
{
	/**
	 * Record for editing the sequence of individual stops on a route.
	 * */

	public final static String TYPE_CODE = "SEQSTP";

	public String orderID;
	public String stopID;
	public String stopNumber;

	public ResequenceStopRecord()
	{
		this.recordType = this.TYPE_CODE;
	}

	public void setFields(Vector vec)
	{
		/*field indexes
		 *
		 *0 = recordTypeCode
		 *1 = orderID
		 *2 = stopID
		 *3 = stopNumber
		 *4 = endMarker
		 *
		 * */

		orderID = (String)vec.elementAt(1);
		// Index 0 holds the type code and is skipped. The vector needs at least four elements, or
		// elementAt throws ArrayIndexOutOfBoundsException.
		stopID = (String)vec.elementAt(2);
		// stopNumber is kept as text, not parsed, so it is written back exactly as it was read.
		stopNumber = (String)vec.elementAt(3);
	}

	public String toRecordString()
	{
		/*field indexes
		 *
		 *0 = recordTypeCode
		 *1 = orderID
		 *2 = stopID
		 *3 = stopNumber
		 *4 = endMarker
		 *
		 * */

		StringBuffer sb = new StringBuffer();
		// The fields are written in the same index order that setFields reads.
		sb.append(this.DELIMITER);
		sb.append(this.recordType+this.DELIMITER);
		sb.append(orderID+this.DELIMITER);
		sb.append(stopID+this.DELIMITER);
		sb.append(stopNumber+this.DELIMITER);
		sb.append(RECORD_END);
		return sb.toString();
	}
}
