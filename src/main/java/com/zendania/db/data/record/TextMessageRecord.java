/*
 * Represents a text message with a one-character status, sender, priority, recipient, order and
 * email ids, body and a 14-character creation time. save builds a line of status, sender and the
 * toRecordString output, and load splits such a line back, so the element positions in load follow
 * that layout.
 */
package com.zendania.db.data.record;

import app.scan.StringUtils;

import com.zendania.db.data.base.RecordBase;

import java.util.Vector;

public class TextMessageRecord extends RecordBase {
	public static final String TYPE_CODE = "TXTMSG";

	public int storeIndex;
	public char status;
	public String from, priority, recipient, orderID, emailID, messageBody,
			createTime;

	public TextMessageRecord() {
		status = 'N'; // New
		recordType = TYPE_CODE;
	}

	/**
	 * Splits on DELIMITER, takes status from the first character of element 0 and the sender from
	 * element 1. Element 2 holds the type code written by toRecordString and is skipped, so
	 * priority starts at element 3. An empty element 0 makes charAt throw.
	 */
	public static TextMessageRecord load(String line) {
		Vector Fields = StringUtils.split(line, String.valueOf(DELIMITER));
		TextMessageRecord data = new TextMessageRecord();
		data.status = ((String) Fields.elementAt(0)).charAt(0);
		data.from = (String) Fields.elementAt(1);
		data.priority = (String) Fields.elementAt(3);
		data.recipient = (String) Fields.elementAt(4);
		data.orderID = (String) Fields.elementAt(5);
		data.emailID = (String) Fields.elementAt(6);
		data.messageBody = (String) Fields.elementAt(7);
		data.createTime = (String) Fields.elementAt(8);

		return data;
	}

	/**
	 * The sender is followed directly by the toRecordString output, which already starts with
	 * DELIMITER, so no separator is added after from.
	 */
	public String save() {
		StringBuffer b = new StringBuffer();
		b.append(status).append(DELIMITER);
		b.append(from);
		b.append(toRecordString());

		return b.toString();
	}

	@Override
	public void setFields(Vector fields) {

		int index = 1;
		priority = (String) fields.elementAt(index++);
		recipient = (String) fields.elementAt(index++);
		orderID = (String) fields.elementAt(index++);
		emailID = (String) fields.elementAt(index++);
		messageBody = (String) fields.elementAt(index++);
		createTime = (String) fields.elementAt(index++);
		// Any createTime that is not exactly 14 characters long, an empty string for example, is
		// replaced by fourteen zeros.
		if (createTime.length() != 14) {
			createTime = "00000000000000";
		}
	}

	@Override
	public String toRecordString() {
		StringBuffer b = new StringBuffer();
		b.append(DELIMITER).append(recordType).append(DELIMITER);
		b.append(priority).append(DELIMITER);
		b.append(recipient).append(DELIMITER);
		b.append(orderID).append(DELIMITER);
		b.append(emailID).append(DELIMITER);
		b.append(messageBody).append(DELIMITER);
		b.append(createTime).append(DELIMITER);
		b.append(RECORD_END);

		return b.toString();
	}
}
