/*
 * Runs a recognition session as a Handler on its own HandlerThread, moving through SessionStatus
 * as messages are dispatched. Subclasses put their work in handleSessionMessage; message 9 is the
 * timeout and message 21 ends the session. dispatchMessage sets the status from the message code
 * at send time and drops everything once EXITING or EXITED. It then either queues the message or,
 * when DefaultParams.FALLBACK_DISABLED is set, handles it at once on the calling thread. Any
 * exception from a handler becomes a posted 21 error, whose handling calls exit and then quits the
 * thread.
 */
package com.solnetor.speechsdk.core;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.io.IOException;

public abstract class BaseRecognizerSession extends Handler {
    /**
     * android 录音与识别启动参数
     */
    public ParamMap params = new ParamMap();
    // 整条线路中持有的上下文环境
    public Context context;
    /**
     * Owns the looper this handler runs on; quitThread stops that looper and clears the field.
     */
    public HandlerThread thread;
    /**
     * 整条线路的状态机，准备或者运行中的状态
     */
    public volatile SessionStatus status = SessionStatus.UNINIT;
    /**
     * 是否已经被中止
     */
    public volatile boolean cancelled = false;
    /**
     * 当前录音超时时长
     */
    public int timeoutMs = 8000;

    public BaseRecognizerSession(Context context, HandlerThread thread) {
        super(thread.getLooper());
        this.context = context;
        this.thread = thread;
    }

    /**
     * 用于主动取消录音识别线程
     */
    public void stop(boolean cancelAll) {
        // Clears queued messages first so no pending step runs after cancellation. The end message
        // is then posted, carrying an error only when cancelAll is set and the session has not
        // finished yet.
        this.cancelled = true;
        this.clearAllMessages();
        SpeechException2 se = (cancelAll && !this.isFinished()) ? new SpeechException2(20017) : null;
        postError(se);
    }

    /**
     * 清空所有message
     */
    public void clearAllMessages() {
        Logger2.info("SpeechSession", "clearAllMsg");
        // Removes codes 0 to 20 only, so a queued 21 end message survives the purge; postError
        // relies on this when it clears and then posts 21.
        for (int i = 0; i < 21; i++) {
            this.removeMessages(i);
        }
    }

    /**
     * 结束当前识别流程所在的线程，将所有的handler消息清空，至此，当前识别流程已经全部结束。
     */
    public final void quitThread() {
        // Clears queued work before quitting the looper, so nothing left in the queue runs after
        // the session ends.
        if (this.thread.isAlive()) {
            this.clearAllMessages();
            this.thread.quit();
            this.thread = null;
            SpeechModuleBase.decrementThreadCount();
        }
    }

    /**
     * 发送结束消息；有错误时先清空所有消息
     *
     * @param se 前台回调错误码
     */
    public void postError(SpeechException2 se) {
        synchronized (this) {
            // A null error means a normal end and keeps queued messages; with an error they are
            // dropped so the end message is handled next.
            if (se != null) {
                this.clearAllMessages();
            }
            // Sent at normal priority, so with a null error it runs after messages already queued;
            // dispatchMessage switches the status to EXITING on this code.
            this.postMessage(this.obtainMessage(21, se));
        }
    }

    /**
     * 返回当前识别参数
     */
    public ParamMap getParams() {
        return this.params;
    }

    /**
     * 获取session的当前状态参数
     */
    public SessionStatus getStatus() {
        synchronized (this) {
            return this.status;
        }
    }

    /**
     * included exiting
     */
    public boolean isFinished() {
        // UNINIT counts as finished, so stop() treats a session that never started as done and
        // posts no error for it.
        return SessionStatus.UNINIT == this.status || SessionStatus.EXITING == this.status
                || SessionStatus.EXITED == this.status;
    }

    /**
     * exit current session.
     *
     * @param msg ignore
     */
    public void exit(SpeechException2 msg) {
        // Once EXITED, setStatus refuses every later change and dispatchMessage drops every
        // message.
        this.setStatus(SessionStatus.EXITED);
        this.clearAllMessages();
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Every code except 21 goes to the subclass, and an exception of any kind ends up as a
        // posted error, so a failing step ends the session instead of escaping the handler.
        if (21 != msg.what) {
            try {
                // 超时消息
                if (9 == msg.what) {
                    // The timeout is reported as an error through the same catch path as handler
                    // failures.
                    throw new SpeechException2(20002);
                }
                // 各个子session处理消息
                this.handleSessionMessage(msg);
            } catch (IOException e) {
                Logger2.warn("SpeechSession", e);
                SpeechException2 se = new SpeechException2(20010);
                Logger2.warn("SpeechSession", "occur Exception");
                this.postError(se);
            } catch (SpeechException2 e) {
                Logger2.warn("SpeechSession", e);
                Logger2.warn("SpeechSession", "occur Exception");
                this.postError(e);
            } catch (Throwable tr) {
                Logger2.warn("SpeechSession", tr);
                SpeechException2 se = new SpeechException2(tr);
                Logger2.warn("SpeechSession", "occur Exception");
                this.postError(se);
            }
        } else {
            // 结束消息：退出会话并结束线程
            this.exit((SpeechException2) msg.obj);
            this.quitThread();
        }
    }

    /**
     * 该函数的作用：
     * 1.处理本次语音识别流程的消息
     * 2.抛出本次语音识别环节的错误
     *
     * @throws IOException
     * @throws SpeechException2
     */
    public void handleSessionMessage(Message msg) throws IOException, SpeechException2 {
    }

    /**
     * 更新当前录音超时设置
     */
    public void updateTimeout() {
        // Falls back to the current value, 8000 by default. With no timeout param, timeoutMs stays
        // 8000 and 8000 is written back into params; with timeout set to 3000, timeoutMs becomes
        // 3000.
        this.timeoutMs = this.params.getInt("timeout",
                this.timeoutMs);
        if (false == this.params.contains("timeout")) {
            this.params.put("timeout", this.timeoutMs
                    + "");
        }
    }

    /**
     * 直接执行，或投递到当前线程的消息队列中执行
     */
    public void runOnLooper(Runnable runnable) {
        // With the flag set, the runnable runs on the calling thread, not on the session thread.
        if (DefaultParams.FALLBACK_DISABLED) {
            runnable.run();
            return;
        }
        this.post(runnable);
    }

    /**
     * 取消超时消息
     */
    public void cancelTimeout() {
        this.removeMessages(9);
    }

    /**
     * 通过消息机制，调用当前session的内部方法
     */
    public void sendEvent(int what) {
        this.dispatchMessage(this.obtainMessage(what), MsgPriority.normal, false, 0);
    }

    /**
     * 通过消息机制，调用当前session的内部方法
     */
    public void sendEventWithPriority(int what, MsgPriority priority, boolean clearAll,
                                      int delayMsecs) {
        Message msg = this.obtainMessage(what);
        this.dispatchMessage(msg, priority, clearAll, delayMsecs);
    }

    /**
     * 通过消息机制，调用当前session的内部方法
     */
    public void postMessage(Message msg) {
        dispatchMessage(msg, MsgPriority.normal, false, 0);
    }

    /**
     * 通过消息机制，调用当前session的内部方法
     *
     * @param delayMsec 延迟情况
     */
    public void dispatchMessage(Message msg, MsgPriority priority, boolean clearAll, int delayMsec) {
        // Messages sent once the session is exiting or exited are dropped silently, including a
        // second 21.
        if (SessionStatus.EXITED == this.getStatus()) {
            return;
        }
        if (SessionStatus.EXITING == this.getStatus()) {
            return;
        }
        // 发送当前session内的常规消息，修改对应的状态
        switch (msg.what) {
            case 1:
                this.setStatus(SessionStatus.INIT);
                break;
            case 2:
                this.setStatus(SessionStatus.START);
                break;
            case 3:
                this.setStatus(SessionStatus.RUNNING);
                break;
            case 4:
                this.setStatus(SessionStatus.WAIT_RESULT);
                break;
            case 21:
                this.setStatus(SessionStatus.EXITING);
                break;
            default:
                break;
        }
        // 按照特定的处理流程发送给后续的handlerThread
        if (MsgPriority.max == priority && delayMsec <= 0) {
            if (!DefaultParams.FALLBACK_DISABLED) {
                this.sendMessageAtFrontOfQueue(msg);
                return;
            }
        } else {
            if (!DefaultParams.FALLBACK_DISABLED) {
                this.sendMessageDelayed(msg, delayMsec);
                return;
            }
        }
        // Reached only when FALLBACK_DISABLED is set: the message is handled synchronously on the
        // caller's thread and any delay is ignored.
        this.handleMessage(msg);
    }

    public void setParams(ParamMap paramMap) {
        this.params = paramMap.clone();
        // 通过传递的参数，更新当前识别超时
        this.updateTimeout();
    }

    /**
     * 用于记录当前线路所处的状态场景
     */
    public void setStatus(SessionStatus inStatus) {
        synchronized (this) {
            // EXITED is terminal, so any further status is rejected with a warning.
            if (this.status == SessionStatus.EXITED) {
                Logger2.warn("SpeechSession", "setStatus | fail, curStatus: " + this.status +
                        ", inStatus: " + inStatus);
                return;
            }
            if (this.status == SessionStatus.EXITING) {
                // 退出中只允许将状态设定为已退出
                if (inStatus != SessionStatus.EXITED) {
                    Logger2.warn("SpeechSession", "setStatus | fail, curStatus: " + this.status +
                            ", inStatus: " + inStatus);
                    return;
                }
            }
            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug("SpeechSession", "setStatus | ok, curStatus: " + this.status + ", inStatus: " +
                        inStatus);
            }
            this.status = inStatus;
        }
    }

    /**
     * 启动当前会话
     */
    public void startSession() {
        // Code 1 at max priority with no delay goes to the front of the queue and sets INIT.
        this.sendEventWithPriority(1, MsgPriority.max, false, 0);
    }

    /**
     * 设置超时定时器，超时后发送超时消息
     */
    public void scheduleTimeout() {
        // Removing the pending timeout first makes each call restart the countdown rather than add
        // a second one.
        this.removeMessages(9);
        this.sendEventWithPriority(9, MsgPriority.normal, false, this.timeoutMs);
    }

    /**
     * 会话状态
     */
    public enum SessionStatus {
        /**
         * Session未被初始化
         */
        UNINIT,
        INIT,
        START,
        RUNNING,
        /**
         * 等待结果
         */
        WAIT_RESULT,
        /**
         * 退出中，之后只允许设定为EXITED
         */
        EXITING,
        /**
         * session结束
         */
        EXITED
    }

    /**
     * 消息优先级
     */
    public enum MsgPriority {
        max,
        normal,
        min
    }
}
