/*
 * Holds an acknowledgement body of three text fields, filled from a parsed field vector and
 * written back as a delimited record.
 */
package com.zendania.db.data.record;

import com.zendania.db.data.base.RecordBase;

import java.util.Vector;

public class AcknowledgeBodyRecord
extends RecordBase
{

	public static final String TYPE_CODE = "ACKBDY";
	
	public String originalMessageID;
	public String acknowledgedBy;
	public String ackownledgeType;
	
	public AcknowledgeBodyRecord() {
		recordType = TYPE_CODE;
	}

	/**
	 * Positions 1 to 3 map to the three fields in declaration order, and position 0 is not read. A
	 * vector with fewer than four elements makes elementAt throw.
	 */
	public void setFields(Vector fields) {
		originalMessageID = (String)fields.elementAt(1);
		acknowledgedBy = (String)fields.elementAt(2);
		ackownledgeType = (String)fields.elementAt(3);
	}

	/**
	 * Writes delimiter, type code, delimiter, then each field followed by a delimiter, and finally
	 * RECORD_END, matching the order setFields reads. A null field is written as the text null.
	 */
	public String toRecordString() 
	{
		StringBuffer str = new StringBuffer();
		str.append(DELIMITER).append(this.recordType).append(DELIMITER);
		str.append(originalMessageID).append(DELIMITER);
		str.append(acknowledgedBy).append(DELIMITER);
		str.append(ackownledgeType).append(DELIMITER);
		str.append(RECORD_END);
		return str.toString();
	}
	
}
