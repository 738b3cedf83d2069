/*
 * Requests or abandons audio focus through AudioFocusHelper, but only when focus handling is
 * switched on and the API level is at least DEFAULT_AUDIO_FOCUS_VAL.
 */
package com.solnetor.speechsdk.core;

import android.content.Context;
import android.media.AudioManager;

public class AudioFocusUtil {
	public static int DEFAULT_AUDIO_FOCUS_VAL = 9;

	public static boolean requestFocus(Context context, boolean isOpenFocuse,
			AudioManager.OnAudioFocusChangeListener mListener, int streamType) {
		if (isOpenFocuse) {
			if (android.os.Build.VERSION.SDK_INT >= DEFAULT_AUDIO_FOCUS_VAL) {
				AudioFocusHelper.requestFocus(context, mListener,
						streamType);
			}
		}
		// 请求结果不向调用方返回
		return false;
	}

	public static boolean abandonFocus(Context context, boolean isOpenFocuse,
			AudioManager.OnAudioFocusChangeListener mListener) {
		if (isOpenFocuse) {
			if (android.os.Build.VERSION.SDK_INT >= DEFAULT_AUDIO_FOCUS_VAL) {
				return AudioFocusHelper.abandonFocus(context, mListener);
			}
		}
		// Reports false both when focus handling is off and on lower API levels.
		return false;
	}
}
