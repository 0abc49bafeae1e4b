/*
 * Serializable value object that carries a route id, an audit-load string, a total barcode count,
 * a list of barcodes and a Long time value through plain getters and setters.
 */
package com.zendania.db;

import java.io.Serializable;
import java.util.ArrayList;

public class LoadItemScanStore implements Serializable{
	private String routeId;
	private String auditLoad;
	private int totalBarcodes;
	/**
	 * Starts as an empty list. The getter hands out this same list, so adding to the returned list
	 * changes this object, and setLoadedBarcodes replaces it outright.
	 */
	private ArrayList<String> loadedBarcodes = new ArrayList<String>();
	private Long currentTime;

	public String getAuditLoad() {
		return auditLoad;
	}

	public Long getCurrentTime() {
		return currentTime;
	}

	public ArrayList<String> getLoadedBarcodes() {
		return loadedBarcodes;
	}

	public String getRouteId() {
		return routeId;
	}

	public int getTotalBarcodes() {
		return totalBarcodes;
	}

	public void setAuditLoad(String auditLoad) {
		this.auditLoad = auditLoad;
	}

	public void setCurrentTime(Long currentTime) {
		this.currentTime = currentTime;
	}

	public void setLoadedBarcodes(ArrayList<String> loadedBarcodes) {
		this.loadedBarcodes = loadedBarcodes;
	}
	
	public void setRouteId(String routeId) {
		this.routeId = routeId;
	}

	public void setTotalBarcodes(int totalBarcodes) {
		this.totalBarcodes = totalBarcodes;
	}

}
