/*
 * Reads a named value from the system settings table, turning a null resolver or any read failure
 * into null so callers need no error handling of their own.
 */
package com.vivo.upgrade.library.install;

import android.content.ContentResolver;
import android.provider.Settings;

import com.vivo.upgrade.library.common.log.SdkLog;

/**
 * Reads of system settings; a setting that is missing or unreadable gives null.
 */
public class SettingsUtils {
    public static String getSettingString(ContentResolver resolver, String name) {
        if (resolver == null) {
            return null;
        }
        try {
            return Settings.System.getString(resolver, name);
        } catch (Exception e) {
            SdkLog.logException(e);
            return null;
        }
    }
}
