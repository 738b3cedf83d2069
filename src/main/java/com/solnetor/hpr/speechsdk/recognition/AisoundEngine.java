/*
 * Adapts a native Aisound engine to the SDK's engine interface. The constructor creates the engine
 * and registers this object as its listener. setConfig must come before setParam, init or
 * startSession, because each of them reads config. startSession validates its input, pushes the
 * resource info into config, runs init when the resource switched or nothing is inited yet, then
 * loads resource and model under lock. Native callbacks forward messages and audio to the session
 * callback, and onTimestamp feeds audio read from the config's resource back into the engine. The
 * idle flag and the lock coordinate sessions with destroy.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.os.SystemClock;

public class AisoundEngine implements RawDataCallback, SpeechEngine6
{
    /**
     * Created once in the constructor and never replaced, so every method can dereference it
     * without a null check.
     */
    public Aisound engine;
    public SessionCallback callback = null;
    public CaeEngineConfig config = null;
    public boolean inited = false;
    /**
     * True between sessions. startSession clears it on entry and its finally block sets it back,
     * isRunning reports it, and destroy(true) polls it.
     */
    public boolean idle = true;
    /**
     * Guards init, the resource and model loading in startSession, and destroy, so a teardown
     * cannot interleave with a load.
     */
    public Object lock = new Object();
    /**
     * Volatile so that a value set inside destroy's lock is seen by startSession's unlocked early
     * check.
     */
    public volatile boolean destroyed = false;

    private static final String TAG = "AisoundEng";

    public AisoundEngine()
    {
        engine = AisoundFactory.create("aisound_6.0");
        // Registers this object so that onMessage, onData and onTimestamp receive the engine's
        // callbacks; destroy(true) unregisters it.
        engine.setWakeListener(this);
    }

    @Override
    public int release()
    {
        // Returns 21002 when the engine is not running. Otherwise it stops the engine only while a
        // session is in progress (idle false), and returns 0 when idle.
        int ret = 0;
        if (!engine.isRunning())
        {
            SpeechLog.error(TAG, "stop | jni not loaded");
            ret = 21002;
            return ret;
        }
        if (!idle)
        {
            ret = engine.stop();
        }
        return ret;
    }

    @Override
    public boolean isRunning()
    {
        // Returns idle, so true means no session is in progress; destroy(true) waits on this
        // value.
        return idle;
    }

    @Override
    public boolean isReady()
    {
        return engine.isRunning();
    }

    @Override
    public int setParam(String key, String value)
    {
        int ret = 0;
        if (!engine.isRunning())
        {
            SpeechLog.error(TAG, "setParameter | jni not loaded");
            ret = 21002;
            return ret;
        }

        // Only "log_lvl" goes to the native engine; every other key is stored in config, which
        // must already be set.
        if ("log_lvl".equals(key))
        {
            ret = engine.setParam(key, value);
        }
        else
        {
            ret = config.setParam(key, value);
        }
        return ret;
    }

    @Override
    public void onStatus(int event, int status)
    {
    }

    @Override
    public void onMessage(int msgType, String msg)
    {
        if (null != callback)
        {
            callback.onMessage(msgType, msg);
        }
    }

    @Override
    public void onData(int dataType, byte[] data, int len)
    {
        if (null != callback)
        {
            callback.onAudio(data, len);
        }
    }

    @Override
    public boolean onTimestamp(long timeStamp, int bufLength, int strategy, int destinationCode)
    {
        // The class-level lock on AudioResource is shared with destroy's close, so the resource is
        // not closed during a read. The method returns true only when a buffer was read and
        // written; a null resource, a null buffer or any thrown error gives false.
        boolean ret = false;
        synchronized (AudioResource.class)
        {
            AudioResource res = config.getResource();
            if (null != res)
            {
                byte[] buf;
                try
                {
                    buf = res.readFile(destinationCode, bufLength, strategy);
                    if (null != buf)
                    {
                        engine.writeAudio(timeStamp, buf, buf.length);
                        ret = true;
                    }
                    else
                    {
                        SpeechLog.error(TAG, "read buf null");
                    }
                }
                catch (Throwable e)
                {
                    SpeechLog.errorThrowable(TAG, "read error", e);
                }
            }
            else
            {
                SpeechLog.error(TAG, "read error, res is null");
            }
        }
        return ret;
    }

    @Override
    public int startSession(String text, TtsConfig ttsConfig, SessionCallback callback)
    {
        int ret = 0;
        // Cleared before the checks; the finally block restores it on every path, including the
        // early returns.
        idle = false;
        try
        {
        if (destroyed)
        {
            SpeechLog.error(TAG, "speak | mIsDestroyed");
            ret = 24007;
            idle = true;
            return ret;
        }
        if (ttsConfig == null)
        {
            SpeechLog.error(TAG, "speak | params: null");
            ret = 24000;
            idle = true;
            return ret;
        }
        if (!engine.isRunning())
        {
            SpeechLog.error(TAG, "speak | jni not loaded");
            ret = 21002;
            idle = true;
            return ret;
        }
        // Goes through setParam, so the value lands in config. Any result other than 0 or 1 aborts
        // the session with that code.
        ret = setParam("tts_res_info", ttsConfig.getResInfo());
        // 0: 资源已切换, 1: 资源未变化
        if (0 != ret && 1 != ret)
        {
            idle = true;
            return ret;
        }
        // For example, 0 from the switch forces init even when already inited; 1 with inited true
        // skips init, and initRet stays 0.
        boolean needReinit = 0 == ret;
        int initRet = 0;
        if (!inited || needReinit)
        {
            SystemClock.elapsedRealtime();
            initRet = init();
            SystemClock.elapsedRealtime();
        }
        if (0 == initRet)
        {
            // Stored before loading, so messages the engine emits during load reach this session's
            // callback.
            this.callback = callback;
            synchronized (lock)
            {
                // Checked again under the lock because destroy may have run between the first
                // check and here.
                if (destroyed)
                {
                    SpeechLog.error(TAG, "speak | mIsDestroyed");
                    idle = true;
                    return 24007;
                }
                // The model is loaded only when the resource load returns 0, so ret holds the
                // first nonzero code.
                ret = engine.loadResource(ttsConfig);
                if (0 == ret)
                {
                    ret = engine.loadModel(text);
                }
            }
        }
        else
        {
            ret = initRet;
        }
        }
        finally
        {
            idle = true;
        }
        return ret;
    }

    /**
     * With closeRes true it waits for the current session, marks the object destroyed, destroys an
     * inited native instance, closes the resource and drops the listener and callback. With false,
     * as called from init, it only destroys the native instance so it can be started again.
     */
    public void destroy(boolean closeRes)
    {
        SpeechLog.info(TAG, "destroy | isCloseRes: " + closeRes);
        if (closeRes)
        {
            // 等待当前合成结束
            while (!isRunning())
            {
                // Polls every 50 ms with no timeout. Because startSession's finally restores idle,
                // the loop ends once the running call returns.
                SystemClock.sleep(50);
            }
            SpeechLog.info(TAG, "destroy | after sleep");
        }

        synchronized (lock)
        {
            SpeechLog.info(TAG, "destroy | enter lock");
            if (closeRes)
            {
                // Set inside the lock before teardown, so any later startSession or init returns
                // 24007.
                destroyed = true;
            }
            if (engine.isRunning())
            {
                if (inited)
                {
                    engine.destroy();
                    inited = false;
                }
                if (closeRes)
                {
                    synchronized (AudioResource.class)
                    {
                        AudioResource res = config.getResource();
                        if (null != res)
                        {
                            res.close();
                        }
                    }
                    engine.setWakeListener(null);
                    callback = null;
                }
            }
            else
            {
                SpeechLog.error(TAG, "destroy | jni not loaded");
            }
        }
    }

    /**
     * Returns 21002 when the engine is not running, 24007 when destroyed or without config, and
     * 24005 when config has no resource. Otherwise it returns the engine's start code, and inited
     * becomes true only when that code is 0. An existing instance is torn down first through
     * destroy(false).
     */
    public final int init()
    {
        if (!engine.isRunning())
        {
            SpeechLog.error(TAG, "init | jni not loaded");
            return 21002;
        }
        if (inited)
        {
            destroy(false);
        }

        synchronized (lock)
        {
            if (destroyed)
            {
                SpeechLog.error(TAG, "init | mIsDestroyed");
                return 24007;
            }

            if (null == config)
            {
                SpeechLog.error(TAG, "init | mConfig is null");
                return 24007;
            }
            // Result ignored; the flag is stored in config before the resource check.
            setParam("is_switch_res", "true");

            if (null == config.getResource())
            {
                SpeechLog.error(TAG, "init | res is null");
                return 24005;
            }

            int ret = engine.start();
            SpeechLog.info(TAG, "init | create errorCode: " + ret);

            if (0 != ret)
            {
                inited = false;
            }
            else
            {
                inited = true;
            }
            return ret;
        }
    }

    /**
     * Stores the config even when the library is not supported; support is only logged.
     */
    public void setConfig(CaeEngineConfig config)
    {
        this.config = config;
        if (!engine.isSupported())
        {
            SpeechLog.error(TAG, "lib load failed");
        }
        else
        {
            SpeechLog.info(TAG, "lib loaded, version = " + engine.getVersion());
        }
    }
}
