package com.solnetor.hpr.speechsdk.recognition;

public interface RecognizerEngine {
    int start(String config, AudioSink2 sink, int id, Params params);

    void stop();

    boolean isRunning();
}
