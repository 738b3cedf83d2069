/*
 * Stand-in for the maker's framework class android.util.FtDeviceInfo (device facts that only the
 * maker's ROM carries). It reads the same facts from system properties: "ro.vivo.device.type"
 * (default "phone"), "ro.vivo.emmc.id" and "ro.vivo.ufs.id" (default ""), so the answers are never
 * null, as on the device.
 */
package android.util;

import android.os.SystemProperties;

public final class FtDeviceInfo {
    private FtDeviceInfo() {
    }

    public static String getDeviceType() {
        return SystemProperties.get("ro.vivo.device.type", "phone");
    }

    public static String getEmmcId() {
        return SystemProperties.get("ro.vivo.emmc.id", "");
    }

    public static String getUFSId() {
        return SystemProperties.get("ro.vivo.ufs.id", "");
    }
}
