/*
 * Builds an induction item-list message from parsed records and writes it back out as text.
 * setRecords keeps the header, takes the item-list summary record and collects trailer records in
 * the order they arrive. toMessageString then appends header, summary and trailers in that fixed
 * order, so the fields must be filled first, by setRecords or by direct assignment.
 */
package com.zendania.db.data.message;

import com.zendania.db.data.base.MessageBase;
import com.zendania.db.data.base.RecordBase;
import com.zendania.db.data.base.RecordList;
import com.zendania.db.data.record.HeaderRecord;
import com.zendania.db.data.record.ItemListSummaryRecord;
import com.zendania.db.data.record.TrailerItemsRecord;

import java.util.Vector;

public class InductionItemListMessage extends MessageBase {
	
	/**
	 * item_list summary record
	 */
	public ItemListSummaryRecord itemListSummary;
	/**
	 * zero or multiple trailer details record
	 */
	public RecordList trailers = new RecordList();

	/**
	 * message type indicator
	 */
	public static final String TYPE_CODE = "INDITEM";
	/**
	 * Record types other than the two handled here are ignored. If several summary records appear,
	 * the last one wins, while every trailer record is kept.
	 */
	public void setRecords(HeaderRecord header, Vector records) {
		this.header = header;
		for (int i = 0; i < records.size(); i++) { 
			RecordBase record = (RecordBase) records.elementAt(i);
			if (record instanceof ItemListSummaryRecord) {
				System.out.println("ITMLST");
				itemListSummary = (ItemListSummaryRecord) record;
			} else if (record instanceof TrailerItemsRecord) {
				System.out.println("TRLITM");
				trailers.addRecord(record);
			}
		}
	}
	@Override
	public String toMessageString() {
		StringBuffer sb = new StringBuffer();
		sb.append(header.toRecordString());
		// Requires both header and itemListSummary to have been set, since neither has a default
		// value.
		sb.append(itemListSummary.toRecordString());
		sb.append(trailers.toString());
		return sb.toString();
	}

}
