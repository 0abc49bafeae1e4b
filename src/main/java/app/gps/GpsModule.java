/*
 * Tracks the device's latest position fix from Android's LocationManager and turns it into
 * GPSDataRecord results, checked against the user's GPS setting, location permission and provider
 * state. openGPS registers this object for GPS-provider updates and status events, and stop
 * unregisters it. Each fix arrives in onLocationChanged, which replaces lastLocation through
 * updateLocation. updateAddress copies the current fix into a second buffer that also carries an
 * address, so it needs a fix to have been stored first. getLastRecord and getGpsData run their
 * checks in the same order (config, permission, providers, buffer), and the static fields hold
 * diagnostic text that buildStatusLine joins into one line.
 */
package app.gps;

import android.content.Context;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import app.scan.PermissionChecker;

import com.zendania.android.app.mainApp;
import com.zendania.android.demo.R;
import com.zendania.db.UserConfigStore;
import com.zendania.db.data.record.GPSDataRecord;
import com.zendania.db.sqlite3.entity.DriverGPSBuffer;
import com.zendania.log.Logger;
import com.zendania.service.LocationTracker;
import com.zendania.ui.RouteData;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 根据 gps 开关状态, 设备状态, 返回定位消息 它的状态: 
 * UserConfig.gpsEnabled : Y/N 
 * gpsProvider.isEnabled() : true/false
 */
public class GpsModule implements GpsStatus.Listener, LocationListener {
    private static String logTag = "GPSModule";

    /**
     * Newest fix. Each updateLocation replaces it, and onProviderDisabled sets it back to null.
     */
    private DriverGPSBuffer lastLocation = null;
    /**
     * Copy of the fix taken when an address arrived. Each new fix resets it to null, so an address
     * is never paired with a newer position.
     */
    private DriverGPSBuffer lastAddressBuffer = null;
    public boolean gpsEnabled = false;
    private boolean networkEnabled = false;
    /**
     * Set once getGpsData has returned GPS_USER_DISABLED. After that, getGpsData returns null, not
     * a status record, in both the user-disabled case and the providers-off case. Nothing in this
     * class resets it.
     */
    private boolean userDisabledNotified = false;
    private LocationTracker locationService = null;
    private LocationManager locationManager;

    /**
     * Nothing in this class assigns these counters. Only buildStatusLine reads them.
     */
    public static int satelliteCount = 0;
    public static int timeToFix = 0;
    public static int fixCount = 0;
    public static int intervalLimit = 0;
    public static String providerStatus = "";

    /**
     * extraInfo and extraNote are emptied after each buildStatusLine call, so a value appears in
     * one status line only.
     */
    public static String extraInfo = "";

    public static String extraNote = "";

    public static String lastFixTime = "";

    /**
     * The LocationManager is fetched before refreshProviderState because that method dereferences
     * it. The tracker is created here but is not connected until openGPS.
     */
    public GpsModule() {
        locationManager = (LocationManager) mainApp.getInstance().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        refreshProviderState();
        locationService = new LocationTracker();
        Logger.info(logTag, "GPSModule.created for " + RouteData.describeDevice(mainApp.getInstance().getApplicationContext()));
    }

    /**
     * Returns the record's error-code text. The only non-empty result is the expiry marker. A null
     * buffer, or a blank one (null latitude and longitude with time 0), returns "" before the age
     * test, so a fix that never existed is not reported as expired.
     */
    private String checkBufferStatus(DriverGPSBuffer driverGPSBuffer) {

        if (driverGPSBuffer == null) {
            return "";
        }


        if (driverGPSBuffer.getLatitude() == null
                && driverGPSBuffer.getLongitude() == null
                && driverGPSBuffer.getTime() == 0) {
            return "";
        }

        // The limit is 300 * 1000 = 300,000 ms. A fix timestamped 400,000 ms ago is expired. This
        // test runs before the (0,0) test, so a stale fix at (0,0) is still reported as expired.
        if (System.currentTimeMillis() - driverGPSBuffer.getTime() > 300 * 1000) {
            return "GPS – EXPIRED";
        }

        if (driverGPSBuffer.getLatitude() == 0 && driverGPSBuffer.getLongitude() == 0) {
            return "";
        }

        long testLong = driverGPSBuffer.getTime();
        int sign = testLong < 0L ? -1 : testLong == 0L ? 0 : 1;

        return "";
    }

    /**
     * Joins the diagnostics with commas, for example ",3,SC7,TI0,IL0,SATE," when fixCount is 3 and
     * satelliteCount is 7. providerStatus holds commas of its own, so the line has more
     * comma-separated fields than appended items.
     */
    public static String buildStatusLine() {
        StringBuffer sb = new StringBuffer();

        sb.append(providerStatus).append(",");
        sb.append(lastFixTime).append(",");
        sb.append(fixCount).append(",");
        sb.append("SC").append(satelliteCount).append(",");
        sb.append("TI").append(timeToFix).append(",");
        sb.append("IL").append(intervalLimit).append(",");
        sb.append("SATE").append(",");

        sb.append(extraNote).append(",");

        sb.append(extraInfo);

        // Clearing these makes the method consume its input. A second call with no new info gives
        // empty trailing fields.
        extraInfo = ""; //clear extra info
        extraNote = "";

        return sb.toString();
    }

    /**
     * Re-reads both providers and rebuilds providerStatus, for example
     * "PS:G=true,N=false,LM=OK,P=true".
     */
    public void refreshProviderState() {
        // check gps is enable
        gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        providerStatus = String.format("PS:G=%s,N=%s,LM=%s,P=%s", gpsEnabled, networkEnabled,
                locationManager == null ? "null" : "OK", PermissionChecker.hasLocationPermission());
    }

    public void onTimeUpdate(long arg0) {

    }

    /**
     * A null Location is ignored and the previous fix is kept. Every fix gets a new buffer with
     * geocode status 0.
     */
    public void updateLocation(Location loc) {

        if (loc == null) {
            return;
        }

        // 记录位置信息
        lastLocation = new DriverGPSBuffer();
        lastLocation.setGeocodeStatus(0);
        lastLocation.setLatitude(loc.getLatitude());
        lastLocation.setLongitude(loc.getLongitude());
        lastLocation.setTime(loc.getTime());
        lastLocation.setSpeed(loc.getSpeed());
        lastLocation.setBearing(loc.getBearing());
        // Dropping the address buffer makes getLastBuffer return this fresh fix until
        // updateAddress runs again.
        lastAddressBuffer = null;

        Date d = new Date(loc.getTime());
        // Formats the fix's own time, not the clock time, in the device's default time zone. A new
        // SimpleDateFormat is built for each call.
        lastFixTime = String.format("%s%s", loc == null ? "N" : "", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d));
    }

    /**
     * A null address is ignored. All other fields are copied from lastLocation, so the address
     * buffer describes the same fix the address belongs to.
     */
    public void updateAddress(String address) {
        if (address == null) {
            return;
        }

        // 记录位置信息
        lastAddressBuffer = new DriverGPSBuffer();
        lastAddressBuffer.setGeocodeStatus(0);
        lastAddressBuffer.setLatitude(lastLocation.getLatitude());
        lastAddressBuffer.setLongitude(lastLocation.getLongitude());
        lastAddressBuffer.setTime(lastLocation.getTime());
        lastAddressBuffer.setSpeed(lastLocation.getSpeed());
        lastAddressBuffer.setBearing(lastLocation.getBearing());
        lastAddressBuffer.setAddress(address);

        Logger.debug(logTag,
                String.format("GPSUPD updateLastGPSAddress:  Time:%s, Lat:%s,  Lng:%s, Speed:%s, Bearing:%s", new Date(lastAddressBuffer.getTime()),
                        lastAddressBuffer.getLatitude(), lastAddressBuffer.getLongitude(), lastAddressBuffer.getSpeed(), lastAddressBuffer.getBearing()));
    }

    public void onResume() {
    }

    // reading GPS Config from configuration file;
    public GPSDataRecord getLastRecord() {
        if (RouteData.gpsConfig == null) {
            RouteData.gpsConfig = UserConfigStore.getGPSConfig();
        }

        // A config that is still missing after loading counts as disabled by the user.
        if (RouteData.gpsConfig == null || !RouteData.gpsConfig.gpsAttached) {
            Logger.debug("GPS Module", "GPS User DISABLED.");
            return GPSDataRecord.GPS_USER_DISABLED();
        }

        if (RouteData.gpsConfig != null && RouteData.gpsConfig.gpsAttached) {

            //检查权限
            if (!PermissionChecker.hasLocationPermission()) {
                Logger.debug("GPS Module", "Check permission return app disabled");
                return GPSDataRecord.GPS_APP_DISABLED();
            }

            // check disabled;
            refreshProviderState();
            // Either provider being on is enough to continue, though openGPS subscribes only to
            // the GPS provider.
            if (!gpsEnabled && !networkEnabled) {
                Logger.error("GPS Module", "Location Service is Disabled.");
                return GPSDataRecord.GPS_NOT_OPEN();
            }

            Logger.debug("GPS Module", String.format("GPS Provicer:%s, Network Provider:%s", PermissionChecker.hasLocationPermission(), networkEnabled));

            // check GPS status
            DriverGPSBuffer gpsBuffer = getLastBuffer();

            // Null when no fix has arrived yet, or when onProviderDisabled cleared it and no
            // address buffer exists.
            if (gpsBuffer == null) {
                return GPSDataRecord.NO_SIGNAL();
            }

            String addr = gpsBuffer.getAddress();

            GPSDataRecord record = new GPSDataRecord();
            record.longitude = String.valueOf(gpsBuffer.getLongitude());
            record.latitude = String.valueOf(gpsBuffer.getLatitude());
            record.speed = String.valueOf(gpsBuffer.getSpeed());
            record.direction = String.valueOf(gpsBuffer.getBearing());
            record.timeStamp = RouteData.formatTimestampMillis(gpsBuffer.getTime());
            record.address = addr == null ? "" : addr;
            record.geocodeResult = gpsBuffer.getGeocodeErrorMsaage() == null ? "" : gpsBuffer.getGeocodeErrorMsaage();
            // Gets "GPS – EXPIRED" when the fix is more than five minutes old.
            record.errorCode = checkBufferStatus(gpsBuffer);

            // The literal text "null" counts as an empty address. In both cases the geocode text
            // is replaced with the localized service-not-available message, overwriting any
            // geocode error.
            if ("null".equals(record.address) || "".equals(record.address)) {
                record.address = "";
                record.geocodeResult = mainApp.getInstance().getString(R.string.service_not_available);
            }

            return record;
        }

        return GPSDataRecord.NO_SIGNAL();
    }

    /**
     * A null return means there is nothing to report this time. The userConfig.gpsEnabled flag
     * must be "Y" in any letter case, or the method returns null before any other check, and
     * RouteData.userConfig must already be loaded.
     */
    public GPSDataRecord getGpsData() {
        if (RouteData.gpsConfig == null) {
            RouteData.gpsConfig = UserConfigStore.getGPSConfig();
        }

        if (!RouteData.userConfig.gpsEnabled.equalsIgnoreCase("Y")) {
            return null;
        }

        if (RouteData.gpsConfig != null && RouteData.gpsConfig.gpsAttached) {

            //检查权限
            Logger.debug("GPS Module", "Check Permission.");
            if (!PermissionChecker.hasLocationPermission()) {
                Logger.debug("GPS Module", "Check permission return app disabled");
                return GPSDataRecord.GPS_APP_DISABLED();
            }

            // check disabled;
            if (locationManager == null) {
                Logger.error("GPS Module", "Location Manager is null.");
                // The manager is fetched again, but this call still returns null. The next call
                // uses the new manager.
                locationManager = (LocationManager) mainApp.getInstance().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
                return null;
            }

            refreshProviderState();
            // GPS_NOT_OPEN is returned on every call until the user-disabled notice has been sent.
            // After that, this case returns null.
            if (!gpsEnabled && !networkEnabled) {
                Logger.error(logTag, "GPS is disabled by driver.");
                if (!userDisabledNotified) {
                    return GPSDataRecord.GPS_NOT_OPEN();
                } else {
                    return null;
                }
            }

            // check GPS status
            DriverGPSBuffer gpsBuffer = getLastBuffer();

            if (gpsBuffer == null) {
                return GPSDataRecord.NO_SIGNAL();
            }

            GPSDataRecord record = new GPSDataRecord();
            record.longitude = String.valueOf(gpsBuffer.getLongitude());
            record.latitude = String.valueOf(gpsBuffer.getLatitude());
            record.speed = String.valueOf(gpsBuffer.getSpeed());
            record.direction = String.valueOf(gpsBuffer.getBearing());
            record.timeStamp = RouteData.formatTimestampMillis(gpsBuffer.getTime());
            record.address = gpsBuffer.getAddress() == null ? "" : gpsBuffer.getAddress();
            record.geocodeResult = gpsBuffer.getGeocodeErrorMsaage() == null ? "" : gpsBuffer.getGeocodeErrorMsaage();
            // No "null"-address substitution happens here, unlike getLastRecord.
            record.errorCode = checkBufferStatus(gpsBuffer);

            return record;
        } else {
            // Reached when the config is missing or gpsAttached is false. The first call reports
            // GPS_USER_DISABLED and sets the flag. Later calls return null.
            Logger.debug("GPS Module", "GPS User DISABLED.");
            if (!userDisabledNotified) {
                userDisabledNotified = true;
                return GPSDataRecord.GPS_USER_DISABLED();
            } else {
                Logger.debug("GPS Module", "GPS User DISABLED,has been send.");
                return null;
            }
        }

    }

    /**
     * The address buffer wins because it is built from the current fix and is cleared by every
     * newer one. When present, it is the current fix plus its address.
     */
    public DriverGPSBuffer getLastBuffer() {
        if (lastAddressBuffer != null) {
            return lastAddressBuffer;
        }
        return lastLocation;
    }

    /**
     * Registers again when the tracker reports a stale location, or when the last fix is older
     * than RouteData.idleTimeout ms. For example, with a 60,000 ms timeout and a fix 90 s old, the
     * listeners are removed and a new tracker is made.
     */
    public void openGPS() {
        try {
            Logger.info(logTag, "GPSModule.openGPS start" + RouteData.describeDevice(mainApp.getInstance().getApplicationContext()));

            // refesh GPS status if has
            if ((locationService != null && !locationService.isLocationFresh())
                    || (lastLocation != null && System.currentTimeMillis() - lastLocation.getTime() > RouteData.idleTimeout)) {
                locationManager.removeUpdates(this);
                locationManager.removeGpsStatusListener(this);
                // Nulling the tracker makes the check below create a fresh one before connect.
                locationService = null;
                Logger.info(logTag, "GPSModule.openGPS started");
            }

            refreshProviderState();
            // Updates come from the GPS provider only, at most once per RouteData.getGpsInterval()
            // ms and after a move of at least 10 metres.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, RouteData.getGpsInterval(), 10, this);
            locationManager.addGpsStatusListener(this);

            if (locationService == null) {
                locationService = new LocationTracker();
            }

            locationService.connect();

        } catch (Exception e) {
            Logger.error(GpsModule.class.getName(), e.getMessage(), e);
        }
    }

    public void onPause() {

    }

    /**
     * Unregisters both listeners and disconnects the tracker. The stored fix is kept, so the
     * getters still return it and mark it expired once it is five minutes old.
     */
    public void stop() {
        Logger.debug("GPSModule", "GPSModule Stop start.");

        locationManager.removeUpdates(this);
        locationManager.removeGpsStatusListener(this);

        if (locationService != null) {
            locationService.disconnect();
            locationService = null;
        }

    }

    /**
     * Only logs the event. A SecurityException from getGpsStatus is caught, and the status is then
     * logged as null.
     */
    public void onGpsStatusChanged(int event) {

        GpsStatus status = null;
        try {
            status = locationManager.getGpsStatus(null);
        } catch (SecurityException e) {
            Logger.debug("GPSModule.InitListener", " exception on getGpsStatus." + e.getMessage());
        }

        switch (event) {
            case GpsStatus.GPS_EVENT_STARTED:
                Logger.info("GPSModule", "gps status changed: GPS_EVENT_STARTED. status=" + status);
                break;

            case GpsStatus.GPS_EVENT_STOPPED:
                Logger.info("GPSModule", "gps status changed: GPS_EVENT_STOPPED. status=" + status);
                break;

            case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                Logger.info("GPSModule", "gps status changed: GPS_EVENT_SATELLITE_STATUS. status=" + status);
                break;

            case GpsStatus.GPS_EVENT_FIRST_FIX:
                Logger.info("GPSModule", "gps status changed: GPS_EVENT_FIRST_FIX. status=" + status);
                break;
            default:
                break;
        }
    }

    /**
     * Stores the fix first, then logs it with its own timestamp and accuracy details.
     */
    public void onLocationChanged(Location location) {
        updateLocation(location);

        long time = location.getTime();

        // 格式化
        Date d = new Date(time);
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);

        Logger.debug("GPSModule",
                String.format("Location Changed. Lat:%s,Long:%s,Alt:%s,Speed:%s,Accuracy:%s,HasAccuracy:%s,Time:%s", location.getLatitude(),
                        location.getLongitude(), location.getAltitude(), location.getSpeed(), location.getAccuracy(), location.hasAccuracy(), date));
    }

    /**
     * Drops the stored fix for whichever provider turns off. lastAddressBuffer is left in place,
     * so getLastBuffer still returns it if one was set since the last fix; otherwise the getters
     * report NO_SIGNAL.
     */
    public void onProviderDisabled(String provider) {
        lastLocation = null;
        Logger.info("GPSModule", "Provider Disabled");
    }

    public void onProviderEnabled(String provider) {
        Logger.info("GPSModule", "Provider Enabled");
    }

    /**
     * Only GPS-provider status changes are logged. Other providers and unknown status codes are
     * ignored.
     */
    public void onStatusChanged(String provider, int status, Bundle extras) {
        if (provider.equals(LocationManager.GPS_PROVIDER)) {
            switch (status) {
                case LocationProvider.OUT_OF_SERVICE:
                    Logger.info("GPSModule", "Status Changed:OUT_OF_SERVICE");
                    break;
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    Logger.info("GPSModule", "Status Changed:TEMPORARILY_UNAVAILABLE");
                    break;
                case LocationProvider.AVAILABLE:
                    Logger.info("GPSModule", "Status Changed:AVAILABLE");
                    break;
            }
        }
    }
}
