/*
 * Collects device identifiers from platform settings and the identifier libraries for reports.
 * Each getter reads its value fresh on every call, and all except getImei turn a missing value
 * into an empty string rather than null.
 */
package app.util;

import android.os.Build;
import android.provider.Settings;

import com.vivo.identifier.IdentifierManager;
import com.vivo.tormevan.app.TormeVanApp;

/**
 * Device identifiers for reports and upgrade checks. An id that the device does not give, or that
 * this app may not read, is returned as an empty string.
 */
public class DeviceIdUtils {
    private static final String TAG = "DeviceIdUtils";

    public static String getImei() {
        // The value comes straight from the upgrade library's DeviceIdUtils, with no null check in
        // this method.
        return com.vivo.upgrade.library.install.DeviceIdUtils.getDeviceId(TormeVanApp.getAppContext());
    }

    public static String getSn() {
        try {
            // Build.getSerial throws SecurityException when the app lacks the privileged
            // phone-state permission; any exception gives an empty string.
            String serial = Build.getSerial();
            return serial == null ? "" : serial;
        } catch (Exception e) {
            TormeVanLog.logDebug(TAG, "getSn " + e);
            return "";
        }
    }

    public static String getDid() {
        // ANDROID_ID is read through the application context's ContentResolver, so no activity is
        // needed.
        String androidId = Settings.Secure.getString(TormeVanApp.getAppContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }

    public static String getOaid() {
        String oaid = IdentifierManager.getOAID(TormeVanApp.getAppContext());
        return oaid == null ? "" : oaid;
    }
}
