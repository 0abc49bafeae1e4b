/*
 * Drives the app's GPS tracker through Robolectric's location manager and checks the error code it
 * reports at each stage: no signal before any fix, expired for a stale fix, none for a fresh fix,
 * and the codes for disabled providers, denied permission and detached GPS. A stored text message
 * shows that the fresh fix travels with outgoing messages. The driver id and configs in AppData
 * are set first because the tracker reads them from there.
 */
package app.gps;

import android.Manifest;
import android.content.Context;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;

import com.zendania.db.MessageStore;
import com.zendania.db.data.base.MessageBase;
import com.zendania.db.data.message.TextMessage;
import com.zendania.db.data.record.GPSConfigRecord;
import com.zendania.db.data.record.GPSDataRecord;
import com.zendania.db.data.record.UserConfigRecord;
import com.zendania.db.mm.MessageModule;
import com.zendania.ui.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shadow below replaces Robolectric's LocationManager shadow for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GpsModuleTest.TargetSdk30LocationManager.class)
public class GpsModuleTest {

    /** GpsStatus listeners are allowed for the manifest's targetSdkVersion 30; Robolectric refuses them on any SDK above 30. */
    @Implements(LocationManager.class)
    public static class TargetSdk30LocationManager extends ShadowLocationManager {
        @Implementation
        protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
            return true;
        }

        @Implementation
        protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        }
    }

    @Test
    public void fixFromLocationManagerGoesOutWithTheNextMessage() {
        // Location permission is granted before the tracker asks for updates, and the test revokes
        // it near the end.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AppData.driverId = "1234";
        AppData.userConfig = new UserConfigRecord();
        AppData.userConfig.gpsEnabled = "Y";
        AppData.gpsConfig = new GPSConfigRecord();
        AppData.gpsConfig.gpsAttached = true;
        assertEquals(GPSDataRecord.ERR_CODE_NOSIGNAL, AppData.gpsTracker.getGpsData().errorCode);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(44.0);
        fix.setLongitude(-123.0);
        // Stamped ten minutes (600,000 ms) in the past, so the tracker reports the expired code
        // even though it has a position.
        fix.setTime(System.currentTimeMillis() - 10 * 60 * 1000);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
        assertEquals(GPSDataRecord.ERR_CODE_EXPIRED, AppData.gpsTracker.getGpsData().errorCode);

        // Copies the first fix, then moves it, stamps it now and advances its elapsed-realtime
        // clock by ten minutes (600 s in nanoseconds), so it is also later on the monotonic clock.
        fix = new Location(fix);
        fix.setLatitude(44.0462);
        fix.setLongitude(-123.022);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(fix.getElapsedRealtimeNanos() + 10 * 60 * 1000000000L);
        shadowOf(lm).simulateLocation(fix);
        ShadowLooper.idleMainLooper();

        // Storing a text message stamps it with the current GPS data, and reading the next queued
        // message back shows the fresh fix with an empty error code.
        MessageModule.getInstance(AppData.driverId).storeTextMessage("running late");
        TextMessage sent = (TextMessage) MessageBase.toMessageObjects(MessageStore.getInstance().getNextMessage().getMessage())[0];
        assertEquals("44.0462", sent.gpsData.latitude);
        assertEquals("-123.022", sent.gpsData.longitude);
        assertEquals("", sent.gpsData.errorCode);

        // Both providers are turned off, which gives the not-open code while permission and the
        // user setting still allow GPS.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertEquals(GPSDataRecord.ERR_CODE_NOTOPEN, AppData.gpsTracker.getGpsData().errorCode);
        // Each step keeps the earlier ones, so the codes show precedence: denied permission
        // outranks disabled providers, and a detached GPS outranks both.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals(GPSDataRecord.ERR_CODE_APPDISABLED, AppData.gpsTracker.getGpsData().errorCode);
        AppData.gpsConfig.gpsAttached = false;
        assertEquals(GPSDataRecord.ERR_CODE_USRDISABLED, AppData.gpsTracker.getGpsData().errorCode);
        assertNull(AppData.gpsTracker.getGpsData());
    }
}
