/*
 * Links a master stop id to the comma-separated ids of the stops joined to it. It parses these
 * from fields 1 and 2 and writes them back as a delimited record ending with RECORD_END.
 */
package com.zendania.db.data.record;

import app.scan.StringUtils;

import com.zendania.db.data.base.RecordBase;

import java.util.Vector;

public class StopJoinSummaryRecord extends RecordBase {

	public static final String TYPE_CODE = "STJSUM";

	public String masterStopId;

	public Vector joinStopList = new Vector();

	//@formatter:off
	public StopJoinSummaryRecord() {
		this.recordType = TYPE_CODE;
	}
	//@formatter:on

	@Override
	@SuppressWarnings({"rawtypes", "unchecked"}	)
	public void setFields(Vector fields)
	{
		this.masterStopId = (String)fields.elementAt(1);
		// Replaces the initial empty Vector with the split result.
		this.joinStopList = StringUtils.split((String)fields.elementAt(2), ",");
	}

	@Override
	public String toRecordString()
	{
		StringBuffer s = new StringBuffer();
		s.append(DELIMITER);
		s.append(this.recordType);
		s.append(DELIMITER);
		s.append(this.masterStopId);
		s.append(DELIMITER);
		// A null or empty list writes an empty field between the two delimiters, and the
		// trailing-comma trim runs only after at least one id was appended.
		if (this.joinStopList != null)
		{
			if (joinStopList.size() > 0)
			{
				for (int i = 0; i < this.joinStopList.size(); ++i)
				{
					s.append((String)this.joinStopList.elementAt(i));
					s.append(',');
				}
				if (s.charAt(s.length() - 1) == ',')
				{
					s.deleteCharAt(s.length() - 1);
				}

			}
		}
		s.append(DELIMITER);
		s.append(RECORD_END);
		return s.toString();
	}

}
