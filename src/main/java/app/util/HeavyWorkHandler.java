/*
 * Lazily creates one high-priority background HandlerThread and a Handler on its Looper, and
 * releaseHandler tears both down so the next getHandler starts fresh.
 */
package app.util;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * 耗时任务线程，独立线程
 */
public class HeavyWorkHandler {
    private static HandlerThread thread;
    private static Handler handler;
    private static int threadCount;

    public static Handler getHandler() {
        if (thread == null) {
            thread = new HandlerThread("HeavyworkThread" + threadCount);
            thread.setPriority(Thread.MAX_PRIORITY);
            thread.start();
            threadCount++;
        }
        if (handler == null) {
            //使用thread关联的Looper
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }

    /**
     * Drops every pending message before quitting the thread; threadCount makes each recreated
     * thread's name unique.
     */
    public static void releaseHandler() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (thread != null) {
            thread.quit();
            thread = null;
        }
    }
}
