/*
 * Static helpers that request or abandon Android audio focus through the AudioManager service and
 * turn any exception into a false return.
 */
package com.solnetor.speechsdk.core;

import android.content.Context;
import android.media.AudioManager;

public class AudioFocusHelper {
    public static boolean requestFocus(Context paramContext, AudioManager.OnAudioFocusChangeListener paramOnAudioFocusChangeListener, int paramInt) {
        try {
            // Stream 3 is the music stream and paramInt the focus duration hint; the request
            // result overwrites paramInt and is only logged, so true means no exception was
            // thrown, not that focus was granted.
            paramInt = ((AudioManager)paramContext.getSystemService("audio")).requestAudioFocus(paramOnAudioFocusChangeListener, 3, paramInt);
            if (3 >= Logger2.getLogLevel())
                Logger2.debug("AudioRequestSdk10", "requestAudioFocus " + paramInt);
            return true;
        } catch (Exception e) {
            Logger2.warn("AudioRequestSdk10", e);
            return false;
        }
    }

    public static boolean abandonFocus(Context paramContext, AudioManager.OnAudioFocusChangeListener paramOnAudioFocusChangeListener) {
        try {
            // Same rule here: the abandon result is only logged.
            int i = ((AudioManager)paramContext.getSystemService("audio")).abandonAudioFocus(paramOnAudioFocusChangeListener);
            if (3 >= Logger2.getLogLevel())
                Logger2.debug("AudioRequestSdk10", "abandonAudioFocus " + i);
            return true;
        } catch (Exception e) {
            Logger2.warn("AudioRequestSdk10", e);
            return false;
        }
    }
}
