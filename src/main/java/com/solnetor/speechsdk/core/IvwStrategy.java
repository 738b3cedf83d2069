/*
 * Keeps the tuning state for wake-word and voiceprint decisions and applies it to raw scores.
 * adjustIvwScore scales a wake score, checkWakeAccept decides whether a wake result passes
 * per-keyword thresholds with a ten-second grace window, and adjustVprScore shifts a voiceprint
 * score and decides when self-adaptation fires. The flags those methods read are set beforehand by
 * setInterrupted, updateNoiseStrategy, applyConfig and the setters, so those must run before
 * scores are judged. getSavedResult hands out entries of savedResults no more often than
 * activeTimeInterval allows.
 */
package com.solnetor.speechsdk.core;

import android.os.SystemClock;
import android.text.TextUtils;

import com.solnetor.yd.ivw.IVWConfig;
import com.solnetor.yd.vpr.VPRConfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 唤醒策略
 */
public class IvwStrategy {

    private final static String TAG = "IvwStrategy";

    /**
     * Matched as substrings by updateKeywordMatch; a keyword containing either entry sets
     * keywordMatched.
     */
    public final String[] WAKE_WORDS = {
            "xiao3 v xiao3 v",
            "hi jovi"
    };

    // 构造时创建但未保存的表
    {
        new HashMap<String, String>() {{
            put("xiao3 v xiao3 v", "1;1;1;1;1;1;1;1;1;1;1");
            put("hi jovi", "1;1;1;1;1;1;1;1;1;1;1;1");
        }};
    }

    /**
     * Outcome of the last grace-window decision in checkWakeAccept: -1 after construction or
     * setEnabled, 0 after a rejection, 1 after a pass with no rejection pending.
     */
    public int mNoiseResultPass = -1;
    /**
     * Wall-clock milliseconds that open the ten-second grace window in checkWakeAccept; 0 means no
     * window, since the current time minus 0 is far above 10000.
     */
    public long mNoiseResultPassTimeStamp = 0;


    /**
     * When false and the noise filter is off, checkWakeAccept accepts every result without
     * checking thresholds.
     */
    public boolean mEnable = DefaultParams.ENABLE_AGC;
    /**
     * Same map objects as IVWConfig's, so edits there are seen here: the minimum wake score per
     * keyword, and per keyword a map from sub-score name to its minimum.
     */
    public final Map<String, Integer> WAKE_HIGH_CMS = IVWConfig.WAKE_HIGH_CMS;
    public final Map<String, Map<String, Integer>> WAKE_HIGH_SUB_CMS = IVWConfig.WAKE_HIGH_SUB_CMS;

    public boolean vprInterruptActive = false;
    public float vprCmOnInterrupt = 0;
    /**
     * Level at or above which updateNoiseStrategy turns both noise flags on.
     */
    public int backgroundThreshold = DefaultParams.INITIAL_COUNT;

    /**
     * While true, adjustIvwScore leaves scores unchanged and updateNoiseStrategy keeps both noise
     * flags off.
     */
    public boolean interrupted = false;
    /**
     * Set by applyConfig from whether an enroll resource path is configured; adjustIvwScore scales
     * only when true.
     */
    public boolean verified = true;

    public boolean ivwNoiseActive = false;
    public boolean vprNoiseActive = false;

    /**
     * Multiplier for wake scores in adjustIvwScore; the voiceprint noise and interrupt ratios are
     * used as (1 - ratio) of the base threshold in adjustVprScore.
     */
    public float ivwNoiseRatio = DefaultParams.INITIAL_SCORE;
    public float vprNoiseRatio = DefaultParams.MAX_THRESHOLD;


    public float vprInterruptRatio = DefaultParams.MIN_THRESHOLD;

    {
        new HashMap<String, Float>() {{
            Float cm = 40.0F;
            put("xiao3 v xiao3 v", cm);
            put("hi jovi", cm);
        }};
        new HashMap<String, Integer>() {{
            Integer cms1100 = 1100;
            put("xiao3 v xiao3 v-0", cms1100);
            put("xiao3 du4 xiao3 du4-1", cms1100);
            put("xiao3 you1 xiao3 you1-2", cms1100);
            put("xiao3 mei3 xiao3 mei3-3", cms1100);
            put("xiao3 fei1 xiao3 fei1-4", cms1100);
            put("xiao3 di2 xiao3 di2-5", cms1100);
            put("xiao3 qi2 xiao3 qi2-6", cms1100);
            put("xiao3 ji2 xiao3 ji2-7", cms1100);
            put("xiao3 mi3 xiao3 mi3-8", cms1100);
            put("xiao3 ti4 xiao3 ti4-9", cms1100);
            put("shao1 wei1 xiao3-10", cms1100);
            put("hi sil jovi-0", cms1100);
            put("hi jovi-1", cms1100);
            put("hi siri-2", cms1100);
            put("jiao1 fei4-3", cms1100);
            put("jiao3 fei4-4", cms1100);
            Integer cms1300 = 1300;
            put("kan4 zhe4 li3-5", cms1300);
            put("na4 zhe4 li3-6", cms1300);
            put("ta1 zhou1 wei2-7", cms1300);
            Integer cms1200 = 1200;
            put("ta1 jiu4 mei2-8", cms1200);
            put("zai4 jiao1 tan2-9", cms1300);
            put("ta1 jiu4 xiang4-10", cms1300);
            put("ta1 zheng4 zai4-11", cms1300);
            put("hao3 jovi-12", cms1200);
            put("huo3 jovi-13", cms1300);
            put("zui3 jovi-14", cms1300);
        }};
        new HashMap<String, Float>() {{
            put("xiao3 v xiao3 v", 60.0F);
            put("hi jovi", 55.0F);
        }};
    }

    // 自适应学习功能开关，开启音频保存与验证分数自适应提高
    public boolean selfAdaptEnabled = DefaultParams.ENABLE_VAD;



    public boolean paused = false;

    /**
     * Per-keyword high and low bounds read by adjustVprScore; a keyword missing from a map it
     * consults makes it throw code 20999.
     */
    public final Map<String, Float> vprSelfAdaptCms = VPRConfig.VPR_SELF_ADAPT_CM_MAP;
    public final Map<String, Float> vprSelfAdaptLowCms = VPRConfig.VPR_SELF_ADAPT_LOW_CM_MAP;
    /**
     * Minimum milliseconds between saves allowed by getSavedResult; the default is 30 minutes.
     */
    public long activeTimeInterval = 1800000L;

    /**
     * Wall-clock time of the last self-adapt activation, -1 before the first; activations closer
     * than vprActiveTimeInterval to it are dropped.
     */
    public long lastVprActiveTime = -1;
    public long vprActiveTimeInterval = 0;
    public boolean keywordMatched = true;

    public String[] savedResults = null;
    public boolean vprSelfAdaptActive = false;

    /**
     * Low-bound hit tracking for adjustVprScore: the end of the current 5-second window on the
     * elapsedRealtime clock (-1 for none) and the hits counted in it; nextSaveTime is the
     * elapsedRealtime before which getSavedResult returns null.
     */
    public long lowCmsCounterEffectiveEndTime = -1;
    public int counter = 0;
    public long nextSaveTime = -1;

    /**
     * Reads the flag without clearing it, unlike consumeVprSelfAdaptActive.
     */
    public boolean isVprSelfAdaptActive() {
        return selfAdaptEnabled && vprSelfAdaptActive;
    }

    /**
     * True only when the last updateKeywordMatch found a wake word and keyword equals one of the
     * listed strings exactly; either failing gives false.
     */
    public boolean isKeywordAllowed(String keyword) {
        return keywordMatched
                && (
                "xiao3 du4 xiao3 du4".equals(keyword)
                        || "xiao3 you1 xiao3 you1".equals(keyword)
                        || "xiao3 mei3 xiao3 mei3".equals(keyword)
                        || "xiao3 fei1 xiao3 fei1".equals(keyword)
                        || "xiao3 di2 xiao3 di2".equals(keyword)
                        || "xiao3 qi2 xiao3 qi2".equals(keyword)
                        || "xiao3 ji2 xiao3 ji2".equals(keyword)
                        || "xiao3 mi3 xiao3 mi3".equals(keyword)
                        || "xiao3 ti4 xiao3 ti4".equals(keyword)
                        || "shao1 wei1 xiao3".equals(keyword)
                        || "sha3 bi1 sha3 bi1".equals(keyword)
                        || "sha3 bi1 xiao3 wei3".equals(keyword)
                        || "xiao3 wei1 sha3 bi1".equals(keyword)
                        || "hi siri".equals(keyword)
                        || "jiao1 fei4".equals(keyword)
                        || "jiao3 fei4".equals(keyword)
                        || "kan4 zhe4 li3".equals(keyword)
                        || "na4 zhe4 li3".equals(keyword)
                        || "ta1 zhou1 wei2".equals(keyword)
                        || "ta1 jiu4 mei2".equals(keyword)
                        || "zai4 jiao1 tan2".equals(keyword)
                        || "ta1 jiu4 xiang4".equals(keyword)
                        || "ta1 zheng4 zai4".equals(keyword)
                        || "hao3 jovi".equals(keyword)
                        || "huo3 jovi".equals(keyword)
                        || "zui3 jovi".equals(keyword)
        );
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Scales only with the noise filter on, an enroll path configured and no interruption; the
     * cast truncates, so 999 with ratio 0.5 gives 499.
     */
    public int adjustIvwScore(int score) {
        if (DefaultParams.ENABLE_NOISE_FILTER && verified && !interrupted) {
            int adjustScore = (int) (score * ivwNoiseRatio);
            Logger2.debug(TAG, String.format("IVW_NOISE_STRATEGY  %b &&  mIsVerify %b  => %d * %f => %d", DefaultParams.ENABLE_NOISE_FILTER, verified, score, ivwNoiseRatio, adjustScore));
            score = adjustScore;
        }
        return score;
    }

    /**
     * Clears the flag first, so a keyword with no wake word in it undoes an earlier match.
     */
    public void updateKeywordMatch(String keyword) {
        keywordMatched = false;
        for (String wakeWord : WAKE_WORDS) {
            if (keyword.contains(wakeWord)) {
                keywordMatched = true;
                break;
            }
        }
    }

    public void parseResultScore(String[] resultStrings) {
        if (resultStrings != null && resultStrings.length > 0) {
            String[] results = resultStrings[0].split(";");
            if (results != null && results.length > 0) {
                try {
                    Integer.parseInt(results[0]);
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * One-shot read: returns true at most once per activation by clearing the flag, and false
     * whenever self-adapt is off.
     */
    public boolean consumeVprSelfAdaptActive() {
        if (selfAdaptEnabled && vprSelfAdaptActive) {
            vprSelfAdaptActive = false;
            return true;
        }
        return false;
    }


    /**
     * With the noise filter on, a result passes when noise mode is active or the score meets the
     * keyword's threshold, and sub-scores are not checked. With the filter off and mEnable false,
     * everything passes. Otherwise the score and every sub-score present in keyScore must meet
     * their bounds, and a failure still passes within ten seconds of the stored timestamp.
     * Example: threshold 1100, score 1050 and a stamp 4 s old passes and restamps now; with a
     * stamp 12 s old it fails and sets mNoiseResultPass to 0.
     */
    public boolean checkWakeAccept(String keyword, int score, Map<String, Integer> keyScore) {
        if (DefaultParams.ENABLE_NOISE_FILTER) {
            boolean cmsCheckResult = true;
            Integer cms = WAKE_HIGH_CMS.get(keyword);
            if (ivwNoiseActive || score >= cms) {
                cmsCheckResult = true;
            } else {
                cmsCheckResult = false;
            }
            Logger2.debug(TAG, String.format(
                    "IS_IVW_NOISE_STRATEGY_ACTIVE  %b || mcn %d >= WAKE_HIGH_CMS.get(keyword(%s))(%d)  => pass  %b"
                    , ivwNoiseActive, score, keyword, WAKE_HIGH_CMS.get(keyword), cmsCheckResult
            ));
            return cmsCheckResult;
        } else if (!mEnable) {
            return true;
        }

        // Keywords without a main threshold pass with no sub-score checks.
        if (!WAKE_HIGH_CMS.containsKey(keyword)) {
            return true;
        }
        boolean passed = true;
        passed = score >= WAKE_HIGH_CMS.get(keyword);
        if (passed && WAKE_HIGH_SUB_CMS != null) {
            Map<String, Integer> subCmsMap = WAKE_HIGH_SUB_CMS.get(keyword);
            if (subCmsMap != null) {
                Iterator iterator = subCmsMap.keySet().iterator();
                String key;
                while (iterator.hasNext()) {
                    key = (String) iterator.next();
                    Integer subCm = keyScore.get(key);
                    // A sub-score missing from keyScore is skipped; the first one below its bound
                    // fails the result.
                    if (subCm == null || subCm >= subCmsMap.get(key)) {
                        continue;
                    }
                    passed = false;
                    break;
                }
            }
        }
        if (!passed) {
            // 未达阈值时，距上次结果 10 秒内仍放行
            if (System.currentTimeMillis() - mNoiseResultPassTimeStamp <= 10000) {
                // Restamping moves the window forward, so failures each within ten seconds of the
                // previous one keep passing.
                mNoiseResultPassTimeStamp = System.currentTimeMillis();
                return true;
            } else {
                // Records a rejection so that the next pass opens a grace window in the branch
                // below.
                mNoiseResultPass = 0;
                mNoiseResultPassTimeStamp = System.currentTimeMillis();
                return false;
            }

        } else {
            // After a rejection every pass restamps the time, opening a window for following
            // failures, and mNoiseResultPass stays 0 until setEnabled resets it; without a prior
            // rejection it becomes 1 and the stamp goes to 0, closing any window.
            if (mNoiseResultPass == 0) {
                mNoiseResultPassTimeStamp = System.currentTimeMillis();
            } else {
                mNoiseResultPass = 1;
                mNoiseResultPassTimeStamp = 0;
            }
            return true;
        }
    }

    /**
     * Both flags follow one rule: filter on, not interrupted, and db at or above
     * backgroundThreshold, so with a threshold of 60 a level of 60 activates them and 59 does not.
     * setInterrupted does not recompute these flags.
     */
    public void updateNoiseStrategy(int db) {
        ivwNoiseActive = DefaultParams.ENABLE_NOISE_FILTER && !interrupted
                && db >= backgroundThreshold;
        Logger2.debug(TAG, String.format(
                "IVW_NOISE_STRATEGY  %b && (!mIsInterruptScene %b) && (setBackgroundDB %d > BACKGROUND_THRESHOLD %d)"
                        + "  => IS_IVW_NOISE_STRATEGY_ACTIVE  %b"
                , DefaultParams.ENABLE_NOISE_FILTER, !interrupted, db, backgroundThreshold, ivwNoiseActive)
        );
        vprNoiseActive = DefaultParams.ENABLE_NOISE_FILTER
                && !interrupted
                && db >= backgroundThreshold;
        Logger2.debug(TAG, String.format(
                "VPR_NOISE_STRATEGY %b && (!mIsInterruptScene %b) && (setBackgroundDB %d > BACKGROUND_THRESHOLD %d)"
                        + "  => IS_VPR_NOISE_STRATEGY_ACTIVE  %b"
                , DefaultParams.ENABLE_NOISE_FILTER, !interrupted, db, backgroundThreshold, vprNoiseActive)
        );
    }

    public void setInterrupted(boolean interrupted) {
        this.interrupted = interrupted;
        // The interrupt adjustment in adjustVprScore also requires ENABLE_DEBUG.
        vprInterruptActive = DefaultParams.ENABLE_DEBUG && this.interrupted;
        Logger2.debug(TAG, String.format(
                "VPR_INTERRUPT_SCENE_STRATEGY  %b && mIsInterruptScene %b"
                        + " => IS_VPR_INTERRUPT_SCENE_STRATEGY_ACTIVE %b"
                , DefaultParams.ENABLE_DEBUG, this.interrupted, vprInterruptActive
        ));
    }

    public void setIvwNoiseRatio(float ivwNoiseRatio) {
        this.ivwNoiseRatio = ivwNoiseRatio;
    }

    public void setBackgroundThreshold(int backgroundThreshold) {
        this.backgroundThreshold = backgroundThreshold;
    }

    public void setSavedResults(String[] savedResults) {
        if (selfAdaptEnabled) {
            this.savedResults = savedResults;
        }
    }

    public void setEnabled(boolean enabled) {
        // Returns early when unchanged, so the grace-window state resets only on a real toggle;
        // afterwards the stamp of 0 means the next failure is rejected.
        if (mEnable == enabled) {
            return;
        }
        mEnable = enabled;
        mNoiseResultPass = -1;
        mNoiseResultPassTimeStamp = 0;
    }

    public void setVprActiveIntervalMinutes(long vprInterval) {
        // Minutes to milliseconds: 30 gives 1,800,000.
        vprActiveTimeInterval = vprInterval * 60 * 1000;
    }

    public void setActiveTimeIntervalMinutes(long activeInterval) {
        activeTimeInterval = activeInterval * 60 * 1000;
    }

    /**
     * 更新声纹验证背景噪音比例
     *
     * @param vprNoiseRatio 声纹验证背景噪音比例
     */
    public void setVprNoiseRatio(float vprNoiseRatio) {
        this.vprNoiseRatio = vprNoiseRatio;
    }
    /**
     * Only the enroll path changes state here: a null or empty value makes verified false.
     */
    public void applyConfig(ParamMap paramMap) {
        // 设置是否已经验证录音
        verified = !TextUtils.isEmpty(paramMap.getValue("vpr_enroll_res_path"));

        if (selfAdaptEnabled) {
            String wakeMode = paramMap.getString("wake_mode", "wake");
            String vprMode = paramMap.getString("vpr_mode", "verify");

            if ("enroll".equals(wakeMode) || "enroll".equals(vprMode)) {
            }
        }
    }

    public void release() {
    }

    /**
     * The enroll resource path at index, as set through setSavedResults, or null when there is
     * none.
     */
    public String getEnrollResPath(int index) {
        String[] paths = savedResults;
        return paths != null && index >= 0 && index < paths.length ? paths[index] : null;
    }

    /** The keyword confidence text of the loaded wake resource, one keyword a line. */
    public String keywordNcm = null;

    public void setKeywordNcm(String ncm) {
        keywordNcm = ncm;
    }

    public void resetVprState() {
        // State is cleared only while self-adapt is enabled; when disabled it is left as it is.
        if (selfAdaptEnabled) {
            savedResults = null;
            vprSelfAdaptActive = false;
            lowCmsCounterEffectiveEndTime = -1;
            counter = 0;
            nextSaveTime = -1;
        }
    }

    public void setSelfAdaptEnabled(boolean enabled) {
        selfAdaptEnabled = enabled;
    }

    /**
     * v is cms[0], the base threshold every adjustment is derived from. With self-adapt on, the
     * activation flag is recomputed first; then the interrupt and noise adjustments, when their
     * flags are set, each add an amount to score, stacking when both apply.
     */
    public float adjustVprScore(float[] cms, float score, String keyword) throws SpeechException2 {
        float v = cms[0];
        if (selfAdaptEnabled) {
            Float vsac = vprSelfAdaptCms.get(keyword);
            if (vsac == null)
                throw new SpeechException2(20999, "vsac: null");

            // Meeting the high bound activates directly; otherwise hits on the low bound are
            // counted.
            boolean isVprSelfAdaptActive = vsac <= score;
            if (!isVprSelfAdaptActive) {
                Float vsalc = vprSelfAdaptLowCms.get(keyword);
                if (vsalc == null)
                    throw new SpeechException2(20999, "vsalc: null");

                // Each hit restarts a 5-second window; a hit inside the window increments counter,
                // and a hit arriving with counter already 2 activates and resets it. Example: hits
                // at 0, 3 and 7 s give counter 1, then 2, then activation. A score below the low
                // bound zeroes counter.
                if (vsalc <= score) {
                    long t = SystemClock.elapsedRealtime();
                    if (0 <= lowCmsCounterEffectiveEndTime && lowCmsCounterEffectiveEndTime > t) {
                        if (2 > counter) {
                            counter++;
                        } else {
                            isVprSelfAdaptActive = true;
                            lowCmsCounterEffectiveEndTime = -1;
                            counter = 0;
                        }
                    } else {
                        counter = 1;
                    }
                    lowCmsCounterEffectiveEndTime = t + 5000L;
                } else {
                    counter = 0;
                }
            }
            // Activation also needs vprActiveTimeInterval to have passed on the wall clock since
            // the last one; the first activation always passes.
            if (isVprSelfAdaptActive) {
                long t = System.currentTimeMillis();
                long d = t - lastVprActiveTime;
                isVprSelfAdaptActive = lastVprActiveTime == -1 || d > vprActiveTimeInterval;
                if (3 >= Logger2.getLogLevel()) {
                    Logger2.debug(TAG, String.format("vprSelfAdapt lastActiveInterval:%d VPR_SELF_ADAPT_ACTIVE_TIME_INTERVAL: %d isVprSelfAdaptActive: %b ", d, vprActiveTimeInterval, isVprSelfAdaptActive));
                }
                if (isVprSelfAdaptActive) {
                    lastVprActiveTime = t;
                }
            }
            // Overwritten on every call, so the flag reflects only the latest score.
            vprSelfAdaptActive = isVprSelfAdaptActive;
        }
        if (vprInterruptActive) {
            float afterAdjusted = score;
            // A keyword missing from the map yields 0, which selects the ratio path below.
            vprCmOnInterrupt = VPRConfig.VPR_CM_ON_INTERRUPT_MAP.containsKey(keyword) ? VPRConfig.VPR_CM_ON_INTERRUPT_MAP.get(keyword) : 0;
            final float cmNew;
            // A nonzero offset adds v minus the offset, e.g. v 40 and offset 5 add 35; otherwise v
            // * (1 - ratio) is added, e.g. v 40 and ratio 0.25 add 30.
            if (vprCmOnInterrupt != 0) {
                cmNew = v - vprCmOnInterrupt;
                Logger2.debug(TAG, String.format(
                        "IS_VPR_INTERRUPT_SCENE_STRATEGY_ACTIVE active, adjust vpr score(cms[0](%f) * mVprCmOnInterruptHiJovi(%f)) => %f"
                        , v, vprCmOnInterrupt, cmNew));
            } else {
                cmNew = v * (1 - vprInterruptRatio);
                Logger2.debug(TAG, String.format(
                        "IS_VPR_INTERRUPT_SCENE_STRATEGY_ACTIVE active, adjust vpr score(cms[0](%f) * (1 -  mVprThresholdRatioOnInterruptScene(%f))) => %f"
                        , v, vprInterruptRatio, cmNew));
            }
            afterAdjusted += cmNew;
            Logger2.debug(TAG, String.format("ori vpr %f + adjust_cm %f => %f", score, cmNew, afterAdjusted));
            score = afterAdjusted;
        }
        if (vprNoiseActive) {
            // Applied after the interrupt step; e.g. v 40 and ratio 0.8 add 8.
            final float cmRatio = v * (1 - vprNoiseRatio);
            Logger2.debug(TAG, String.format(
                    "IS_VPR_NOISE_STRATEGY_ACTIVE active, adjust vpr score(cms[0](%f) * (1 -  mVprThresholdRatioOnNoise(%f))) => %f"
                    , v, vprNoiseRatio, cmRatio));
            final float afterCmAdjusted = score + cmRatio;
            Logger2.debug(TAG, String.format("ori vpr %f + adjust_cm %f => %f", score, cmRatio, afterCmAdjusted));
            score = afterCmAdjusted;

        }
        return score;
    }

    public void onRecognized(String keyword, int score, int resultNum) {

    }

    /**
     * Rate-limited on the elapsedRealtime clock: returns null before nextSaveTime, otherwise
     * pushes nextSaveTime forward by activeTimeInterval and returns the entry. With 30 minutes, a
     * call at t returns an entry and one at t + 10 min gets null. Requires savedResults to be set
     * and id to be in range.
     */
    public String getSavedResult(int id) {
        long t = SystemClock.elapsedRealtime();
        if (nextSaveTime > t) {
            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug(TAG, "not allow save");
            }
            return null;
        }
        nextSaveTime = t + activeTimeInterval;
        return savedResults[id];
    }
}
