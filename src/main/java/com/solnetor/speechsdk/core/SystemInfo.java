/*
 * Fills the DeviceInfo fields from the display metrics and the secure settings.
 */
package com.solnetor.speechsdk.core;

import android.content.Context;
import android.provider.Settings;
import android.util.DisplayMetrics;

/**
 * The DeviceInfo of this device, read from the system in init.
 */
public class SystemInfo extends DeviceInfo {

    /**
     * The constructor stores nothing, so the fields keep their defaults until init is called.
     */
    public SystemInfo(Context context) {
    }

    public void init(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width and height in pixels are joined by an asterisk, for example 1080*2400.
        resolution = dm.widthPixels + "*" + dm.heightPixels;
        density = dm.density;
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A missing ANDROID_ID becomes the empty string, so the field is never null.
        androidId = id == null ? "" : id;
    }
}
