/*
 * Runs a recognition session as a Handler on a HandlerThread's looper, driven by numbered
 * messages. scheduleMessage sets the session state for codes 1–4 and 21 before queueing, and drops
 * every message once the state is EXITING or EXITED. handleMessage treats 21 as exit: it calls
 * onExited and then stops the thread. Code 9 is the timeout and raises error 20002; every other
 * code goes to onProcess. Exceptions become an exit message through postError. When
 * SpeechConfig.FLAG_DISABLED is set, messages and runnables run at once on the caller's thread
 * instead of being queued.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.io.IOException;

//语音识别会话基类
public abstract class BaseRecognizerSession extends Handler {
    public ParamMap params = new ParamMap();

    //状态
    public volatile SessionState status = SessionState.UNINIT;

    //取消
    public volatile boolean cancelled = false;
    public Context context;
    public HandlerThread thread;
    /**
     * Delay in ms for the timeout message 9. loadTimeout replaces it with the "timeout" parameter
     * when that is present.
     */
    public int timeout = 8000;


    public BaseRecognizerSession(Context context, HandlerThread handlerThread) {
        super(handlerThread.getLooper());
        this.context = context;
        this.thread = handlerThread;
    }

    //cancell
    public void cancel(boolean z) {
        // The exit is posted either way. It carries error 20017 only when z is true and the
        // session is active; otherwise its exception is null, so postError does not clear the
        // queue a second time.
        this.cancelled = true;
        clearMessages();
        SpeechException2 speechException2 = null;
        if (z && !isIdle()) {
            speechException2 = new SpeechException2(20017);
        }
        postError(speechException2);
    }

    public void clearMessages() {
        SpeechLog.info("SpeechSession", "clearAllMsg");
        // Removes codes 0 through 20 only, so an exit message (21) that is already queued
        // survives.
        for (int i = 0; i < 21; i++) {
            this.removeMessages(i);
        }
    }

    public final void releaseThread() {
        // The thread reference is cleared and the shared thread count goes down only while the
        // thread is still alive.
        if (this.thread.isAlive()) {
            clearMessages();
            this.thread.quit();
            this.thread = null;
            SpeechModule.decrementThreadCount();
        }
    }

    //错误回调
    public void postError(SpeechException2 exception) {
        // The exit goes through scheduleMessage as code 21, which sets EXITING. From then on
        // scheduleMessage drops every later message, including a second postError.
        synchronized (this) {
            if (exception != null) {
                clearMessages();
            }
            enqueue(obtainMessage(21, exception));
        }
    }


    public ParamMap getParams() {
        return this.params;
    }


    public SessionState getStatus() {
        SessionState sessionState;
        synchronized (this) {
            sessionState = this.status;
        }
        return sessionState;
    }

    public boolean isIdle() {
        return SessionState.UNINIT == this.status || SessionState.EXITING == this.status || SessionState.EXITED == this.status;
    }

    //退出
    public void onExited(SpeechException2 exception) {
        // setStatus allows EXITING to become EXITED; after that every status change is refused.
        setStatus(SessionState.EXITED);
        clearMessages();
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);

        if (message.what == 21) {
            onExited((SpeechException2) message.obj);
            releaseThread();
        } else {
            try {
                // 让下面的 IOException 分支可以编译
                if (false) {
                    throw (IOException) null;
                }
                // Message 9 is only sent by armTimeout, after the timeout delay, and ends the
                // session as error 20002.
                if (message.what == 9) {
                    throw new SpeechException2(20002);
                }
                onProcess(message);
            } catch (IOException e) {
                SpeechLog.warnException("SpeechSession", e);
                SpeechLog.warn("SpeechSession", "occur Exception");
                postError(new SpeechException2(20010));
            } catch (SpeechException2 e2) {
                SpeechLog.warnException("SpeechSession", e2);
                SpeechLog.warn("SpeechSession", "occur Exception");
                postError(e2);
            } catch (Throwable th) {
                SpeechLog.warnException("SpeechSession", th);
                SpeechException2 speechException2 = new SpeechException2(th);
                SpeechLog.warn("SpeechSession", "occur Exception");
                postError(speechException2);
            }
        }
    }

    public void onProcess(Message message) {
    }

    public void loadTimeout() {
        // If the key is missing, the default is written back, so params always hold the timeout in
        // effect; with no "timeout" entry, "8000" is stored.
        this.timeout = this.params.getInt("timeout", this.timeout);
        if (!this.params.contains("timeout")) {
            this.params.put("timeout", "" + this.timeout);
        }
    }

    public void postRunnable(Runnable runnable) {
        if (SpeechConfig.FLAG_DISABLED) {
            runnable.run();
        } else {
            this.post(runnable);
        }
    }

    public void cancelTimeout() {
        this.removeMessages(9);
    }

    public void sendNormal(int i) {
        scheduleMessage(obtainMessage(i), ResultPriority.normal, false, 0);
    }

    public void dispatch(int i, ResultPriority priority, boolean isAtFrontOfQueue, int delayMillis) {
        scheduleMessage(obtainMessage(i), priority, isAtFrontOfQueue, delayMillis);
    }

    public void enqueue(Message message) {
        scheduleMessage(message, ResultPriority.normal, false, 0);
    }

    public void scheduleMessage(Message message, ResultPriority priority, boolean isAtFrontOfQueue, int delayMillis) {
        SessionState sessionState = SessionState.EXITED;
        // The status check is done before the switch, so a message queued after exit has begun is
        // dropped without being sent or handled.
        if (sessionState != this.getStatus() && SessionState.EXITING != getStatus()) {
            switch (message.what) {
                case 1:
                    sessionState = SessionState.INIT;
                    this.setStatus(sessionState);
                    break;
                case 2:
                    sessionState = SessionState.START;
                    this.setStatus(sessionState);
                    break;
                case 3:
                    sessionState = SessionState.RUNNING;
                    this.setStatus(sessionState);
                    break;
                case 4:
                    sessionState = SessionState.WAIT_RESULT;
                    this.setStatus(sessionState);
                    break;
                case 21:
                    sessionState = SessionState.EXITING;
                    this.setStatus(sessionState);
                    break;
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                default:
                    // Codes other than 1–4 and 21 leave the status unchanged.
                    sessionState = null;
                    break;
            }
            // Only max priority with no delay jumps to the front of the queue. Every other
            // combination is sent with sendMessageDelayed, so min behaves the same as normal.
            if (priority == ResultPriority.max && delayMillis <= 0) {
                if (!SpeechConfig.FLAG_DISABLED) {
                    sendMessageAtFrontOfQueue(message);
                } else {
                    // With FLAG_DISABLED the message runs on the calling thread right away, after
                    // its status has already been set.
                    handleMessage(message);
                }
            } else if (!SpeechConfig.FLAG_DISABLED) {
                sendMessageDelayed(message, (long) delayMillis);
            } else {
                handleMessage(message);
            }
        }
    }

    public void setParams(ParamMap paramMap) {
        // The session works on the map returned by paramMap.clone() and then reloads the timeout
        // from it.
        this.params = paramMap.clone();
        loadTimeout();
    }


    public void setStatus(SessionState sessionState) {
        synchronized (this) {
            // EXITED is final. From EXITING, only EXITED is accepted. Any other change is allowed,
            // so EXITING to RUNNING is refused but RUNNING to INIT is not.
            if (SessionState.EXITED == status) {
                SpeechLog.warn("SpeechSession", "setStatus | fail, curStatus: " + status + ", inStatus: " + sessionState);
            } else if (SessionState.EXITING != status || SessionState.EXITED == sessionState) {
                if (3 >= SpeechLog.getLogLevel()) {
                    SpeechLog.debug("SpeechSession", "setStatus | ok, curStatus: " + status + ", inStatus: " + sessionState);
                }
                status = sessionState;
            } else {
                SpeechLog.warn("SpeechSession", "setStatus | fail, curStatus: " + status + ", inStatus: " + sessionState);
            }
        }
    }

    public void init() {
        // Code 1 sets INIT and, at max priority, goes to the front of the queue.
        dispatch(1, ResultPriority.max, false, 0);
    }

    public void armTimeout() {
        // Removing the pending message first keeps only one timeout queued and restarts the
        // countdown at the full timeout.
        this.removeMessages(9);
        dispatch(9, ResultPriority.normal, false, this.timeout);
    }

    public enum ResultPriority {
        max,
        normal,
        min
    }

    public enum SessionState {
        UNINIT,
        INIT,
        START,
        RUNNING,
        WAIT_RESULT,
        EXITING,
        EXITED
    }
}
