/*
 * Callbacks an engine invokes to report audio chunks, buffer progress, output data, positions,
 * sentences, completion and stop codes.
 */
package com.solnetor.hpr.speechsdk.recognition;

public interface EngineCallback {
    void onAudioChunk(byte[] data, int length);

    void onBufferProgress(int progress);

    void onData(byte[] data, boolean last);

    void onFinish();

    void onPosition(int begin, int end);

    void onSentence(String text, String ssml, int beginPos, int length);

    void onStop(int code);
}
