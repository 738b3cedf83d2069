/*
 * Abstract contract for a native speech front end: subclasses implement init, create, start, audio
 * writing, parameter access, flush, stop and reset, most returning int status codes. Processed
 * audio flows back through audioSink, which forwards each buffer and the end signal to whatever
 * AudioListener audioListener holds at call time.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public abstract class SpeechEngine5 {
    public interface AudioListener {
        void onAudio(byte[] buffer, int offset);
        void onEnd();
    }

    public abstract boolean init(Context context);

    public abstract int create();

    public abstract int start();

    public abstract int setEnabled(boolean enabled);

    public abstract String getVersion();

    public abstract void setAudioListener(AudioListener listener);

    public abstract int writeAudio(byte[] buffer, int offset);

    public abstract int setParam(String key, String value);

    public abstract String getParam(String key);

    public abstract float getSnr(int begin, int end);
    public abstract int flush();

    public abstract int stop();

    public abstract int reset();

    /**
     * Maps outer parameter keys to the names on the right; most map to themselves, and the
     * workmode key comes from ParamKeys.
     */
    public final Map<String, String> paramNameMap = new HashMap<String, String>() {
        {
            put("ext_recorder_samplerate", "sample_rate");
            put("is_aec_enable", "is_aec_enable");
            put("cae_max_power", "max_power");
            put("ivw_keyword", "is_xvxv_keyword");
            put(ParamKeys.workmodeKey, "is_vehicle_workmode");
            put("snr", "snr");
            put("log_lvl", "log_lvl");
            put("is_agc_enable", "is_agc_enable");
            put("main_mic_no", "main_mic_no");
            put("is_ref_gain_enable", "is_ref_gain_enable");
            put("td_resource_path", "td_resource_path");
        }
    };

    public final AudioSink audioSink = new AudioSink() {
        @Override
        public void onData(byte[] buffer, int offset) {
            audioListener.onAudio(buffer, offset);
        }

        @Override
        public void onEnd() {
            audioListener.onEnd();
        }
    };

    /**
     * Null until assigned; audioSink dereferences it on every callback, so it must be set before
     * audio or an end signal arrives.
     */
    public AudioListener audioListener = null;
}
