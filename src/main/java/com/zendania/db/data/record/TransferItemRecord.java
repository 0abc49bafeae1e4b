/*
 * Holds one transfer item's barcode, time stamp, quantity, exception, weight and reference, and
 * writes them after the type code as a delimited record ending in RECORD_END.
 */
package com.zendania.db.data.record;

import com.zendania.db.data.base.RecordBase;

import java.util.Vector;

public class TransferItemRecord extends RecordBase {
	public static final String TYPE_CODE = "TRSITM";
	public String barcode, timeStamp, itemException, weight, reference;
	public int quantity;

	public TransferItemRecord() {
		recordType = TYPE_CODE;
	}

	/**
	 * The body is empty, so the values come only from direct assignment to the public fields.
	 */
	@Override
	public void setFields(Vector fields) {

	}

	@Override
	public String toRecordString() {
		StringBuffer b = new StringBuffer();
		b.append(DELIMITER);
		b.append(recordType).append(DELIMITER);
		// Strings are appended without null checks, so one never assigned is written as the text
		// null; quantity defaults to 0.
		b.append(barcode).append(DELIMITER);
		b.append(timeStamp).append(DELIMITER);
		b.append(quantity).append(DELIMITER);
		b.append(itemException).append(DELIMITER);
		b.append(weight).append(DELIMITER);
		b.append(reference).append(DELIMITER);
		b.append(RECORD_END);

		return b.toString();
	}
}
