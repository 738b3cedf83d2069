/*
 * Speech synthesizer built on SpeechModule that runs each startSpeaking request in a new
 * SpeechSession on its own worker thread and posts every listener callback to the main thread. The
 * engine handle is made in the constructor; the session player is made lazily by ensureSession
 * only for sessions that need one, then reused. All control methods lock the inherited stateLock
 * and act on the inherited controller, which holds the current session. destroy retries the base
 * destroy, then releases the engine and player.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;

/**
 * 语音合成器。
 */
public class SynthesizerEngine extends SpeechModule
{
    /**
     * Created from the parent of the app's files directory plus "/" and an "aisound" engine;
     * destroy releases it and sets it to null.
     */
    public SpeechEngine6 engineHandle = null;
    /**
     * Null until ensureSession runs; one player is shared by every later session until destroy.
     */
    public RecognizerEngine sessionPlayer = null;

    /**
     * 语音合成控制接口的构造方法。
     *
     * @param context 上下文环境
     */
    public SynthesizerEngine(final Context context)
    {
        super(context);
        engineHandle = EngineFactory
                .createCae2Engine(appContext, appContext.getFilesDir().getParent() + "/", SpeechEngineFactory.create(appContext, "aisound"));
    }

    @Override
    public boolean destroy()
    {
        synchronized (stateLock)
        {
            SpeechLog.info("SpeechSynthesizer", "destroy");

            boolean res = false;
            // Tries super.destroy up to 40 times, sleeping 40 ms after each failure, so it can
            // wait about 1.6 seconds while holding stateLock. It returns the last result, and the
            // engine and player are released even when every attempt fails.
            for (int i = 0; i < 40; ++i)
            {
                res = super.destroy();
                if (res)
                {
                    break;
                }
                SystemClock.sleep(40L);
            }

            EngineFactory.releaseCae2Engine();
            engineHandle = null;
            MscFactory.releaseIvwAccessor();
            sessionPlayer = null;

            return res;
        }
    }

    public final void ensureSession()
    {
        synchronized (stateLock)
        {
            if (null == sessionPlayer)
            {
                // Built with 10000 and TtsEngine.peekInstance() only the first time; later calls
                // keep the same player.
                sessionPlayer = MscFactory.getIvwAccessor(10000, TtsEngine.peekInstance());
            }
        }
    }

    public boolean isSpeaking()
    {
        return !isControllerIdle();
    }

    /**
     * 暂停播放。
     *
     * @see #startSpeaking
     * @see #resume()
     */
    public void pause()
    {
        synchronized (stateLock)
        {
            // Has no effect before any session is started; the cast holds because startSpeaking
            // only assigns SpeechSession instances to controller.
            if (null != controller)
            {
                final SpeechSession session = (SpeechSession) controller;
                session.pauseSession();
            }
        }
    }

    /**
     * 恢复播放合成音频。
     *
     * @see #startSpeaking
     * @see #pause()
     */
    public void resume()
    {
        synchronized (stateLock)
        {
            if (null != controller)
            {
                final SpeechSession session = (SpeechSession) controller;
                session.resumeSession();
            }
        }
    }

    /**
     * 开始合成并播放语音。
     *
     * @param text 待合成的文本
     * @param listener 任务事件监听器
     * @see #pause()
     * @see #resume()
     */
    public void startSpeaking(final String text, final SynthesizerCallback listener)
    {
        synchronized (stateLock)
        {
            // A null listener logs an error and returns before the current session is touched.
            if (null == listener)
            {
                SpeechLog.error("SpeechSynthesizer", "startSpeaking | listener: null");
                return;
            }

            // An unfinished earlier session gets setState(false) before a new one replaces it in
            // controller.
            if (null != controller && !controller.isFinished())
            {
                controller.setState(false);
            }

            // 将所有回调转到主线程执行
            final MainThreadListener wrapper = new MainThreadListener(listener);

            final HandlerThread thread = createWorkerThread(SpeechSession.class.getSimpleName());
            if (null == thread)
            {
                // When no worker thread can be made, code 10101 and then onEnd reach the listener
                // on the main thread, and the old controller stays in place.
                wrapper.onResult(new SpeechException2(10101, "create session thread failed"));
                wrapper.onEnd();
            }
            else
            {
                controller = new SpeechSession(appContext, params, thread);
                SpeechSession session = (SpeechSession) controller;
                session.setEngineHandle(engineHandle);
                // ensureSession runs first, so a session that needs a player receives a non-null
                // one; otherwise the current player, possibly null, is passed.
                if (session.needsSession())
                {
                    ensureSession();
                }
                session.setSessionPlayer(sessionPlayer);
                session.speak(text, wrapper);
            }
        }
    }

    /**
     * 主线程回调，代理{@link SynthesizerCallback}的回调方法。
     *
     * @see SynthesizerCallback
     */
    public final class MainThreadListener implements SynthesizerCallback
    {
        /**
         * Bound to the main looper, so each callback runs on the main thread in the order it was
         * posted, after the calling method has returned.
         */
        public Handler mainHandler = new Handler(Looper.getMainLooper());

        /**
         * 关联的用户回调。
         */
        public SynthesizerCallback listener = null;

        /**
         * 构造方法。
         *
         * @param listener 关联的用户回调
         */
        public MainThreadListener(SynthesizerCallback listener)
        {
            this.listener = listener;
        }

        @Override
        public void onResult(final SpeechException2 error)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    listener.onResult(error);
                }
            });
        }

        @Override
        public void onBufferProgress(final int percent, final int beginPos, final int endPos,
                                     final String info)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    listener.onBufferProgress(percent, beginPos, endPos, info);
                }
            });
        }

        @Override
        public void onEnd()
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    listener.onEnd();
                }
            });

        }

        @Override
        public void onEvent(final int eventType, final int arg1, final int arg2,
                            final Bundle obj)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    listener.onEvent(eventType, arg1, arg2, obj);
                }
            });

        }

        @Override
        public void onSpeakBegin()
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    listener.onSpeakBegin();
                }
            });

        }

        @Override
        public void onSpeakPaused()
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    listener.onSpeakPaused();
                }
            });

        }

        @Override
        public void onSpeakProgress(final int percent, final int beginPos, final int endPos)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    listener.onSpeakProgress(percent, beginPos, endPos);
                }
            });

        }

        @Override
        public void onSpeakResumed()
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    listener.onSpeakResumed();
                }
            });

        }

    }

}
