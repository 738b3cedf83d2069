/*
 * Gathers device and ROM descriptors, mostly from system properties through
 * SystemUtils.getSystemProperty, which substitutes the given fallback when a property is unset,
 * empty or unreadable. Only getDeviceType consults the context, using it as a screen-size
 * fallback.
 */
package com.vivo.upgrade.library.install;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;

/**
 * Device and ROM facts sent with requests.
 */
public class OsInfoUtils {
    public static String getOsName() {
        return SystemUtils.getSystemProperty("ro.vivo.os.name", "");
    }

    public static String getOsVersion() {
        return SystemUtils.getSystemProperty("ro.vivo.os.version", "");
    }

    public static String getBuildNumber() {
        // Falls back to the public build display id when the ROM property is absent.
        return SystemUtils.getSystemProperty("ro.build.version.bbk", Build.DISPLAY);
    }

    public static String getAbiList() {
        // The ABIs are joined in the platform's preference order, for example
        // "arm64-v8a,armeabi-v7a,armeabi".
        return TextUtils.join(",", Build.SUPPORTED_ABIS);
    }

    /**
     * "foldable" when the ROM says so, "tablet" for a large screen, else "phone".
     */
    public static String getDeviceType(Context context) {
        // Whatever the ROM property holds is returned as is, so the result is not limited to the
        // three values named above.
        String type = SystemUtils.getSystemProperty("ro.vivo.device.type", "");
        if (!TextUtils.isEmpty(type)) {
            return type;
        }
        // Screen size classes are ordered integers, so both large and xlarge pass this test; a
        // null context skips the test and yields phone.
        if (context != null && (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            return "tablet";
        }
        return "phone";
    }
}
