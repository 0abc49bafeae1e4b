/*
 * Holds thirteen string values for one stop: the route and stop ids, the actual arrival and
 * departure times, a POD name, two pieces and two weights, a reference, a delivery code and two
 * exceptions. getObject and updateStopStandbyRecord parse a stored message that StopStandbyStore
 * finds by stop id. toRecordString writes the same thirteen values in the same order, so the three
 * must change together. The clear methods reset the captured values but keep the route and stop
 * ids, and deleteRecord removes the stored entry for this record's stop id.
 */
package com.zendania.db.data.record;

import app.scan.StringUtils;

import com.zendania.db.StopStandbyStore;
import com.zendania.db.data.base.RecordBase;
import com.zendania.log.Logger;

import java.util.Vector;

public class StopStandbyRecord extends RecordBase {

	private String routeId;
	private String stopId;
	private String actualArrivalTime;
	private String actualDepartureTime;
	private String podName;
	private String actualPiece;
	private String actualWeight;
	private String actualPiece2;
	private String actualWeight2;
	private String actualRefernce;
	private String actualDeliveryCode;
	private String actualLateException;
	private String stopException;
	
	
	/**
	 * Every field starts as an empty string. A record that fails to parse still returns non-null
	 * values from its getters, and toRecordString writes empty fields rather than the text null.
	 */
	public StopStandbyRecord()
	{
		routeId = "";
		stopId = "";
		actualArrivalTime = "";
		actualDepartureTime = "";
		podName = "";
		actualPiece = "";
		actualWeight = "";
		actualPiece2 = "";
		actualWeight2 = "";
		actualRefernce = "";
		actualDeliveryCode = "";
		actualLateException = "";
		stopException = "";
	}
	
	/**
	 * Builds a record from a stored message by splitting the text before the first RECORD_END on
	 * DELIMITER. The pieces are taken in order from element 0, so routeId is element 0 and
	 * stopException is element 12. A null or empty message returns a record whose fields are all
	 * empty.
	 */
	public static StopStandbyRecord getObject(String message)
	{
		StopStandbyRecord record = new StopStandbyRecord();
		if (message == null || message.length() <= 0)
		{
			return record;
		}
		try
		{
			int end = message.indexOf(RECORD_END);
			// indexOf gives -1 when RECORD_END is missing and 0 when it comes first; either way
			// there is nothing to parse, so the empty record is logged and returned.
			if (end <=0)
			{
				Logger.log("SSR", "Restore object failed, message:" + message);
				return record;
			}
			String obj = message.substring(0, end);
			
			Vector body = StringUtils.split(obj, DELIMITER);
			int index = 0;
			record.routeId = (String)body.elementAt(index++);
			record.stopId = (String)body.elementAt(index++);
			record.actualArrivalTime = (String)body.elementAt(index++);
			record.actualDepartureTime = (String)body.elementAt(index++);
			record.podName = (String)body.elementAt(index++);
			record.actualPiece = (String)body.elementAt(index++);
			// Pieces and weights are read interleaved as piece, piece2, weight, weight2, which
			// matches the order toRecordString writes, not the order the fields are declared.
			record.actualPiece2 = (String)body.elementAt(index++);
			record.actualWeight = (String)body.elementAt(index++);
			record.actualWeight2 = (String)body.elementAt(index++);
			record.actualRefernce = (String)body.elementAt(index++);
			record.actualDeliveryCode = (String)body.elementAt(index++);
			record.actualLateException = (String)body.elementAt(index++);
			record.stopException = (String)body.elementAt(index++);
		}
		catch (Exception e)
		{
			// A message with too few pieces makes elementAt throw partway through. Fields assigned
			// before that keep their parsed values, the rest stay empty, and the partly filled
			// record is still returned.
			Logger.log("SSR", "Restore object failed. errmsg:" + e.getMessage(), e);
		}

		return record;
	}
	
	/**
	 * Looks up the stored message for the stop id and parses it with getObject, so a null or empty
	 * lookup result gives a record whose fields are all empty.
	 */
	public static StopStandbyRecord getObjectByStopId(String stopId)
	{
		String message = StopStandbyStore.findStopStandbyRecordByStopId(stopId);
		StopStandbyRecord r = StopStandbyRecord.getObject(message);
		return r;

	}
	
	
	
	/**
	 * Resets every captured value, the arrival time included, while routeId and stopId are kept so
	 * the record still names its stop.
	 */
	public void clearArriveData()
	{
		actualArrivalTime = "";
		actualDepartureTime = "";
		podName = "";
		actualPiece = "";
		actualPiece2 = "";
		actualWeight = "";
		actualWeight2 = "";
		actualRefernce = "";
		actualDeliveryCode = "";
		actualLateException = "";
		stopException = "";
	}
	/**
	 * Same reset as clearArriveData, except that actualArrivalTime is kept, so an arrival already
	 * recorded survives.
	 */
	public void clearDepartData()
	{
		podName = "";
		actualDepartureTime = "";
		actualPiece = "";
		actualPiece2 = "";
		actualWeight = "";
		actualWeight2 = "";
		actualRefernce = "";
		actualDeliveryCode = "";
		actualLateException = "";
		stopException = "";
	}
	
	/**
	 * Passes this record's stop id to the store's delete call; the fields held in memory are not
	 * changed.
	 */
	public void deleteRecord()
	{
		String stopId = this.getStopId();
		StopStandbyStore.deleteStopStandRecordByRouteId(stopId);
	}
	
	/**
	 * Reloads every field except stopId from the stored message for this record's stop id; when
	 * the lookup gives null or an empty string the fields are left as they are. There is no catch
	 * here, unlike getObject, so a message without RECORD_END makes substring throw, and a message
	 * with too few pieces makes elementAt throw.
	 */
	public void updateStopStandbyRecord()
	{
		String stopId = this.getStopId();
		String message = StopStandbyStore.findStopStandbyRecordByStopId(stopId);
		if (message != null && message.length() > 0)
		{
			int end = message.indexOf(RECORD_END);
			String obj = message.substring(0, end);
			Vector body = StringUtils.split(obj, DELIMITER);
			int index = 0;
			this.routeId = (String)body.elementAt(index++);
			// the stored stop id is kept as it is
			index++;
			this.actualArrivalTime = (String)body.elementAt(index++);
			this.actualDepartureTime = (String)body.elementAt(index++);
			this.podName = (String)body.elementAt(index++);
			this.actualPiece = (String)body.elementAt(index++);
			this.actualPiece2 = (String)body.elementAt(index++);
			this.actualWeight = (String)body.elementAt(index++);
			this.actualWeight2 = (String)body.elementAt(index++);
			this.actualRefernce = (String)body.elementAt(index++);
			this.actualDeliveryCode = (String)body.elementAt(index++);
			this.actualLateException = (String)body.elementAt(index++);
			this.stopException = (String)body.elementAt(index++);
		}
	}



	public String getActualArrivalTime() {
		return actualArrivalTime;
	}

	public String getActualDeliveryCode() {
		return actualDeliveryCode;
	}

	public String getActualDepartureTime() {
		return actualDepartureTime;
	}

	public String getActualLastException() {
		return actualLateException;
	}

	public String getActualPiece() {
		return actualPiece;
	}

	public String getActualPiece2() {
		return actualPiece2;
	}

	public String getActualRefernce() {
		return actualRefernce;
	}

	public String getActualWeight() {
		return actualWeight;
	}

	public String getActualWeight2() {
		return actualWeight2;
	}


	public String getPodName() {
		return podName;
	}


	public String getRouteId() {
		return routeId;
	}

	public String getStopException() {
		return stopException;
	}

	public String getStopId() {
		return stopId;
	}





	public void setActualArrivalTime(String actualArrivalTime) {
		this.actualArrivalTime = actualArrivalTime;
	}

	public void setActualDeliveryCode(String actualDeliveryCode) {
		this.actualDeliveryCode = actualDeliveryCode;
	}

	public void setActualDepartureTime(String actualDepartureTime) {
		this.actualDepartureTime = actualDepartureTime;
	}

	public void setActualLastException(String actualLastException) {
		this.actualLateException = actualLastException;
	}

	public void setActualPiece(String actualPiece) {
		this.actualPiece = actualPiece;
	}

	public void setActualPiece2(String actualPiece2) {
		this.actualPiece2 = actualPiece2;
	}

	public void setActualRefernce(String actualRefernce) {
		this.actualRefernce = actualRefernce;
	}

	public void setActualWeight(String actualWeight) {
		this.actualWeight = actualWeight;
	}

	public void setActualWeight2(String actualWeight2) {
		this.actualWeight2 = actualWeight2;
	}

	/**
	 * Fills all thirteen fields from an already split record, skipping element 0, so routeId comes
	 * from element 1 and stopException from element 13. The vector needs at least fourteen
	 * elements; index is not advanced after the last read because nothing follows it.
	 */
	@Override
	public void setFields(Vector fields) {
		int index = 1;
		routeId = (String)fields.elementAt(index++);
		stopId = (String)fields.elementAt(index++);
		actualArrivalTime = (String)fields.elementAt(index++);
		actualDepartureTime = (String)fields.elementAt(index++);
		podName = (String)fields.elementAt(index++);
		actualPiece = (String)fields.elementAt(index++);
		actualPiece2 = (String)fields.elementAt(index++);
		actualWeight = (String)fields.elementAt(index++);
		actualWeight2 = (String)fields.elementAt(index++);
		actualRefernce = (String)fields.elementAt(index++);
		actualDeliveryCode = (String)fields.elementAt(index++);
		actualLateException = (String)fields.elementAt(index++);
		stopException = (String)fields.elementAt(index);
	}

	public void setPodName(String podName) {
		this.podName = podName;
	}


	public void setRouteId(String routeId) {
		this.routeId = routeId;
	}

	public void setStopException(String stopException) {
		this.stopException = stopException;
	}

	public void setStopId(String stopId) {
		this.stopId = stopId;
	}

	/**
	 * Writes a leading DELIMITER, then each of the thirteen values followed by DELIMITER, then
	 * RECORD_END. No record type code is written here.
	 */
	@Override
	public String toRecordString() {
		StringBuffer b = new StringBuffer();
		b.append(DELIMITER).append(routeId).append(DELIMITER); 
		b.append(stopId).append(DELIMITER);
		b.append(actualArrivalTime).append(DELIMITER);
		b.append(actualDepartureTime).append(DELIMITER);
		b.append(podName).append(DELIMITER);
		b.append(actualPiece).append(DELIMITER);
		b.append(actualPiece2).append(DELIMITER);
		b.append(actualWeight).append(DELIMITER);
		b.append(actualWeight2).append(DELIMITER);
		b.append(actualRefernce).append(DELIMITER);
		b.append(actualDeliveryCode).append(DELIMITER);
		b.append(actualLateException).append(DELIMITER);
		b.append(stopException).append(DELIMITER);
		b.append(RECORD_END);
		
		return b.toString();
	}

}
