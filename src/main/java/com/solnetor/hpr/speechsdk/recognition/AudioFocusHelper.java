/*
 * Gates audio focus requests and releases: when focus management is not wanted or the device API
 * level is below minFocusSdk, nothing is called; otherwise the work is handed to
 * AudioFocusHelper2.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

public class AudioFocusHelper {
    public static int minFocusSdk = 9;

    public static boolean requestFocus(Context context, boolean needManage,
                                final AudioManager.OnAudioFocusChangeListener listener, int timeoutMs) {
        if (!needManage || Build.VERSION.SDK_INT < minFocusSdk) {

        } else {
            AudioFocusHelper2.requestFocus(context, listener, timeoutMs);
        }
        return false;
    }

    public static boolean abandonFocus(Context context, boolean needManage,
                                final AudioManager.OnAudioFocusChangeListener listener) {
        if (!needManage || Build.VERSION.SDK_INT < minFocusSdk) {

        } else {
            // Only this path returns the helper's result; the skipped path returns false.
            return AudioFocusHelper2.abandonFocus(context, listener);
        }
        return false;
    }
}
