/*
 * Declares callbacks for audio timestamps, audio data chunks, errors tied to a session id, and
 * status changes.
 */
package com.solnetor.speechsdk.core;

public interface AudioListener {

    boolean onAudioTimestamp(long readLength, int ret, int record, int length);

    void onAudioData(int codingFormat, byte[] audio, int length);

    void onError(int ret, String sessionId);

    void onStatus(int Status, int id);
}
