/*
 * Callback for audio buffers with capture rate, status events and errors per sound-model handle,
 * plus a stop notice.
 */
package app.listener;

public interface SoundCallback {
    void onStop2();

    void onAudioData(short[] data, int size, int captureRate);

    void onEvent(int status, int soundModelHandle, String data);

    void onError(int status, int soundModelHandle, String data);
}
