/*
 * Builds a demo configuration message into UCF and a demo job batch into bats[0]. The constructor
 * runs initUCF and then initBAT after the superclass constructor, so both fields replace whatever
 * the parent left there. The two methods write different fields and do not depend on each other's
 * order. Each message is pipe-delimited records, each closed by RecordBase.RECORD_END, between the
 * MessageBase begin and end markers.
 */
package com.zendania.db.data.demo;

import com.zendania.db.data.base.MessageBase;
import com.zendania.db.data.base.RecordBase;

public class DemoData1111111111 extends DemoData9999999999 {

	/**
	 * Takes no arguments, so every instance builds the same two strings from literals.
	 */
	public DemoData1111111111(){
		initUCF();
		initBAT();
	}

	/**
	 * Same record layout as the other demo configurations, with two differences. USRCFG has its Y
	 * in the fourth flag and carries a tenth value, 60. In both CCFHDR records the ninth and tenth
	 * flags after the 8|100 pair are Y instead of N.
	 */
	private void initUCF(){
		StringBuffer buf = new StringBuffer();
		buf
		  .append(MessageBase.MESSAGE_BEGIN)
		  .append("|HEADER|12345678|0000000000|20070917113012|0|0|CFG|0|2.0.0|").append(RecordBase.RECORD_END)
		  .append("|USRCFG|N|N|N|Y|N|N|N|N|N|60|").append(RecordBase.RECORD_END)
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
		  .append("|CCFHDR|5690|ALPHA LINES|N,|N,|Y,|8|100|N|N|N|N|N|Y|Y|Y|Y|Y|N|N|").append(RecordBase.RECORD_END)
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
		  .append("|CCFHDR|5151|SAMPLE BUILDERS LLC|N,|N,|Y,|8|100|Y|Y|Y|N|N|Y|Y|Y|Y|Y|N|N|").append(RecordBase.RECORD_END)
		  .append("|ITMEXP|Weather|").append(RecordBase.RECORD_END)
		  .append("|ITMEXP|Customer Misroute|").append(RecordBase.RECORD_END)
		  .append("|STPEXP|Weather|").append(RecordBase.RECORD_END)
		  .append("|STPEXP|Customer Misroute|").append(RecordBase.RECORD_END)
		  .append(MessageBase.MESSAGE_END);

		  // Overwrites any UCF set during superclass construction.
		  UCF = buf.toString();	  
	}

	/**
	 * Public, so calling it again rebuilds identical text and overwrites bats[0]; no other bats
	 * slot is written.
	 */
	public void initBAT(){
		StringBuffer buf = new StringBuffer();
		// The JOBEML header's fields are space-padded and kept verbatim. Four groups of CUSPAR,
		// JOBSUM and two STPDTL records follow. In each group the first STPDTL has P in its third
		// field, 1 in its sixth and N last; the second has D, 2 and Y. Both repeat the CUSPAR
		// number in their fourth field. Customer 40360 has two groups, told apart by their JOBSUM
		// values; the second uses HOT stops.
		buf	
			.append(MessageBase.MESSAGE_BEGIN)
			.append("|HEADER|       12345678|     5550100000|20080606053805|    1|     29122|JOBEML|   907|2.4.0|").append(RecordBase.RECORD_END)
			
// Customer 40033
			.append("|CUSPAR|40033|NORTHWIND ENERGY OFFICE|0|100|N|N|N|N|N|N|N|").append(RecordBase.RECORD_END)
			.append("|JOBSUM|FollowOn|5517122|0802046657|5.1|0.66|0|525|||").append(RecordBase.RECORD_END)
			.append("|STPDTL|11979962|P|40033|REGULAR|1|NORTHWIND ENERGY OFFICE|100 MAIN ST|106|HALIFAX|NS|A1A 1A1|ALEX|555-010-0001|0||1|1.0||1|ALEX SAMPLE|||20080606080000|20080606084000|||N|").append(RecordBase.RECORD_END)
			.append("|STPDTL|11979963|D|40033|REGULAR|2|ACME BOARD|200 MAIN ST|6FL|HALIFAX|NS|A1A 1A2|||||1|1.0||2|ALEX SAMPLE|||20080606080000|20080606100000|||Y|").append(RecordBase.RECORD_END)

// Customer 40288
			.append("|CUSPAR|40288|BLUEFIELD OFFICE|0|100|N|N|N|N|N|N|N|").append(RecordBase.RECORD_END)
			.append("|JOBSUM|FollowOn|5517325|0802046668|5.1|0.66|0|525|||").append(RecordBase.RECORD_END)
			.append("|STPDTL|11980383|P|40288|REGULAR|1|BLUEFIELD OFFICE|100 MAIN ST|106|HALIFAX|NS|A1A 1A1|ALEX|555-010-0001|0||1|1.0||1|ALEX SAMPLE|||20080606080000|20080606084000|||N|").append(RecordBase.RECORD_END)
			.append("|STPDTL|11980384|D|40288|REGULAR|2|SAMPLE PARTNERS|300 MAIN ST|900|HALIFAX|NS|A1A 1A3|||||1|1.0||2|ALEX SAMPLE|||20080606080000|20080606100000|||Y|").append(RecordBase.RECORD_END)

// Customer 40360
			.append("|CUSPAR|40360|EXAMPLE DESIGN GROUP|0|100|N|N|N|N|N|N|N|").append(RecordBase.RECORD_END)
			.append("|JOBSUM|FollowOn|5524428|0802054049|5.1|0.66|0|525|||").append(RecordBase.RECORD_END)
			.append("|STPDTL|11995972|P|40360|REGULAR|1|EXAMPLE DESIGN GROUP|400 ELM ST|2ND FL|HALIFAX|NS|A1A 1A4||555-010-0002|0||1|1.0||1||||20080606084400|20080606092400|||N|").append(RecordBase.RECORD_END)
			.append("|STPDTL|11995973|D|40360|REGULAR|2|DEMO FIRM|500 MAIN ST|102|HALIFAX|NS|A1A 1A5|||||1|1.0||2||||20080606084400|20080606104400|||Y|").append(RecordBase.RECORD_END)

// Customer 40360
			.append("|CUSPAR|40360|EXAMPLE DESIGN GROUP|0|100|N|N|N|N|N|N|N|").append(RecordBase.RECORD_END)
			.append("|JOBSUM|FollowOn|5524425|0802054043|8.0|1.04|0|525|||").append(RecordBase.RECORD_END)
			.append("|STPDTL|11995966|P|40360|HOT|1|EXAMPLE DESIGN GROUP|400 ELM ST|2ND FL|HALIFAX|NS|A1A 1A4||555-010-0002|0||2|15.0||1||||20080606084335|20080606090335|||N|").append(RecordBase.RECORD_END)
			.append("|STPDTL|11995967|D|40360|HOT|2|EXAMPLE TRANSIT OFFICE|600 OAK ST|3FL|HALIFAX|NS|A1A 1A6|||||2|15.0||2||||20080606084335|20080606093335|||Y|").append(RecordBase.RECORD_END)
			.append(MessageBase.MESSAGE_END);
		// getLocalData answers the JOBEML command with bats[0] of its cached instance, so this
		// slot is the one that command reads.
		bats[0] = buf.toString();
	}	
}
