/*
 * Contract for a recognizer started with a config, sink, id and params.
 */
package com.solnetor.hpr.speechsdk.recognition;

public interface RecognizerEngine {
    int start(String config, AudioSink2 sink, int id, ParamMap params);

    void stop();

    boolean isRunning();
}
