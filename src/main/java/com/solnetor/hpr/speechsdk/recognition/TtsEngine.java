/*
 * Builds the synthesis parameter string from one lazily created TtsEngine and its TtsConfig.
 * unsupported starts from the request parameters, or an empty map when they are null. It removes
 * the text-encoding keys and whatever MscConfig.clearParams removes. It then writes the cloud
 * role, speed, volume, pitch, sample rate, audio encoding and number-reading method, adds device
 * ids, and adds caller details when a caller is registered. It returns params.toString().
 */
package com.solnetor.hpr.speechsdk.recognition;

public class TtsEngine extends MscConfig {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * engine to other threads.
     */
    public volatile static TtsEngine instance;
    public TtsConfig ttsConfig;

    public static void clearParams(ParamMap params) {
        params.remove("text_encoding");
        params.remove("tte");
        MscConfig.clearParams(params);
    }

    public static TtsEngine getInstance() {
        if (instance == null) {
            synchronized (TtsEngine.class) {
                if (instance == null) {
                    instance = new TtsEngine();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null until getInstance has run, and never creates the engine itself.
     */
    public static TtsEngine peekInstance() {
        return instance;
    }

    public TtsEngine() {
        ttsConfig = new TtsConfig();
        ttsConfig.applyParams(null);
    }

    public void setConfig(TtsConfig config) {
        ttsConfig = config;
    }

    @Override
    public String unsupported(String text, int send, ParamMap requestParams) {
        ParamMap params = requestParams == null ? new ParamMap() : requestParams.clone();
        TtsEngine.clearParams(params);
        TtsConfig tts = this.ttsConfig;
        String val = tts.getCloudRole();
        params.putValue("vcn", val, false);
        val = "" + tts.getSpeed();
        params.putValue("speed", val, false);
        val = "" + tts.getVolume();
        params.putValue("volume", val, false);
        val = "" + tts.getPitch();
        params.putValue("pitch", val, false);
        int rate = tts.getSampleRate();
        val = "" + rate;
        params.putValue("auf=audio/L16;rate", val, false);
        // A rate of 16000 selects speex-wb, and any other rate, such as 8000, selects speex.
        params.putValue("aue", 16000 == rate ? "speex-wb" : "speex",  false);
        params.putValue("rdn", tts.getReadNumberMethod(), false);
        MscConfig.addDeviceIds(params);
        CallerInfo info = MscConfig.sessionListener;
        if (info != null) {
            params.putValue("caller.pkg", info.packageName, false);
            params.putValue("caller.name", MscConfig.sessionListener.name, false);
            params.putValue("caller.ver.code", MscConfig.sessionListener.versionCode, false);
            params.putValue("caller.ver.name", MscConfig.sessionListener.versionName, false);
            params.putValue("usrid", MscConfig.sessionListener.userId, false);
        }
        return params.toString();
    }
}
