package audio;

/**
 * Told when TalkbackController starts, completes or stops a spoken tip (the raw resource id).
 */
public interface TalkbackListener {
    void onStart(int resId);

    void onComplete(int resId);

    void onStop(int resId);
}
