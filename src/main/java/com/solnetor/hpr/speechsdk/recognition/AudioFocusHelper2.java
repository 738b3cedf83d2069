/*
 * Static helpers that request and abandon audio focus through AudioManager on the music stream.
 * Both return true once the AudioManager call completes, whatever focus result it reports. They
 * return false only when an exception is thrown, and that exception is logged as a warning.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.content.Context;
import android.media.AudioManager;

public class AudioFocusHelper2 {

    public static boolean requestFocus(Context context, final AudioManager.OnAudioFocusChangeListener listener,
            int flag) {
        final String TAG = "AudioRequestSdk10";
        try {
            AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            final int streamType = AudioManager.STREAM_MUSIC;

            // flag is passed as the focus duration hint; the grant result is only logged, and only
            // when the log level is 3 or lower.
            int result = manager.requestAudioFocus(listener, streamType, flag);
            if (3 >= SpeechLog.getLogLevel()) {
                SpeechLog.debug(TAG, "requestAudioFocus " + result);
            }

            return true;
        } catch (Exception e) {
            SpeechLog.warnException(TAG, e);
            return false;
        }
    }

    public static boolean abandonFocus(Context context, final AudioManager.OnAudioFocusChangeListener listener) {
        final String TAG = "AudioRequestSdk10";
        try {
            AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int result = manager.abandonAudioFocus(listener);
            if (3 >= SpeechLog.getLogLevel()) {
                SpeechLog.debug(TAG, "abandonAudioFocus " + result);
            }
            return true;
        } catch (Exception e) {
            SpeechLog.warnException(TAG, e);
            return false;
        }
    }
}
