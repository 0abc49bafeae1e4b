/*
 * Turns one pipe-delimited record line into a typed record object and renders it back.
 * toRecordObject splits the line on DELIMITER, picks the subclass from the first field, and hands
 * the whole field list, type included, to that subclass's setFields. toRecordString asks the
 * subclass to render itself. tokenize groups an already parsed record sequence into runs that each
 * begin with a chosen record type.
 */
package com.zendania.db.data.base;

import app.scan.StringUtils;

import com.zendania.db.data.record.AcknowledgeBodyRecord;
import com.zendania.db.data.record.AlertRecord;
import com.zendania.db.data.record.CancelJobRecord;
import com.zendania.db.data.record.CancelRouteRecord;
import com.zendania.db.data.record.CannedMessageRecord;
import com.zendania.db.data.record.ChangeFieldRecord;
import com.zendania.db.data.record.CompleteJobRecord;
import com.zendania.db.data.record.CustomerConfigDetailRecord;
import com.zendania.db.data.record.CustomerConfigSummaryRecord;
import com.zendania.db.data.record.CustomerParamsRecord;
import com.zendania.db.data.record.DeliveryCodeListSummaryRecord;
import com.zendania.db.data.record.DeliveryCodeRecord;
import com.zendania.db.data.record.DisplayFormRecord;
import com.zendania.db.data.record.ExceptionListSummaryRecord;
import com.zendania.db.data.record.GPSCommandRecord;
import com.zendania.db.data.record.GPSConfigRecord;
import com.zendania.db.data.record.GPSDataRecord;
import com.zendania.db.data.record.GeoFenceRecord;
import com.zendania.db.data.record.HeaderRecord;
import com.zendania.db.data.record.ItemExceptionRecord;
import com.zendania.db.data.record.ItemListSummaryRecord;
import com.zendania.db.data.record.JobListSummaryRecord;
import com.zendania.db.data.record.JobSummaryRecord;
import com.zendania.db.data.record.NegativeAcknowledgeBodyRecord;
import com.zendania.db.data.record.NewRouteSummaryRecord;
import com.zendania.db.data.record.ResequenceStopRecord;
import com.zendania.db.data.record.RouteHeaderRecord;
import com.zendania.db.data.record.RoutePlanRecord;
import com.zendania.db.data.record.RouteSummaryRecord;
import com.zendania.db.data.record.ScannerInfoSummaryRecord;
import com.zendania.db.data.record.StopDetailRecord;
import com.zendania.db.data.record.StopExceptionRecord;
import com.zendania.db.data.record.StopJoinSummaryRecord;
import com.zendania.db.data.record.StopUpdateRecord;
import com.zendania.db.data.record.TextMessageRecord;
import com.zendania.db.data.record.TrailerItemsRecord;
import com.zendania.db.data.record.UserConfigRecord;
import com.zendania.db.data.record.UserStatusRecord;

import java.util.Vector;

/**
 * abstract Class
 * Each Message is constructed by some Records
 * RecordBase provides toRecordObject and toRecordString
 */
public abstract class RecordBase {
	
	/** 
	 * this value is ASCII 31 (unit separator)
	 */
	public static String TYPE_BARCODE_DELIMITER = "\u001f";
	
	/** 
	 * this value is "NS", not scan
	 */
	public static String TYPE_BARCODE_NONSCAN = "NS";
    
    /**
     * A carriage return ends each record; MessageBase splits a message's record span on it.
     */
    public static String RECORD_END = "\r";
    /**
     * A single pipe character separates fields within a record, and the first field holds the
     * record type.
     */
    public static String DELIMITER = String.valueOf('|');

    /**
     * tokenize calls equals on this field, so it must be non-null for records passed there; this
     * class never sets it.
     */
    public String         recordType;    

    /**
     * Receives every field from the split, so the element at index 0 is the type code itself.
     */
    public abstract void setFields(Vector fields);
    public abstract String        toRecordString();

    public static RecordBase toRecordObject(String record)
    {
        RecordBase recordObject = null;
        Vector tmp = StringUtils.split(record, String.valueOf(DELIMITER));
        // An empty split yields null before any dispatch takes place.
        if (tmp.size() < 1) {
            return null;
        }

        String type = (String)tmp.elementAt(0);
        // Type codes are six characters long and matched exactly, case-sensitive. A HEADER record
        // becomes the HeaderRecord that MessageBase sets apart to choose the message class, and an
        // unknown code is logged and yields null.
        if (type.equals("HEADER")) {
            recordObject = new HeaderRecord();
        } else if (type.equals("CCFSUM")) {
            recordObject = new CustomerConfigSummaryRecord();
        } else if (type.equals("CCFHDR")) {
            recordObject = new CustomerConfigDetailRecord();
        } else if (type.equals("ITMEXP")) {
            recordObject = new ItemExceptionRecord();
        } else if (type.equals("STPEXP")) {
            recordObject = new StopExceptionRecord();
        } else if (type.equals("ROUSUM")) {
            recordObject = new RouteSummaryRecord();
        } else if (type.equals("ROUHDR")) {
            recordObject = new RouteHeaderRecord();  
        } else if (type.equals("STPDTL")) {
            recordObject = new StopDetailRecord();
        } else if (type.equals("CUSPAR")) {
            recordObject = new CustomerParamsRecord();
        } else if (type.equals("USRCFG")) {
		    recordObject = new UserConfigRecord();
		} else if (type.equals("DSPFRM")) {
            recordObject = new DisplayFormRecord();
        } else if (type.equals("CANMSG")) {
            recordObject = new CannedMessageRecord();
        } else if (type.equals("JOBSUM")) {
            recordObject = new JobSummaryRecord();
        } else if (type.equals("ACKBDY")) {
            recordObject = new AcknowledgeBodyRecord();
        } else if (type.equals("NAKBDY")) {
            recordObject = new NegativeAcknowledgeBodyRecord();
        } else if(type.equals("JLTSUM")) {
            recordObject = new JobListSummaryRecord();
        } else if(type.equals("CNLROU")) {
            recordObject = new CancelRouteRecord();
        } else if(type.equals("CNLJOB")){
        	recordObject = new CancelJobRecord();
        } else if(type.equals("CMPJOB")){
            recordObject = new CompleteJobRecord();
        } else if(type.equals("SEQSTP")){
            recordObject = new ResequenceStopRecord();
        } else if(type.equals("CHGFLD")){
            recordObject = new ChangeFieldRecord();
        } else if(type.equals("TXTMSG")){
            recordObject = new TextMessageRecord();
        } else if(type.equals("ITMLST")){
            recordObject = new ItemListSummaryRecord();
        } else if(type.equals("TRLITM")){
            recordObject = new TrailerItemsRecord();
        } else if(type.equals("USRSTS")){
            recordObject = new UserStatusRecord();
        } else if(type.equals("ALTMSG")){
            recordObject = new AlertRecord();
        } else if(type.equals(("STPUPD"))){
            recordObject = new StopUpdateRecord();
        } else if (type.equals("GPSCFG")) {
            recordObject = new GPSConfigRecord();
        } else if (type.equals("GEOFEN")) {
            recordObject = new GeoFenceRecord();
        } else if (type.equals("GPSDTA")) {
            recordObject = new GPSDataRecord();
        } else if (type.equals("GPSCMD")) {
            recordObject = new GPSCommandRecord();
        } else if(type.equals("EXLSUM")){
            recordObject = new ExceptionListSummaryRecord();
        } else if(type.equals("ROUPLN")) {
            recordObject = new RoutePlanRecord();
        } else if (type.equals("NRTSUM")) {
            recordObject = new NewRouteSummaryRecord();
        } else if (type.equals("STJSUM")) {
            recordObject = new StopJoinSummaryRecord();
        } else if (type.equals("DELCOD")) {
            recordObject = new DeliveryCodeRecord();
        } else if (type.equals("DCLSUM")) {
            recordObject = new DeliveryCodeListSummaryRecord();
        } else if (type.equals("SCISUM")) {
            recordObject = new ScannerInfoSummaryRecord();
        } else {
            System.out.println("RecordBase :: Unknown Record Type " + type);
        }

        if (recordObject != null) {
            // setFields is called once, right after construction and before the object is
            // returned.
            recordObject.setFields(tmp);
        }

        return recordObject;
    }

    /**
     * Static form that only delegates to the instance method, so a null record throws
     * NullPointerException.
     */
    public static String toRecordString(RecordBase record){
        return record.toRecordString();
    }


    /**
     * Splits records into groups, each group starting with a record whose recordType equals type.
     * Records before the first such record are skipped.
     * @param records records to split
     * @param type record type that starts a new group
     * @return vector of record vectors
     */
    public static Vector tokenize(Vector records, String type) {
        Vector vectors = new Vector();
        Vector temp = null;
        RecordBase record;

        for (int i=0; i<records.size(); i++) {
            record = (RecordBase)records.elementAt(i);

            // With types X, S, a, b, S, c and type S, the result is [S, a, b] and [S, c]; X is
            // dropped because no group is open yet.
            if (record.recordType.equals(type)) {
                // A group is closed only when the next starter arrives, so each group holds every
                // record up to, but not including, the next starter.
                if (temp != null) {
                    vectors.addElement(temp);
                }
                temp = new Vector();
            }
            else if (temp == null) {
                continue;
            }

            temp.addElement(record);
        }

        // Adds the last open group, which has no following starter; with no starter at all, the
        // result is empty.
        if (temp != null) {
            vectors.addElement(temp);
        }

        return vectors;
    }
}
