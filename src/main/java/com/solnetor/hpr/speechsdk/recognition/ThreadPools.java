/*
 * Holds one shared executor for background tasks. It keeps 5 core threads, grows to 10 when the
 * bounded queue of 10 is full, and lets idle extra threads end after 10 seconds. Tasks that arrive
 * while 10 threads are busy and the queue is full are dropped silently by DiscardPolicy, without
 * any exception.
 */
package com.solnetor.hpr.speechsdk.recognition;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class ThreadPools
{
    public static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(10);
    public static final ThreadFactory threadFactory = new ThreadFactory()
    {
        public final AtomicInteger counter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r)
        {
            int count = counter.getAndIncrement();
            // Threads are named "Task #1", "Task #2" and so on, counting across the life of the
            // process.
            String threadName = "Task #" + count;
            Thread thread = new Thread(r, threadName);
            thread.setPriority(Thread.NORM_PRIORITY);
            return thread;
        }

    };
    public final static ExecutorService executor = new ThreadPoolExecutor(5, 10, 10L,
            TimeUnit.SECONDS, workQueue, threadFactory, new ThreadPoolExecutor.DiscardPolicy());
}
