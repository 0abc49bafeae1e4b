/*
 * Builds a demo configuration message into UCF and a demo route message into ROU, the field
 * getLocalData reads for the ROU command. The constructor runs initUCF then initROU after the
 * superclass constructor, so both fields replace any parent values. The two methods write separate
 * fields, so swapping their order would not change the result. The two messages share numbers: the
 * fourth field of every ROU stop record is 5690, 1212 or 5151, the numbers that open the CCFHDR
 * records in UCF.
 */
package com.zendania.db.data.demo;

import com.zendania.db.data.base.MessageBase;
import com.zendania.db.data.base.RecordBase;

public class DemoData2222222222 extends DemoData9999999999 {

	public DemoData2222222222(){
		initUCF();
		initROU();
	}

	/**
	 * Private and called only from the constructor; nothing else in this class assigns ROU.
	 */
	private void initROU(){
		StringBuffer buf = new StringBuffer();
		// The HEADER names command ROU and is followed by ROUSUM with 2, then two ROUHDR records.
		// Each ROUHDR has 6 in its last field and is followed by exactly 6 STPDTL records. The
		// first route has five P stops and one E stop; the second has one E stop and five D stops.
		// Only D stops fill the second-to-last field, with a comma-separated list of 20-digit
		// values; P and E stops leave it empty, and every stop ends with Y.
		buf
		  .append(MessageBase.MESSAGE_BEGIN)
		  .append("|HEADER|12345678|0000000000|20070917113042|1|353|ROU|2402|2.0.0|").append(RecordBase.RECORD_END)
		  .append("|ROUSUM|2|").append(RecordBase.RECORD_END)
		  .append("|ROUHDR||1773|022108_JFC Route #6|6|").append(RecordBase.RECORD_END)		
		  .append("|STPDTL|1337823|P|5690||4563|SAMPLE DRUGS A|10 FIRST ST||SALISBURY|MD|21801|||||2|2.0|010|1|431909|010||20070918000000|20070918020000|||Y|").append(RecordBase.RECORD_END)
		  .append("|STPDTL|1337830|P|1212||7154|SAMPLE PHARMACY B|20 SECOND AVE, STE 101||SALISBURY|MD|21804|||||6|6.0|055|2|432305|055||20070918000000|20070918040000|||Y|").append(RecordBase.RECORD_END)
		  .append("|STPDTL|1337836|P|5690||4513|Demo Market 11053|30 THIRD DR. UNIT 1||FENWICK ISLAND|DE|19944|||||8|8.0|085|3|431878|085||20070918000000|20070918060000|||Y|").append(RecordBase.RECORD_END)
		  .append("|STPDTL|1337837|P|1212||5754|Demo Market 11033|40 SHORE HIGHWAY||BETHANY BEACH|DE|199309723|||||5|5.0|090|4|431859|090||20070918000000|20070918080000|||Y|").append(RecordBase.RECORD_END)
		  .append("|STPDTL|1337829|P|5690||4568|SAMPLE PHARMACY C 0351|50 S FOURTH BLVD||SALISBURY|MD|21801|||||4|4.0|050|5|422934|050||20070918000000|20070918100000|||Y|").append(RecordBase.RECORD_END)
		  .append("|STPDTL|1337906|E|1212||4876|Sample Route Plan 098|60 Fifth Trail||Dallas|TX|75006|||||25|25.0||6|098|||20070918000000|20070918004500|||Y|").append(RecordBase.RECORD_END)
		  .append("|ROUHDR||1774|095|6|").append(RecordBase.RECORD_END)
		  .append("|STPDTL|1337907|E|5151||0987|Sample Route 95|70 Sixth Road||Irving|TX|75063|||||30|30.0||1|095|||20070917000000|20070917004500|||Y|").append(RecordBase.RECORD_END)
		  .append("|STPDTL|1337831|D|1212||9784|Demo Grocer|80 SEVENTH ROAD||SALISBURY|MD|21804|||||7|7.0|060|2|432211|060||20070917000000|20070917020000||00000962954391479499,00000962954391479611,00000962954391479628,00300962954391439814,00300962954391442227,00300962954391443637,00300962954391445174|Y|").append(RecordBase.RECORD_END)
		  .append("|STPDTL|1337832|D|5151||0135|Demo Market 11043|90 EIGHTH CREEK RD||BERLIN|MD|21811|||||6|6.0|065|3|431869|065||20070917000000|20070917040000||00300962954391439807,00300962954391441091,00300962954391441817,00300962954391442210,00300962954391443620,00300962954391445167|Y|").append(RecordBase.RECORD_END)
		  .append("|STPDTL|1337834|D|1212||5164|Demo Store #5909|100 N. NINTH AVE.||OCEAN CITY|MD|21842|||||4|4.0|075|4|430678|075||20070917000000|20070917060000||00300962954391422045,00300962954391439784,00300962954391442203,00300962954391445143|Y|").append(RecordBase.RECORD_END)
		  .append("|STPDTL|1337833|D|5151||4654|Demo Store #4371|RT 1 110 TENTH RD||OCEAN CITY|MD|21842|||||6|6.0|070|5|44032|070||20070917000000|20070917080000||00300962954391422021,00300962954391439791,00300962954391443613,00300962954391445150,00300962954391512524,00300962954391512548|Y|").append(RecordBase.RECORD_END)				
		  .append("|STPDTL|1337835|D|1212||0000|Demo Store #1458|120 SHORE HIGHWAY||OCEAN CITY|MD|21842|||||7|7.0|080|6|41458|080||20070917000000|20070917100000||00300962954391439777,00300962954391441800,00300962954391442197,00300962954391443606,00300962954391445136,00300962954391480151,00300962954391480304|Y|").append(RecordBase.RECORD_END)
		  .append(MessageBase.MESSAGE_END);

		 // ROU is the inherited public field; assigning it last means it only ever holds the
		 // complete message.
		 this.ROU = buf.toString();	
		 
	}

	/**
	 * Same base layout as the other demo configurations, except that USRCFG ends in a tenth value
	 * of 0 and each CCFHDR carries thirteen flags after its two numeric fields.
	 */
	private void initUCF(){
		StringBuffer buf = new StringBuffer();
		// After the shared lists, CCFSUM with 2 is followed by three CCFHDR blocks. Blocks 5690
		// and 5151 carry 8 and 100, as in the other classes. Block 1212 carries 1 and 3 and is
		// trailed by one ITMEXP and one STPEXP record of its own.
		buf
		  .append(MessageBase.MESSAGE_BEGIN)
		  .append("|HEADER|12345678|0000000000|20070917113012|0|0|CFG|0|2.0.0|").append(RecordBase.RECORD_END)
		  .append("|USRCFG|N|N|N|N|Y|N|N|N|N|0|").append(RecordBase.RECORD_END)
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
		  .append("|CCFHDR|5690|ALPHA LINES|N,|N,|Y,|8|100|N|N|N|Y|N|Y|Y|Y|N|N|N|N|Y|").append(RecordBase.RECORD_END)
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
		  .append("|CCFHDR|5151|SAMPLE BUILDERS LLC|N,|N,|Y,|8|100|Y|Y|Y|Y|N|Y|Y|Y|N|N|N|N|N|").append(RecordBase.RECORD_END)
		  .append("|ITMEXP|Weather|").append(RecordBase.RECORD_END)
		  .append("|ITMEXP|Customer Misroute|").append(RecordBase.RECORD_END)
		  .append("|STPEXP|Weather|").append(RecordBase.RECORD_END)
		  .append("|STPEXP|Customer Misroute|").append(RecordBase.RECORD_END)
		  .append("|CCFHDR|1212|commingle test|N,|N,|Y,|1|3|Y|Y|Y|Y|N|Y|Y|Y|Y|Y|N|Y|Y|").append(RecordBase.RECORD_END)
		  .append("|ITMEXP|Weather1|").append(RecordBase.RECORD_END)
		  .append("|STPEXP|Weather2|").append(RecordBase.RECORD_END)
		  .append(MessageBase.MESSAGE_END);

		  // Assigned once the chain ends, replacing any UCF value the superclass constructor set.
		  UCF = buf.toString();	  
	}	

}
