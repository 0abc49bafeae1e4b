/*
 * Holds a transfer order summary, written after the type code as a delimited record: pickup and
 * delivery stop ids, totals, reference, instruction, and a name with address parts.
 */
package com.zendania.db.data.record;

import com.zendania.db.data.base.RecordBase;

import java.util.Vector;

public class TransferOrderSummaryRecord extends RecordBase {
	public static final String TYPE_CODE = "TRSSUM";
	public String pickupStopID, deliveryStopID, totalPiece, totalWeight, reference, instruction;
	public double sumWeight;
	public String name;
	public String blockNo;
	public String street;
	public String suite;
	public String city;
	public String zip;
	

	/**
	 * All strings start empty, so an unfilled summary is written as empty fields rather than the
	 * text null.
	 */
	public TransferOrderSummaryRecord() {
		pickupStopID = "";
		deliveryStopID = "";
		totalPiece ="";
		totalWeight = "";
		reference = "";
		instruction = "";
		sumWeight = 0;
		name = "";
		blockNo = "";
		street = "";
		suite = "";
		city = "";
		zip = "";
		recordType = TYPE_CODE;
	}

	/**
	 * The body is empty, so values are set only through the public fields.
	 */
	@Override
	public void setFields(Vector fields) {

	}

	/**
	 * sumWeight is not written. Only the string totals appear, in the order pickup, delivery,
	 * pieces, weight, reference, instruction, then name and the address parts.
	 */
	@Override
	public String toRecordString() {
		StringBuffer b = new StringBuffer();
		b.append(DELIMITER);
		b.append(recordType).append(DELIMITER);
		b.append(pickupStopID).append(DELIMITER);
		b.append(deliveryStopID).append(DELIMITER);
		b.append(totalPiece).append(DELIMITER);
		b.append(totalWeight).append(DELIMITER);
		b.append(reference).append(DELIMITER);
		b.append(instruction).append(DELIMITER);
		b.append(name).append(DELIMITER);
		b.append(blockNo).append(DELIMITER);
		b.append(street).append(DELIMITER);
		b.append(suite).append(DELIMITER);
		b.append(city).append(DELIMITER);
		b.append(zip).append(DELIMITER);
		b.append(RECORD_END);

		return b.toString();
	}
}
