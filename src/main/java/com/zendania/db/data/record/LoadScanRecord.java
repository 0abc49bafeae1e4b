package com.zendania.db.data.record;

import com.zendania.db.data.base.RecordBase;

import java.util.Vector;

/**
 * Load Scan Record.
 *
 * Data Order:
 * Customer ID
 * Route ID
 * Total Expected
 * Item Count
 * Delivery Vehicle ID
 */
public class LoadScanRecord extends RecordBase {
	// Type code for this Record.
	public static final String TYPE_CODE = "LODSCN";

	// Required Fields - Public for Convenience
	public String customerID;
	public String routeID;
	public String deliveryVehicleID;
	public int totalExpected;
	public int itemCount;

	public LoadScanRecord() {
    	// Set the Type Code
    	recordType = TYPE_CODE;
    }

    /**
     * Incoming fields are ignored. The record is only filled by assignment.
     */
    public void setFields(Vector fields) {}

    public String toRecordString() {
        // Written in header order: totalExpected and itemCount come before deliveryVehicleID, not
        // in declaration order.
        return DELIMITER + recordType + DELIMITER +
        customerID + DELIMITER + routeID +
        DELIMITER + totalExpected + DELIMITER + itemCount +
        DELIMITER + deliveryVehicleID + DELIMITER + RECORD_END;
    }
}
