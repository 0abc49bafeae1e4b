/*
 * Carries one stop update: route, stop, location, action, recipient, signature, exception,
 * odometer, actual and pickup weights and pieces, times, master stop and delivery code, plus two
 * optional running totals. setFields reads these from a split record starting at element 1.
 * toRecordString writes the type code followed by the same values in the same order, with
 * expectPieces before expectPickupPieces.
 */
package com.zendania.db.data.record;

import com.zendania.db.data.base.RecordBase;

import java.util.Vector;

public class StopUpdateRecord extends RecordBase {
	public static final String TYPE_CODE = "STPUPD";
	public String routeID, stopID, locationCode, action, recipientName,
			signature, stopException, odometer;
	public String actualWeight, actualPieces, actualRefNum, actualArrival,
			actualDepart;
	public String actualPickupWeight, actualPickupPieces;
	public String masterStopId, deliveryCode;

	// 累计已提取拣货单数量(包括当前) (可空 默认:-1 )
	public String expectPickupPieces;
	// 累计已提取配送单数量(包括当前) (可空 默认:-1 )
	public String expectPieces;

	public StopUpdateRecord() {
		recordType = TYPE_CODE;
	}

	@Override
	public void setFields(Vector fields) {
		int index = 1;
		routeID = (String) fields.elementAt(index++);
		stopID = (String) fields.elementAt(index++);
		locationCode = (String) fields.elementAt(index++);
		action = (String) fields.elementAt(index++);
		recipientName = (String) fields.elementAt(index++);
		signature = (String) fields.elementAt(index++);
		stopException = (String) fields.elementAt(index++);
		odometer = (String) fields.elementAt(index++);
		actualWeight = (String) fields.elementAt(index++);
		actualPieces = (String) fields.elementAt(index++);
		actualRefNum = (String) fields.elementAt(index++);
		actualArrival = (String) fields.elementAt(index++);
		actualDepart = (String) fields.elementAt(index++);
		actualPickupWeight = (String) fields.elementAt(index++);
		actualPickupPieces = (String) fields.elementAt(index++);
		masterStopId = (String) fields.elementAt(index++);
		deliveryCode = (String) fields.elementAt(index++);
		// After the seventeen fixed values index is 18. expectPieces is read from element 18 only
		// when the vector has more than 19 elements, and is otherwise set to "-1"; for example, a
		// 20-element vector gives expectPieces from element 18 and expectPickupPieces "-1".
		if (fields.size() > 19) {
			expectPieces = (String) fields.elementAt(index++);
		} else {
			expectPieces = "-1";
		}
		// This branch needs more than 20 elements, which means the previous branch also read a
		// value, so expectPickupPieces comes from element 19.
		if (fields.size() > 20) {
			expectPickupPieces = (String) fields.elementAt(index++);
		} else{
			expectPickupPieces="-1";
		}
	}

	/**
	 * Values are appended without null checks, so a field never set is written as the text null.
	 */
	@Override
	public String toRecordString() {

		StringBuffer b = new StringBuffer();
		b.append(DELIMITER);
		b.append(recordType).append(DELIMITER);
		b.append(routeID).append(DELIMITER);
		b.append(stopID).append(DELIMITER);
		b.append(locationCode).append(DELIMITER);
		b.append(action).append(DELIMITER);
		b.append(recipientName).append(DELIMITER);
		b.append(signature).append(DELIMITER);
		b.append(stopException).append(DELIMITER);
		b.append(odometer).append(DELIMITER);
		b.append(actualWeight).append(DELIMITER);
		b.append(actualPieces).append(DELIMITER);
		b.append(actualRefNum).append(DELIMITER);
		b.append(actualArrival).append(DELIMITER);
		b.append(actualDepart).append(DELIMITER);
		b.append(actualPickupWeight).append(DELIMITER);
		b.append(actualPickupPieces).append(DELIMITER);
		b.append(masterStopId).append(DELIMITER);
		b.append(deliveryCode).append(DELIMITER);
		b.append(expectPieces).append(DELIMITER);
		b.append(expectPickupPieces).append(DELIMITER);
		b.append(RECORD_END);

		return b.toString();
	}

}
