/*
 * Wraps a Google Play services client that requests fused location updates. connect checks the
 * phone's GPS setting and Play services availability, and onConnected then registers a
 * high-accuracy request at RouteData's GPS interval. onLocationChanged drops fixes that come too
 * soon after the last accepted one and broadcasts each accepted fix as an "UpdateGPS" intent. It
 * then geocodes that fix on a separate thread, which sends a second "UpdateGPS" broadcast with the
 * address. The connecting flag and lastUpdateTime drive both isLocationFresh and connect's check
 * for a stale connection.
 */
package com.zendania.service;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import app.scan.PermissionChecker;
import app.scan.StringUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.zendania.android.app.mainApp;
import com.zendania.android.demo.R;
import com.zendania.db.sqlite3.entity.DriverGPSBuffer;
import com.zendania.db.url.NetworkConnection_Manager;
import com.zendania.log.Logger;
import com.zendania.ui.RouteData;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationTracker implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private GoogleApiClient googleApiClient = null;
    private LocationRequest locationRequest = null;
    private DriverGPSBuffer driverGps = null;
    /**
     * Set at construction and after each accepted fix; compared with RouteData.idleTimeout to
     * judge whether updates have stalled.
     */
    private long lastUpdateTime = 0;
    /**
     * Set true only after connect finds Play services available and starts a connection; cleared
     * by disconnect and at the start of every connect call.
     */
    boolean connecting = false;
    /**
     * Static, so the throttle in onLocationChanged compares against the last fix accepted by any
     * instance; the geocode thread also reads it.
     */
    private static Location lastLocation = null;

    public LocationTracker() {
        // Only builds the client and registers this object for connection and failure callbacks;
        // nothing connects until connect is called.
        googleApiClient = new GoogleApiClient.Builder(mainApp.getInstance()).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
        lastUpdateTime = System.currentTimeMillis();
    }

    /**
     * Geocoder.getFromLocation blocks on the network, so onLocationChanged calls this on its own
     * thread. Without a network connection it does nothing. It broadcasts only when the first
     * result has a non-empty first address line. Every failure just sets errorMessage and logs it.
     */
    public void geocodeLocation(Location location){
        String errorMessage="";
        if( !NetworkConnection_Manager.isNetworkConnection()){

        } else {
            String address = null;
            Geocoder geocoder = new Geocoder(mainApp.getInstance(), Locale.US);
            List<Address> addresses = null;
            try {
                addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);// Get just a single address.
            } catch (IOException ioException) {
                // Catch network or other I/O problems.
                errorMessage = ioException.getMessage();
                Logger.info("GLS", ioException.getMessage());
                Log.e("GLS", errorMessage, ioException);
            } catch (IllegalArgumentException illegalArgumentException) {
                // Catch invalid latitude or longitude values.
                errorMessage = mainApp.getInstance().getString(R.string.invalid_lat_long_used);
                Logger.info("GLS", illegalArgumentException.getMessage());
                Log.e("GLS", errorMessage + ". " + "Latitude = " + location.getLatitude() + ", Longitude = " + location.getLongitude(), illegalArgumentException);
            }

            // Handle case where no address was found.
            if (addresses == null || addresses.size() == 0) {
                if (errorMessage.isEmpty()) {
                    errorMessage = mainApp.getInstance().getString(R.string.no_address_found);
                    Log.e("GLS", errorMessage);
                    Logger.info("TAG", errorMessage);
                }
            } else {
                Address addr = addresses.get(0);
                // A max address line index of -1 means the Address has no lines at all.
                if( addr.getMaxAddressLineIndex() == -1 ){
                    errorMessage = mainApp.getInstance().getString(R.string.service_not_available);
                    Logger.info("GLS", "Geocode success,address is empty.");

                }else if( StringUtils.isNotEmpty( addr.getAddressLine(0) )){
                    address = addr.getAddressLine(0);
                }else{
                    errorMessage = mainApp.getInstance().getString(R.string.address_is_empty);
                    Logger.info("GLS", "Geocode success,address is empty.");
                    address = "";
                }
                Logger.info("GLS", "Geocode success,address:"+address);
            }

            // A blank first line leaves address as "", so no entity is built and nothing is
            // broadcast.
            if( StringUtils.isNotEmpty( address )) {
                // Replaced on each successful geocode. Only its address leaves this method, as the
                // GPSAddress extra on the broadcast.
                driverGps = new DriverGPSBuffer();
                driverGps.setAddress(address);
                driverGps.setGeocodeStatus(1);
                driverGps.setLatitude(location.getLatitude());
                driverGps.setLongitude(location.getLongitude());
                driverGps.setTime(location.getTime());
                driverGps.setSpeed(location.getSpeed());
                driverGps.setBearing(location.getBearing());
                Intent intent = new Intent( "UpdateGPS" );
                intent.putExtra("GPSAddress", driverGps.getAddress());
                mainApp.getInstance().sendBroadcast(intent);
                Logger.info("GLS", "gps geocode data broadcast.");
            }
        }
    }
    // =============================================================================================
    public boolean isLocationFresh() {
        boolean fresh = true;
        if( connecting ){
            long timeSpend = System.currentTimeMillis() - lastUpdateTime;
            if( timeSpend < RouteData.idleTimeout ){
                if( googleApiClient != null && googleApiClient.isConnected() ){

                }else{
                    fresh = false;
                }
            }else {
                fresh = false;
            }
        }else {
            fresh = false;
        }
        return fresh;
    }

    public void connect() {
        // With GPS off, this returns before touching the client or the connecting flag.
        if( !PermissionChecker.isGpsEnabled() ) {
            Logger.info("GLS", "GPS of the phone disabled ");
            return;
        }

        if( connecting ) {
            // A connection started more than idleTimeout ms after the last accepted fix is treated
            // as stalled and dropped before reconnecting below.
            long timeSpend =  System.currentTimeMillis()-lastUpdateTime;
            if( timeSpend > RouteData.idleTimeout ){
                if( googleApiClient.isConnected() ) {
                    googleApiClient.disconnect();
                }
            }
        }

        connecting = false;
        Logger.info("GLS", "isGooglePlayServicesAvailable - connect Google play service .");
        String log;
        // Only SUCCESS starts a connection. The listed failure codes are just logged, and any
        // other code returns without a log line.
        int statusCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mainApp.getInstance());
        switch (statusCode) {
            case ConnectionResult.SUCCESS:
                connecting = true;
                log = "Connecting google play service.";
                googleApiClient.connect();
                break;
            case ConnectionResult.SERVICE_UPDATING: {
                log = "Google play service is updating";
                break;
            }
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED: {
                log = "Google play service need update";
                break;
            }
            case ConnectionResult.SERVICE_MISSING: {
                log = "Google play service is missing";
                break;
            }
            case ConnectionResult.SERVICE_DISABLED: {
                log = "Google play service is disabled.";
                break;
            }
            case ConnectionResult.SERVICE_INVALID: {
                log = "Google play service is invalid.";
                break;
            }
            default: {
                return;
            }
        }

        Logger.info("GLS", log);
    }

    public void disconnect() {
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        connecting = false;
    }

    /**
     * With a GPS interval of 10000 ms, updates are asked for every 10000 ms, at most every 5000
     * ms, and only after a move of 10 metres. Without location permission, requestLocationUpdates
     * throws SecurityException; it is logged and no updates are requested.
     */
    @Override
    public void onConnected(Bundle bundle)
    {
        Logger.info("GLS", "Connect success.");
        try {
            long interval = RouteData.getGpsInterval();
            locationRequest = new LocationRequest();
            locationRequest.setInterval( interval );
            locationRequest.setSmallestDisplacement(10);
            locationRequest.setFastestInterval( interval/2 );
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        } catch( SecurityException securityException) {
            Logger.error("GLS", securityException.getMessage(), securityException);
        }
    }

    @Override
    public void onConnectionSuspended(int i)
    {
    }

    /**
     * Retries at once by calling connect on the client again; the connecting flag is left as it
     * was.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult)
    {
        Logger.info("GLS", "Connect failed." + connectionResult.getErrorMessage() );
        googleApiClient.connect();
    }

    @Override
    public void onLocationChanged(Location location)
    {
        // When the user has turned GPS off in the config, every fix is ignored without changing
        // the stored state.
        if( !RouteData.userConfig.gpsEnabled.equalsIgnoreCase("Y") ) {
            return;
        }

        // Worked threshold: with an interval of 30000 ms, a fix 8000 ms after the previous
        // accepted fix time is skipped. A fix 12000 ms after it is processed if the wall clock is
        // also more than 10000 ms past that time. With an interval of 0 or less, only the very
        // first fix is processed.
        long interval = RouteData.getGpsInterval();
        long threadId = Thread.currentThread().getId();
        Location mLastLocation = lastLocation;
        String text = null;
        // The first fix is always processed; later ones only when both the wall clock and
        // the fix time moved on by more than a third of the interval.
        if( mLastLocation == null
                || (interval > 0  && System.currentTimeMillis() - lastLocation.getTime() > interval/3
                        && lastLocation != null  && location != null  && (location.getTime() - lastLocation.getTime() > interval/3))
        ) {

            if( lastLocation == null ){
                text = String.format("GPSUPD onLocationChanged processed:  ---- Interval:%s, Time:%s, Lat:%s,  Lng:%s, Speed:%s, Bearing:%s, threadId:%d",
                        interval, new Date(location.getTime()), location.getLatitude(), location.getLongitude(), location.getSpeed(), location.getBearing(), threadId );
            }else {
                text = String.format("GPSUPD onLocationChanged processed:  ---- mLastLocation:%s, location:%s, Interval:%s, Time:%s, Lat:%s,  Lng:%s, Speed:%s, Bearing:%s, threadId:%d",
                        System.currentTimeMillis() - lastLocation.getTime(),
                        (location.getTime() - lastLocation.getTime()),
                        interval, new Date(location.getTime()), location.getLatitude(), location.getLongitude(), location.getSpeed(), location.getBearing(), threadId);
            }

            Logger.info("GLS", text);
            Intent intent = new Intent( "UpdateGPS" );
            intent.putExtra("LOC", location);
            // Put on the intent before lastUpdateTime is refreshed, so TIME holds the time of the
            // previous accepted fix, or of construction for the first one.
            intent.putExtra("TIME", lastUpdateTime);
            mainApp.getInstance().sendBroadcast(intent);
            // The geocode thread started below reads this static field when it runs, not the local
            // location.
            lastLocation = location;
            lastUpdateTime = System.currentTimeMillis();

            try {
                // Each accepted fix gets its own thread for the blocking geocode. Exceptions
                // inside that thread are printed, and the outer catch only covers creating and
                // starting it.
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            geocodeLocation(lastLocation);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                };
                thread.start();
                text = "GPSUPD onLocationChanged. geocodeAddress started.";
                Logger.info("GLS", text);
            }catch (Exception ex){
                text = "GPSUPD onLocationChanged. geocodeAddress thread exception.  " + ex.getMessage();
                Logger.info("GLS", text);
            }
        } else {
            // Skipped fixes leave lastLocation and lastUpdateTime unchanged, so the next fix is
            // still measured against the last accepted one.
            text = String.format("GPSUPD onLocationChanged skipped:  ---- Interval:%s, Time:%s, Lat:%s,  Lng:%s, Speed:%s, Bearing:%s",
                    interval, new Date(location.getTime()), location.getLatitude(), location.getLongitude(), location.getSpeed(), location.getBearing() );
            Logger.info("GLS", text);
        }
    }
}
