/*
 * Abstract contract for a native-backed audio engine: subclasses load a library, take parameters,
 * and run a create, start, writeAudio, flush, stop, destroy cycle on raw audio. Audio they produce
 * is pushed into the shared listener, which forwards each chunk and the end signal to the
 * AudioListener held in callback. paramNameMap pairs external parameter keys with engine-side
 * names.
 */
package com.solnetor.speechsdk.core;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseEngine {

    /**
     * Reads callback at each call, so output goes to whichever listener is assigned at that
     * moment.
     */
    public final AudioSink listener = new AudioSink() {
        @Override
        public void onData(final byte[] sound, final int len) {
            callback.onAudio(sound, len);
        }

        @Override
        public void onEnd() {
            callback.onEnd();
        }
    };

    /**
     * Keys are the names callers use; values are the names the engine side expects, and some are
     * identical.
     */
    public final Map<String, String> paramNameMap = new HashMap<String, String>() {
        {
            put("ext_recorder_samplerate", "sample_rate");
            put("is_aec_enable", "is_aec_enable");
            put("is_mae_enable", "is_mae_enable");
            put("cae_max_power", "max_power");
            put("ivw_keyword", "is_xvxv_keyword");
            put(SpeechConstants.vehicleWorkModeKey, "is_vehicle_workmode");
            put("snr", "snr");
            put("log_lvl", "log_lvl");
            put("is_agc_enable", "is_agc_enable");
            put("main_mic_no", "main_mic_no");
            put("is_ref_gain_enable", "is_ref_gain_enable");
            put("td_resource_path", "td_resource_path");
        }
    };

    public AudioListener callback = null;

    public abstract boolean loadLibrary(Context context);

    public abstract String getVersion();

    public abstract int setParam(String name, String value);

    public abstract void setCallback(AudioListener callback);

    public abstract int setMode(boolean enable);

    public abstract int create();

    public abstract int start();

    public abstract int writeAudio(byte[] data, int len);

    public abstract int flush();

    public abstract boolean isJniLoaded();

    public abstract int stop();

    public abstract int destroy();

    public abstract String getParam(String name);

    public abstract float getFloatParam(int algId, int key);

    /**
     * Returns -1 whatever the arguments, unless a subclass overrides it.
     */
    public int getDefaultResult(int ret, int algId, int key) {
        return -1;
    }

    public interface AudioListener {
        void onAudio(byte[] data, int len);

        void onEnd();
    }

}
