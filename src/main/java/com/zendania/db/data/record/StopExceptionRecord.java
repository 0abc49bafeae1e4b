/*
 * Stores a stop exception code and its flag, read from positions 1 and 2 of a parsed field vector
 * and written back as delimited type, code and flag fields ending with RECORD_END.
 */
package com.zendania.db.data.record;

import com.zendania.db.data.base.RecordBase;

import java.util.Vector;

public class StopExceptionRecord extends RecordBase {

	public static final String TYPE_CODE = "STPEXP";

	public String stopExceptionCode;

	public String stopExceptionCodeFlag;

	//@formatter:off
	public StopExceptionRecord() {
		this.recordType = TYPE_CODE;
	}
	//@formatter:on

	@Override
	@SuppressWarnings("rawtypes")
	public void setFields(Vector fields) {
		// Both reads are unguarded, so a vector with fewer than three elements throws.
		this.stopExceptionCode=(String)fields.elementAt(1);
		this.stopExceptionCodeFlag=(String)fields.elementAt(2);
	}

	@Override
	public String toRecordString() {
		return new StringBuffer().append(RecordBase.DELIMITER).append(
			recordType).append(RecordBase.DELIMITER).append(
			this.stopExceptionCode).append(RecordBase.DELIMITER).append(
			this.stopExceptionCodeFlag).append(RecordBase.DELIMITER).append(
			RecordBase.RECORD_END).toString();
	}

}
