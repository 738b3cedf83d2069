/*
 * Runs one speech synthesis pass per start call through the native accessor: it logs in for the
 * given appid, opens a session, sends the text as UTF-16LE, then polls audio chunks into an
 * AudioSink2 until the synthesis status reaches 2, a stop is requested or an error code appears.
 * The fields sessionId and sessionInfo are shared by every step, and sessionInfo carries error
 * codes, synthesis status and the result buffer between native calls. start holds the object lock
 * for the whole sequence and closes the session in its finally block. stop and destroy only set
 * the stopped flag, which start and the polling loop check between steps.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.os.SystemClock;
import android.text.TextUtils;

import com.solnetor.msc.MSCSessionInfo;

import java.io.UnsupportedEncodingException;

public class MscTtsEngine implements RecognizerEngine
{
    /**
     * Set once in the constructor from MscFactory; every native call below goes through it.
     */
    public MscApi mscAccessor = null;
    /**
     * Reused across all calls of a session, so an error code or buffer left by one call is what
     * the next reader sees.
     */
    public MSCSessionInfo sessionInfo = new MSCSessionInfo();
    
    public MscConfig config = null;
    /**
     * Non-null while a session is open; destroy polls it to wait for a running pass to finish.
     */
    public char sessionId[] = null;
    public boolean initialized = false;
    /**
     * Set false when start begins and true again in its finally block.
     */
    public boolean idle = true;
    /**
     * Written by stop and destroy, read between the steps of start and on every polling iteration
     * of fetchAudio.
     */
    public boolean stopped = false;
    
    public MscTtsEngine(int module, MscConfig engineParams)
    {
        mscAccessor = MscFactory.getMscAccessor();
        config = engineParams;
    }
    
    /**
     * Any non-zero value gives "ssm=1", for example 5 gives "ssm=1" and 0 gives "ssm=0".
     */
    public final String buildSsmParam(int newssm)
    {
        if (0 == newssm) {
            return "ssm=0";
        }
        return "ssm=1";
    }
    
    /**
     * With no open session this returns true without a native call.
     */
    public final boolean endSession()
    {
        if (sessionId == null) {
            return true;
        }
        
        int ret = 0;
        
        if (3 >= SpeechLog.getLogLevel())
        {
            SpeechLog.debug("SPEECH_TtsMscEngine", "QTTSSessionEnd into");
        }
        ret = mscAccessor.decodeTextWithParams(sessionId, null);
        if (ret != 0) {
            SpeechLog.error("SPEECH_TtsMscEngine", "QTTSSessionEnd Error Code = " + ret);
        }
        else if (3 >= SpeechLog.getLogLevel())
        {
            SpeechLog.debug("SPEECH_TtsMscEngine", "QTTSSessionEnd end");
        }
        // Cleared even when the native call failed, so later calls treat the session as closed.
        sessionId = null;
        return 0 != ret ? false : true;
    }
    
    public final boolean beginSession(int newssm, ParamMap params)
    {
        // initEngine leaves initialized false when config is null, so the flag is checked again
        // after the call.
        if (!initialized) {
            initEngine();
        }
        if (!initialized){
            return false;
        }
        
        // appid and key are taken out of params before the map is used to build the session
        // parameter string.
        String appid = params.remove("appid");
        String key = params.remove("key");
        
        if (3 >= SpeechLog.getLogLevel()) {
            SpeechLog.debug("SPEECH_TtsMscEngine", "qttsSessBegin | appid = " + appid);
        }
        
        if (!mscAccessor.hasSession(appid)) {
            SpeechLog.error("SPEECH_TtsMscEngine", "qttsSessBegin | jni not loaded");
            sessionInfo.setErrorCode(21002);
            return false;
        }
        
        int err = MscFactory.login(appid, key);
        // Both 0 and 10132 let the session continue; any other login code is stored and aborts.
        if (0 != err && 10132 != err)
        {
            SpeechLog.error("SPEECH_TtsMscEngine", "qttsSessBegin | checkAndLogin err");
            sessionInfo.setErrorCode(err);
            return false;
        }
        
        // For newssm 0 the string ends in ",ssm=0,tte=unicode" after the part built by config.
        String beginParams = config.unsupported(null, 16000, params) + "," + buildSsmParam(newssm) + ",tte=" + "unicode";
        
        if (3 >= SpeechLog.getLogLevel())
        {
            // The key is always masked; device ids are masked as well unless sensitive logging is
            // enabled.
            SpeechLog.debug("SPEECH_TtsMscEngine", "ttsSessionBegin params: "
                    + (DeviceUtils2.isSensitiveLogEnabled() ? DeviceUtils2
                    .maskKey(beginParams) : DeviceUtils2
                    .maskDeviceIds(DeviceUtils2.maskKey(beginParams))));
        }
        
        // The handle is stored before the error check, so a failed begin can still leave sessionId
        // set, and endSession in start's finally closes it.
        sessionId = mscAccessor.getCharResult(appid, beginParams.getBytes(), sessionInfo);
        
        int errorCode = sessionInfo.getQttsErrCode();
        if (sessionId == null || errorCode != 0)
        {
            SpeechLog.error("SPEECH_TtsMscEngine", "ttsSessionBegin errorCode = " + errorCode);
            return false;
        }
        
        if (3 >= SpeechLog.getLogLevel())
        {
            SpeechLog.debug("SPEECH_TtsMscEngine", "ttsSessionBegin end");
        }
        return true;
    }
    
    /**
     * Returns -1 and stores 21004 with no session, 0 when the native call fails or the text does
     * not parse, and otherwise the parsed number.
     */
    public final int getTrafficFlow(String key)
    {
        if (sessionId == null) {
            SpeechLog.warn("SPEECH_TtsMscEngine", "getTrafficFlow | SessionId = null");
            sessionInfo.setErrorCode(21004);
            return -1;
        }
        int flow = 0;
        byte[] results = new byte[256];
        sessionInfo.buffer = results;
        int ret = mscAccessor.getTextResult(sessionId, key.getBytes(), sessionInfo);
        
        String result = new String(sessionInfo.buffer);
        if (ret == 0) {
            try {
                // trim strips the trailing zero chars of the 256-byte buffer, so "1024" followed
                // by 252 zero bytes parses as 1024.
                flow = Integer.parseInt(result.trim());
            } catch (Exception e) {
                SpeechLog.errorThrowable("SPEECH_TtsMscEngine", "", e);
                return 0;
            }
        }
        
        SpeechLog.info("SPEECH_TtsMscEngine", key + " getTrafficFlow ===" + result);
        
        return flow;
    }
    
    /**
     * Uses the same buffer query with the key "ced"; any exception, a parse failure included,
     * leaves the result at 0.
     */
    public final int getAudioPos()
    {
        int pos = 0;
        try {
            byte[] ced = "ced".getBytes();
            byte[] results = new byte[256];
            sessionInfo.buffer = results;
            mscAccessor.getTextResult(sessionId, ced, sessionInfo);
            String result = new String(sessionInfo.buffer);
            pos = Integer.parseInt(result.trim());
        } catch (Exception e) {
            SpeechLog.error("SPEECH_TtsMscEngine", "getAudioPos Exception String:" + "");
        }
        return pos;
    }
    
    public final boolean fetchAudio(AudioSink2 sink)
    {
        byte[] samples = null;
        // Status is reset first so the loop condition does not see a status left by an earlier
        // call.
        sessionInfo.setQttsSynthStatus(0);
        while ((sessionInfo.getQttsSynthStatus() != 2) && !this.stopped
                && sessionInfo.getQttsErrCode() == 0) {
            samples = mscAccessor.getByteResult(sessionId, sessionInfo);
            // No chunk ready yet: wait 10 ms and poll again.
            if (samples == null) {
                try {
                    Thread.sleep(10L);
                } catch (InterruptedException e) {
                    SpeechLog.errorThrowable("SPEECH_TtsMscEngine", "", e);
                }
            }
            else if ((sink != null) && !this.stopped) {
                int pos = getAudioPos();
                
                // Starts false so a sink that throws also ends the loop.
                boolean ret = false;
                try {
                    ret = sink.write(samples, pos);
                } catch (Exception e) {
                    SpeechLog.errorThrowable("SPEECH_TtsMscEngine", "AudioGet onAudioGet", e);
                }
                if (!ret) {
                    SpeechLog.error("SPEECH_TtsMscEngine", "AudioGet onAudioGet false");
                    break;
                }
            }
        }
        // The result depends on the final status, stop flag and error code, not on why the loop
        // ended.
        if ((sessionInfo.getQttsSynthStatus() == 2) && !this.stopped
                && sessionInfo.getQttsErrCode() == 0) {
            return true;
        }
        SpeechLog.error("SPEECH_TtsMscEngine", "AudioGet Error=" + sessionInfo.getQttsErrCode());
        return false;
    }
    
    public final boolean finishEngine()
    {
        if (3 >= SpeechLog.getLogLevel())
        {
            SpeechLog.debug("SPEECH_TtsMscEngine", "QTTSFini begin");
        }
        
        if (3 >= SpeechLog.getLogLevel())
        {
            SpeechLog.debug("SPEECH_TtsMscEngine", "QTTSFini end");
        }
        return true;
    }
    
    /**
     * Only sets initialized when config is present; beginSession calls this lazily.
     */
    public final void initEngine()
    {
        if (config == null) {
            SpeechLog.error("SPEECH_TtsMscEngine", "QTTSInit config null");
            return;
        }
        
        if (3 >= SpeechLog.getLogLevel())
        {
            SpeechLog.debug("SPEECH_TtsMscEngine", "QTTSInit end ");
        }
        
        initialized = true;
    }
    
    public final String getSid()
    {
        if (sessionId == null) {
            SpeechLog.warn("SPEECH_TtsMscEngine", "getSid | SessionId = null");
            return null;
        }
        String sid = null;
        try {
            byte[] results = "sid".getBytes("utf-8");
            // sessionInfo.buffer is not replaced here, unlike in getTrafficFlow, so the string is
            // decoded from whatever buffer the accessor leaves there.
            int ret = mscAccessor.getTextResult(sessionId, results, sessionInfo);

            if (ret != 0) {
                SpeechLog.error("SPEECH_TtsMscEngine", "getSid | errorCode = " + ret);
                return null;
            }
            sid = new String(sessionInfo.buffer, "utf-8");
        } catch (UnsupportedEncodingException e) {
            SpeechLog.errorThrowable("SPEECH_TtsMscEngine", "", e);
        }
        return sid;
    }
    
    public final boolean putText(String text)
    {
        if (TextUtils.isEmpty(text)) {
            SpeechLog.error("SPEECH_TtsMscEngine", "qttsTextPut | text empty");
            sessionInfo.setErrorCode(20012);
            return false;
        }
        
        if (sessionId == null) {
            SpeechLog.warn("SPEECH_TtsMscEngine", "qttsTextPut | SessionId = null");
            sessionInfo.setErrorCode(21004);
            return false;
        }
        
        int ret = 0;
        try {
            // For example "hi" becomes the four bytes 68 00 69 00.
            byte[] bytes = text.getBytes("UTF-16LE");
            ret = mscAccessor.encodeText(sessionId, bytes);

            if (3 >= SpeechLog.getLogLevel())
            {
                SpeechLog.debug("SPEECH_TtsMscEngine", "QTTSTextPut Error Code = " + ret);
            }
        } catch (UnsupportedEncodingException e) {
            SpeechLog.errorThrowable("SPEECH_TtsMscEngine", "", e);
        }
        // A non-zero native code is stored in sessionInfo before false is returned.
        if (ret != 0) {
            sessionInfo.setErrorCode(ret);
        }
        return 0 != ret ? false : true;
    }
    
    public int getUpFlow()
    {
        // The key carries a trailing NUL char, giving "upflow\0".
        return getTrafficFlow("upflow" + '\000');
    }
    
    public int getDownFlow()
    {
        return getTrafficFlow("downflow" + '\000');
    }
    
    /**
     * Returns 0 on success, otherwise the error code read from sessionInfo after the first step
     * that failed.
     */
    @Override
    public int start(String text, AudioSink2 sink, int newssm, ParamMap params)
    {
        int ret;
        synchronized (this) {
            ret = 0;
            stopped = false;
            idle = false;
            try {
                // stopped is checked after each step, so a stop between steps skips the remaining
                // ones.
                if (!beginSession(newssm, params) || stopped)
                {
                    ret = sessionInfo.getQttsErrCode();
                }
                else if (!putText(text) || stopped)
                {
                    ret = sessionInfo.getQttsErrCode();
                }
                else if (!fetchAudio(sink)) {
                    ret = sessionInfo.getQttsErrCode();
                }
                
                // Traffic and sid are read even after a failed step, while sessionId is still set,
                // because endSession only runs in finally.
                int flowdown = getDownFlow();
                int flowup = getUpFlow();
                if (sink != null) {
                    sink.notifyStatus(flowup, flowdown);
                }
                String sid = getSid();
                
                SpeechLog.info("SPEECH_TtsMscEngine", "sid = " + sid);
                if (sink != null) {
                    sink.notifyText(sid);
                }
            } finally {
                // Runs on every exit, exceptions included, so the session is closed and idle
                // restored.
                endSession();
                idle = true;
            }
        }
        return ret;
    }
    
    @Override
    public boolean isRunning()
    {
        // Returns the idle field as it is.
        return idle;
    }
    
    @Override
    public void stop()
    {
        if (3 >= SpeechLog.getLogLevel())
        {
            SpeechLog.debug("SPEECH_TtsMscEngine", "stop");
        }
        // Only sets the flag; a running start notices it at its next check.
        stopped = true;
    }
    
    public void destroy()
    {
        if (3 >= SpeechLog.getLogLevel())
        {
            SpeechLog.debug("SPEECH_TtsMscEngine", "destroy into");
        }
        stopped = true;
        
        // It is incremented before each 50 ms sleep and the loop breaks once it passes 100, that
        // is after 101 sleeps.
        int times = 0;
        
        // wait for a running session to end, at most about 5 seconds
        while (sessionId != null)
        {
            times++;
            SystemClock.sleep(50L);
            if (times > 100) {
                break;
            }
            
            if (3 >= SpeechLog.getLogLevel())
            {
                SpeechLog.debug("SPEECH_TtsMscEngine", "destroy wait ok.");
            }

        }
        
        if (initialized)
        {
            // Cleared before finishEngine so a later beginSession runs initEngine again.
            initialized = false;
            finishEngine();
        }
    }
}
