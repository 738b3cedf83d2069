/*
 * Runs wake-up listening. An icw engine is created with the module, and a CAE engine is created
 * lazily only when the params ask for it. Settings passed to setParam are cached in string fields,
 * so later sessions still get them. Each startListening call builds a new CryWakeupSession on its
 * own worker thread, hands it both engines and replays the cached settings. Audio then flows in
 * through writeAudio until stopWakeup ends the session. Listener and init callbacks are wrapped so
 * they run on the main looper, and most entry points hold stateLock while they touch the session
 * or engines.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;

import com.solnetor.yd.speech.ViaAsrResult;

import java.util.List;

public class CryWakeuper extends SpeechModule
{
    /**
     * Set in the constructor and cleared in destroy. Once it is null, init reports error 21003 and
     * the setParam branches for icw keys return false.
     */
    public SpeechEngine4 icwEngine = null;
    
    /**
     * Stays null until initCae runs with is_use_cae true. destroy releases the shared instance and
     * clears this field.
     */
    public CaeEngine caeEngine = null;
    
    /**
     * These string settings are stored even when the matching engine call fails, because
     * startListening copies them into every new session. Of them, saveWakeupAudioPath is forwarded
     * only when it is non-null.
     */
    public String secondVerify = "true";
    
    public String agcEnable = "false";
    
    public String saveWakeupAudio = "false";
    
    public String saveWakeupAudioPath = null;

    public String outputWakeupAudio = "false";
    
    public CryWakeuper(Context context)
    {
        super(context);
        
        // The engine gets the parent of the app's files directory, with a trailing slash, as its
        // path.
        icwEngine = EngineFactory.createIcwEngine(appContext,
                appContext.getFilesDir().getParent() + "/");
    }
    
    @Override
    public boolean destroy()
    {
        synchronized (stateLock)
        {
            SpeechLog.info("CryWakeuper", "destroy");
            
            // Retry until the base module reports a successful release
            boolean ret = false;
            // There are at most 40 attempts with a 40 ms pause between them, so about 1.6 s, and
            // stateLock is held the whole time.
            for (int i = 0; i < 40; i++)
            {
                ret = super.destroy();
                if (ret)
                {
                    break;
                }
                SystemClock.sleep(40L);
            }
            
            // The engines are released even when every base release attempt failed. The return
            // value still reports the last attempt.
            if (null != caeEngine)
            {
                CaeEngine.releaseInstance();
                caeEngine = null;
            }
            
            EngineFactory.releaseIcwEngine();
            icwEngine = null;
            
            return ret;
        }
    }
    
    @Override
    public boolean setParam(String key, String value)
    {
        synchronized (stateLock)
        {
            // This key goes straight to the live session and is not cached, so a session created
            // by the next startListening never sees it. It returns false with no session or when
            // the session returns a nonzero code.
            if ("cae_max_power".equals(key))
            {
                if (null == controller)
                {
                    SpeechLog.error("CryWakeuper",
                            "setParameter | mSession: null");
                    return false;
                }
                int ret = ((CryWakeupSession) controller).setParameter(key,
                        value);
                if (0 != ret)
                {
                    SpeechLog
                            .error(
                                    "CryWakeuper",
                                    "setParameter | mSession setParam fail, errorCode: "
                                            + ret);
                    return false;
                }
                
                return true;
            }
            
            
            else if ("ivw_keyword".equals(key))
            {
                // The keyword is not cached either. Without a CAE engine the value is dropped and
                // the call returns false.
                if (null == caeEngine)
                {
                    return false;
                }
                // The CAE engine takes "1" for the xvxv keyword and "0" otherwise
                String keyword = (value.equals("ivw_keyword_xvxv"))? "1"
                        : "0";
                caeEngine.setParam("ivw_keyword", keyword);
            }
            
            else if ("is_agc_enable".equals(key))
            {
                // The value is stored before the null check, so initCae applies it later even when
                // this call returns false.
                agcEnable = value;
                
                if (null != caeEngine)
                {
                    caeEngine.setParam("is_agc_enable", value);
                }
                else
                {
                    return false;
                }
            }
            
            else if ("is_ivw_second_verify".equals(key))
            {
                // Here too a false return only means the engine is gone; the cached value still
                // reaches the next session.
                secondVerify = value;
                
                if (null != icwEngine)
                {
                    icwEngine.setParam("is_ivw_second_verify", value);
                }
                else
                {
                    return false;
                }
            }
            
            else if ("is_output_wakeup_audio".equals(key))
            {
                outputWakeupAudio = value;
                
                if (null != icwEngine)
                {
                    icwEngine.setParam("is_output_wakeup_audio", value);
                }
                else
                {
                    return false;
                }
            }
            
            
            else if ("is_save_wakeup_audio".equals(key))
            {
                saveWakeupAudio = value;
                
                if (null != icwEngine)
                {
                    icwEngine.setParam("is_save_wakeup_audio", value);
                }
                else
                {
                    return false;
                }
            }
            
            
            else if ("is_save_wakeup_audio_path".equals(key))
            {
                saveWakeupAudioPath = value;
                
                if (null != icwEngine)
                {
                    icwEngine.setParam("is_save_wakeup_audio_path", value);
                }
                else
                {
                    return false;
                }
            }
            
            else
            {
                // Any other key is handled by the base module.
                return super.setParam(key, value);
            }
            
            // All the engine-forwarding branches that found their engine end here with true.
            return true;
        }
    }
    
    public final void initCae()
    {
        // The CAE engine is created once, and only if params holds is_use_cae set to true. The
        // cached AGC flag is then pushed because earlier setParam calls could not reach the
        // engine.
        if (null == caeEngine && this.params.getBoolean("is_use_cae", false))
        {
            caeEngine = CaeEngine.getInstance();
            
            if (null != caeEngine)
            {
                caeEngine.setParam("is_agc_enable", agcEnable);
                
            }
        }
    }
    
    public void stopWakeup()
    {
        synchronized (stateLock)
        {
            // Without a session this does nothing. The ended session stays in controller until the
            // next start replaces it.
            if (null != controller)
            {
                ((CryWakeupSession) controller).endListening();
            }
        }
    }
    
    public void init(ParamMap params, InitCallback listener)
    {
        // At log level 3 or lower the params and listener are written at debug level. Otherwise
        // only a short info line is written.
        if (3 >= SpeechLog.getLogLevel())
        {
            SpeechLog.debug("CryWakeuper", "init | params: " + params
                    + ", listener: " + listener);
        }
        else
        {
            SpeechLog.info("CryWakeuper", "init");
        }
        
        synchronized (stateLock)
        {
            // A null listener ends the call with no callback at all.
            if (null == listener)
            {
                SpeechLog.error("CryWakeuper", "listener: null");
                return;
            }
            
            MainThreadInitCallback callback = new MainThreadInitCallback(listener);
            
            if (null == icwEngine)
            {
                callback.onResult(new SpeechException2(
                        21003, "mIcwEngine: null"));
                return;
            }
            
            // Initialisation is delegated to the icw engine, which reports through the wrapped
            // callback.
            icwEngine.recognize(params, callback);
            return;
        }
    }
    
    public boolean isListening()
    {
        // Reads the controller state without taking stateLock.
        return !isControllerIdle();
    }
    

    public void startListening(SpeechListener listener)
    {
        synchronized (stateLock)
        {
            if (null == listener)
            {
                SpeechLog.error("CryWakeuper",
                        "startListening | listener = null");
                return;
            }
            
            // A session that is still busy is cancelled with isForce false before it is replaced.
            if (null != controller && !controller.isIdle())
            {
                boolean isForce = false;
                controller.cancel(isForce);
            }
            
            MainThreadListener wrapListener = new MainThreadListener(listener);
            
            // Each start gets a new HandlerThread named after the session class.
            HandlerThread thread = createWorkerThread(CryWakeupSession.class.getSimpleName());
            
            if (null == thread)
            {
                // Failure is reported as error 10101, followed by onEnd, and both are posted to
                // the main thread in that order.
                SpeechException2 re = new SpeechException2(
                        10101,
                        "create session thread failed");
                wrapListener.onError(re);
                wrapListener.onEnd();
                return;
            }
            
            else
            {
                controller = new CryWakeupSession(appContext, params, thread);
                ((CryWakeupSession) controller).setIcwEngine(icwEngine);
            }
            
            // initCae must run before setCaeEngine so the first session receives the engine. The
            // engine may be null when CAE is off. The cached second-verify and wake-audio settings
            // are then replayed before listening starts.
            initCae();
            ((CryWakeupSession) controller).setCaeEngine(caeEngine);
            
            ((CryWakeupSession) controller).setParameter("is_ivw_second_verify",
                    secondVerify);
            
            ((CryWakeupSession) controller).setParameter("is_output_wakeup_audio",
                    outputWakeupAudio);
            

            ((CryWakeupSession) controller).setParameter("is_save_wakeup_audio",
                    saveWakeupAudio);
            
            // The path is sent only when one was set, while the three flags are always sent.
            if (null != saveWakeupAudioPath)
            {
                ((CryWakeupSession) controller).setParameter(
                        "is_save_wakeup_audio_path", saveWakeupAudioPath);
            }
            
            ((CryWakeupSession) controller).startListening(wrapListener);
            return;
        }
    }
    
    public int writeAudio(byte[] buffer, int offset, int length)
    {
        synchronized (stateLock)
        {
            int ret;
            if (null == controller)
            {
                SpeechLog.warn("CryWakeuper",
                        "writeAudio | no active session");
                // Error code 21004 means no session exists. Otherwise the session's own return
                // code is passed back.
                ret = 21004;
            }
            else
            {
                ret = ((CryWakeupSession) controller).writeAudio(buffer,
                        offset, length);
            }
            return ret;
        }
    }
    
    /**
     * Wraps an init callback so its result is delivered later on the main thread rather than on
     * the caller's thread.
     */
    public final class MainThreadInitCallback implements IInitCallback
    {
        public final InitCallback listener;
        
        /**
         * Bound to the main looper when the object is built, so posting works from any thread.
         */
        public final Handler handler = new Handler(Looper.getMainLooper());
        
        public MainThreadInitCallback(InitCallback listener)
        {
            this.listener = listener;
        }
        
        @Override
        public void onResult(final SpeechException2 se)
        {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    listener.onResult(se);
                    // This line is logged only after the listener has returned.
                    SpeechLog.info("CryWakeuper", "after callback onInit | se = "
                            + se);
                }
            });
        }
    }
    
    /**
     * Forwards each session event to the wrapped listener by posting it to a main-looper Handler.
     * Events posted from one thread therefore reach the listener in the order they were raised.
     */
    public final class MainThreadListener implements SpeechListener
    {
        public SpeechListener listener;
        
        public Handler handler = new Handler(Looper.getMainLooper());
        
        public MainThreadListener(SpeechListener listener)
        {
            this.listener = listener;
        }
        
        @Override
        public void onError(final SpeechException2 re)
        {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    listener.onError(re);
                }
            });
        }
        
        @Override
        public void onResult(final List<ViaAsrResult> results, final boolean isLast)
        {
            handler.post(new Runnable()
            {
                
                @Override
                public void run()
                {
                    listener.onResult(results, isLast);
                }
            });
        }
        
        @Override
        public void onEnd()
        {
            handler.post(new Runnable()
            {
                
                @Override
                public void run()
                {
                    listener.onEnd();
                }
            });
        }
        

        @Override
        public void onRecordEnd()
        {
            handler.post(new Runnable()
            {
                
                @Override
                public void run()
                {
                    listener.onRecordEnd();
                }
            });
        }
        

        @Override
        public void onRecordStart()
        {
            handler.post(new Runnable()
            {
                
                @Override
                public void run()
                {
                    listener.onRecordStart();
                }
            });
        }
    }
}
