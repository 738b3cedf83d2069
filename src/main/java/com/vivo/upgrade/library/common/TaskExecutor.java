/*
 * Shared background pool for SDK tasks with two threads, which exit after 60 seconds idle and are
 * started again by the next submission. submit and scheduleDelayed return Futures that remove can
 * take back off the queue, and delays are in seconds.
 */
package com.vivo.upgrade.library.common;

import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class TaskExecutor {
    private static final ScheduledThreadPoolExecutor executor;

    public static Future submit(Runnable runnable) {
        return executor.submit(runnable);
    }

    /**
     * Takes a submitted task off the queue; false when it has already started.
     */
    public static boolean remove(Future future) {
        // The cast holds because futures returned by this executor are the same objects it queues.
        return executor.remove((Runnable) future);
    }

    public static Future scheduleDelayed(Runnable runnable, long delay) {
        return executor.schedule(runnable, delay, TimeUnit.SECONDS);
    }

    static {
        executor = new ScheduledThreadPoolExecutor(2);
        executor.setMaximumPoolSize(2);
        executor.setKeepAliveTime(60L, TimeUnit.SECONDS);
        executor.allowCoreThreadTimeOut(true);
    }
}
