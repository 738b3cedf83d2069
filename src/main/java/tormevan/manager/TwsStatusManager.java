/*
 * Reads an integer meta-data flag from another installed package and treats the value 1 as support
 * for process optimization. queryOptimizationSupport reads the flag fresh and only returns it.
 * updateOptimizationSupport reads it and stores the answer in a static field, which the static
 * initializer fills on class load and isOptimizationSupported returns.
 */
package tormevan.manager;

import android.content.pm.PackageManager;
import android.os.Bundle;

import com.vivo.tormevan.app.TormeVanApp;

import app.util.TormeVanLog;

public class TwsStatusManager {
    private static boolean optimizationSupported;

    static {
        // Runs when the class is first used, so the application context must already be available
        // at that point.
        updateOptimizationSupport();
    }

    public static boolean queryOptimizationSupport() {
        int support = 0;
        try {
            // Only an Integer 1 means supported; a missing package or key gives false.
            Bundle metaData = TormeVanApp.getAppContext().getPackageManager().getApplicationInfo("com.android.vivo.tws.vivotws", PackageManager.GET_META_DATA).metaData;
            Object value = metaData == null ? null : metaData.get("com.vivo.tws.support_process_optimization");
            if (value != null) {
                // A value of another type throws ClassCastException, which the
                // NameNotFoundException catch does not handle.
                support = ((Integer) value).intValue();
            }
            TormeVanLog.logDebug("TwsStatusManager", "isOptimizationTwsVersion applicationInfo: " + support);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (1 == support) {
            return true;
        }
        return false;
    }

    public static boolean isOptimizationSupported() {
        return optimizationSupported;
    }

    public static void updateOptimizationSupport() {
        int support = 0;
        try {
            Bundle metaData = TormeVanApp.getAppContext().getPackageManager().getApplicationInfo("com.android.vivo.tws.vivotws", PackageManager.GET_META_DATA).metaData;
            Object value = metaData == null ? null : metaData.get("com.vivo.tws.support_process_optimization");
            if (value != null) {
                support = ((Integer) value).intValue();
            }
            TormeVanLog.logDebug("TwsStatusManager", "updateTwsSupportOriginEarStatus applicationInfo: " + support);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The cached flag changes only through this method; queryOptimizationSupport leaves it
        // alone.
        optimizationSupported = 1 == support;
    }
}
