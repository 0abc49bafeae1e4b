/*
 * Holds the detail fields of one stop and converts them between a parsed field vector and a
 * delimited record string. setFields reads fields by position from index 1 onward. It splits the
 * item list at 26 and the pickup list at 31 into maps keyed by barcode, fills the later optional
 * fields with defaults when they are absent, and then derives whole-number weights and a numeric
 * stop number. toRecordString writes the fields back in the same positional order, so a field
 * added to one method must be added at the same position in the other.
 */
package com.zendania.db.data.record;

import app.scan.StringUtils;

import com.zendania.db.data.base.RecordBase;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class StopDetailRecord extends RecordBase {

	/**
	 * Assigned to recordType by the constructor and written by toRecordString as the first field
	 * after the leading delimiter.
	 */
	public static final String TYPE_CODE = "STPDTL";

	public String stopID;

	public String stopType;

	public String customerID;

	public String serviceType;

	public String stopNumber;

	public String addressName;

	public String streetAddress;

	public String suite;

	public String city;

	public String state;

	public String postalCode;

	public String contactName;

	public String phone;

	public String extension;

	public String instructions;

	/**
	 * Parsed from field 16 with Integer.parseInt outside any try block, so a non-numeric value
	 * makes setFields throw.
	 */
	public int totalPieces;

	/**
	 * Kept as raw text for writing back; setFields derives totalWeightInt from it.
	 */
	public String totalWeight;

	public String locationCode;

	/**
	 * Parsed from field 19 without a guard, like totalPieces.
	 */
	public int sequenceNumber;

	public String ref1;

	public String ref2;

	public String ref3;

	public String reqArrivalTime;

	public String reqEndTime;

	public String completeTime;

	/**
	 * totalWeight rounded half up to a whole number, or 0 when totalWeight cannot be parsed.
	 */
	public int totalWeightInt;

	//@formatter:off
	public Hashtable<String, String> itemBarCodes=new Hashtable<String, String>();
	//@formatter:on

	public String orderNumber;

	/**
	 * Taken from field 29; it is 0 when that field is missing or not numeric.
	 */
	public int pickupTotalPieces;

	public String pickupTotalWeight;

	public int pickupTotalWeightInt;

	/**
	 * Keys are barcodes and values hold the remaining parts, built as for itemBarCodes;
	 * toRecordString writes back only the keys.
	 */
	public Hashtable<String, String> pickupItems=new Hashtable<String, String>();

	public String lastException="";

	public String cashCollectInfo;

	public String signatureRequired;

	/**
	 * Set to true by setFields when any item entry has a fourth part; setFields never sets it back
	 * to false.
	 */
	public boolean hasURL=false;

	public String allowChangeWeight;

	public String allowChangePiece;

	public String allowChangeReference;

	public String masterStopId;

	/**
	 * setFields does not fill this map; toRecordString writes each entry as the barcode, the
	 * barcode delimiter and the value into the last field.
	 */
	public Hashtable<String, String> itemBarCodesStops=new Hashtable<String, String>();

	public String signatureCaptureRequired;

	public String signaturePODRequired;

	/**
	 * stopNumber parsed as an int, or 0 when it is not numeric.
	 */
	public int stopNumberInt;

	//@formatter:off
	public StopDetailRecord() {
		this.recordType = TYPE_CODE;
	}
	//@formatter:on

	@Override
	@SuppressWarnings("rawtypes")
	public void setFields(Vector fields) {
		// Index 0 is skipped. Fields 1 through 27 are read without a guard, so a vector with fewer
		// than 28 elements makes setFields throw.
		this.stopID=(String)fields.elementAt(1);
		this.stopType=(String)fields.elementAt(2);
		this.customerID=(String)fields.elementAt(3);
		this.serviceType=(String)fields.elementAt(4);
		this.stopNumber=(String)fields.elementAt(5);
		this.addressName=(String)fields.elementAt(6);
		this.streetAddress=(String)fields.elementAt(7);
		this.suite=(String)fields.elementAt(8);
		this.city=(String)fields.elementAt(9);
		this.state=(String)fields.elementAt(10);
		this.postalCode=(String)fields.elementAt(11);
		this.contactName=(String)fields.elementAt(12);
		this.phone=(String)fields.elementAt(13);
		this.extension=(String)fields.elementAt(14);
		this.instructions=(String)fields.elementAt(15);
		this.totalPieces=Integer.parseInt((String)fields.elementAt(16));
		this.totalWeight=(String)fields.elementAt(17);
		this.locationCode=(String)fields.elementAt(18);
		this.sequenceNumber=Integer.parseInt((String)fields.elementAt(19));
		this.ref1=(String)fields.elementAt(20);
		this.ref2=(String)fields.elementAt(21);
		this.ref3=(String)fields.elementAt(22);
		this.reqArrivalTime=(String)fields.elementAt(23);
		this.reqEndTime=(String)fields.elementAt(24);
		this.completeTime=(String)fields.elementAt(25);

		// Field 26 is a comma-separated item list. Each entry is split on the barcode delimiter D:
		// "A" D "h" D "s" is stored under key "A" as NONSCAN D "h" D "s", so every parsed item
		// starts out as non-scanned.
		Vector itemList=StringUtils.split((String)fields.elementAt(26),
			",");
		// If any entry fails, the catch stops the loop, keeps the items already put and silently
		// drops the rest.
		try
		{
			for(int i=0;i<itemList.size();++i)
			{
				Vector t=StringUtils.split((String)itemList.elementAt(i),
					RecordBase.TYPE_BARCODE_DELIMITER);
				// Empty entries are skipped, and a repeated barcode replaces the earlier entry.
				if(t.size()>0)
				{
					String barCode=(String)t.elementAt(0);
					StringBuffer info=new StringBuffer();
					info.append(RecordBase.TYPE_BARCODE_NONSCAN);
					for(int i2=1;i2<t.size();++i2)
					{
						String s=(String)t.elementAt(i2);
						info.append(RecordBase.TYPE_BARCODE_DELIMITER).append(
							s);
						// i2 reaches 3 only when the entry has a fourth part, after the barcode
						// and two more parts.
						if(i2>=3)
						{
							this.hasURL=true;
						}
					}
					this.itemBarCodes.put(barCode,
						info.toString());
				}
			}
		}
		catch(Exception exc)
		{
		}
		this.signatureRequired=(String)fields.elementAt(27);
		try
		{
			// From field 28 on, each read sits in its own try block, so a shorter vector leaves
			// the default from the catch instead of aborting the parse.
			this.orderNumber=(String)fields.elementAt(28);
		}
		catch(Exception exc1)
		{
			this.orderNumber="";
		}
		try
		{
			// The catch also takes NumberFormatException, so a non-numeric count also becomes 0.
			this.pickupTotalPieces=Integer.parseInt((String)fields.elementAt(29));
		}
		catch(Exception exc2)
		{
			this.pickupTotalPieces=0;
		}
		try
		{
			this.pickupTotalWeight=(String)fields.elementAt(30);
		}
		catch(Exception exc3)
		{
			this.pickupTotalWeight="0";
		}
		try
		{
			// Field 31 is parsed like the item list but without setting hasURL.
			Vector entries=StringUtils.split((String)fields.elementAt(31),
				",");
			for(int i=0;i<entries.size();++i)
			{
				Vector t=StringUtils.split((String)entries.elementAt(i),
					RecordBase.TYPE_BARCODE_DELIMITER);
				if(t.size()>0)
				{
					String barCode=(String)t.elementAt(0);
					StringBuffer info=new StringBuffer();
					info.append(RecordBase.TYPE_BARCODE_NONSCAN);
					for(int i2=1;i2<t.size();++i2)
					{
						String s=(String)t.elementAt(i2);
						info.append(RecordBase.TYPE_BARCODE_DELIMITER).append(
							s);
					}
					this.pickupItems.put(barCode,
						info.toString());
				}
			}
		}
		catch(Exception excp)
		{
		}
		try
		{
			this.cashCollectInfo=(String)fields.elementAt(32);
		}
		catch(Exception exc4)
		{
			this.cashCollectInfo="";
		}
		try
		{
			this.allowChangeWeight=(String)fields.elementAt(33);
		}
		catch(Exception e)
		{
			// A missing change-permission flag defaults to "N".
			this.allowChangeWeight="N";
		}

		try
		{
			this.allowChangePiece=(String)fields.elementAt(34);
		}
		catch(Exception e)
		{
			this.allowChangePiece="N";
		}

		try
		{
			this.allowChangeReference=(String)fields.elementAt(35);
		}
		catch(Exception e)
		{
			this.allowChangeReference="N";
		}

		try
		{
			// A missing master id becomes "", which StopRecord.isJointStop treats as not joined.
			this.masterStopId=(String)fields.elementAt(36);
			System.out.println();
		}
		catch(Exception e)
		{
			this.masterStopId="";
		}

		try
		{
			this.signatureCaptureRequired=(String)fields.elementAt(37);
			System.out.println();
		}
		catch(Exception e)
		{
			this.signatureCaptureRequired="N";
		}

		try
		{
			this.signaturePODRequired=(String)fields.elementAt(38);
			System.out.println();
		}
		catch(Exception e)
		{
			this.signaturePODRequired="N";
		}

		// weights are rounded half up to whole units
		try
		{
			// Rounds half up: "12.5" gives floor 12 and fraction 0.5, so 13; "12.49" gives 12. A
			// null or non-numeric totalWeight throws, and the catch sets 0.
			double dd=java.lang.Double.parseDouble(this.totalWeight.trim());
			int ii=new java.lang.Double(Math.floor(dd)).intValue();
			this.totalWeightInt=((dd-(double)ii)>=0.5?ii+1:ii);
		}
		catch(Exception e)
		{
			this.totalWeightInt=0;
			System.out.println(e.toString());
		}

		try
		{
			// When field 30 is absent, pickupTotalWeight is "0", so this gives 0 without reaching
			// the catch.
			double dd=java.lang.Double.parseDouble(this.pickupTotalWeight.trim());
			int ii=new java.lang.Double(Math.floor(dd)).intValue();
			this.pickupTotalWeightInt=((dd-(double)ii)>=0.5?ii+1:ii);
		}
		catch(Exception e)
		{
			this.pickupTotalWeightInt=0;
			System.out.println(e.toString());
		}

		try
		{
			// Uses the raw stopNumber text, so " 5" with a space fails and gives 0.
			this.stopNumberInt=Integer.parseInt(this.stopNumber);
		}
		catch(Exception e)
		{
			this.stopNumberInt=0;
		}
	}

	@Override
	public String toRecordString() {
		// Every field is preceded by DELIMITER, and the record closes with DELIMITER followed by
		// RECORD_END.
		StringBuffer s=new StringBuffer();
		s.append(RecordBase.DELIMITER);
		s.append(this.recordType);
		s.append(RecordBase.DELIMITER);
		s.append(this.stopID);
		s.append(RecordBase.DELIMITER);
		s.append(this.stopType);
		s.append(RecordBase.DELIMITER);
		s.append(this.customerID);
		s.append(RecordBase.DELIMITER);
		s.append(this.serviceType);
		s.append(RecordBase.DELIMITER);
		s.append(this.stopNumber);
		s.append(RecordBase.DELIMITER);
		s.append(this.addressName);
		s.append(RecordBase.DELIMITER);
		s.append(this.streetAddress);
		s.append(RecordBase.DELIMITER);
		s.append(this.suite);
		s.append(RecordBase.DELIMITER);
		s.append(this.city);
		s.append(RecordBase.DELIMITER);
		s.append(this.state);
		s.append(RecordBase.DELIMITER);
		s.append(this.postalCode);
		s.append(RecordBase.DELIMITER);
		s.append(this.contactName);
		s.append(RecordBase.DELIMITER);
		s.append(this.phone);
		s.append(RecordBase.DELIMITER);
		s.append(this.extension);
		s.append(RecordBase.DELIMITER);
		s.append(this.instructions);
		s.append(RecordBase.DELIMITER);
		// Int fields are written as decimal text, so a parsed value such as "007" is written back
		// as "7".
		s.append(this.totalPieces);
		s.append(RecordBase.DELIMITER);
		s.append(this.totalWeight);
		s.append(RecordBase.DELIMITER);
		s.append(this.locationCode);
		s.append(RecordBase.DELIMITER);
		s.append(this.sequenceNumber);
		s.append(RecordBase.DELIMITER);
		s.append(this.ref1);
		s.append(RecordBase.DELIMITER);
		s.append(this.ref2);
		s.append(RecordBase.DELIMITER);
		s.append(this.ref3);
		s.append(RecordBase.DELIMITER);
		s.append(this.reqArrivalTime);
		s.append(RecordBase.DELIMITER);
		s.append(this.reqEndTime);
		s.append(RecordBase.DELIMITER);
		s.append(this.completeTime);
		s.append(RecordBase.DELIMITER);

		// Items are written in Hashtable enumeration order, which need not match the input order.
		// Only values that start with the NONSCAN prefix are expanded: parts 1 and 2 are written
		// when at least three parts exist, and part 3 when four exist. Later parts are dropped,
		// and other values write only the barcode.
		for(Enumeration<String> e=this.itemBarCodes.keys();e.hasMoreElements();)
		{
			String barCode=e.nextElement();
			String itemInfo=this.itemBarCodes.get(barCode);
			s.append(barCode);
			if(itemInfo.startsWith(RecordBase.TYPE_BARCODE_NONSCAN))
			{
				Vector sa=StringUtils.split(itemInfo,
					RecordBase.TYPE_BARCODE_DELIMITER);
				if(sa.size()>=3)
				{
					String itemHandler=(String)sa.elementAt(1);
					String itemSummary=(String)sa.elementAt(2);
					s.append(RecordBase.TYPE_BARCODE_DELIMITER).append(
						itemHandler);
					s.append(RecordBase.TYPE_BARCODE_DELIMITER).append(
						itemSummary);
				}
				if(sa.size()>=4)
				{
					String itemAmount=(String)sa.elementAt(3);
					s.append(RecordBase.TYPE_BARCODE_DELIMITER).append(
						itemAmount);
				}
			}
			s.append(',');
		}

		// Drops the trailing comma. When the map is empty the last character is the delimiter, so
		// nothing is removed and the field stays empty.
		if(s.charAt(s.length()-1)==',')
		{
			s.deleteCharAt(s.length()-1);
		}
		s.append(RecordBase.DELIMITER);
		s.append(this.signatureRequired);
		s.append(RecordBase.DELIMITER);
		s.append(this.orderNumber);

		s.append(RecordBase.DELIMITER);
		s.append(this.pickupTotalPieces);

		s.append(RecordBase.DELIMITER);
		s.append(this.pickupTotalWeight);
		s.append(RecordBase.DELIMITER);
		// Only the pickup barcodes are written, not their stored parts, so a round trip through
		// setFields loses those parts.
		for(Enumeration<String> e=this.pickupItems.keys();e.hasMoreElements();)
		{
			s.append(e.nextElement());
			s.append(',');
		}

		if(s.charAt(s.length()-1)==',')
		{
			s.deleteCharAt(s.length()-1);
		}

		s.append(RecordBase.DELIMITER);

		s.append(this.cashCollectInfo);

		s.append(RecordBase.DELIMITER);

		s.append(this.allowChangeWeight);

		s.append(RecordBase.DELIMITER);

		s.append(this.allowChangePiece);

		s.append(RecordBase.DELIMITER);

		s.append(this.allowChangeReference);

		s.append(RecordBase.DELIMITER);

		s.append(this.masterStopId);

		s.append(RecordBase.DELIMITER);

		s.append(this.signatureCaptureRequired);

		s.append(RecordBase.DELIMITER);

		s.append(this.signaturePODRequired);

		s.append(RecordBase.DELIMITER);
		for(Enumeration<String> e=this.itemBarCodesStops.keys();
			e.hasMoreElements();)
		{
			String barCode=e.nextElement();
			String itemInfo=this.itemBarCodesStops.get(barCode);
			s.append(barCode);
			s.append(RecordBase.TYPE_BARCODE_DELIMITER).append(itemInfo);
			s.append(',');
		}
		// Same trailing-comma trim as the item list.
		if(s.charAt(s.length()-1)==',')
		{
			s.deleteCharAt(s.length()-1);
		}
		s.append(RecordBase.DELIMITER);
		s.append(RecordBase.RECORD_END);
		return s.toString();
	}
}
