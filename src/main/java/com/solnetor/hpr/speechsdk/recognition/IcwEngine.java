/*
 * Wraps a wake-word engine accessor behind a state machine held in the volatile state field. The
 * constructor leaves it UNLOAD unless the accessor loads and is ready, which gives UNINIT.
 * recognize posts an asynchronous init to a private HandlerThread that starts a session and moves
 * to IDLE. initialize moves IDLE to VERIFY, writeAudio and stop work only in VERIFY, start returns
 * VERIFY to IDLE, and release moves to DESTROYED once. Transitions after construction happen under
 * the engine's monitor, and accessor events reach the registered ResultCallback through
 * ivwCallback.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

public class IcwEngine implements SpeechEngine4
{
    /**
     * Cleared at the start of each init attempt and set again only after a session has started.
     */
    public String wakeModelResInfo = null;
    public IcwResLoader versionChecker = null;
    public SpeechEngine ivwAccessor = null;
    public ResultCallback listener = null;
    /**
     * Volatile so getParam and callers can read it without the monitor.
     */
    public volatile EngineState state = EngineState.UNLOAD;
    /**
     * Created on the first recognize and reused; release quits its looper.
     */
    public InitHandler handler = null;
    /**
     * Milliseconds the last successful init took, measured with elapsedRealtime; for example 5000
     * at the start and 5320 after startSession gives 320. Stays -1 until an init succeeds.
     */
    public long wakeupTimeCost = -1L;
    public SynthListener ivwCallback = new SynthListener()
    {
        @Override
        public void onEvent(ResultHolder info)
        {
            // Events are dropped when no listener is set, including after release clears it.
            if (IcwEngine.this.listener != null)
            {
                IcwEngine.this.listener.onResult(info);
            }
        }
    };
    
    public IcwEngine(Context ctx, String folder, IcwResLoader checker)
    {
        this.versionChecker = checker;
        SpeechEngine ivw = IvwAccessorFactory.createRecognizer();
        this.ivwAccessor = ivw;
        if (ivw == null)
        {
            SpeechLog.error("IcwEngine", "constructor | IvwAccessor = null");
        }
        else
        {
            this.ivwAccessor.setListener(this.ivwCallback);
            // Only a ready accessor moves the state to UNINIT; otherwise it stays UNLOAD and every
            // recognize is refused with 21002.
            if (!this.ivwAccessor.isReady())
            {
                SpeechLog.error("IcwEngine", "lib load failed");
            }
            else
            {
                SpeechLog.info("IcwEngine", "lib loaded, version = " + this.ivwAccessor.getSessionId());
                setState(EngineState.UNINIT);
            }
        }
    }
    
    public final EngineState getCurrentState()
    {
        return this.state;
    }
    
    public final void notifyInitResult(IInitCallback paramIInitCallback, SpeechException2 paramSpeechException2)
    {
        // Runs the callback on the calling thread, which may be holding the engine's monitor.
        paramIInitCallback.onResult(paramSpeechException2);
        SpeechLog.info("IcwEngine", "after callback onInit | se = " + paramSpeechException2);
    }
    
    public final void setState(EngineState paramEngineState)
    {
        this.state = paramEngineState;
    }
    
    @Override
    public void release()
    {
        SpeechLog.info("IcwEngine", "release");
        synchronized (this)
        {
            // A second release returns early.
            if (EngineState.DESTROYED == getCurrentState())
            {
                SpeechLog.warn("IcwEngine", "destroyed");
                return;
            }
            // The state becomes DESTROYED before the accessor check, so state-checked calls are
            // refused even when there is no accessor.
            setState(EngineState.DESTROYED);
            if (this.ivwAccessor == null)
            {
                SpeechLog.error("IcwEngine", "release | IvwAccessor = null");
                return;
            }
            if (this.handler != null) {
                // Quitting the looper discards init messages that are still queued, so their
                // callbacks are not called.
                this.handler.getLooper().quit();
            }
            this.ivwAccessor.getErrorCode();
            this.ivwAccessor.getState();
            this.ivwAccessor.setListener(null);
            this.listener = null;
        }
    }
    
    @Override
    public int start()
    {
        SpeechLog.info("IcwEngine", "verifyStop");
        synchronized (this)
        {
            EngineState localEngineState = getCurrentState();
            // Only VERIFY can return to IDLE; any other state gives 25101.
            if (EngineState.VERIFY != localEngineState)
            {
                SpeechLog.error("IcwEngine", "state = " + localEngineState);
                return 25101;
            }
            setState(EngineState.IDLE);
            return this.ivwAccessor.getErrorCode();
        }
    }
    
    @Override
    public int setParam(String key, String value)
    {
        int retVal;
        if (this.ivwAccessor == null)
        {
            SpeechLog.error("IcwEngine", "setParam | IvwAccessor = null");
            retVal = 25000;
        }
        else
        {
            retVal = this.ivwAccessor.setParameter(key, value);
        }
        return retVal;
    }
    
    @Override
    public String getParam(String key)
    {
        String str = null;
        if (this.ivwAccessor == null)
        {
            SpeechLog.error("IcwEngine", "getParam | IvwAccessor = null");
            str = null;
        }
        else if ("is_idle".equals(key))
        {
            EngineState localEngineState = getCurrentState();
            SpeechLog.info("IcwEngine", "getParam | state = " + localEngineState);
            // Returns "true" or "false" as text.
            str = "" + (EngineState.IDLE == localEngineState);
        }
        else if ("eng_ver".equals(key))
        {
            str = this.ivwAccessor.getSessionId();
        }
        else if ("wakeup_init_time_cost".equals(key))
        {
            // Gives "-1" until an init has succeeded.
            str = "" + this.wakeupTimeCost;
        }
        else
        {
            str = this.ivwAccessor.getParameter(key);
        }
        
        return str;
    }
    
    @Override
    public int initialize(ParamMap paramp)
    {
        SpeechLog.info("IcwEngine", "verifyStart");
        synchronized (this)
        {
            if (paramp == null)
            {
                SpeechLog.error("IcwEngine", "params = null");
                return 20012;
            }
            EngineState localEngineState = getCurrentState();
            if (EngineState.UNLOAD == localEngineState)
            {
                SpeechLog.error("IcwEngine", "state = " + localEngineState);
                return 21002;
            }
            if (EngineState.UNINIT == localEngineState)
            {
                SpeechLog.error("IcwEngine", "state = " + localEngineState);
                return 25000;
            }
            if (EngineState.DESTROYED == localEngineState)
            {
                SpeechLog.error("IcwEngine", "state = " + localEngineState);
                return 25101;
            }
            if (EngineState.IDLE != localEngineState)
            {
                SpeechLog.error("IcwEngine", "state = " + localEngineState);
                return 21005;
            }
            // engine_type defaults to 256 when absent, so the accessor then receives "256".
            int k = paramp.getInt("engine_type", 256);
            int i = this.ivwAccessor.setParameter("engine_type", k + "");
            if (0 != i)
            {
                SpeechLog.error("IcwEngine", "setParam engineType errorCode = " + i);
                return i;
            }
            String wakeCm = paramp.getString("wake_cm", "0");
            // wake_cm is forwarded only when it differs from "0"; otherwise the accessor keeps its
            // own setting.
            if (!TextUtils.equals(wakeCm, "0"))
            {
                this.ivwAccessor.setParameter("wake_cm", wakeCm);
            }
            // A nonzero status from the accessor aborts, and the state stays IDLE.
            int errorCode = this.ivwAccessor.getLastStatus();
            if (errorCode != 0)
            {
                SpeechLog.error("IcwEngine", "start errorCode = " + errorCode);
                return errorCode;
            }
            setState(EngineState.VERIFY);
            return errorCode;
        }
    }
    
    @Override
    public int writeAudio(byte[] arr, int size)
    {
        synchronized (this)
        {
            EngineState localEngineState = getCurrentState();
            // Audio is accepted only between initialize and start; any other state gives 25101.
            if (EngineState.VERIFY != localEngineState)
            {
                SpeechLog.error("IcwEngine", "state = " + localEngineState);
                return 25101;
            }
            return this.ivwAccessor.writeAudio(arr, size);
        }
    }
    
    @Override
    public void setListener(ResultCallback callback)
    {
        synchronized (this)
        {
            this.listener = callback;
        }
    }
    
    @Override
    public void recognize(ParamMap params, IInitCallback callback)
    {
        SpeechLog.info("IcwEngine", "init");
        // With no callback there is nowhere to report, so the request is only logged.
        if (callback == null)
        {
            SpeechLog.error("IcwEngine", "listener: null");
            return;
        }
        if (params == null)
        {
            notifyInitResult(callback, new SpeechException2(20012, "params: null"));
            return;
        }
        synchronized (this)
        {
            EngineState localEngineState = getCurrentState();
            if (EngineState.UNLOAD == localEngineState)
            {
                notifyInitResult(callback, new SpeechException2(21002, "lib load fail"));
                return;
            }
            if (EngineState.DESTROYED == localEngineState)
            {
                notifyInitResult(callback, new SpeechException2(25101, "destroyed"));
                return;
            }
            // UNLOAD, DESTROYED and VERIFY are rejected, while UNINIT, INITING and IDLE go on, so
            // an IDLE engine can be initialized again.
            if (EngineState.VERIFY == localEngineState)
            {
                notifyInitResult(callback, new SpeechException2(21005, "busy"));
                return;
            }
            // INITING is set before posting; the handler then moves it to IDLE or back to UNINIT.
            setState(EngineState.INITING);
            if (this.handler == null)
            {
                HandlerThread localHandlerThread = new HandlerThread("IcwEngine.Proc");
                localHandlerThread.start();
                this.handler = new InitHandler(localHandlerThread.getLooper());
            }
        }
        InitMessage localInitMessage = new InitMessage();
        localInitMessage.params = params;
        localInitMessage.listener = callback;
        Handler localHandler = this.handler;
        // Posted outside the monitor; the handler checks for DESTROYED again before acting.
        localHandler.obtainMessage(1, localInitMessage).sendToTarget();
    }
    
    @Override
    public int stop()
    {
        SpeechLog.info("IcwEngine", "verifyFlush");
        synchronized (this)
        {
            EngineState localEngineState = getCurrentState();
            if (EngineState.VERIFY != localEngineState)
            {
                SpeechLog.error("IcwEngine", "state = " + localEngineState);
                return 25101;
            }
            // The state stays VERIFY; only the accessor's status is returned.
            return this.ivwAccessor.getErrorCode();
        }
    }
    
    public class InitHandler
            extends Handler
    {
        public InitHandler(Looper paramLooper)
        {
            super(paramLooper);
        }

        public final void handleInitMessage(Message msg)
        {
            SpeechLog.info("IcwEngine", "onMsgInit");
            // Runs under the engine's monitor, so state-checked calls on other threads wait until
            // the init finishes.
            synchronized (IcwEngine.this)
            {
                InitMessage localInitMessage = (InitMessage) msg.obj;
                ParamMap localParamMap = (ParamMap) localInitMessage.params;
                IInitCallback localIInitCallback = (IInitCallback) localInitMessage.listener;
                SpeechException2 localSpeechException2;
                EngineState localEngineState = IcwEngine.this.getCurrentState();
                if (EngineState.DESTROYED == localEngineState)
                {
                    localSpeechException2 = new SpeechException2(25101, "destroyed");
                    IcwEngine.this.notifyInitResult(localIInitCallback, localSpeechException2);
                    return;
                }
                // A version change reported by versionChecker fails the init with 100501 and
                // resets the state to UNINIT.
                if (IcwEngine.this.versionChecker.isVersionChanged("606"))
                {
                    IcwEngine.this.setState(EngineState.UNINIT);
                    localSpeechException2 = new SpeechException2(100501, "icw version changed");
                    IcwEngine.this.notifyInitResult(localIInitCallback, localSpeechException2);
                    return;
                }
                long l1 = SystemClock.elapsedRealtime();
                IcwEngine.this.ivwAccessor.getState();
                IcwEngine.this.wakeModelResInfo = null;
                String str1 = localParamMap.get("wake_model_res_info");
                // A missing or empty wake_model_res_info fails with 25107 before any session
                // starts.
                if (TextUtils.isEmpty(str1))
                {
                    IcwEngine.this.setState(EngineState.UNINIT);
                    localSpeechException2 = new SpeechException2(25107, "wakeModelResInfo is empty");
                    IcwEngine.this.notifyInitResult(localIInitCallback, localSpeechException2);
                    return;
                }
                // A nonzero startSession result becomes the error code given to the callback.
                int i = IcwEngine.this.ivwAccessor.startSession(localParamMap);
                if (i != 0)
                {
                    IcwEngine.this.setState(EngineState.UNINIT);
                    localSpeechException2 = new SpeechException2(i, "create fail");
                    IcwEngine.this.notifyInitResult(localIInitCallback, localSpeechException2);
                    return;
                }
                IcwEngine.this.wakeModelResInfo = str1;
                long l2 = SystemClock.elapsedRealtime();
                IcwEngine.this.wakeupTimeCost = (l2 - l1);
                IcwEngine.this.setState(EngineState.IDLE);
                // A null exception tells the callback the init succeeded.
                IcwEngine.this.notifyInitResult(localIInitCallback, null);
            }
        }

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
            default:
                // Only what 1, posted by recognize, is handled.
                SpeechLog.error("IcwEngine", "unsupported msg.what: " + msg.what);
                break;
            case 1:
                handleInitMessage(msg);
            }
        }
    }
    
    public class InitMessage
    {
        /**
         * Both fields are typed Object and are cast back to IInitCallback and ParamMap in
         * handleInitMessage.
         */
        public Object listener = null;
        public Object params = null;
    }
    
    public enum EngineState
    {
        UNLOAD,
        UNINIT,
        INITING,
        IDLE,
        VERIFY,
        DESTROYED;

        private EngineState() {}
    }
}
