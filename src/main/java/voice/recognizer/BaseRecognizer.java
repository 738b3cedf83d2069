/*
 * Gives every recognizer a main-thread timeout along with a shared context, callbacks and a
 * running flag. start posts onTimeout after 3 seconds, cancelTimeout removes it, and release
 * cancels it as well. Subclasses override onTimeout to act on it.
 */
package voice.recognizer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.listener.ModelCallback;
import app.listener.TextCallback;
import app.util.TormeVanLog;

/**
 * Common part of the recognizers that RecognizerWrapper drives. start() arms a timeout that
 * ends a recognition which gets no result; a result cancels it.
 */
public abstract class BaseRecognizer {
    private static final String TAG = "BaseRecognizer";
    private static final long RECOGNIZE_TIMEOUT = 3000L;

    protected Context context;
    protected volatile boolean running = false;
    protected ModelCallback callback;
    protected TextCallback resultListener;
    private final Handler timeoutHandler = new Handler(Looper.getMainLooper());
    /**
     * Created once so removeCallbacks can find the same Runnable that postDelayed queued; a fresh
     * method reference would not match it.
     */
    private final Runnable timeoutRunnable = this::onTimeout;

    public BaseRecognizer(Context context) {
        this.context = context;
    }

    public void start() {
        // Clearing first keeps at most one timeout pending when start is called again.
        cancelTimeout();
        timeoutHandler.postDelayed(timeoutRunnable, RECOGNIZE_TIMEOUT);
    }

    public void onTimeout() {
        // By default a timeout only logs.
        TormeVanLog.logDebug(TAG, "recognize timeout");
    }

    public void cancelTimeout() {
        timeoutHandler.removeCallbacks(timeoutRunnable);
    }

    public void release() {
        cancelTimeout();
    }

    public boolean isRunning() {
        return running;
    }

    public abstract void setParams(int initType, int wordType);

    public abstract void updateParams(int processType, int wordType);

    public abstract void recognizeWords(String[] words, TextCallback resultListener);

    public abstract void feedData(byte[] data);

    public abstract void setResultCallback(ModelCallback callback);
}
