/*
 * Detects an app upgrade by comparing the installed version code with the value stored under
 * app_version in preferences.
 */
package app.util;

import android.content.pm.PackageInfo;

import com.vivo.tormevan.app.TormeVanApp;

public class UpdateUtil {
    public static boolean isVersionChanged() {
        int currVersion = getVersionCode();
        // With nothing stored, the default -1 never equals a real version code, so this reports a
        // change; nothing here writes app_version.
        int preVersion = (int) PreferencesUtils.getPreference(TormeVanApp.getAppContext(), "app_version", -1);

        TormeVanLog.logDebug("UpdateUtil", "currVersion " + currVersion + " ,preVersion " + preVersion);
        return currVersion != preVersion;
    }

    // 获取APP版本号
    public static int getVersionCode() {
        int versionCode = 0;
        try {
            PackageInfo pi = TormeVanApp.getAppContext().getPackageManager().getPackageInfo(
                    TormeVanApp.getAppContext().getPackageName(), 16384);
            if (pi != null) {
                versionCode = pi.versionCode;
            }
        } catch (Exception e) {
            TormeVanLog.logErrorWithThrowable("UpdateUtil", "", e);
        }
        // Stays 0 if the package lookup throws or returns null.
        return versionCode;
    }
}
