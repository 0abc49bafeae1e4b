/*
 * Collects every route-plan record from a parsed message into routePlans and keeps a static
 * reference to the most recently constructed instance. getInStance creates an instance when none
 * exists yet. Because the constructor stores this, that new object becomes the instance returned.
 */
package com.zendania.db.data.message;

import com.zendania.db.data.base.MessageBase;
import com.zendania.db.data.base.RecordBase;
import com.zendania.db.data.base.RecordList;
import com.zendania.db.data.record.HeaderRecord;
import com.zendania.db.data.record.RoutePlanRecord;

import java.util.Vector;

public class RoutePlanListMessage extends MessageBase {

	public RecordList routePlans = new RecordList();
	
	public static final String TYPE_CODE = "RLT";
	
	private static RoutePlanListMessage inStance;
	
	public static RoutePlanListMessage getInStance() {
		if (inStance == null)
			new RoutePlanListMessage();
		return inStance;
	}
	
	public RoutePlanListMessage() {
		// the most recently created message becomes the shared instance
		inStance = this;
	}
	
	/**
	 * Record types other than RoutePlanRecord are ignored, and route plans keep their order of
	 * arrival.
	 */
	public void setRecords(HeaderRecord header, Vector records) {
		this.header = header;
		for (int i = 0; i < records.size(); i++) { 
			RecordBase record = (RecordBase) records.elementAt(i);
			if (record instanceof RoutePlanRecord) {
				System.out.println("ROUPLN");
				routePlans.addRecord(record);
			}
		}
	}

	public String toMessageString() {
		return null;
	}

}
