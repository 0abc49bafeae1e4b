/*
 * Holds one GPS sample (position, speed, bearing, time) together with the outcome of geocoding it:
 * an address, or an error message and a status. It is a plain bean with no logic, and it is built
 * either empty or with every field at once.
 */
package com.zendania.db.sqlite3.entity;

public class DriverGPSBuffer {
  private Long id;
  private Double longitude;
  private Double latitude;
  private Float speed;
  private Float bearing;
  /**
   * A primitive long, so it is 0 after the no-arg constructor, while every other field starts as
   * null.
   */
  private long time;
  private String address;
  private String geocodeErrorMsaage;

  /**
   * Meant to hold one of the GEOCODE_ constants below, but nothing here checks the value, and it
   * is null until set.
   */
  private Integer geocodeStatus;
  
  /**
   * Status codes: 0 while geocoding is still to be done, 1 after an address is found, 2 after a
   * failure.
   */
  public static final int GEOCODE_PENDDING = 0;
  public static final int GEOCODE_SUCCESS = 1;
  public static final int GEOCODE_FAILED = 2;

  public DriverGPSBuffer() {
  }

  /**
   * Takes latitude before longitude, which is the reverse of the field order, so callers must pass
   * them in this order.
   */
  public DriverGPSBuffer ( Long id, Double latitude, Double longitude,
                   Float speed,
                   Float bearing, long time,String address,
                   String geocodeErrorMsaage, Integer geocodeStatus) {
    this.id = id;
    this.longitude = longitude;
    this.latitude = latitude;
    this.speed = speed;
    this.bearing = bearing; 
    this.time = time;
    this.address = address;
    this.geocodeErrorMsaage = geocodeErrorMsaage;
    this.geocodeStatus = geocodeStatus;
  }

 

  public String getAddress() {
	    return this.address;
  }
  
  public Float getBearing() {
	    return this.bearing;
  }
  
  public String getGeocodeErrorMsaage() {
	    return this.geocodeErrorMsaage;
  }
  
  public Integer getGeocodeStatus() {
	    return this.geocodeStatus;
  }

  public Long getId() {
	    return this.id;
  }

  public Double getLatitude() {
	    return this.latitude;
  }
  
  public Double getLongitude() {
	    return this.longitude;
  }

  public Float getSpeed() {
	    return this.speed;
  }
  
  public long getTime() {
	    return this.time;
  }


  public void setAddress(String address) {
	    this.address = address;
  }
  public void setBearing(Float bearing) {
	    this.bearing = bearing;
  }
  public void setGeocodeErrorMsaage(String geocodeErrorMsaage) {
	    this.geocodeErrorMsaage = geocodeErrorMsaage;
  }
  
  public void setGeocodeStatus(Integer geocodeStatus) {
	    this.geocodeStatus = geocodeStatus;
  }
  
  public void setId(Long id) {
	    this.id = id;
  }
  
  public void setLatitude(Double latitude) {
	    this.latitude = latitude;
  }
  
  public void setLongitude(Double longitude) {
	    this.longitude = longitude;
  }
  
  public void setSpeed(Float speed) {
	    this.speed = speed;
  }
  
  public void setTime(long time) {
	    this.time = time;
  }
}
