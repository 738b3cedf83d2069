/*
 * Declares a speech engine contract: support check, parameters, resource and model loading, a wake
 * callback, timestamped audio input, and start, stop, destroy and version queries.
 */
package com.solnetor.hpr.speechsdk.recognition;

public interface Aisound {

    boolean isSupported();

    int setParam(String key, String value);

    int loadResource(TtsConfig config);

    int loadModel(String initMessage);

    void setWakeListener(RawDataCallback callback);

    void writeAudio(long timestamp, byte[] buffer, int nread);

    boolean isRunning();

    int start();

    int stop();

    int destroy();

    String getVersion();

}
