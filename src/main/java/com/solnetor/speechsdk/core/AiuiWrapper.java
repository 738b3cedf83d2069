/*
 * Runs an AiuiScheduler on its own handler thread and relays its output to a Callback. start must
 * come first: it stores the callback, starts the audio thread and creates the scheduler, and send
 * then posts commands to that scheduler. Scheduler output passes through internalCallback, which
 * splits messages between the audio thread and the main looper. On the main looper, type-2
 * messages with codes 10141 or 10142 are dropped. release quits both threads and releases the
 * scheduler.
 */
package com.solnetor.speechsdk.core;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

/*****************************************************************************
 * 功能描述： AIUI引擎类
 ****************************************************************************/
public class AiuiWrapper {
	/** AIUI主工作引擎对象 */
    public AiuiScheduler engine;
    /** 工作引擎消息循环线程 */
    public HandlerThread schedulerThread;
    /** 结果回调 */
    public Callback callback;
    /** 内部回调，用于区分engine返回消息 */
    public Callback internalCallback;
    /** 音频循环处理线程 */
    public HandlerThread audioThread = new HandlerThread("AiuiWrap:AudioThrow");
    /** 音频线程消息队列句柄 */
    public Handler schedulerHandler;
    /** Android消息循环队列句柄 */
    public Handler mainHandler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                // Only what-code 1 is handled, which is the code internalCallback posts.
                if (msg.what != 1)
                    return;
                if(null != callback){
                    AiuiMessage message = (AiuiMessage) msg.obj;
                    
                    if (2 == message.type) {
                        switch (message.code) {
                        case 10141:
                        case 10142:
                            return;
                        default:
                            break;
                        }
                    }
                    
                    callback.onMessage(message);
                }
            }
        };
    public Context context;

	public AiuiWrapper(Context context) {
		this.context = context;
	}

	/**释放引擎**/
    public void release() {
    	// The null checks allow release before start. audioThread exists from construction, so it
    	// is quit unconditionally.
    	if(null != schedulerThread){
			schedulerThread.quit();
		}
		
    	if(null != engine){
    		engine.release();
    	}
    	
    	audioThread.quit();
    }

    /**发送命令**/
    public void send(Command command) {
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = command;
        // engine stays null until start runs, so send must follow start.
        engine.sendMessage(msg);
    }

    /**
     * 开始启动引擎
     * @param params
     * @param callback2
     */
    public void start(String params, Callback callback2) {
        this.callback = callback2;
		// A HandlerThread can be started only once, so start cannot run twice on one instance or
		// run again after release.
		audioThread.start();
		this.schedulerHandler = new Handler(audioThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1 && null != callback) {
					AiuiMessage _message = (AiuiMessage) msg.obj;
					callback.onMessage(_message);
				}
			}
		};
		this.internalCallback = new Callback() {
			@Override
			public void onMessage(AiuiMessage message) {
				// 类型9的消息交给音频线程，其余交给主线程
				Message.obtain(message.type == 9 ? schedulerHandler : mainHandler,
						1, message).sendToTarget();
			}
		};
        schedulerThread = new HandlerThread("AiuiWrap:Scheduler");
        schedulerThread.start();
        this.engine = new AiuiScheduler(context, schedulerThread.getLooper(),
	        params, internalCallback);
    }

}
