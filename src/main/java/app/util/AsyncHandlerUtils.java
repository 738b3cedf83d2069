/*
 * Runs tasks on one shared background HandlerThread that starts when the class loads. Posted
 * runnables therefore execute one at a time, in post order, off the calling thread. cancel removes
 * only the pending posts of that same Runnable instance.
 */
package app.util;

import android.os.Handler;
import android.os.HandlerThread;

public final class AsyncHandlerUtils {
    private static final Handler asyncHandler;
    private static final HandlerThread asyncThread = new HandlerThread("AsyncHandler");

    static {
        asyncThread.start();
        asyncHandler = new Handler(asyncThread.getLooper());
    }

    public static void post(Runnable runnable) {
        asyncHandler.post(runnable);
    }

    public static void postDelayed(Runnable runnable, int delayMillis) {
        asyncHandler.postDelayed(runnable, delayMillis);
    }

    public static void cancel(Runnable runnable) {
        asyncHandler.removeCallbacks(runnable);
    }
}
