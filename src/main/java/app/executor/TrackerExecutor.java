/*
 * Runs tracker work on one shared background thread that is reached through a lazily created
 * singleton. The first getInstance call builds the holder's instance, whose constructor fills the
 * static executor, so submit and execute need that call first. The static running flag gates both
 * entry points: stop only makes later calls be refused and logged, while tasks already queued keep
 * running because the executor itself is never shut down, and start lets calls through again.
 */
package app.executor;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.StringUtil;

import app.log.DebugLog;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class TrackerExecutor {
    private static final String tag = RuleUtil.genTag(TrackerExecutor.class);
    private static ExecutorService executor;
    private static boolean running = true;

    private TrackerExecutor() {
        // A single-thread executor runs tasks one at a time in the order they were queued; every
        // thread it makes is named TrackerCore-N with a counter that starts at 1, and runs at
        // maximum priority.
        executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            private final AtomicInteger counter = new AtomicInteger(1);

            public Thread newThread(Runnable task) {
                Thread thread = new Thread(task,
                        StringUtil.concat("TrackerCore", "-", Integer.valueOf(counter.getAndIncrement())));
                if (thread.getPriority() != Thread.MAX_PRIORITY) {
                    thread.setPriority(Thread.MAX_PRIORITY);
                }
                return thread;
            }
        });
    }

    /**
     * 获取单例实例。
     */
    public static TrackerExecutor getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Returns null instead of a Future while stopped, so callers must check for null before
     * calling get on the result.
     */
    public <V> Future<V> submit(Callable<V> task) {
        if (!running) {
            DebugLog.debug(tag, "thread had stop");
            return null;
        }
        return executor.submit(task);
    }

    /**
     * While stopped the task is dropped after a debug log, with no error raised.
     */
    public void execute(Runnable task) {
        if (!running) {
            DebugLog.debug(tag, "thread had stop");
            return;
        }
        executor.execute(task);
    }

    public void start() {
        running = true;
    }

    public void stop() {
        running = false;
    }

    /**
     * The holder class is loaded only on first access, so the JVM's class-initialisation guarantee
     * creates exactly one instance without explicit locking.
     */
    private static class InstanceHolder {
        private static final TrackerExecutor instance = new TrackerExecutor();
    }
}
