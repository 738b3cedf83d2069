/*
 * Abstract parser for recognizer output. A subclass is registered in implClass and built by
 * createInstance, then receives sessionId and appId through the setters before its parse methods
 * fill caller-supplied ViaAsrResult lists. buildResult wraps raw text in a ViaAsrResult carrying
 * the stored appId, and parseMscResults uses it for UTF-8 byte results.
 */
package com.solnetor.hpr.speechsdk.recognition;

import com.solnetor.hpr.yd.aitalk.AitalkContent;
import com.solnetor.yd.speech.ViaAsrResult;

import java.io.UnsupportedEncodingException;
import java.util.List;

public abstract class BaseResultAnalyser {
    /**
     * Volatile so that a class registered on one thread is seen by createInstance on another; it
     * stays null until registered.
     */
    public static volatile Class<? extends BaseResultAnalyser> implClass = null;
    public String sessionId;
    public String appId;

    public static BaseResultAnalyser createInstance() {
        if (implClass == null) {
            throw new RuntimeException("mImplClass is null");
        }
        try {
            // Reflection needs the registered class to have an accessible no-argument constructor.
            return implClass.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            // 不包装，原样抛出受检异常
            throw BaseResultAnalyser.<RuntimeException>sneakyThrow(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T lets a checked exception escape without being declared or
        // wrapped. The RuntimeException return type only lets callers write throw at the call
        // site.
        throw (T) thrown;
    }

    public abstract int parseResult(String recRes, List<ViaAsrResult> list, VerifyResult verifyResult);

    /**
     * 解析aitalk acd结果.
     */
    public abstract int parseAitalk(String recRes, List<AitalkContent> audioList, List<ViaAsrResult> asrList, int status, boolean autoOnline);

    /**
     * 唤醒，声纹结果
     */
    public abstract int parseStream(String recRes, List<ViaAsrResult> asrList, int status, boolean autoOnline, int iwType, int wakeupScore, WakeupConfig wakeupCfg);

    public int analyseResults(String recRes, List<ViaAsrResult> results, ResultHolder holder) {
        return 0;
    }

    public ViaAsrResult buildResult(String recRes, int event) {
        // Null text becomes an empty string, so the result carries a non-null payload.
        recRes = recRes == null ? "" : recRes;
        ViaAsrResult result = new ViaAsrResult("1.1", 0, event, appId, "", recRes);
        return result;
    }

    public int parseMscResults(byte[] result, List<ViaAsrResult> desResult) {
        if (result == null || desResult == null) {
            SpeechLog.error("ResultsAnalyser", "getMscResults result or desResult null.");
            return 0;
        }
        try {
            String resultStr = new String(result, "UTF-8");
            SpeechLog.info("ResultsAnalyser", "getMscResults | result: " + resultStr);
            ViaAsrResult result2 = buildResult(resultStr, 16);
            if (result2 != null) {
                desResult.add(result2);
            }
        } catch (UnsupportedEncodingException e) {
            SpeechLog.errorThrowable("ResultsAnalyser", "getMscResults error", e);
            return 0;
        }
        // Returns the size of the whole list, so entries present before the call are counted too:
        // an empty list gives 1 when buildResult returns a result.
        return desResult.size();
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
