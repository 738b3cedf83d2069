/*
 * Adds the current locale to AppInfo.
 */
package com.solnetor.speechsdk.core;

import android.content.Context;
import android.content.res.Configuration;

/**
 * App information plus the locale of the current configuration, kept up to date through
 * onConfigurationChanged.
 */
public class BaseEnvironment extends AppInfo {
    /**
     * Null until the first onConfigurationChanged; the constructor does not set it.
     */
    public String locale = null;

    public BaseEnvironment(Context context) {
        super(context);
    }

    public void onConfigurationChanged(Configuration newConfig, Context context) {
        // Takes the first locale of the list, e.g. "en_US"; a null config or an empty list keeps
        // the previous value.
        if (newConfig != null && !newConfig.getLocales().isEmpty()) {
            locale = newConfig.getLocales().get(0).toString();
        }
    }
}
