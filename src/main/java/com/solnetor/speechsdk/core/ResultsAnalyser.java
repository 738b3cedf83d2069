/*
 * Base class for turning engine output into lists of ViaAsrResult entries. A concrete subclass is
 * registered in implClass and built by createInstance; callers then set resultType and
 * resultSource and call the analyse method for their mode. Subclasses must supply the aitalk, wake
 * and suite analysers, while the verify and MSC ones have defaults. buildResult is the shared way
 * to wrap a payload, and it tags each entry with the current resultType.
 */
package com.solnetor.speechsdk.core;

import com.solnetor.yd.aitalk.AitalkContent;
import com.solnetor.yd.speech.ViaAsrResult;

import java.io.UnsupportedEncodingException;
import java.util.List;

public abstract class ResultsAnalyser {
    /**
     * Must be set before createInstance is called; volatile so that a class set on one thread is
     * seen by the others.
     */
    public static volatile Class<? extends ResultsAnalyser> implClass = null;
    public String resultSource;
    public String resultType;

    public static ResultsAnalyser createInstance() {
        try {
            if (implClass == null) {
                throw new RuntimeException("mImplClass is null");
            } else {
                // Needs an accessible no-argument constructor. Any failure, including the null
                // check above, is rethrown unchanged through sneakyThrow instead of being wrapped.
                return implClass.newInstance();
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public abstract int analyseAitalkResults(String resultFormat, List<AitalkContent> aitalkContents, List<ViaAsrResult> desResults, int retryCount, boolean isDynamicResult);

    public abstract int analyseWakeResults(String ret, List<ViaAsrResult> desResults, int wakeType, boolean hasMsc, int micNum, int noiseStd, ParamConfig noiseSource);

    public abstract int analyseSuiteResults(String resultFormat, List<ViaAsrResult> desResults, VoiceConfig voiceConfig);

    public int analyseVerifyResults(String resultFormat, List<ViaAsrResult> desResults, ScoreHolder verifyResult) {
        return 0;
    }

    public ViaAsrResult buildResult(String payload, int subType) {
        if (payload == null) {
            payload = "";
        }

        return new ViaAsrResult("1.1", 0, subType, this.resultType, "", payload);
    }

    //将MSC结果按UTF-8解码后加入结果列表，返回列表大小
    public int analyseMscResults(byte[] result, List<ViaAsrResult> desResults) {
        // Returns the total list size, not the number added: with two entries already present, a
        // successful decode returns 3.
        if (result != null && desResults != null) {
            try {
                String resultStr = new String(result, "UTF-8");
                Logger2.info("ResultsAnalyser", "getMscResults | result: " + resultStr);
                ViaAsrResult desResult = this.buildResult(resultStr, 16);
                if (desResult != null) {
                    desResults.add(desResult);
                }
            } catch (UnsupportedEncodingException e) {
                Logger2.error("ResultsAnalyser", "getMscResults error", e);
                return 0;
            }

            return desResults.size();
        } else {
            Logger2.error("ResultsAnalyser", "getMscResults result or desResult null.");
            return 0;
        }
    }

    public void setResultType(String ret) {
        this.resultType = ret;
    }

    public void setSource(String source) {
        this.resultSource = source;
    }

    //在不声明受检异常的情况下重新抛出原异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable propagates as it is. The
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
