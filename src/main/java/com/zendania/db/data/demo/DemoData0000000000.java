/*
 * Builds a demo configuration message and stores it in the UCF field. The constructor calls
 * initUCF, which chains pipe-delimited records, each followed by RecordBase.RECORD_END, between
 * the MessageBase begin and end markers. Java runs the superclass constructor first, so this UCF
 * replaces any value set there, while every other inherited field keeps the parent's value.
 */
package com.zendania.db.data.demo;

import com.zendania.db.data.base.MessageBase;
import com.zendania.db.data.base.RecordBase;

public class DemoData0000000000 extends DemoData9999999999 {

	public DemoData0000000000(){
		initUCF();
	}

	/**
	 * Being private, it overrides no superclass method of the same name; the constructor is its
	 * only caller.
	 */
	private void initUCF(){
		StringBuffer buf = new StringBuffer();
		// Record order is HEADER, one USRCFG with nine flags, five CANMSG, a shared ITMEXP/STPEXP
		// list, then CCFSUM with 2. The two CCFHDR records 5690 and 5151 follow, each trailed by
		// its own ITMEXP and STPEXP records.
		buf
		  .append(MessageBase.MESSAGE_BEGIN)
		  .append("|HEADER|12345678|0000000000|20070917113012|0|0|CFG|0|2.0.0|").append(RecordBase.RECORD_END)
		  .append("|USRCFG|N|N|N|N|Y|N|N|N|N|").append(RecordBase.RECORD_END)
		  .append("|CANMSG|Coming Home|").append(RecordBase.RECORD_END)
		  .append("|CANMSG|Directions Needed|").append(RecordBase.RECORD_END)
		  .append("|CANMSG|Technician Needed|").append(RecordBase.RECORD_END)
		  .append("|CANMSG|Flat Tire|").append(RecordBase.RECORD_END)
		  .append("|CANMSG|On Break|").append(RecordBase.RECORD_END)
		  .append("|ITMEXP|Refused Damaged|").append(RecordBase.RECORD_END)
		  .append("|ITMEXP|Refused|").append(RecordBase.RECORD_END)
		  .append("|STPEXP|Bad Address|").append(RecordBase.RECORD_END)
		  .append("|STPEXP|Inbound delay|").append(RecordBase.RECORD_END)
		  .append("|STPEXP|Equipment|").append(RecordBase.RECORD_END)
		  .append("|STPEXP|Misrouted|").append(RecordBase.RECORD_END)
		  .append("|STPEXP|Customer Misroute|").append(RecordBase.RECORD_END)
		  .append("|STPEXP|Refused|").append(RecordBase.RECORD_END)
		  .append("|STPEXP|Refused Damaged|").append(RecordBase.RECORD_END)
		  .append("|STPEXP|Signature|").append(RecordBase.RECORD_END)
		  .append("|STPEXP|Traffic|").append(RecordBase.RECORD_END)
		  .append("|STPEXP|Weather|").append(RecordBase.RECORD_END)
		  .append("|CCFSUM|2|").append(RecordBase.RECORD_END)
		  .append("|CCFHDR|5690|ALPHA LINES|N,|N,|Y,|8|100|N|N|N|N|N|Y|Y|Y|N|N|N|N|").append(RecordBase.RECORD_END)
		  .append("|ITMEXP|Refused Damaged|").append(RecordBase.RECORD_END)
		  .append("|ITMEXP|Refused|").append(RecordBase.RECORD_END)
		  .append("|STPEXP|Bad Address|").append(RecordBase.RECORD_END)
		  .append("|STPEXP|Inbound delay|").append(RecordBase.RECORD_END)
		  .append("|STPEXP|Equipment|").append(RecordBase.RECORD_END)
		  .append("|STPEXP|Misrouted|").append(RecordBase.RECORD_END)
		  .append("|STPEXP|Customer Misroute|").append(RecordBase.RECORD_END)
		  .append("|STPEXP|Refused|").append(RecordBase.RECORD_END)
		  .append("|STPEXP|Refused Damaged|").append(RecordBase.RECORD_END)
		  .append("|STPEXP|Signature|").append(RecordBase.RECORD_END)
		  .append("|STPEXP|Traffic|").append(RecordBase.RECORD_END)
		  .append("|STPEXP|Weather|").append(RecordBase.RECORD_END)		  
		  .append("|CCFHDR|5151|SAMPLE BUILDERS LLC|N,|N,|Y,|8|100|Y|Y|Y|N|N|Y|Y|Y|N|N|N|N|").append(RecordBase.RECORD_END)
		  .append("|ITMEXP|Weather|").append(RecordBase.RECORD_END)
		  .append("|ITMEXP|Customer Misroute|").append(RecordBase.RECORD_END)
		  .append("|STPEXP|Weather|").append(RecordBase.RECORD_END)
		  .append("|STPEXP|Customer Misroute|").append(RecordBase.RECORD_END)
		  .append(MessageBase.MESSAGE_END);

		  // Set once, after the whole chain is built; each new instance builds a fresh string
		  // rather than appending to an old one.
		  UCF = buf.toString();	  
	}	
}
