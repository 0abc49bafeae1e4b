/*
 * Holds a customer id, a trailer id, an item count and a table of barcodes with their extra values
 * for one trailer. setFields parses a comma-separated item list in which each item is a barcode
 * followed by optional values joined with the unit separator, and stores each barcode as a key
 * whose value starts with the NS marker. toRecordString walks that table and writes each barcode
 * with up to five of its extra values, in whatever order the Hashtable returns its keys.
 */
package com.zendania.db.data.record;

import app.scan.StringUtils;

import com.zendania.db.data.base.RecordBase;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class TrailerItemsRecord extends RecordBase {
	public static final String TYPE_CODE = "TRLITM";
	public static final String TYPE_BARCODE_NONSCAN = "NS";
	public String TYPE_BARCODE_DELIMITER;
	public String customerID, trailerID;
	public int itemCount;
	/**
	 * Maps each barcode string to its value string: NS followed by that item's extra values, each
	 * prefixed with the unit separator. A repeated barcode replaces the earlier entry.
	 */
	public Hashtable barcodes;

	public TrailerItemsRecord() {
		barcodes = new Hashtable();
		recordType = TYPE_CODE;
		TYPE_BARCODE_DELIMITER = String.valueOf((char) 31); // Unit separator
															// 0x1F
	}

	@Override
	public void setFields(Vector fields) {

		int index = 1;
		customerID = (String) fields.elementAt(index++);
		trailerID = (String) fields.elementAt(index++);
		// A missing or non-numeric count makes parseInt throw here, before any items are read,
		// because only the item loop is inside the try.
		itemCount = Integer.parseInt((String) fields.elementAt(index++));

		// The item list is the element after the count, element 4.
		String itemsString = (String) fields.elementAt(index);
		Vector itemV = StringUtils.split(itemsString, ",");
		// Any exception while splitting items ends the loop quietly, and the barcodes stored so
		// far are kept.
		try {
			for (int i = 0; i < itemV.size(); i++) {
				String item = (String) itemV.elementAt(i);
				Vector vectorFields = StringUtils.split(item,
						TYPE_BARCODE_DELIMITER);

				if (vectorFields.size() > 0) {
					String value = "";
					String barcode = (String) vectorFields.elementAt(0);
					StringBuffer b = new StringBuffer();
					// Example: an item of B1, separator, 3, separator, 7 gives key B1 and value
					// NS, separator, 3, separator, 7; an item holding only a barcode gives value
					// NS.
					b.append(TYPE_BARCODE_NONSCAN);
					for (int j = 1; j < vectorFields.size(); j++) {
						b.append(TYPE_BARCODE_DELIMITER).append(
								(String) vectorFields.elementAt(j));
					}
					value = b.toString();
					barcodes.put(barcode, value);
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public String toRecordString() {
		StringBuffer b = new StringBuffer();
		b.append(DELIMITER);
		b.append(recordType).append(DELIMITER);
		b.append(customerID).append(DELIMITER);
		b.append(trailerID).append(DELIMITER);
		b.append(itemCount).append(DELIMITER);

		for (Enumeration e = barcodes.keys(); e.hasMoreElements();) {
			String barcode = (String) e.nextElement();
			String temp = (String) barcodes.get(barcode);
			b.append(barcode);
			// 如果是非扫描的
			if (temp.startsWith(TYPE_BARCODE_NONSCAN)) {
				Vector vectorFields = StringUtils.split(temp,
						TYPE_BARCODE_DELIMITER);
				// After splitting, element 0 is NS and the extra values start at element 1. Values
				// 1 and 2 are written only as a pair, then 3 and 4 as a pair, then 5 alone. A
				// value with just one extra value writes only the barcode, and nothing past the
				// fifth value is written.
				if (vectorFields.size() >= 3) {
					String value1 = (String) vectorFields.elementAt(1);
					String value2 = (String) vectorFields.elementAt(2);
					b.append(TYPE_BARCODE_DELIMITER).append(value1).append(
							TYPE_BARCODE_DELIMITER).append(value2);
				}

				if (vectorFields.size() >= 5) {
					String value1 = (String) vectorFields.elementAt(3);
					String value2 = (String) vectorFields.elementAt(4);
					b.append(TYPE_BARCODE_DELIMITER).append(value1).append(
							TYPE_BARCODE_DELIMITER).append(value2);
				}
				if (vectorFields.size() >= 6) {
					String value1 = (String) vectorFields.elementAt(5);
					b.append(TYPE_BARCODE_DELIMITER).append(value1);
				}
			}

			b.append(',');
		}
		// Each barcode ends with a comma and the last comma is removed. With no barcodes the last
		// character is the DELIMITER after itemCount, so nothing is deleted.
		if (b.charAt(b.length() - 1) == ',') {
			b.deleteCharAt(b.length() - 1);
		}
		b.append(DELIMITER).append(RECORD_END);

		return b.toString();
	}
}
