/*
 * Represents one stop on a route: order-level fields, its StopDetailRecord, an optional
 * CustomerParamsRecord, and runtime state for stops joined to it. getObject parses a string laid
 * out as toRecordString writes it: a first segment of 18 order fields up to RECORD_END, followed
 * by RECORD_END-terminated sub-records converted through RecordBase.toRecordObject. setFields does
 * nothing, so getObject is the only parser shown. Most methods dereference stopDetail and need it
 * set first.
 */
package com.zendania.db.data.record;

import android.gesture.Gesture;

import app.scan.StringUtils;

import com.zendania.db.data.base.RecordBase;
import com.zendania.db.data.base.RecordList;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class StopRecord extends RecordBase {

	/**
	 * These codes are compared against stopDetail.stopType.
	 */
	public static final String TYPE_PICKUP = "P"; // Pick up

	public static final String TYPE_DELIVER = "D"; // Deliver

	public static final String TYPE_DEPOT = "E";

	/**
	 * numberOfNonScannedPickupItems counts pickup items only for this type.
	 */
	public static final String TYPE_CONTINUATION = "DP"; // Pick up & Deliver combined in one stop

	public String orderReadyTime;

	public String orderID;

	public String status;

	public String jobType;

	public String orderNumber;

	public String rate;

	public String tax;

	public String stopCount;

	public String cancelReason;

	public String actualArrivalTime;

	public String branch;

	public String vehicleType;

	public String extraCharges;

	public String needExceptionList;

	public String needDeliveryCodeList;

	public String currentPropertyCode;

	public CustomerParamsRecord customerParams;

	public StopDetailRecord stopDetail;

	public int displaySeq;

	public int storeIndex;

	public String routeDate;

	public String routeType;

	/**
	 * Other stops joined to this one; getJoinedStopById searches them and
	 * SetJointedTotalPiecesAndWeight sums them.
	 */
	public RecordList joinedStops;

	public boolean isTemporarilyChecked;

	public Hashtable joinedBarcodes;

	public int joinedTotalPieces;

	/**
	 * Sum of the rounded whole-unit weights (totalWeightInt), not of the raw weight text.
	 */
	public int joinedTotalWeight;

	public String deliveryCode;

	public boolean lateExceptionMessageSent;

	public boolean lateExceptionGetFailed;

	public Gesture signature;

	//@formatter:off
	public StopRecord() {
		// Starting values: empty strings, status "OPN" and list flags "N", so a record built here
		// writes no "null" text for these fields.
		this.orderReadyTime = "";
		this.orderID = "";
		this.status = "OPN";
		this.jobType = "";
		this.orderNumber = "";
		this.rate = "";
		this.tax = "";
		this.stopCount = "";
		this.cancelReason = "";
		this.actualArrivalTime = "";
		this.branch = "";
		this.vehicleType = "";
		this.extraCharges = "";
		this.needExceptionList = "N";
		this.needDeliveryCodeList = "N";
		this.currentPropertyCode = "";
		this.routeDate = "";
		this.routeType = "";
		this.joinedStops = new RecordList();
		this.isTemporarilyChecked = false;
		this.joinedBarcodes = new Hashtable();
		this.joinedTotalPieces = 0;
		this.joinedTotalWeight = 0;
		this.deliveryCode = "";
		this.lateExceptionMessageSent = false;
		this.lateExceptionGetFailed = false;
	}
	//@formatter:on

	public static StopRecord getObject(String recordString)
	{
		final StopRecord r = new StopRecord();
		// recordString must contain RECORD_END; otherwise i is -1 and substring throws.
		int i = recordString.indexOf(RECORD_END);
		String data = recordString.substring(0, i);
		Vector fields = StringUtils.split(data, DELIMITER);
		r.orderReadyTime = (String)fields.elementAt(0);
		r.orderID = (String)fields.elementAt(1);
		r.status = (String)fields.elementAt(2);
		r.jobType = (String)fields.elementAt(3);
		r.orderNumber = (String)fields.elementAt(4);
		r.rate = (String)fields.elementAt(5);
		r.tax = (String)fields.elementAt(6);
		r.stopCount = (String)fields.elementAt(7);
		r.cancelReason = (String)fields.elementAt(8);
		r.actualArrivalTime = (String)fields.elementAt(9);
		// routeDate and routeType sit at 10 and 11, before branch, matching the order in
		// toRecordString.
		r.routeDate = (String)fields.elementAt(10);
		r.routeType = (String)fields.elementAt(11);
		r.branch = (String)fields.elementAt(12);
		r.vehicleType = (String)fields.elementAt(13);
		r.extraCharges = (String)fields.elementAt(14);
		r.needExceptionList = (String)fields.elementAt(15);
		r.currentPropertyCode = (String)fields.elementAt(16);
		r.needDeliveryCodeList = (String)fields.elementAt(17);
		data = recordString.substring(i + RECORD_END.length());
		// Each later segment is converted by type. Types other than the two checked are ignored,
		// and if a type appears twice the later one wins.
		Vector records = StringUtils.split(data, RECORD_END);
		if (records.size() > 0)
		{
			for (int j = 0; j < records.size(); ++j)
			{
				RecordBase rb = RecordBase.toRecordObject((String)records.elementAt(j));
				if (rb instanceof StopDetailRecord)
				{
					System.out.println("STPDTL");
					r.stopDetail = (StopDetailRecord)rb;
				}
				else if (rb instanceof CustomerParamsRecord)
				{
					System.out.println("CUSPAR");
					r.customerParams = (CustomerParamsRecord)rb;
				}
			}
		}
		return r;
	}

	public int getItemCount()
	{
		// Throws if stopDetail was never set.
		if (this.stopDetail.itemBarCodes != null)
			return this.stopDetail.itemBarCodes.size();
		return 0;
	}

	public void setRouteHeader(RouteHeaderRecord r)
	{
		// Copies only the route date and type from the header.
		this.routeDate = r.routeDate;
		this.routeType = r.routeType;
	}

	public void setSummary(JobSummaryRecord s)
	{
		// Copies the order-level fields from the job summary, leaving status, times and the
		// property code unchanged.
		this.jobType = s.jobType;
		this.orderID = s.orderID;
		this.orderNumber = s.orderNumber;
		this.rate = s.rate;
		this.tax = s.tax;
		this.stopCount = s.stopCount;
		this.branch = s.branch;
		this.vehicleType = s.vehicleType;
		this.extraCharges = s.extraCharges;
		this.needExceptionList = s.needExceptionList;
		this.needDeliveryCodeList = s.needDeliveryCodeList;
	}

	/**
	 * Left empty because StopRecord is built through getObject and the setters instead.
	 */
	@Override
	public void setFields(Vector fields)
	{
	}

	@Override
	public String toRecordString()
	{
		StringBuffer s = new StringBuffer();
		s.append(DELIMITER);
		s.append(this.orderReadyTime);
		s.append(DELIMITER);
		s.append(this.orderID);
		s.append(DELIMITER);
		s.append(this.status);
		s.append(DELIMITER);
		s.append(this.jobType);
		s.append(DELIMITER);
		s.append(this.orderNumber);
		s.append(DELIMITER);
		s.append(this.rate);
		s.append(DELIMITER);
		s.append(this.tax);
		s.append(DELIMITER);
		s.append(this.stopCount);
		s.append(DELIMITER);
		s.append(this.cancelReason);
		s.append(DELIMITER);
		s.append(this.actualArrivalTime);
		s.append(DELIMITER);
		s.append(this.routeDate);
		s.append(DELIMITER);
		s.append(this.routeType);
		s.append(DELIMITER);
		s.append(this.branch);
		s.append(DELIMITER);
		s.append(this.vehicleType);
		s.append(DELIMITER);
		s.append(this.extraCharges);
		s.append(DELIMITER);
		s.append(this.needExceptionList);
		s.append(DELIMITER);
		s.append(this.currentPropertyCode);
		s.append(DELIMITER);
		s.append(this.needDeliveryCodeList);
		s.append(DELIMITER);
		s.append(RECORD_END);
		// stopDetail must be set. Its own string ends with RECORD_END, so getObject can split the
		// sub-records back apart.
		s.append(this.stopDetail.toRecordString());
		if (this.customerParams != null)
		{
			s.append(this.customerParams.toRecordString());
		}
		return s.toString();
	}

	public int numberOfNonScannedItems()
	{
		int nonscannedCount = 0;
		String itemInfo = null;
		// setFields gives every item value the NONSCAN prefix, so all freshly parsed items count
		// until something replaces the value.
		for (Enumeration e = this.stopDetail.itemBarCodes.elements(); e.hasMoreElements();)
		{
			itemInfo = (String)e.nextElement();
			if (itemInfo.startsWith(TYPE_BARCODE_NONSCAN))
				++nonscannedCount;
		}
		return nonscannedCount;
	}

	/**
	 * @return number of non-scanned pickup items; only continuation stops are counted.
	 */
	public int numberOfNonScannedPickupItems()
	{
		int nonscannedCount = 0;
		String itemInfo = null;
		// Stops of any other type return 0, even when pickupItems has entries.
		if (this.stopDetail.stopType.equals(StopRecord.TYPE_CONTINUATION))
		{
			for (Enumeration e = this.stopDetail.pickupItems.elements(); e.hasMoreElements();)
			{
				itemInfo = (String)e.nextElement();
				if (itemInfo.startsWith(TYPE_BARCODE_NONSCAN))
					++nonscannedCount;
			}
		}

		return nonscannedCount;
	}

	/**
	 * @return true if the stop jointed by other stop
	 */
	public boolean isJointStop()
	{
		// A stop is joined when its master id is non-empty and names another stop; a stop whose
		// master id equals its own id is the master.
		if (!this.stopDetail.masterStopId.equals("")
				&& !this.stopDetail.masterStopId.equals(this.stopDetail.stopID))
			return true;
		else
			return false;
	}

	public StopRecord getJoinedStopById(String stopId)
	{
		// Linear search that returns the first joined stop with a matching id, or null.
		for (int i = 0; i < this.joinedStops.size(); ++i)
		{
			StopRecord s = (StopRecord)this.joinedStops.getRecord(i);
			if (s.stopDetail.stopID.equals(stopId))
			{
				return s;
			}
		}

		return null;
	}

	public void SetJointedTotalPiecesAndWeight()
	{
		// Starts from this stop's own totals, so each call recomputes the sums instead of adding
		// to earlier results.
		this.joinedTotalPieces = this.stopDetail.totalPieces;
		this.joinedTotalWeight = this.stopDetail.totalWeightInt;
		for (int i = 0; i < this.joinedStops.size(); ++i)
		{
			StopRecord sr = (StopRecord)this.joinedStops.getRecord(i);
			this.joinedTotalPieces = this.joinedTotalPieces + sr.stopDetail.totalPieces;
			this.joinedTotalWeight = this.joinedTotalWeight + sr.stopDetail.totalWeightInt;
		}
	}

}
