/*
 * Connects an EngineWorker to a ResultListener across three threads. init creates an audio
 * HandlerThread and a scheduler HandlerThread, whose looper runs the EngineWorker. It also creates
 * a dispatcher that the worker calls with each EngineMessage; the dispatcher sends type 9 messages
 * to the audio thread and all others to the main thread, and both threads then pass them to the
 * listener. post hands audio chunks to the worker as what 1. init must run once before post, since
 * it starts audioThread; release quits the threads and releases the worker.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

public class AiuiWrap {
    public HandlerThread schedulerThread = null;
    public Handler audioHandler;
    public EngineWorker engine = null;

    public ResultListener dispatcher;

    public Context context;
    public ResultListener listener;

    public HandlerThread audioThread = new HandlerThread("AiuiWrap:AudioThrow");

    /**
     * Runs on the main looper and delivers engine messages to listener, except type 2 messages
     * with code 10141 or 10142, which are dropped.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (null != listener) {
                        EngineMessage message = (EngineMessage) msg.obj;
                        // 类型2的10141、10142消息不回调
                        if (2 == message.type) {
                            int code = message.code;
                            if (10141 == code ||
                                    10142 == code) {
                                break;
                            }
                        }
                        listener.onResult(message);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public AiuiWrap(Context context) {
        this.context = context;
    }
    
    public void release() {
        if (null != schedulerThread) {
            schedulerThread.quit();
        }
        if (null != engine) {
            engine.release();
        }
        audioThread.quit();
    }


    public void post(AudioChunk chunk) {
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = chunk;
        // Needs init first, because engine is only assigned there.
        engine.sendMessage(msg);
    }

    public void init(String caps, ResultListener listener) {
        this.listener = listener;

        audioThread.start();
        audioHandler = new Handler(audioThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        if (null != AiuiWrap.this.listener) {
                            EngineMessage message = (EngineMessage) msg.obj;
                            AiuiWrap.this.listener.onResult(message);
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        // Called by the worker on the scheduler thread; Message.obtain with a target handler makes
        // sendToTarget queue the message on that handler's thread, not run it here.
        dispatcher = new ResultListener() {

            @Override
            public void onResult(EngineMessage message) {
                // 类型9的消息交给音频线程处理，其余交给主线程
                Message msg = Message.obtain(
                        9 == message.type ? audioHandler : mainHandler,
                        1,
                        message);
                msg.sendToTarget();
            }

        };
        schedulerThread = new HandlerThread("AiuiWrap:Scheduler");
        schedulerThread.start();
        engine = new EngineWorker(context, schedulerThread.getLooper(), caps, dispatcher);
    }
}
