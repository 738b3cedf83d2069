/*
 * Declares the begin and end callbacks that AuditionPlayer sends, keyed by raw resource id.
 */
package audio;

/**
 * Told when AuditionPlayer begins and ends a prompt sound (the raw resource id).
 */
public interface AuditionListener {
    void onBegin(int resId);

    void onEnd(int resId);
}
