/*
 * Base for speech modules, holding a context, a parameter map and one worker running on a
 * HandlerThread. A process-wide counter under a shared lock caps threads at 20.
 * createHandlerThread checks the cap and counts each started thread; destroy either asks a running
 * worker to stop or interrupts the thread.
 */
package com.solnetor.speechsdk.core;

import android.content.Context;
import android.os.HandlerThread;
import android.text.TextUtils;

public abstract class SpeechModuleBase {
    public Object lock = new Object();
    public Context context = null;
    public ParamMap config = null;
    public volatile BaseRecognizerSession worker = null;
    public volatile HandlerThread thread = null;
    public static final Object threadCountLock = new Object();
    public static volatile int threadCount = 0;

    public static boolean canCreateThread() {
        synchronized(threadCountLock) {
            // The local doubles as the result flag: 0 means refused and 1 means allowed.
            int MAX_THREAD_NUM = 20;
            if(threadCount >= MAX_THREAD_NUM) {
                Logger2.error("SpeechModule", "too many thread, mThreadNum = " + threadCount + ", MAX_THREAD_NUM = " + 20);
                MAX_THREAD_NUM = 0;
            } else {
                MAX_THREAD_NUM = 1;
            }

            return MAX_THREAD_NUM != 0;
        }
    }

    public static void incrementThreadCount() {
        synchronized(threadCountLock) {
            ++threadCount;
        }
    }

    public static void decrementThreadCount() {
        synchronized(threadCountLock) {
            --threadCount;
        }
    }

    public void setWorkerActive(boolean active) {
        if(this.worker != null) {
            this.worker.stop(active);
        }

    }

    /**
     * Returns false after asking a running worker to stop, so the caller must call again later.
     * Returns true once the worker is null or finished and the thread has been interrupted.
     */
    public boolean destroy() {
        synchronized(this.lock) {
            boolean destroyed = true;
            if(!this.isWorkerStopped()) {
                this.worker.stop(false);
                destroyed = false;
            } else {
                destroyed = stopThread();
            }

            Logger2.info("SpeechModule", "destroy = " + destroyed);
            return destroyed;
        }
    }

    /**
     * Returns null, and clears thread, when the cap is reached or the start throws. The counter is
     * raised only after a successful start.
     */
    public HandlerThread createHandlerThread(String name) {
        HandlerThread ht = null;

        try {
            if(canCreateThread()) {
                ht = new HandlerThread(name);
                ht.start();
                incrementThreadCount();
            }
        } catch (Throwable e) {
            Logger2.error("SpeechModule", "", e);
        }

        this.thread = ht;
        return ht;
    }

    public boolean isWorkerStopped() {
        return this.worker == null || this.worker.isFinished();
    }

     public boolean stopThread() {
        if(this.thread != null && this.thread.isAlive()) {
            HandlerThread mThread = this.thread;
            // The field is cleared before the interrupt, so a second call does nothing.
            this.thread = null;
            mThread.interrupt();
        }

        return true;
    }

    public boolean copyConfig(ParamMap params) {
        this.config = params.clone();
        return true;
    }

     /**
      * Key "params" with an empty value clears the map; otherwise the value is parsed into it. For
      * other keys, an empty value removes the key and returns removeExisting's result. An empty
      * key returns false.
      */
     public boolean setParam(String key, String value) {
        if(TextUtils.isEmpty(key)) {
            return false;
        } else if(key.equals("params")) {
            if(TextUtils.isEmpty(value)) {
                this.config.clear();
            } else {
                this.config.parseParams(value);
            }

            return true;
        } else {
            if(TextUtils.isEmpty(value)) {
                return this.config.removeExisting(key);
            } else {
                this.config.put(key, value);
            }

            return true;
        }
    }

    public SpeechModuleBase(Context ctx) {
        // Keeps the application context rather than the one passed in.
        this.context = ctx.getApplicationContext();
        this.config = new ParamMap();
    }
}
