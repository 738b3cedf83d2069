/*
 * Callbacks for engine status, volume, progress, end, a final result string with recording path,
 * volume and audio length, and raw audio chunks.
 */
package com.solnetor.speechsdk.core;

public abstract interface EngineEventListener {
    public abstract void onStatus(int status);

    public abstract void onVolume2(int volume);

    public abstract void onProgress(int istr, int begin);

    public abstract void onEnd3();

    public abstract void onResult(String s, String recordRawDataPath, int volume, int audioLength);

    public abstract void onAudio(byte[] data, boolean isVoice);

    public abstract void onAudioData(byte[] data, int length);
}
