/*
 * Voiceprint engine backed by the native Ivpr library. Each lifecycle and resource call forwards
 * to a static Ivpr function and routes its status through checkResult, whose inherited error map
 * gains an entry for 40008. init stores the native instance handle that writeData, startInstance
 * and stopInstance pass on, and release destroys it and clears the handle. Results arrive through
 * VprCallback, which parses the native JSON, compares the score with the threshold held for that
 * ivector id and hands a VerifyResult to the registered ResultCallback.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.solnetor.hpr.yd.common.ResSet;
import com.solnetor.hpr.yd.ivpr.Ivpr;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.json.JSONObject;

public class VprUtil extends SpeechEngine7 {
    /**
     * Bridges the Ivpr callback to a ResultCallback, using the outer engine's thresholds and host
     * strategy.
     */
    class VprCallback implements IvprCallback {
        private final ResultCallback callback;

        VprCallback(ResultCallback callback) {
            this.callback = callback;
        }

        /**
         * Returns 0 without calling the callback when the JSON has no "rlt"; otherwise it returns
         * whatever the callback returns. Any parse or lookup error ends in the catch and reports
         * status 10001 with the partly filled result. That includes a missing rlt[1].vid[0] entry
         * or an ivector id with no threshold.
         */
        @Override
        public int onVpr(Object userParam, String ivwParam) {
            SpeechLog.info("ivpr", "onVpr | userParam = " + userParam + ", ivwParam = " + ivwParam);
            int i = 0;
            VerifyResult verifyResult = new VerifyResult();
            try {
                JSONObject root = new JSONObject(ivwParam);
                if (!root.has("rlt")) {
                    return 0;
                }
                // The result must sit in the second element of "rlt", under the first element of
                // its "vid" array.
                JSONObject vidInfo = root.getJSONArray("rlt").getJSONObject(1).getJSONArray("vid").getJSONObject(0);
                int ivectorId = vidInfo.getInt("ivectorId");
                String keyword = vidInfo.optString("keyword", "");
                float dynamicScore = (float) vidInfo.getDouble("score");
                // -500 marks an absent dynamicScore, and the test uses the truncated int. When the
                // key is missing, the plain score is kept, and a value such as -500.5 also
                // truncates to -500 and is treated as absent.
                float rawDynamicScore = (float) vidInfo.optDouble("dynamicScore", -500.0d);
                if (((int) rawDynamicScore) != -500) {
                    dynamicScore = rawDynamicScore;
                }
                Float threshold = (Float) VprUtil.getThresholds(VprUtil.this).get(ivectorId);
                SpeechLog.info("ivpr", "keyword = " + keyword + ", score = " + dynamicScore + ", cm = " + threshold);
                // One-element array so checkScore can replace the threshold in place.
                float[] thresholdHolder = {threshold.floatValue()};
                if (!TextUtils.isEmpty(keyword)) {
                    // the strategy may adjust the threshold for this keyword
                    VprUtil.getConfig(VprUtil.this).checkScore(thresholdHolder, dynamicScore, keyword);
                }
                float adjustedThreshold = thresholdHolder[0];
                verifyResult.stateInfo = new VerifyResult.VprInfo();
                // Active when the score reaches the possibly adjusted threshold. Equality counts,
                // so a score of 0.6 against a threshold of 0.6 is active.
                verifyResult.stateInfo.active = dynamicScore >= adjustedThreshold;
                VerifyResult.VprInfo.VoiceprintInfo voiceprintInfo = new VerifyResult.VprInfo.VoiceprintInfo();
                // The index is the id's position among the threshold keys, which SparseArray keeps
                // in ascending order.
                voiceprintInfo.index = getThresholdsSnapshot(VprUtil.this).indexOfKey(ivectorId);
                verifyResult.stateInfo.detail = voiceprintInfo;
                voiceprintInfo.threshold = dynamicScore;
                voiceprintInfo.enabled = VprUtil.getSettings(VprUtil.this).isWakeUp();
            } catch (Throwable error) {
                SpeechLog.errorThrowable("ivpr", "", error);
                i = 10001;
            }
            return callback.onResult(i, verifyResult);
        }
    }

    public VprUtil(IvwStrategy ivwStrategy, SparseArray<Float> sparseArray) {
        super(ivwStrategy, sparseArray);
        this.errorCodeMap.put(40008, 25107);
    }

    /**
     * These static accessors return the engine's own thresholds array and host strategy for the
     * inner callback to use.
     */
    public static SparseArray getThresholds(VprUtil engine) {
        return engine.thresholds;
    }

    public static IvwStrategy getConfig(VprUtil engine) {
        return engine.host;
    }

    public static SparseArray getThresholdsSnapshot(VprUtil engine) {
        return engine.thresholds;
    }

    public static IvwStrategy getSettings(VprUtil engine) {
        return engine.host;
    }

    public static String getVersion() {
        return Ivpr.getVersion();
    }

    public long mInstHandle = 0;
    public boolean instCreated = false;

    @Override
    public boolean loadLibrary(Context context) {
        // On success the current log level goes to the native side as a decimal string under
        // "log_lvl"; a failed load only logs and returns false.
        boolean load = Ivpr.loadLibrary(context, LibNames.getLibName("ivpr"), false);
        if (load) {
            String level = "" + SpeechLog.getLogLevel();
            int status = Ivpr.JniGlobalSetParam("log_lvl", level);
            if (3 >= SpeechLog.getLogLevel()) {
                SpeechLog.debug("ivpr", "JniGlobalSetParam key = log_lvl, value = " + level + ", status = " + status);
            }
        } else {
            SpeechLog.error("ivpr", "ivpr load failed");
        }
        return load;
    }

    @Override
    public String getVprName() {
        return "IVPR_VPR_MLP";
    }

    @Override
    public String getIvectorName() {
        return "IVPR_IVECTOR";
    }

    /**
     * The native call writes the handle into handles[0]. mInstHandle takes that value even when
     * the mapped status is nonzero, but isReady turns true only on success.
     */
    @Override
    public int init() {
        long[] handles = new long[1];
        int checkResult = checkResult(Ivpr.JniGlobalCreateInst(false, handles), "JniGlobalCreateInst");
        if (checkResult == 0) {
            this.instCreated = true;
        }
        this.mInstHandle = handles[0];
        return checkResult;
    }

    /**
     * Does nothing and returns 0 when no handle is held, so a second call after a successful one
     * also returns 0.
     */
    @Override
    public int release() {
        int i = 0;
        if (0 != this.mInstHandle) {
            i = checkResult(Ivpr.JniGlobalDestroyInst(this.mInstHandle), "JniGlobalDestroyInst");
            this.mInstHandle = 0;
            this.instCreated = false;
        }
        return i;
    }

    @Override
    public String getLibDir() {
        return null;
    }

    /**
     * Initialises the native globals from dir. Only if that maps to 0 does it set
     * "wivpr_param_nMlpCalcFrame" to "100", and the status of that second call is logged but not
     * returned.
     */
    @Override
    public int initGlobal(String dir) {
        String cfgContent = "";
        if (!TextUtils.isEmpty(cfgContent)) {
            File file = new File(dir, "ivpr_g/cfg");
            if (!file.exists()) {
                file.mkdirs();
            }
            File cfgFile = new File(file, "ivpr_g.cfg");
            try {
                OutputStream fileOutputStream = new FileOutputStream(cfgFile);
                fileOutputStream.write(cfgContent.getBytes("UTF-8"));
                fileOutputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        int checkResult = checkResult(Ivpr.JniInitGlobal(dir), "JniInitGlobal");
        SpeechLog.debug("ivpr", "ivpr version " + Ivpr.JniGetVersion());
        if (checkResult == 0) {
            checkResult(Ivpr.JniGlobalSetParam("wivpr_param_nMlpCalcFrame", "100"), "JniGlobalSetParam ");
        }
        return checkResult;
    }

    @Override
    public int updateResource(ResSet resSet, byte[] data, int i, ResSet[] resSets) {
        return checkResult(Ivpr.JniGlobalResUpdate(resSet, data, i, resSets), String.format("JniGlobalResUpdate id = %d, type = %s", Integer.valueOf(resSet.mId), resSet.mType));
    }

    @Override
    public int uninitGlobal() {
        return checkResult(Ivpr.JniUninitGlobal(), "JniUninitGlobal");
    }

    @Override
    public int addResource(ResSet resSet, byte[] data, int i) {
        return checkResult(Ivpr.JniGlobalResAdd(resSet, data, i), String.format("JniGlobalResAdd id = %d, type = %s", Integer.valueOf(resSet.mId), resSet.mType));
    }

    @Override
    public int deleteResource(ResSet resSet) {
        return checkResult(Ivpr.JniGlobalResDelete(resSet), String.format("JniGlobalResDelete id = %d, type = %s", Integer.valueOf(resSet.mId), resSet.mType));
    }

    @Override
    public boolean isReady() {
        return this.instCreated;
    }

    @Override
    public int writeData(byte[] data, int i) {
        return checkResult(Ivpr.JniInstWrite(this.mInstHandle, data, i), "JniInstWrite");
    }

    @Override
    public int startInstance(ResSet[] resSets) {
        return checkResult(Ivpr.JniInstStart(this.mInstHandle, resSets), "JniInstStart");
    }

    /**
     * The stop status is mapped and logged, but the method always returns 0.
     */
    @Override
    public int stopInstance() {
        checkResult(Ivpr.JniInstStop(this.mInstHandle), "JniInstStop");
        return 0;
    }

    @Override
    public int saveResource(ResSet resSet, byte[][] data) {
        return checkResult(Ivpr.JniGlobalResSave(resSet, data), String.format("JniGlobalResSave id = %d, type = %s", Integer.valueOf(resSet.mId), resSet.mType));
    }

    /**
     * Registers the wrapper through the static Ivpr.setCallback, so native results reach this
     * callback by way of VprCallback.
     */
    @Override
    public void setCallback(SpeechEngine7.ResultCallback callback) {
        Ivpr.setCallback(new VprCallback(callback));
    }
}
