package com.zendania.db.data.record;

import com.zendania.db.data.base.RecordBase;

import java.util.Vector;

/**
 * GeoFence Record
 * 
 * Defines a Geofence
 * 
 * It is assumed that if there are no values defined:
 * 2 points (Latitude1, Longitude1) and (Latitude2, Longitude2)
 * 1 point and a radius (Latitude0, Longitude0) & Radius
 * 
 * 
 * DE 200
 * GeoFence ID	
 * Dictionary containing identifying values:
 *  value1 - Alphanumeric
 *  value2 - Alphanumeric (Optional)
 * 
 * DE 201
 * GeoFence Type
 * REGION
 * AREA
 * DISTANCE
 * 
 * 
 * DE 202
 * 2 points (Latitude1, Longitude1) and (Latitude2, Longitude2)
 * 1 point and a radius (Latitude0, Longitude0) & Radius
 * 
 * 
 * DE 203
 * Action
 * Enter
 * Exit
 */
public class GeoFenceRecord extends RecordBase {
	// Type code for this Record.
	public static final String TYPE_CODE = "GEOFEN";
	
	// Required Fields - Public for Convenience
	// DE 200
	public String GeoFenceID;
	
	// DE 201
	public String GeoFenceType;
	
	// DE 202
	public double Latitude0;
	public double Longitude0;
	/**
	 * Used with Latitude0 and Longitude0 for the one-point-and-radius form.
	 */
	public double Radius;
	
	/**
	 * Two-point form: (Latitude1, Longitude1) and (Latitude2, Longitude2), per the header.
	 */
	public double Latitude1;
	public double Longitude1;
	
	public double Latitude2;
	public double Longitude2;
	
	// DE 203
	public String Action;
	
	public String type;
	
	
	/**
	 * Unlike the other records, recordType is not set here and stays as RecordBase leaves it.
	 */
	public GeoFenceRecord() {
    }
	
	public void setFields(Vector fields) {
	       
    }
	
	public String toRecordString() {
		return null;
    }
}
