/*
 * Parses a JOBSUM record from a field vector into string fields: six required values, then six
 * optional ones that default to empty when absent. It only reads, since toRecordString returns
 * null, so this class never writes the record back.
 */
package com.zendania.db.data.record;

import com.zendania.db.data.base.RecordBase;

import java.util.Vector;

/** 
 * Job Summary Record.
 * 
 * Data Order:
 * Job Type
 * Order ID
 * Order Number
 * Rate
 * Tax
 * Number of Stops
 * 7 - Branch
 * 8 - VehicleType
 * 9 - ExtraCharges
 * 10 - JobViewed
 * 11 - NeedExceptionList
 * 12 - NeedDeliveryCodeList
 */
public class JobSummaryRecord extends RecordBase {
	// Type code for this Record.
	public static final String TYPE_CODE = "JOBSUM";
	
	// Required Fields - Public for Convenience
	public String jobType;
	public String orderID;
	public String orderNumber;
	public String rate;
	public String tax;
	public String stopCount;
	
	public String branch;
	public String vehicleType;
	public String extraCharges;
	public String jobViewed;
	public String needExceptionList;
	public String needDeliveryCodeList;
	
	public JobSummaryRecord() {
        // Set the Type Code
        recordType = TYPE_CODE;
    }
    
    /**
     * Elements 1 to 6 are required. A vector with fewer than seven elements throws out of
     * setFields before any optional field is set.
     */
    public void setFields(Vector fields) {
        jobType = (String)fields.elementAt(1);
        orderID = (String)fields.elementAt(2);
        orderNumber = (String)fields.elementAt(3);
        rate = (String)fields.elementAt(4);
        tax = (String)fields.elementAt(5);
        stopCount = (String)fields.elementAt(6);
        
        // Each optional element has its own try block, so a short vector fills what it has: with
        // nine elements, branch and vehicleType are read and the remaining four become empty
        // strings. Catching Exception also turns a non-String element into an empty value.
        try {
        	branch = (String)fields.elementAt(7);
        } catch (Exception e) {
             branch = "";
        }

        try {
        	vehicleType = (String)fields.elementAt(8);
        } catch (Exception e) {
             vehicleType = "";
        }
        
        try {
        	extraCharges = (String)fields.elementAt(9);
        } catch (Exception e) {
             extraCharges = "";
        }
        
        try {
        	jobViewed = (String)fields.elementAt(10);
        } catch (Exception e) {
             jobViewed = "";
        }
        
        try {
        	needExceptionList = (String)fields.elementAt(11);
        } catch (Exception e) {
             needExceptionList = "";
        }
        
        try {
        	needDeliveryCodeList = (String)fields.elementAt(12);
        } catch (Exception e) {
        	needDeliveryCodeList = "";
        }
    }
    
    public String toRecordString() {
        return null;
    }
}
