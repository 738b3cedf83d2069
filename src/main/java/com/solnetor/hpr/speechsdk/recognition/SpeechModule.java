/*
 * Base for speech modules, holding the application context, a ParamMap of settings, a recognizer
 * session and a worker HandlerThread. A static counter guarded by sThreadLock caps the worker
 * threads createWorkerThread will start at 20. destroy stops the worker only when the session is
 * idle; otherwise it cancels the session and returns false.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.content.Context;
import android.os.HandlerThread;
import android.text.TextUtils;

public abstract class SpeechModule {

	public Object stateLock = new Object();

	public static final Object sThreadLock = new Object();
	public volatile static int sThreadCount = 0;





	public Context appContext = null;

	public ParamMap params = null;
	
	public volatile BaseRecognizerSession controller = null;
	
	public volatile HandlerThread workerThread = null;

	public SpeechModule(Context context) {

		appContext = context.getApplicationContext();
		params = new ParamMap();
	}

	/**
	 * The check and the later increment take the lock separately.
	 */
	public static boolean canStartThread() {
		synchronized (sThreadLock) {
			if (20 <= sThreadCount) {
				SpeechLog.error("SpeechModule", "too many thread, mThreadNum = " + sThreadCount
						+ ", MAX_THREAD_NUM = 20");
				return false;
			}

			return true;
		}
	}

	public static void incrementThreadCount() {
		synchronized (sThreadLock) {
			sThreadCount++;
		}
	}

	public static void decrementThreadCount() {
		synchronized (sThreadLock) {
			sThreadCount--;
		}
	}

	public void setControllerState(boolean state) {
		if (null != this.controller) {
			this.controller.cancel(state);
		}
	}

	public boolean destroy() {
		synchronized (this.stateLock) {
			boolean result = false;

			if (isControllerIdle()) {
				result = stopWorkerThread();
			} else {
				this.controller.cancel(false);
			}

			SpeechLog.info("SpeechModule", "destroy = " + result);

			return result;
		}
	}

	/**
	 * Returns null when the limit is reached or start fails, and workerThread is overwritten even
	 * with null.
	 */
	public HandlerThread createWorkerThread(String name) {

		HandlerThread thread = null;

		if (canStartThread()) {
			try {
				thread = new HandlerThread(name);
				thread.start();
				incrementThreadCount();
			} catch (Throwable e) {
				SpeechLog.errorThrowable("SpeechModule", "", e);
			}
		}

		this.workerThread = thread;

		return thread;
	}

	public boolean isControllerIdle() {

		return null == this.controller || this.controller.isIdle();
	}

	/**
	 * Clears the field before interrupting, and returns true either way.
	 */
	public boolean stopWorkerThread() {
		boolean result = true;

		if (null != this.workerThread
				&& this.workerThread.isAlive()) {

			HandlerThread tmpThread = this.workerThread;
			this.workerThread = null;
			tmpThread.interrupt();
		}

		return result;
	}

	public boolean copyParams(ParamMap source) {

		this.params = source.clone();

		return true;
	}

	/**
	 * An empty key is rejected. The key "params" re-parses the whole map, or clears it when the
	 * value is empty. For other keys an empty value removes the key and returns removeFlag's
	 * result.
	 */
	public boolean setParam(String key, String value) {
		if (TextUtils.isEmpty(key) == true) {
			return false;
		} else if (key.equals("params")) {
			if (TextUtils.isEmpty(value) == true) {
				this.params.clear();
			} else {
				this.params.parse(value);
			}

			return true;
		}

		if (TextUtils.isEmpty(value) == true) {
			return this.params.removeFlag(key);
		} else {
			this.params.put(key, value);
		}

		return true;
	}
}
