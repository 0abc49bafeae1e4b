/*
 * Holds one scanned barcode entry as plain public fields, which the scan stores fill in and then
 * hand to a store's addObject call.
 */
package com.zendania.db;

public class BarcodeItem {
	  /**
	   * barcode value
	   */
	  public String barcode;

	  /**
	   * time when item is scanned
	   */
	  public String timeStamp;

	  /**
	   * quantity
	   */
	  public int quantity;

	  /**
	   * user entered/scanned exception code
	   */
	  public String exception;

	  /**
	   * stop id
	   */
	  public String stopId = "";
	  public String cusId = "";
	  
	  public int scanSeq;
	  
	  public String property = "";
	  public String masterStopId = "";
	  public String peerStopId = "";
	  
	  public String actualCode = "";
	  
	  public String rutId = "";
	  
	  /**
	   * Stores "Y" or "N" rather than a boolean; ItemStore sets it from its isInduction flag, and
	   * every other field of that kind defaults to an empty string.
	   */
	  public String isInduction = "N";

	  @Override
	  public String toString() {
	    return barcode + "," + timeStamp + "," + quantity + "," + exception +
	        property + "," + peerStopId + isInduction ;
	  }
}
