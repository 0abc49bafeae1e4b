/*
 * Holds one item's customer, trailer and route identifiers, its stop details and a table of
 * barcodes, and renders them as text. The two-argument constructor creates the barcode table, but
 * the no-argument one leaves barcodes null, which toString tolerates and toBarcodeString does not.
 */
package com.zendania.db.data;

import java.util.Enumeration;
import java.util.Hashtable;

public class Item {
    public String customerID;
    public String trailerID;
    public String routeID;
    public Hashtable barcodes;

    public int recordIndex;


    public String stopName;
    public String stopAddress;

    public Item() {

    }

    public Item(String customerID, String trailerID) {
    	this.customerID = customerID;
        this.trailerID = trailerID;
        this.barcodes = new Hashtable();
    }


    /**
     * Joins the barcode keys with commas, so keys A and B give "A,B" or "B,A", because Hashtable
     * enumeration order is not insertion order; an empty table gives an empty string.
     */
    public String toBarcodeString()
    {
        Enumeration keys    = barcodes.keys();
        StringBuffer buffer = new StringBuffer();
        
        while(keys.hasMoreElements())
        {
            Object element =  keys.nextElement();
            buffer.append(element.toString());
            buffer.append(",");
        }

        // Removes the trailing comma left by the loop; the guard avoids deleting from an empty
        // buffer.
        if (buffer.length() > 0)
            buffer.deleteCharAt(buffer.length() - 1);

        return buffer.toString();
    }


    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();

        if(barcodes != null)
        {
        	buffer.append(customerID);
        	buffer.append("|");
        	buffer.append(trailerID);
        	buffer.append("|");
            buffer.append(barcodes.toString());
            buffer.append("|");
            buffer.append(stopName);
            buffer.append("|");
            buffer.append(stopAddress);
        }
        return buffer.toString();
    }
}
