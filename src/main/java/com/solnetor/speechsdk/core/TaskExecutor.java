/*
 * Shared pool for asynchronous tasks: 5 core threads, at most 10, spare threads stop after 10 idle
 * seconds, and the queue holds 10 tasks. Extra threads start only once the queue is full. With 10
 * threads busy and 10 tasks queued, a 21st task is silently dropped by DiscardPolicy.
 */
package com.solnetor.speechsdk.core;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * AIUI异步任务线程池。
 */

public final class TaskExecutor {
    public static final BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<Runnable>(10);

    //线程工厂
    public static final ThreadFactory threadFactory = new ThreadFactory() {
        public final AtomicInteger counter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            int c = counter.getAndIncrement();
            Thread thread = new Thread(r, "Task #" + c);
            thread.setPriority(Thread.NORM_PRIORITY);
            return thread;
        }
    };

	public static final ExecutorService executor = new ThreadPoolExecutor(

	    5, 10, 10, TimeUnit.SECONDS, taskQueue, threadFactory, new ThreadPoolExecutor.DiscardPolicy());
}
