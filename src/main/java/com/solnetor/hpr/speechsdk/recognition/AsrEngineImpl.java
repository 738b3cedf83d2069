/*
 * Holds recognizer settings as public fields, exposes some of them through string keys in
 * getParameter and setParameter, and tracks built grammar directories in the PrefStore. The stored
 * "version" entry and the "grm_paths" set work together: isVersionChanged deletes every recorded
 * grammar path when the version differs, while containsGrmPath and insertGrmPath read and extend
 * that same set. language and languageVersion change together, "cn" pairing with 1155 and any
 * other value with 0.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

public class AsrEngineImpl {
    public boolean denoise = false;
    public int inputType;
    public String language;
    public String rootDir;
    public String resInfo;
    public int languageVersion = 0;
    public String grmBuildDir = "";
    public PrefStore prefs;
    public String dwa = "0";
    public int nbest = 1;
    public int localWbest = 5;
    public String pkBnfFactor = "1.07";
    public boolean useSecretCodec = false;

    public int getLanguageVersion() {
        return this.languageVersion;
    }

    /**
     * rootDir is joined to "grmBuild/" with no separator added, so a root of "/data/asr/" gives
     * "/data/asr/grmBuild/" and a root without a trailing slash runs the two names together.
     */
    public AsrEngineImpl(Context context, String rootDir, String resInfo, PrefStore prefStore) {
        this.rootDir = rootDir;
        this.prefs = prefStore;
        this.inputType = 0;
        this.language = "cn";
        this.resInfo = resInfo;
        this.grmBuildDir = this.rootDir + "grmBuild/";
        this.languageVersion = 1155;
    }

    public final int checkResouce(String str, int i) {
        SpeechLog.error("AitalkConfig", "checkResouce do not implement");
        return 0;
    }

    public String getGrmDir() {
        return this.grmBuildDir;
    }

    /**
     * Readable keys are "lauguage", "input_type", "res_info", "local_wbest" and "dwa". Numbers
     * come back as decimal strings. Any other key, including ones setParameter accepts such as
     * "nbest", returns an empty string.
     */
    public String getParameter(String key) {
        String ret;
        if ("lauguage".equals(key)) {
            ret = this.language;
        } else if ("input_type".equals(key)) {
            ret = this.inputType + "";
        } else if ("res_info".equals(key)) {
            ret = this.resInfo;
        } else if ("local_wbest".equals(key)) {
            ret = this.localWbest + "";
        } else if ("dwa".equals(key)) {
            ret = this.dwa;
        } else {
            ret = "";
        }
        if (3 >= SpeechLog.getLogLevel()) {
            SpeechLog.debug("AitalkConfig", "getParameter key=" + key + " ret=" + ret);
        }
        return ret;
    }

    public String getLanguage() {
        return this.language;
    }

    public int getNbest() {
        return this.nbest;
    }

    /**
     * Returns true only when a non-empty saved version differs from curVer, with a null curVer
     * treated as "". Any mismatch still stores the new version, deletes each recorded grammar path
     * and clears the set. So saved "" and current "2" clears the grammars but returns false, while
     * saved "1" and current "2" returns true.
     */
    public boolean isVersionChanged(String curVer) {
        boolean changed;
        String savedVer = this.prefs.getString2("version");
        SpeechLog.info("AitalkConfig", "curVer = " + curVer + ", savedVer = " + savedVer);
        if (curVer == null) {
            curVer = "";
        }
        if (!curVer.equals(savedVer)) {
            this.prefs.putString("version", curVer);
            Set<String> grmPaths = this.prefs.getStringSet2("grm_paths");
            if (!(grmPaths == null || grmPaths.isEmpty())) {
                for (String grmPath : grmPaths) {
                    FileManager.deletePath(grmPath);
                    if (3 >= SpeechLog.getLogLevel()) {
                        SpeechLog.debug("AitalkConfig", "delete " + grmPath);
                    }
                }
            }
            this.prefs.remove("grm_paths");
            changed = true;
        } else {
            changed = false;
        }
        // A missing or empty saved version forces false even though the cleanup above has already
        // run.
        if (TextUtils.isEmpty(savedVer)) {
            SpeechLog.info("AitalkConfig", "savedVer is empty");
            changed = false;
        }
        SpeechLog.info("AitalkConfig", "isVersionChanged = " + changed);
        return changed;
    }

    public boolean containsGrmPath(String grmPath) {
        boolean contains;
        Set<String> grmPaths = this.prefs.getStringSet2("grm_paths");
        if (grmPaths == null || grmPaths.isEmpty()) {
            contains = false;
        } else {
            contains = grmPaths.contains(grmPath);
        }
        SpeechLog.info("AitalkConfig", "isContainGrmPath = " + contains + ", grmPath = " + grmPath);
        return contains;
    }

    /**
     * Null or empty paths are not added, but the set is written back either way, even when it is
     * new and empty. The result is false for such paths and for duplicates, since HashSet.add
     * reports no change.
     */
    public boolean insertGrmPath(String grmPath) {
        Set<String> grmPaths = this.prefs.getStringSet2("grm_paths");
        if (grmPaths == null) {
            grmPaths = new HashSet<>();
        }
        boolean add = !TextUtils.isEmpty(grmPath) ? grmPaths.add(grmPath) : false;
        this.prefs.putStringSet("grm_paths", grmPaths);
        SpeechLog.info("AitalkConfig", "insertGrmPath | isModified = " + add);
        return add;
    }

    public String getResInfo() {
        return this.resInfo;
    }

    public boolean isUseSecretCodec() {
        return this.useSecretCodec;
    }

    /**
     * Returns 0 for every key except a rejected language, and ignores unrecognised keys. A bad
     * "input_type" is only logged. "nbest" and "local_wbest" throw NumberFormatException on
     * non-numeric text. The boolean keys become true only for "true", ignoring case.
     */
    public int setParameter(String key, String value) {
        int i = 0;
        if ("input_type".equals(key)) {
            if ("1".equals(value)) {
                this.inputType = 1;
            } else if ("0".equals(value)) {
                this.inputType = 0;
            } else {
                SpeechLog.error("AitalkConfig", "setParameter error inputtype:" + value);
            }
        } else if ("lauguage".equals(key)) {
            // Only "cn" gets version 1155; every other language is checked with version 0.
            int version = "cn".equals(value) ? 1155 : 0;
            if (checkResouce("", version) == 0) {
                this.languageVersion = version;
                this.language = value;
            } else {
                SpeechLog.error("AitalkConfig", "setParameter error lang:" + value + " res= ver=" + version);
                i = 23107;
            }
        } else if ("is_denoise".equals(key)) {
            this.denoise = Boolean.parseBoolean(value);
        } else if ("nbest".equals(key)) {
            this.nbest = Integer.parseInt(value);
        } else if ("local_wbest".equals(key)) {
            this.localWbest = Integer.parseInt(value);
        } else if ("pk_bnf_factor".equals(key)) {
            this.pkBnfFactor = value;
        } else if ("dwa".equals(key)) {
            this.dwa = value;
        } else if ("is_use_secret_codec".equals(key)) {
            this.useSecretCodec = Boolean.parseBoolean(value);
        }
        return i;
    }
}
