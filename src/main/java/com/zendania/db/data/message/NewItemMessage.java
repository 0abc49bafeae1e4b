/*
 * Wraps a new-item record and its items for sending, and keeps the customer and stop IDs mirrored
 * between this object and the record. The ID setters write to both places. setRecord swaps in a
 * new record and copies its IDs back, so the getters and the serialized record agree.
 * toMessageString writes the header, the record and the items; header and items have no default.
 */
package com.zendania.db.data.message;

import com.zendania.db.data.base.MessageBase;
import com.zendania.db.data.base.RecordList;
import com.zendania.db.data.record.HeaderRecord;
import com.zendania.db.data.record.NewItemRecord;

import java.util.Vector;

/**
 * 电子运单(空中向上传输)
 */
public class NewItemMessage extends MessageBase {

	/**
	 * new_item_body, item
	 */
	private NewItemRecord record = new NewItemRecord();
	private RecordList items;
	
	private String customerID;
	private String stopID;
	
	
	/**
	 * 获取
	 */
	public String getCustomerID() {
		return customerID;
	}

	/**
	 * 获取
	 */
	public RecordList getItems() {
		return items;
	}
	
	/**
	 * 获取
	 */
	public NewItemRecord getRecord() {
		return record;
	}

	/**
	 * 获取
	 */
	public String getStopID() {
		return stopID;
	}

	/**
	 * 设置
	 */
	public void setCustomerID(String customerID) {
		// Writes into the current record; a later setRecord call replaces that record and
		// overwrites this value from the new record.
		this.record.setCustomerID(customerID);
		this.customerID = customerID;
	}

	/**
	 * 设置
	 */
	public void setItems(RecordList items) {
		this.items = items;
	}

	/**
	 * 设置
	 */
	public void setRecord(NewItemRecord record) {
		this.customerID = record.getCustomerID();
		this.stopID = record.getStopID();
		this.record = record;
	}

	/**
	 * 设置
	 */
	public void setStopID(String stopID) {
		this.record.setStopID(stopID);
		this.stopID = stopID;
	}

	/**
	 * message type indicator
	 */
	public static final String TYPE_CODE = "NEWITM";
	
	public void setRecords(HeaderRecord header, Vector records) {
	}
		
	public String toMessageString() {
		StringBuffer sb = new StringBuffer();
		sb.append(header.toRecordString());
		sb.append(record.toRecordString());
		sb.append(items.toString());
		return sb.toString();
	}

}
