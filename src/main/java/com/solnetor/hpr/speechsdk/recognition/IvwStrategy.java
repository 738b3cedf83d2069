/*
 * Decides whether a detected wake word is accepted and keeps the state those decisions share.
 * checkScore compares a confidence value against per-word adaptive thresholds from VPRConfig and
 * stores the outcome in wakeFlag. isWakeUp reads that flag, and consumeWakeFlag reads it and
 * clears it in one step. allowWake applies per-word high thresholds and sub-score thresholds from
 * IVWConfig, with a 10 s grace window kept in lastWakeTime and wakeState. applyTextFilter sets
 * filterMatched, which gates isWakeWord. Several methods, including reset, do nothing unless
 * enabled is set.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.os.SystemClock;

import com.solnetor.hpr.yd.ivw.IVWConfig;
import com.solnetor.hpr.yd.vpr.VPRConfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class IvwStrategy {
    /**
     * applyTextFilter sets filterMatched when the text contains any of these entries as a
     * substring.
     */
    public final String[] filterWords = new String[]{"xiao3 v xiao3 v", "hi jovi"};
    /**
     * Starts at -1. allowWake sets it to 1 on a pass when it is not 0, and to 0 on a rejection
     * outside the window; when it is 0, the next pass records the current time.
     */
    public int wakeState;
    /**
     * Wall-clock milliseconds from System.currentTimeMillis, compared in allowWake against a 10 s
     * window; set to 0 after a pass taken while wakeState was not 0.
     */
    public long lastWakeTime;
    /**
     * When false, allowWake accepts every word without checking any score.
     */
    public final boolean highCmsEnabled;
    public final Map<String, Integer> highCms;
    public final Map<String, Map<String, Integer>> highSubCms;
    public boolean enabled;
    /**
     * When true, getWakeResult ignores saveDeadline.
     */
    public boolean ready;
    public final Map<String, Float> adaptCmMap;
    public final Map<String, Float> adaptLowCmMap;
    /**
     * Starts true, so isWakeWord can match before any text has been filtered.
     */
    public boolean filterMatched;
    public String[] wakeResults;
    public boolean wakeFlag;
    /**
     * SystemClock.elapsedRealtime milliseconds; -1 means no run of low scores is pending.
     */
    public long lowCmDeadline;
    public int lowCmCount;
    /**
     * Elapsed-realtime millisecond deadline before which getWakeResult returns null; -1 means
     * none.
     */
    public long saveDeadline;

    public IvwStrategy() {
        new HashMap<String, String>() {
            {
                this.put("xiao3 v xiao3 v", "1;1;1;1;1;1;1;1;1;1;1");
                this.put("hi jovi", "1;1;1;1;1;1;1;1;1;1;1;1");
            }
        };
        this.wakeState = -1;
        this.lastWakeTime = 0L;
        // The flag's value is copied once here, so later changes to SpeechConfig.ENABLE_ITN do not
        // affect this instance.
        this.highCmsEnabled = SpeechConfig.ENABLE_ITN;
        // These fields hold references to the IVWConfig maps themselves, so allowWake sees any
        // later changes made to those maps.
        this.highCms = IVWConfig.WAKE_HIGH_CMS;
        this.highSubCms = IVWConfig.WAKE_HIGH_SUB_CMS;
        new HashMap<String, Float>() {
            {
                Float defaultCm = 40.0F;
                this.put("xiao3 v xiao3 v", defaultCm);
                this.put("hi jovi", defaultCm);
            }
        };
        new HashMap<String, Integer>() {
            {
                Integer normalCm = 1100;
                this.put("xiao3 v xiao3 v-0", normalCm);
                this.put("xiao3 du4 xiao3 du4-1", normalCm);
                this.put("xiao3 you1 xiao3 you1-2", normalCm);
                this.put("xiao3 mei3 xiao3 mei3-3", normalCm);
                this.put("xiao3 fei1 xiao3 fei1-4", normalCm);
                this.put("xiao3 di2 xiao3 di2-5", normalCm);
                this.put("xiao3 qi2 xiao3 qi2-6", normalCm);
                this.put("xiao3 ji2 xiao3 ji2-7", normalCm);
                this.put("xiao3 mi3 xiao3 mi3-8", normalCm);
                this.put("xiao3 ti4 xiao3 ti4-9", normalCm);
                this.put("shao1 wei1 xiao3-10", normalCm);
                this.put("hi sil jovi-0", normalCm);
                this.put("hi jovi-1", normalCm);
                this.put("hi siri-2", normalCm);
                this.put("jiao1 fei4-3", normalCm);
                this.put("jiao3 fei4-4", normalCm);
                Integer highCm = 1300;
                this.put("kan4 zhe4 li3-5", highCm);
                this.put("na4 zhe4 li3-6", highCm);
                this.put("ta1 zhou1 wei2-7", highCm);
                Integer mediumCm = 1200;
                this.put("ta1 jiu4 mei2-8", mediumCm);
                this.put("zai4 jiao1 tan2-9", highCm);
                this.put("ta1 jiu4 xiang4-10", highCm);
                this.put("ta1 zheng4 zai4-11", highCm);
                this.put("hao3 jovi-12", mediumCm);
                this.put("huo3 jovi-13", highCm);
                this.put("zui3 jovi-14", highCm);
            }
        };
        new HashMap<String, Float>() {
            {
                this.put("xiao3 v xiao3 v", 60.0F);
                this.put("hi jovi", 55.0F);
            }
        };
        this.enabled = SpeechConfig.ENABLE_PUNCT;
        this.ready = false;
        // These fields also point at the VPRConfig maps, so checkScore uses their current
        // contents.
        this.adaptCmMap = VPRConfig.VPR_SELF_ADAPT_CM_MAP;
        this.adaptLowCmMap = VPRConfig.VPR_SELF_ADAPT_LOW_CM_MAP;
        this.filterMatched = true;
        this.wakeResults = null;
        this.wakeFlag = false;
        this.lowCmDeadline = -1L;
        this.lowCmCount = 0;
        this.saveDeadline = -1L;
    }

    /**
     * Reads the flag without clearing it, unlike consumeWakeFlag.
     */
    public boolean isWakeUp() {
        return this.enabled && this.wakeFlag;
    }

    /**
     * Returns false whenever the last applyTextFilter found no filter word; otherwise the word
     * must equal one entry in a fixed list exactly. The two filterWords entries are not in that
     * list, so they return false here.
     */
    public boolean isWakeWord(String word) {
        if (!this.filterMatched) {
            return false;
        } else {
            return "xiao3 du4 xiao3 du4".equals(word) || "xiao3 you1 xiao3 you1".equals(word) || "xiao3 mei3 xiao3 mei3".equals(word) || "xiao3 fei1 xiao3 fei1".equals(word) || "xiao3 di2 xiao3 di2".equals(word) || "xiao3 qi2 xiao3 qi2".equals(word) || "xiao3 ji2 xiao3 ji2".equals(word) || "xiao3 mi3 xiao3 mi3".equals(word) || "xiao3 ti4 xiao3 ti4".equals(word) || "shao1 wei1 xiao3".equals(word) || "sha3 bi1 sha3 bi1".equals(word) || "sha3 bi1 xiao3 wei3".equals(word) || "xiao3 wei1 sha3 bi1".equals(word) || "hi siri".equals(word) || "jiao1 fei4".equals(word) || "jiao3 fei4".equals(word) || "kan4 zhe4 li3".equals(word) || "na4 zhe4 li3".equals(word) || "ta1 zhou1 wei2".equals(word) || "ta1 jiu4 mei2".equals(word) || "zai4 jiao1 tan2".equals(word) || "ta1 jiu4 xiang4".equals(word) || "ta1 zheng4 zai4".equals(word) || "hao3 jovi".equals(word) || "huo3 jovi".equals(word) || "zui3 jovi".equals(word);
        }
    }

    public boolean isReady() {
        return this.ready;
    }

    /**
     * The flag is cleared first, so a text that contains no filter word undoes an earlier match;
     * the first matching entry ends the loop.
     */
    public void applyTextFilter(String text) {
        this.filterMatched = false;
        String[] words = this.filterWords;
        int count = words.length;

        for(int index = 0; index < count; ++index) {
            String word = words[index];
            if (text.contains(word)) {
                this.filterMatched = true;
                return;
            }
        }

    }

    /**
     * A null or empty array returns at once; only the leading ';'-separated field of the first
     * entry is parsed, and a non-numeric field is caught and ignored.
     */
    public void parseScore(String[] scores) {
        if (scores != null && scores.length > 0) {
            String first = scores[0];
            String[] parts = first.split(";");
            if (parts != null && parts.length > 0) {
                try {
                    Integer.parseInt(parts[0]);
                } catch (Exception ignored) {
                    ;
                }
            }
        }

    }

    /**
     * One-shot: after this returns true it returns false until checkScore sets wakeFlag again.
     */
    public boolean consumeWakeFlag() {
        if (this.enabled && this.wakeFlag) {
            this.wakeFlag = false;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Example: if a call at 1000 ms returns a result, saveDeadline becomes 1801000, and a call at
     * 60000 ms returns null unless ready is true.
     */
    public String getWakeResult(int index) {
        long now = SystemClock.elapsedRealtime();
        if (this.saveDeadline > now && !this.ready) {
            if (3 >= SpeechLog.getLogLevel()) {
                SpeechLog.debug("IvwStrategy", "not allow save");
            }

            return null;
        } else {
            // at most one saved result every 30 minutes
            this.saveDeadline = now + 1800000L;
            String result = this.wakeResults[index];
            return result;
        }
    }

    /**
     * Words with no entry in highCms always pass. Otherwise the score must be at least the word's
     * threshold, and then the sub scores are checked.
     */
    public boolean allowWake(String word, int score, Map<String, Integer> subScores) {
        if (!this.highCmsEnabled) {
            return true;
        } else if (!this.highCms.containsKey(word)) {
            return true;
        } else {
            int highCm = this.highCms.get(word);
            boolean passed;
            if (score >= highCm) {
                passed = true;
            } else {
                passed = false;
            }

            // every sub score present must also reach its own threshold
            check:
            if (passed) {
                Map<String, Map<String, Integer>> subCmsMap = this.highSubCms;
                if (subCmsMap != null) {
                    Map<String, Integer> subCms = subCmsMap.get(word);
                    if (subCms != null) {
                        // The loop keeps going while a sub score is missing or meets its
                        // threshold. The first sub score below its threshold leaves the loop and
                        // sets passed to false; running out of keys breaks out with passed still
                        // true.
                        Iterator<String> iterator = subCms.keySet().iterator();

                        String key;
                        Integer subScore;
                        do {
                            if (!iterator.hasNext()) {
                                break check;
                            }

                            key = iterator.next();
                            subScore = subScores.get(key);
                        } while(subScore == null || subScore >= subCms.get(key));

                        passed = false;
                    }
                }
            }

            if (passed) {
                long time;
                // After a rejection, wakeState is 0, so a pass stamps the current time and
                // failures within the next 10 s are still accepted. In any other state, the time
                // is set to 0, so the next failure falls outside the window (now minus 0 is well
                // over 10000) and is rejected.
                if (this.wakeState == 0) {
                    time = System.currentTimeMillis();
                } else {
                    this.wakeState = 1;
                    time = 0L;
                }

                this.lastWakeTime = time;
                return true;
            } else if (System.currentTimeMillis() - this.lastWakeTime <= 10000L) {
                // still inside the 10 s window after the last accepted wake
                this.lastWakeTime = System.currentTimeMillis();
                return true;
            } else {
                // A rejection also stamps lastWakeTime, so a failing call within 10 s of this one
                // is accepted by the branch above.
                this.wakeState = 0;
                this.lastWakeTime = System.currentTimeMillis();
                return false;
            }
        }
    }

    /**
     * Ignored while disabled; the array reference is stored as given and later indexed by
     * getWakeResult.
     */
    public void setWakeResults(String[] results) {
        if (this.enabled) {
            this.wakeResults = results;
        }
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * While disabled nothing changes. Otherwise cm passes if it is at or above the word's adaptive
     * threshold; failing that, a cm at or above the low threshold counts toward the run of low
     * hits.
     */
    public void checkScore(float[] scores, float cm, String word) throws SpeechException2 {
        float firstScore = scores[0];
        if (this.enabled) {
            Float adaptCm = this.adaptCmMap.get(word);
            // A word with no adaptive entry throws instead of passing or failing; the low map is
            // only consulted, and can only throw, when the first check fails.
            if (adaptCm == null) {
                throw new SpeechException2(20999, "vsac: null");
            }

            boolean passed;
            if (adaptCm <= cm) {
                passed = true;
            } else {
                passed = false;
            }

            if (!passed) {
                Float lowCm = this.adaptLowCmMap.get(word);
                if (lowCm == null) {
                    throw new SpeechException2(20999, "vsalc: null");
                }

                if (lowCm <= cm) {
                    // a low score passes on the third hit within 5 s of each other
                    long now = SystemClock.elapsedRealtime();
                    long deadline = this.lowCmDeadline;
                    // Example: low hits at 0, 3000 and 6000 ms give counts 1 and 2, then a pass at
                    // the third. After a pass, the deadline below is still set to now+5000 with
                    // count 0, so a low hit within 5 s restarts at count 1.
                    if (0L <= deadline && deadline > now) {
                        int count = this.lowCmCount;
                        if (2 <= count) {
                            this.lowCmDeadline = -1L;
                            this.lowCmCount = 0;
                            passed = true;
                        } else {
                            this.lowCmCount = count + 1;
                        }
                    } else {
                        this.lowCmCount = 1;
                    }

                    this.lowCmDeadline = now + 5000L;
                } else {
                    // A score below both thresholds resets the count but keeps the deadline, so
                    // the next low hit before that deadline counts as 1.
                    this.lowCmCount = 0;
                }
            }

            // Overwritten on every enabled call, so a failing score clears an earlier pass that
            // was not consumed.
            this.wakeFlag = passed;
        }
    }

    public void onEvent(String word, int arg1, int arg2) {
    }

    public void onInit() {
    }

    public void loadConfig(ParamMap params) {
        if (this.enabled) {
            String wakeMode = params.getString("wake_mode", "wake");
            String vprMode = params.getString("vpr_mode", "verify");
            if ("enroll".equals(wakeMode)) {
                ;
            } else if ("enroll".equals(vprMode)) {
                ;
            }

        }
    }

    /**
     * Only the per-session fields are cleared; ready, filterMatched, wakeState and lastWakeTime
     * keep their values, and nothing happens while disabled.
     */
    public void reset() {
        if (this.enabled) {
            this.wakeResults = null;
            this.wakeFlag = false;
            this.lowCmDeadline = -1L;
            this.lowCmCount = 0;
            this.saveDeadline = -1L;
        }
    }

    /**
     * Turning this off does not clear state, and reset has no effect until it is turned back on.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
