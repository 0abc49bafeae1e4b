/*
 * Holds one GPS reading, or a GPS failure status, as a delimited record of type GPSDTA. Static
 * factories build failure records that carry only an error code and the current time. setFields
 * fills the fields from a parsed field vector, and toRecordString writes them back in the same
 * order, always including the two reverse-geocode fields.
 */
package com.zendania.db.data.record;

import app.scan.StringUtils;

import com.zendania.db.data.base.RecordBase;
import com.zendania.ui.AppData;

import java.io.Serializable;
import java.util.Date;
import java.util.Vector;

/**
 * GPS Data Record.
 * 
 * Reverse Geocode Version:
 *
 * Data Order:
 * Longitude
 * Latitude
 * Speed
 * Direction
 * Error Code
 * GPS Time (YYYYMMDDHHMMSS)
 * Address
 * Geocode Result
 */
public class GPSDataRecord extends RecordBase implements Serializable {
	// Type code for this Record.
	public static final String TYPE_CODE = "GPSDTA";
	
	/**
	 * Each error code goes into the errorCode field of a record built by the matching factory
	 * below; the position fields stay empty in those records.
	 */
	public static final String ERR_CODE_NOSIGNAL = "GPS - NO SIGNAL";
	public static final String ERR_CODE_NOTOPEN = "GPS - OS DISABLED";
	public static final String ERR_CODE_USRDISABLED = "GPS - USER DISABLED";
	public static final String ERR_CODE_PRIVACY_ON = "GPS - PRIVACY ON"; 
	public static final String ERR_CODE_UNAVAILABLE = "GPS - UNAVAILABLE";
	public static final String ERR_CODE_APPDISABLED = "GPS - APP DISABLED";
	public static final String ERR_CODE_EXPIRED = "GPS \u2013 EXPIRED";
	public static final String ERR_CODE_EXCEPTION = "GPS - EXCEPTION";
	
    // Required Fields - Public for Convenience
    public String longitude = "";
    public String latitude = "";
    public String speed = "";
    public String direction = "";
    public String errorCode = "";
    public String timeStamp = "";

    // Reverse GeoCode record
    public String address	 = "";
    public String geocodeResult = "";
    
    public int storeIndex;
    
    public GPSDataRecord() {
        // Set the Type Code
        recordType = TYPE_CODE;
        
        // Default time for a fresh record; each factory below replaces it with a yyyyMMddHHmmss
        // string from StringUtils.formatDate.
        timeStamp = AppData.formatTimestampMillis(new Date().getTime());
    }
    
    /**
     * The factories share one pattern: a new record with empty longitude, latitude, speed,
     * direction, address and geocode result, the given error code and the current time; only the
     * error code differs between them.
     */
    public static GPSDataRecord GPS_APP_DISABLED() {
    	GPSDataRecord gps = new GPSDataRecord();
    	gps.errorCode = ERR_CODE_APPDISABLED;
    	// Overwrites the constructor's timestamp so failure records use the fourteen-digit
    	// year-to-second form.
    	gps.timeStamp = StringUtils.formatDate(new Date(), "yyyyMMddHHmmss");
    	
    	return gps;
    }
    
    public static GPSDataRecord GPS_EXCEPTION() {
    	GPSDataRecord gps = new GPSDataRecord();
    	gps.errorCode = ERR_CODE_EXCEPTION;
    	gps.timeStamp = StringUtils.formatDate(new Date(), "yyyyMMddHHmmss");
    	
    	return gps;
    }
    
    public static GPSDataRecord GPS_EXPIRED() {
    	GPSDataRecord gps = new GPSDataRecord();
    	gps.errorCode = ERR_CODE_EXPIRED;
    	gps.timeStamp = StringUtils.formatDate(new Date(), "yyyyMMddHHmmss");
    	
    	return gps;
    }
    
    public static GPSDataRecord GPS_NOT_OPEN() {
    	GPSDataRecord gps = new GPSDataRecord();
    	gps.errorCode = ERR_CODE_NOTOPEN;
    	gps.timeStamp = StringUtils.formatDate(new Date(), "yyyyMMddHHmmss");
    	
    	return gps;
    }
    
    public static GPSDataRecord GPS_PRIVACY() {
    	GPSDataRecord gps = new GPSDataRecord();
    	gps.errorCode = ERR_CODE_PRIVACY_ON;
    	gps.timeStamp = StringUtils.formatDate(new Date(), "yyyyMMddHHmmss");
    	
    	return gps;
    }
    
    public static GPSDataRecord GPS_UNAVAILABLE() {
    	GPSDataRecord gps = new GPSDataRecord();
    	gps.errorCode = ERR_CODE_UNAVAILABLE;
    	gps.timeStamp = StringUtils.formatDate(new Date(), "yyyyMMddHHmmss");
    	
    	return gps;
    }
    
    public static GPSDataRecord GPS_USER_DISABLED() {
    	GPSDataRecord gps = new GPSDataRecord();
    	gps.errorCode = ERR_CODE_USRDISABLED;
    	gps.timeStamp = StringUtils.formatDate(new Date(), "yyyyMMddHHmmss");
    	
    	return gps;
    }
    
    public static GPSDataRecord NO_SIGNAL() {
    	GPSDataRecord gps = new GPSDataRecord();
    	gps.errorCode = ERR_CODE_NOSIGNAL;
    	gps.timeStamp = StringUtils.formatDate(new Date(), "yyyyMMddHHmmss");
    	
    	return gps;
    }

    /**
     * Reads elements 1 to 6 by position, and element 0 is not read here. A missing element makes
     * elementAt throw, and a non-String element fails the cast.
     */
    public void setFields(Vector fields) {
        longitude = (String) fields.elementAt(1);
        latitude = (String) fields.elementAt(2);
        speed = (String) fields.elementAt(3);
        direction = (String) fields.elementAt(4);
        errorCode = (String) fields.elementAt(5);
        timeStamp = (String) fields.elementAt(6);
        
        // The geocode fields are optional: with seven elements or fewer they keep their current
        // values, which are empty on a new record. With more than seven, both indexes 7 and 8 are
        // read, so at least nine elements are needed.
        if (fields.size() > 7) {
        	address 	  = (String) fields.elementAt(7);
        	geocodeResult = (String) fields.elementAt(8);
        }
    }
    
    /**
     * Writes a leading delimiter, the type code and all eight data fields, each followed by a
     * delimiter, then RECORD_END, in the same element order that setFields reads.
     */
    public String toRecordString() {
        return DELIMITER + recordType + DELIMITER + longitude + DELIMITER + latitude
        + DELIMITER + speed + DELIMITER + direction + DELIMITER + errorCode
        + DELIMITER + timeStamp + DELIMITER + address + DELIMITER + geocodeResult + DELIMITER + RECORD_END;
    }
}
