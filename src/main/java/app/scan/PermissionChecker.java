/*
 * Static checks of runtime permissions, made against the application instance, plus requests for
 * the camera and call permissions. Codes 1001 and 1002 come back to the activity's
 * onRequestPermissionsResult, so results must be matched against them.
 */
package app.scan;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;

import com.zendania.android.app.mainApp;

public class PermissionChecker {
    private static final int REQUEST_CAMERA = 1001;
    private static final int REQUEST_CALL = 1002;

    private static boolean granted(String permission) {
        // When no IPC call is being served, this checks the app's own grant.
        return mainApp.getInstance().checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasLocationPermission() {
        // Either fine or coarse location is enough to return true.
        return granted(Manifest.permission.ACCESS_FINE_LOCATION) || granted(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static boolean isGpsEnabled() {
        LocationManager locationManager = (LocationManager) mainApp.getInstance().getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked; network location alone gives false.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean hasCameraPermission() {
        return granted(Manifest.permission.CAMERA);
    }

    public static void requestCameraPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
    }

    public static boolean hasCallPermission() {
        return granted(Manifest.permission.CALL_PHONE);
    }

    public static void requestCallPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL);
    }

    public static boolean hasPhoneStatePermission() {
        return granted(Manifest.permission.READ_PHONE_STATE);
    }
}
