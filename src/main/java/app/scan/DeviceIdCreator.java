/*
 * Returns the platform's ANDROID_ID setting as the device identifier.
 */
package app.scan;

import android.content.Context;
import android.provider.Settings;

public class DeviceIdCreator {

    public static String createDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
