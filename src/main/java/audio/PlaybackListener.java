/*
 * Declares the start and stop callbacks that AudioPlayer sends for each raw sound.
 */
package audio;

/**
 * Told when a raw sound starts and stops playing (the id is the raw resource id).
 */
public interface PlaybackListener {
    void onPlayStart(int rawId);

    void onPlayStop(int rawId);
}
