/*
 * Reports the device's ROM version and which Android SDK level it runs, reading ROM details from
 * system properties or, from Android Q on, from FtBuild by reflection. getRomVersion caches its
 * result in a static field but reads it again on every call while that value is still zero or
 * below, so a missing or unparsable version is retried each time rather than fixed at zero.
 */
package app.util;

import android.os.Build;
import android.os.FtBuild;

import java.lang.reflect.Method;

/**
 * ROM and Android SDK version checks.
 */
public class BuildVersionUtils {
    /**
     * Cached ROM version; any value of zero or below means "not read yet or unreadable" and makes
     * getRomVersion read it again.
     */
    private static float romVersion = 0.0f;

    public static float getRomVersion() {
        if (romVersion <= 0.0f) {
            try {
                // Below Q the property must have at least five characters; the first four are
                // dropped and the rest must parse as a float, otherwise the exception path leaves
                // the version at 0.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    String ver = SystemPropertiesUtils.getString("ro.vivo.rom.version", "");
                    if (ver != null && ver.length() >= 5) {
                        String substring = ver.substring(4);
                        romVersion = Float.parseFloat(substring);
                    }
                } else {
                    // From Q on, getOsVersion is looked up by reflection and invoked with a null
                    // receiver, since it is a static method.
                    Method m = FtBuild.class.getMethod("getOsVersion");
                    Object v = m.invoke(null);
                    if (v != null) {
                        romVersion = Float.parseFloat((String)v);
                    }
                }
            } catch (Exception e) {
                // Any failure, including a NumberFormatException from parsing, resets the cache to
                // 0, so the next call tries again.
                romVersion = 0.0f;
            }
        }
        TormeVanLog.logDebug("BuildVersionUtils", "getRomVersion: " + romVersion);
        return romVersion;
    }

    public static boolean isIqooOs() {
        String productVersion = SystemPropertiesUtils.getString("ro.iqoo.os.build.display.id", "");
        // Any non-empty value of the property counts as iQOO OS; its content is not checked.
        return productVersion != null && productVersion.length() != 0;
    }

    public static boolean isSupportedRom() {
        return true;
    }

    public static boolean isAndroidQOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static boolean isAndroidROrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    public static boolean isAndroidSOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    public static boolean isAndroidTiramisuOrLater() {
        // 33 is the SDK level of Tiramisu, written as a literal rather than a VERSION_CODES
        // constant.
        return Build.VERSION.SDK_INT >= 33;
    }

    /**
     * The compact button style of the older ROMs (ro.vivo.rom.style).
     */
    public static boolean isCompactStyle() {
        return "compact".equals(SystemPropertiesUtils.getString("ro.vivo.rom.style", ""));
    }
}
