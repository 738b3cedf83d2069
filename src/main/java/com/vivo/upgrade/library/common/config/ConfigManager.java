/*
 * Reads string settings from the app's private preferences through one shared instance, which
 * takes its context from VivoUpgradeManager. A missing context, an unset key or a failed read all
 * fall back to the caller's default, so getString never throws.
 */
package com.vivo.upgrade.library.common.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.vivo.upgrade.library.VivoUpgradeManager;
import com.vivo.upgrade.library.common.log.SdkLog;

/**
 * Settings of the library, such as the server hosts: each namespace is a preferences file of the
 * app, and a key that is not set there gives the caller's default.
 */
public final class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public String getString(String key, String defaultValue, String namespace) {
        Context context = VivoUpgradeManager.getInstance().getContext();
        // When the manager holds no context, no preferences file can be opened, so the default is
        // returned without logging anything.
        if (context == null) {
            return defaultValue;
        }
        // An exception from opening or reading the file, such as a non-string value stored under
        // key, is logged and turns into the default.
        try {
            SharedPreferences prefs = context.getSharedPreferences(namespace, Context.MODE_PRIVATE);
            return prefs.getString(key, defaultValue);
        } catch (Exception e) {
            SdkLog.logException(e);
            return defaultValue;
        }
    }
}
