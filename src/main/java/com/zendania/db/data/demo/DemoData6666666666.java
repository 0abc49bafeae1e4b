/*
 * Builds a fixed set of pipe-delimited demo messages as plain strings when the object is
 * constructed: one message in the inherited UCF field and twenty-three messages in the inherited
 * bats array, at indices 0 to 22. Every message is MessageBase.MESSAGE_BEGIN, then a HEADER
 * record, then one or more body records, each followed by RecordBase.RECORD_END, then
 * MessageBase.MESSAGE_END. The constructor runs super() first and then the init methods, so the
 * strings written here replace whatever the superclass left in UCF and in those bats slots.
 * Nothing is parsed or checked; the text is assembled exactly as written.
 */
package com.zendania.db.data.demo;

import com.zendania.db.data.base.MessageBase;
import com.zendania.db.data.base.RecordBase;

/**
 * Declares no fields and no public methods of its own; UCF and bats come from DemoData9999999999,
 * and only they are written here.
 */
public class DemoData6666666666 extends DemoData9999999999 {

	/**
	 * super() has finished before any init method runs, so bats must already be a non-null array
	 * with at least 23 slots. Otherwise initBAT throws NullPointerException on its first store, or
	 * ArrayIndexOutOfBoundsException at the first index past the end.
	 */
	public DemoData6666666666() {
		super();
		initUCF();
		// initROU and initJOB have empty bodies, so after construction UCF and bats[0..22] are the
		// only values that differ from what super() set.
		initROU();
		initJOB();
		initBAT();
	}
	
	/**
	 * Builds a single message whose HEADER has type CFG, followed by USRCFG, CCFSUM and GPSCFG
	 * records, and stores it in UCF. Every record line also ends with a pipe before RECORD_END, so
	 * an empty last field shows as two pipes, as in the HEADER's trailing ||.
	 */
	private void initUCF() {
		// HEADER numeric fields are left-padded with spaces to fixed widths. For example, '
		// 12345678' is 7 spaces plus 8 digits, 15 characters, the same width as '     2148787770'
		// (5 + 10) in every bats header, and '    1' and '   10' both take 5 characters.
		UCF = new StringBuffer()
		.append(MessageBase.MESSAGE_BEGIN)
		.append("|HEADER|       12345678|     2148787770|20090826111316|    1|       463|CFG|    62|2.5.10||").append(RecordBase.RECORD_END)
		.append("|USRCFG|N|N|N|Y|N|N|N|N|Y|-1|").append(RecordBase.RECORD_END)
		.append("|CCFSUM|0|").append(RecordBase.RECORD_END)
		.append("|GPSCFG|Y|120|120|").append(RecordBase.RECORD_END)
		.append(MessageBase.MESSAGE_END)
		.toString();
	}

	private void initROU() {
		
	}
	
	private void initJOB() {

	}
	
	/**
	 * Fills bats[0] through bats[22] in index order, one message per slot, each HEADER with type
	 * JOBEML. The bodies take three shapes: CUSPAR, JOBSUM and two STPDTL records in slots 0 to 2
	 * and 9 to 18; a single CNLJOB record in slots 3 to 8; a single TXTMSG record in slots 19 to
	 * 22.
	 */
	private void initBAT() {
		// A new StringBuffer is made for every slot. Reusing one without resetting it would append
		// each message to the one before, so bats[1] would also hold all of bats[0].
		StringBuffer sb = new StringBuffer();
		sb
		.append(MessageBase.MESSAGE_BEGIN)
		.append("|HEADER|     2148787770|     2148787770|20090826111512|   10|       470|JOBEML|   467|2.5.10||").append(RecordBase.RECORD_END)
		.append("|CUSPAR|4671|DEMO HUB EAST|0|100|N|N|N|N|N|N|N|N|0|0|").append(RecordBase.RECORD_END)
		.append("|JOBSUM|FollowOn|12534383|0910226327|0.0|0.0|0|320|||N|N|").append(RecordBase.RECORD_END)
		.append("|STPDTL|28330573|P|4671|STAND|1|ACME SUPPLY INC|1001 SAMPLE AVENUE||DENTON|TX|76210|JANE SAMPLERS|555-555-0101|||1|1.0||1|R2606|PU||20090825153000|20090825173000|||N|0|0|0.0||").append(RecordBase.RECORD_END)
		.append("|STPDTL|28330574|D|4671|STAND|2|DEMO HUB - EAST 00001|200 DEPOT & MAIN ST||GRAND PRAIRIE|TX|75050||555-555-0100|||1|1.0||2|R2606|PU||20090825153000|20090825220000|||Y|0|0|0.0||").append(RecordBase.RECORD_END)
		.append(MessageBase.MESSAGE_END)
		;
		// In this message the first STPDTL carries P in the field after its record number and 1
		// two fields later, and the second carries D and 2. Both repeat the CUSPAR value 4671 in
		// their third field.
		bats[0] = sb.toString();
		
		sb = new StringBuffer();
		sb
		.append(MessageBase.MESSAGE_BEGIN)
		.append("|HEADER|     2148787770|     2148787770|20090826111758|   10|       471|JOBEML|   558|2.5.10||").append(RecordBase.RECORD_END)
		.append("|CUSPAR|4671|DEMO HUB EAST|0|100|N|N|N|N|N|N|N|N|0|0|").append(RecordBase.RECORD_END)
		.append("|JOBSUM|FollowOn|12534379|0910226323|0.0|0.0|0|320|||N|N|").append(RecordBase.RECORD_END)
		.append("|STPDTL|28330565|P|4671|STAND|1|NORTHSIDE PUBLIC SCHOOL|3000 E EXAMPLE PARK PKWY|PHYSICAL PLANT AREA|PLANO|TX|75074|JANE ROE OR JOHN SAMPLES|555-555-0102||SOUTHEND OF COLLEGE BY GREEN HOUSE TO DOCK DOORS|2|2.0||1|R1439|PU||20090825153000|20090825173000|||N|0|0|0.0||").append(RecordBase.RECORD_END)
		.append("|STPDTL|28330566|D|4671|STAND|2|DEMO HUB - EAST 00001|200 DEPOT & MAIN ST||GRAND PRAIRIE|TX|75050||555-555-0100|||2|2.0||2|R1439|PU||20090825153000|20090825220000|||N|0|0|0.0||").append(RecordBase.RECORD_END)
		.append(MessageBase.MESSAGE_END)
		;
		// Same layout as bats[0]. Here the pickup STPDTL fills two text fields that bats[0] leaves
		// empty as ||, and the JOBSUM number is 12534379.
		bats[1] = sb.toString();
		
		sb = new StringBuffer();
		sb
		.append(MessageBase.MESSAGE_BEGIN)
		.append("|HEADER|     2148787770|     2148787770|20090826111809|   10|       472|JOBEML|   513|2.5.10||").append(RecordBase.RECORD_END)
		.append("|CUSPAR|4671|DEMO HUB EAST|0|100|N|N|N|N|N|N|N|N|0|0|").append(RecordBase.RECORD_END)
		.append("|JOBSUM|FollowOn|12534391|0910226335|14.28|0.0|0|320|||N|N|").append(RecordBase.RECORD_END)
		.append("|STPDTL|28330589|P|4671|STAND|1|INITECH INDUSTRIAL|12345 SAMPLE PKWY|#1100|ADDISON|TX|75001|ANNA EXAMPLE|555-555-0103|9734|DVR GO TO 9TH FLR AND KNOCK ON WOOD DOORS|1|1.0||1|R2840|PU||20090825153000|20090825173000|||N|0|0|0.0||").append(RecordBase.RECORD_END)
		.append("|STPDTL|28330590|D|4671|STAND|2|DEMO HUB EAST|200 DEPOT & MAIN ST||GRAND PRAIRIE|TX|75050||555-555-0100|||1|1.0||2|R2840|PU||20090825153000|20090825220000|||Y|0|0|0.0||").append(RecordBase.RECORD_END)
		.append(MessageBase.MESSAGE_END)
		;
		// The fourth JOBSUM field is 14.28 here instead of 0.0. The D record's name field reads
		// DEMO HUB EAST, without the ' - ' and 00001 that bats[0] and bats[1] use for the same
		// street address.
		bats[2] = sb.toString();
		
		// Slots 3 to 8 each hold one CNLJOB record naming a single number. Five of the six
		// (12534379, 12534383, 12534385, 12534391, 12534392) equal the second JOBSUM field of some
		// message in bats; 12534370 matches none of them.
		sb = new StringBuffer();
		sb
		.append(MessageBase.MESSAGE_BEGIN)
		.append("|HEADER|     2148787770|     2148787770|20090826111957|   10|       473|JOBEML|    21|2.5.10||").append(RecordBase.RECORD_END)
		.append("|CNLJOB|12534370||").append(RecordBase.RECORD_END)
		.append(MessageBase.MESSAGE_END)
		;
		bats[3] = sb.toString();
		
		sb = new StringBuffer();
		sb
		.append(MessageBase.MESSAGE_BEGIN)
		.append("|HEADER|     2148787770|     2148787770|20090826112006|   10|       474|JOBEML|    21|2.5.10||").append(RecordBase.RECORD_END)
		.append("|CNLJOB|12534379||").append(RecordBase.RECORD_END)
		.append(MessageBase.MESSAGE_END)
		;
		bats[4] = sb.toString();
		
		sb = new StringBuffer();
		sb
		.append(MessageBase.MESSAGE_BEGIN)
		.append("|HEADER|     2148787770|     2148787770|20090826112007|   10|       475|JOBEML|    21|2.5.10||").append(RecordBase.RECORD_END)
		.append("|CNLJOB|12534383||").append(RecordBase.RECORD_END)
		.append(MessageBase.MESSAGE_END)
		;
		bats[5] = sb.toString();
		
		sb = new StringBuffer();
		sb
		.append(MessageBase.MESSAGE_BEGIN)
		.append("|HEADER|     2148787770|     2148787770|20090826112009|   10|       476|JOBEML|    21|2.5.10||").append(RecordBase.RECORD_END)
		.append("|CNLJOB|12534385||").append(RecordBase.RECORD_END)
		.append(MessageBase.MESSAGE_END)
		;
		bats[6] = sb.toString();
		
		sb = new StringBuffer();
		sb
		.append(MessageBase.MESSAGE_BEGIN)
		.append("|HEADER|     2148787770|     2148787770|20090826112010|   10|       477|JOBEML|    21|2.5.10||").append(RecordBase.RECORD_END)
		.append("|CNLJOB|12534391||").append(RecordBase.RECORD_END)
		.append(MessageBase.MESSAGE_END)
		;
		// bats[7] and bats[8] share the same 14-digit HEADER value and differ in the header only
		// by the 10-wide counter, 477 against 478.
		bats[7] = sb.toString();
		
		sb = new StringBuffer();
		sb
		.append(MessageBase.MESSAGE_BEGIN)
		.append("|HEADER|     2148787770|     2148787770|20090826112010|   10|       478|JOBEML|    21|2.5.10||").append(RecordBase.RECORD_END)
		.append("|CNLJOB|12534392||").append(RecordBase.RECORD_END)
		.append(MessageBase.MESSAGE_END)
		;
		bats[8] = sb.toString();
		
		sb = new StringBuffer();
		sb
		.append(MessageBase.MESSAGE_BEGIN)
		.append("|HEADER|     2148787770|     2148787770|20090826112033|   10|       479|JOBEML|   492|2.5.10||").append(RecordBase.RECORD_END)
		.append("|CUSPAR|4671|DEMO HUB EAST|0|100|N|N|N|N|N|N|N|N|0|0|").append(RecordBase.RECORD_END)
		.append("|JOBSUM|FollowOn|12534385|0910226329|0.0|0.0|0|320|||N|N|").append(RecordBase.RECORD_END)
		.append("|STPDTL|28330577|P|4671|STAND|1|USPS - DALLAS |200 DEPOT & MAIN ST||GRAND PRAIRIE|TX|75050||555-555-0100||P/U 2 EMPTY TRAYS|2|2.0||1|R2239|TD||20090825153000|20090825173000|||N|0|0|0.0||").append(RecordBase.RECORD_END)
		.append("|STPDTL|28330578|D|4671|STAND|2|ABLE BAKER & CHARLIE CO|4000 EXAMPLE GROVE BLVD|#300|ARLINGTON|TX|76013|ALICE|555-555-0104|150||2|2.0||2|R2239|TD||20090825153000|20090825220000|||Y|0|0|0.0||").append(RecordBase.RECORD_END)
		.append(MessageBase.MESSAGE_END)
		; 
		// The STPDTL records here carry TD where the others carry PU. The first record's name
		// field ends with a trailing space inside its pipes, and StringBuffer keeps it, so no
		// field is trimmed.
		bats[9] = sb.toString();
		
		sb = new StringBuffer();
		sb
		.append(MessageBase.MESSAGE_BEGIN)
		.append("|HEADER|     2148787770|     2148787770|20090826112105|   10|       480|JOBEML|   467|2.5.10||").append(RecordBase.RECORD_END)
		.append("|CUSPAR|4671|DEMO HUB EAST|0|100|N|N|N|N|N|N|N|N|0|0|").append(RecordBase.RECORD_END)
		.append("|JOBSUM|FollowOn|12534383|0910226327|0.0|0.0|0|320|||N|N|").append(RecordBase.RECORD_END)
		.append("|STPDTL|28330573|P|4671|STAND|1|ACME SUPPLY INC|1001 SAMPLE AVENUE||DENTON|TX|76210|JANE SAMPLERS|555-555-0101|||1|1.0||1|R2606|PU||20090825153000|20090825173000|||N|0|0|0.0||").append(RecordBase.RECORD_END)
		.append("|STPDTL|28330574|D|4671|STAND|2|DEMO HUB - EAST 00001|200 DEPOT & MAIN ST||GRAND PRAIRIE|TX|75050||555-555-0100|||1|1.0||2|R2606|PU||20090825153000|20090825220000|||Y|0|0|0.0||").append(RecordBase.RECORD_END)
		.append(MessageBase.MESSAGE_END)
		; 
		// The body records match bats[0] exactly; only the 14-digit HEADER field and the counter
		// (480 against 470) differ. So JOBSUM 12534383 appears in slot 0, is named by the CNLJOB
		// in slot 5, and appears again here.
		bats[10] = sb.toString();
		
		sb = new StringBuffer();
		sb
		.append(MessageBase.MESSAGE_BEGIN)
		.append("|HEADER|     2148787770|     2148787770|20090826112106|   10|       481|JOBEML|   482|2.5.10||").append(RecordBase.RECORD_END)
		.append("|CUSPAR|4671|DEMO HUB EAST|0|100|N|N|N|N|N|N|N|N|0|0|").append(RecordBase.RECORD_END)
		.append("|JOBSUM|FollowOn|12534384|0910226328|0.0|0.0|0|320|||N|N|").append(RecordBase.RECORD_END)
		.append("|STPDTL|28330575|P|4671|STAND|1|ABLE BAKER & CHARLIE CO|4000 EXAMPLE GROVE BLVD|#300|ARLINGTON|TX|76013|ALICE|555-555-0104|150||2|2.0||1|R2239|PU||20090825153000|20090825173000|||N|0|0|0.0||").append(RecordBase.RECORD_END)
		.append("|STPDTL|28330576|D|4671|STAND|2|DEMO HUB - EAST 00001|200 DEPOT & MAIN ST||GRAND PRAIRIE|TX|75050||555-555-0100|||2|2.0||2|R2239|PU||20090825153000|20090825220000|||Y|0|0|0.0||").append(RecordBase.RECORD_END)
		.append(MessageBase.MESSAGE_END)
		; 
		// The pickup STPDTL here repeats the name and address that bats[9] uses in its D record,
		// with PU instead of TD.
		bats[11] = sb.toString();
		
		sb = new StringBuffer();
		sb
		.append(MessageBase.MESSAGE_BEGIN)
		.append("|HEADER|     2148787770|     2148787770|20090826112156|   10|       482|JOBEML|   466|2.5.10||").append(RecordBase.RECORD_END)
		.append("|CUSPAR|4671|DEMO HUB EAST|0|100|N|N|N|N|N|N|N|N|0|0|").append(RecordBase.RECORD_END)
		.append("|JOBSUM|FollowOn|12534376|0910226320|0.0|0.0|0|320|||N|N|").append(RecordBase.RECORD_END)
		.append("|STPDTL|28330559|P|4671|STAND|1|UMBRELLA HOLDINGS GROUP|5000 W SAMPLE WAY||PLANO|TX|75093|BOB|555-555-0105|| |10|10.0||1|R874|PU||20090825160000|20090825180000|||N|0|0|0.0||").append(RecordBase.RECORD_END)
		.append("|STPDTL|28330560|D|4671|STAND|2|DEMO HUB - EAST 00001|200 DEPOT & MAIN ST||GRAND PRAIRIE|TX|75050||555-555-0100|||10|10.0||2|R874|PU||20090825160000|20090825220000|||N|0|0|0.0||").append(RecordBase.RECORD_END)
		.append(MessageBase.MESSAGE_END)
		; 
		// One text field of the pickup STPDTL is a single space (| |) rather than empty, and the
		// two 14-digit fields of both STPDTL records differ from those in the earlier slots.
		bats[12] = sb.toString();
		
		sb = new StringBuffer();
		sb
		.append(MessageBase.MESSAGE_BEGIN)
		.append("|HEADER|     2148787770|     2148787770|20090826112157|   10|       483|JOBEML|   558|2.5.10||").append(RecordBase.RECORD_END)
		.append("|CUSPAR|4671|DEMO HUB EAST|0|100|N|N|N|N|N|N|N|N|0|0|").append(RecordBase.RECORD_END)
		.append("|JOBSUM|FollowOn|12534379|0910226323|0.0|0.0|0|320|||N|N|").append(RecordBase.RECORD_END)
		.append("|STPDTL|28330565|P|4671|STAND|1|NORTHSIDE PUBLIC SCHOOL|3000 E EXAMPLE PARK PKWY|PHYSICAL PLANT AREA|PLANO|TX|75074|JANE ROE OR JOHN SAMPLES|555-555-0102||SOUTHEND OF COLLEGE BY GREEN HOUSE TO DOCK DOORS|2|2.0||1|R1439|PU||20090825153000|20090825173000|||N|0|0|0.0||").append(RecordBase.RECORD_END)
		.append("|STPDTL|28330566|D|4671|STAND|2|DEMO HUB - EAST 00001|200 DEPOT & MAIN ST||GRAND PRAIRIE|TX|75050||555-555-0100|||2|2.0||2|R1439|PU||20090825153000|20090825220000|||N|0|0|0.0||").append(RecordBase.RECORD_END)
		.append(MessageBase.MESSAGE_END)
		; 
		// The body matches bats[1] record for record; the HEADER counter 483 and the 14-digit
		// field are what set it apart.
		bats[13] = sb.toString();
		
		sb = new StringBuffer();
		sb
		.append(MessageBase.MESSAGE_BEGIN)
		.append("|HEADER|     2148787770|     2148787770|20090826112158|   10|       484|JOBEML|   469|2.5.10||").append(RecordBase.RECORD_END)
		.append("|CUSPAR|4671|DEMO HUB EAST|0|100|N|N|N|N|N|N|N|N|0|0|").append(RecordBase.RECORD_END)
		.append("|JOBSUM|FollowOn|12534387|0910226331|0.0|0.0|0|320|||N|N|").append(RecordBase.RECORD_END)
		.append("|STPDTL|28330582|D|4671|STAND|2|DEMO HUB - EAST 00001|200 DEPOT & MAIN ST||GRAND PRAIRIE|TX|75050||555-555-0100|||1|1.0||2|R2297|PU||20090825163000|20090825220000|||Y|0|0|0.0||").append(RecordBase.RECORD_END)
		.append("|STPDTL|28330581|P|4671|STAND|1|XYZ CO INC|1500 TEST ROAD||DALLAS|TX|75207|CAROLYN|555-555-0106|100|RING DOOR BELL|1|1.0||1|R2297|PU||20090825163000|20090825183000|||N|0|0|0.0||").append(RecordBase.RECORD_END)
		.append(MessageBase.MESSAGE_END)
		; 
		// The two STPDTL records appear in reverse: D with 2 comes first, then P with 1, and
		// record number 28330582 comes before 28330581. The order of lines in the string does not
		// follow those fields.
		bats[14] = sb.toString();
		
		sb = new StringBuffer();
		sb
		.append(MessageBase.MESSAGE_BEGIN)
		.append("|HEADER|     2148787770|     2148787770|20090826112159|   10|       485|JOBEML|   481|2.5.10||").append(RecordBase.RECORD_END)
		.append("|CUSPAR|4671|DEMO HUB EAST|0|100|N|N|N|N|N|N|N|N|0|0|").append(RecordBase.RECORD_END)
		.append("|JOBSUM|FollowOn|12534388|0910226332|14.35|0.0|0|320|||N|N|").append(RecordBase.RECORD_END)
		.append("|STPDTL|28330583|P|4671|STAND|1|GENERIC HEALTH GROUP|5500 GENERIC EXAMPLES FWY|#700|DALLAS|TX|75240|EVE SMITH|555-555-0107|||1|1.0||1|R1807|PU||20090825150000|20090825170000|||N|0|0|0.0||").append(RecordBase.RECORD_END)
		.append("|STPDTL|28330584|D|4671|STAND|2|DEMO HUB - EAST 00001|200 DEPOT & MAIN ST||GRAND PRAIRIE|TX|75050||555-555-0100|||1|1.0||2|R1807|PU||20090825150000|20090825220000|||Y|0|0|0.0||").append(RecordBase.RECORD_END)
		.append(MessageBase.MESSAGE_END)
		; 
		// The fourth JOBSUM field is 14.35, the second nonzero value in that field after bats[2]'s
		// 14.28.
		bats[15] = sb.toString();
		
		sb = new StringBuffer();
		sb
		.append(MessageBase.MESSAGE_BEGIN)
		.append("|HEADER|     2148787770|     2148787770|20090826112200|   10|       486|JOBEML|   513|2.5.10||").append(RecordBase.RECORD_END)
		.append("|CUSPAR|4671|DEMO HUB EAST|0|100|N|N|N|N|N|N|N|N|0|0|").append(RecordBase.RECORD_END)
		.append("|JOBSUM|FollowOn|12534391|0910226335|14.28|0.0|0|320|||N|N|").append(RecordBase.RECORD_END)
		.append("|STPDTL|28330589|P|4671|STAND|1|INITECH INDUSTRIAL|12345 SAMPLE PKWY|#1100|ADDISON|TX|75001|ANNA EXAMPLE|555-555-0103|9734|DVR GO TO 9TH FLR AND KNOCK ON WOOD DOORS|1|1.0||1|R2840|PU||20090825153000|20090825173000|||N|0|0|0.0||").append(RecordBase.RECORD_END)
		.append("|STPDTL|28330590|D|4671|STAND|2|DEMO HUB EAST|200 DEPOT & MAIN ST||GRAND PRAIRIE|TX|75050||555-555-0100|||1|1.0||2|R2840|PU||20090825153000|20090825220000|||Y|0|0|0.0||").append(RecordBase.RECORD_END)
		.append(MessageBase.MESSAGE_END)
		; 
		// The body matches bats[2] record for record, so JOBSUM 12534391 appears in slot 2, is
		// named by the CNLJOB in slot 7, and appears again here with counter 486.
		bats[16] = sb.toString();
		
		sb = new StringBuffer();
		sb
		.append(MessageBase.MESSAGE_BEGIN)
		.append("|HEADER|     2148787770|     2148787770|20090826112201|   10|       487|JOBEML|   486|2.5.10||").append(RecordBase.RECORD_END)
		.append("|CUSPAR|4671|DEMO HUB EAST|0|100|N|N|N|N|N|N|N|N|0|0|").append(RecordBase.RECORD_END)
		.append("|JOBSUM|FollowOn|12534392|0910226336|12.63|0.0|0|320|||N|N|").append(RecordBase.RECORD_END)
		.append("|STPDTL|28330591|P|4671|STAND|1|SAMPLE ATHLETIC CO|1000 STADIUM ROAD|#400|ARLINGTON|TX|76011|FRANK EXAMPLE|555-555-0108||P/U BTW 4-5:30PM|1|1.0||1|R2833|PU||20090825160000|20090825180000|||N|0|0|0.0||").append(RecordBase.RECORD_END)
		.append("|STPDTL|28330592|D|4671|STAND|2|DEMO HUB EAST|200 DEPOT & MAIN ST||GRAND PRAIRIE|TX|75050||555-555-0100|||1|1.0||2|R2833|PU||20090825160000|20090825220000|||Y|0|0|0.0||").append(RecordBase.RECORD_END)
		.append(MessageBase.MESSAGE_END)
		; 
		// JOBSUM 12534392 is the number already named by the CNLJOB in bats[8], which sits earlier
		// in the array.
		bats[17] = sb.toString();
		
		sb = new StringBuffer();
		sb
		.append(MessageBase.MESSAGE_BEGIN)
		.append("|HEADER|     2148787770|     2148787770|20090826112202|   10|       488|JOBEML|   489|2.5.10||").append(RecordBase.RECORD_END)
		.append("|CUSPAR|4727|DEMO MEDICAL FILES, L.P.|0|100|N|N|N|N|N|N|N|N|0|0|").append(RecordBase.RECORD_END)
		.append("|JOBSUM|FollowOn|12534394|0910226338|31.0|0.0|0|320|||N|N|").append(RecordBase.RECORD_END)
		.append("|STPDTL|28330595|P|4727|STAND|1|DEMO MEDICAL FILES, L.P.|6000 N EXAMPLE EXPY|1140|DALLAS|TX|75206|KATE DOE OR STEVEN|555-555-0109|||1|1.0||1|DAILY ROUTE|||20090825130000|20090825130000|||N|0|0|0.0||").append(RecordBase.RECORD_END)
		.append("|STPDTL|28330596|D|4727|STAND|2|DR SAMPLERS|1700 OAK AVE|301|PLANO|TX|75075|RECPT|555-555-0110|||1|1.0||2|DAILY ROUTE|||20090825130000|20090825130000|||Y|0|0|0.0||").append(RecordBase.RECORD_END)
		.append(MessageBase.MESSAGE_END)
		; 
		// The only message with CUSPAR value 4727; both STPDTL records repeat it. They carry DAILY
		// ROUTE where the others have an R-prefixed value, leave the next field empty, and give
		// equal values in their two 14-digit fields.
		bats[18] = sb.toString();
		
		sb = new StringBuffer();
		sb
		.append(MessageBase.MESSAGE_BEGIN)
		.append("|HEADER|     2148787770|     2148787770|20090826112202|   10|       488|JOBEML|   489|2.5.10||").append(RecordBase.RECORD_END)
		.append("|TXTMSG|L|demouser||2667331|Test Email 001|20090805081024|").append(RecordBase.RECORD_END)
		.append(MessageBase.MESSAGE_END)
		; 
		// From here the HEADER is copied exactly from bats[18], counter 488 included, so the
		// header alone does not tell slots 18 to 22 apart. The body is one TXTMSG record.
		bats[19] = sb.toString();
		
		sb = new StringBuffer();
		sb
		.append(MessageBase.MESSAGE_BEGIN)
		.append("|HEADER|     2148787770|     2148787770|20090826112202|   10|       488|JOBEML|   489|2.5.10||").append(RecordBase.RECORD_END)
		.append("|TXTMSG|L|demouser||2667332|Test Email 002|20090805081024|").append(RecordBase.RECORD_END)
		.append(MessageBase.MESSAGE_END)
		; 
		// Differs from bats[19] only in the TXTMSG number, 2667332 against 2667331, and the text
		// after it.
		bats[20] = sb.toString();
		
		sb = new StringBuffer();
		sb
		.append(MessageBase.MESSAGE_BEGIN)
		.append("|HEADER|     2148787770|     2148787770|20090826112202|   10|       488|JOBEML|   489|2.5.10||").append(RecordBase.RECORD_END)
		.append("|TXTMSG|L|demouser||2667331|Test Email 001|20090805081024|").append(RecordBase.RECORD_END)
		.append(MessageBase.MESSAGE_END)
		; 
		// Character for character the same string as bats[19].
		bats[21] = sb.toString();
		
		sb = new StringBuffer();
		sb
		.append(MessageBase.MESSAGE_BEGIN)
		.append("|HEADER|     2148787770|     2148787770|20090826112202|   10|       488|JOBEML|   489|2.5.10||").append(RecordBase.RECORD_END)
		.append("|TXTMSG|L|demouser||2667332|Test Email 002|20090805081024|").append(RecordBase.RECORD_END)
		.append(MessageBase.MESSAGE_END)
		; 
		// Character for character the same string as bats[20].
		bats[22] = sb.toString();
	}
}
