/*
 * Holds the settings of one recognition setup: language and its version number, input type, result
 * counts, scoring strings and flags, and where grammar builds go on disk. Callers read and write
 * settings as string key and value pairs through getParameter and setParameter. The injected
 * StorageInterface keeps the last seen version under "version" and the built grammar directories
 * under "grm_paths". isVersionChanged empties that directory set when the version differs, and
 * insertGrmPath and containsGrmPath add to it and query it.
 */
package com.solnetor.speechsdk.core;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class AitalkConfig {

    private static final String TAG = "AitalkConfig";

    /**
     * The instance initializer below runs before this body, so these assignments win:
     * languageVersion ends as 1155 instead of 0, and grmDir ends as baseDir plus "grmBuild/"
     * instead of "". No separator is added, so "/data/app/" gives "/data/app/grmBuild/". ctx is
     * not stored.
     */
    public AitalkConfig(Context ctx, String directory, String resInfo, StorageInterface preferences) {

        this.baseDir = directory;
        this.prefs = preferences;
        this.inputType = 0;
        this.language = "cn";
        this.resInfo = resInfo;
        this.grmDir = this.baseDir + "grmBuild/";
        this.languageVersion = 1155;
    }

    /**
     * Only the "lauguage" branch of setParameter changes this after construction.
     */
    public int languageVersion;
    public int inputType;
    public boolean isDenoise;
    public int nbest;
    public int localWbest;
    public String pkBnfFactor;
    public String language;
    public String resInfo;
    public String dwaValue;

    public boolean useSecretCodec;
    public StorageInterface prefs;

    public String baseDir;
    public String grmDir;

    {
        // Defaults for the fields the constructor leaves alone; the constructor assigns
        // languageVersion and grmDir again.
        isDenoise = false;
        nbest = 1;
        localWbest = 5;
        pkBnfFactor = "1.07";
        dwaValue = "0";
        useSecretCodec = false;
        languageVersion = 0;
        grmDir = "";
    }

    public int getNbest() {
        return nbest;
    }

    public String getGrmDir() {
        return grmDir;
    }

    /**
     * A null curVer counts as "". When curVer differs from the stored version, it is stored, every
     * directory listed in "grm_paths" is deleted and the key is removed. An empty or missing
     * stored version still goes through that cleanup but forces false, so the first run reports no
     * change. Saved null and current "2" stores "2" and returns false; saved "1" and current "2"
     * returns true.
     */
    public boolean isVersionChanged(String curVer) {
        boolean isVerChanged = false;
        String savedVer = this.prefs.getString("version");
        Logger2.info(TAG, "curVer = " + curVer + ", savedVer = " + savedVer);
        if (curVer == null) {
            curVer = "";
        }

        if (!curVer.equals(savedVer)) {
            isVerChanged = true;
            this.prefs.putString("version", curVer);
            Set<String> originGrmPaths = this.prefs.getStringSet("grm_paths");
            if ((originGrmPaths != null) && (!originGrmPaths.isEmpty())) {
                Iterator<String> itor = originGrmPaths.iterator();
                while (itor.hasNext()) {
                    String path = itor.next();
                    //delete old grm .
                    ConfigFileUtils.deleteRecursively(new File(path));
                    if (3 >= Logger2.getLogLevel()) {
                        Logger2.debug(TAG, "delete " + path);
                    }
                }
            }
            this.prefs.remove("grm_paths");
        }
        if (TextUtils.isEmpty(savedVer)) {
            isVerChanged = false;
            Logger2.info(TAG, "savedVer is empty");
        }
        Logger2.info(TAG, "isVersionChanged = " + isVerChanged);

        return isVerChanged;
    }

    public final int checkResource(String resOnDisk, int targetVer) {
        int ret = 0;
        Logger2.error(TAG, "checkResouce do not implement");
        return ret;
    }

    public String getLanguage() {
        return this.language;
    }

    /**
     * Keys not listed here return "". Int settings come back as decimal text: a localWbest of 5
     * gives "5". The language key is spelled "lauguage", the same as in setParameter.
     */
    public String getParameter(String key) {
        String ret = "";

        if ("lauguage".equals(key)) {
            ret = this.language;
        } else if ("input_type".equals(key)) {
            ret = "" + this.inputType;
        } else if ("res_info".equals(key)) {
            ret = this.resInfo;
        } else if ("local_wbest".equals(key)) {
            ret = "" + this.localWbest;
        } else if ("dwa".equals(key)) {
            ret = this.dwaValue;
        }

        if (3 >= Logger2.getLogLevel()) {
            Logger2.debug(TAG, "getParameter key=" + key + " ret=" + ret);
        }

        return ret;
    }

    public String getResInfo() {
        return this.resInfo;
    }

    public int getLanguageVersion() {
        return this.languageVersion;
    }

    /**
     * Adds a non-empty path to the stored "grm_paths" set, creating the set on first use. The set
     * is written back even when nothing changed. Returns true only for a path that was not already
     * present; a null or empty path returns false.
     */
    public boolean insertGrmPath(String grmPath) {
        Set<String> modifiedSet = this.prefs.getStringSet("grm_paths");
        if (modifiedSet == null) {
            modifiedSet = new HashSet<String>();
        }
        boolean isModified = false;
        if (!TextUtils.isEmpty(grmPath)) {
            isModified = modifiedSet.add(grmPath);
        }
        this.prefs.putStringSet("grm_paths", modifiedSet);
        Logger2.info(TAG, "insertGrmPath | isModified = " + isModified);
        return isModified;
    }

    public boolean containsGrmPath(String grmPath) {

        Set<String> modifiedSet = this.prefs.getStringSet("grm_paths");

        boolean isContainGrmPath = false;
        // A missing or empty stored set gives false without looking at grmPath.
        if ((modifiedSet != null) && (!modifiedSet.isEmpty())) {
            isContainGrmPath = modifiedSet.contains(grmPath);
        }
        Logger2.info(TAG, "isContainGrmPath = " + isContainGrmPath + ", grmPath = " + grmPath);
        return isContainGrmPath;
    }

    public boolean isUseSecretCodec() {
        return this.useSecretCodec;
    }

    /**
     * Returns 0 in every case except a failed "lauguage" check, which gives 23107. Unknown keys
     * are ignored. An input_type other than "0" or "1" is only logged and the old value stays. The
     * numeric keys go through Integer.parseInt, so text that is not a number throws
     * NumberFormatException.
     */
    public int setParameter(String key, String value) {
        int retCode = 0;

        if ("input_type".equals(key)) {
            if (("1".equals(value)) || ("0".equals(value))) {
                this.inputType = Integer.parseInt(value);
            } else {
                Logger2.error(TAG, "setParameter error inputtype:" + value);
            }
            return retCode;
        }
        if ("lauguage".equals(key)) {

            // Only "cn" maps to version 1155; every other value maps to 0. A nonzero checkResource
            // result leaves both language and version unchanged.
            int langVer = "cn".equals(value) ? 1155 : 0;
            int ret = checkResource("", langVer);
            if (ret == 0) {
                this.languageVersion = langVer;
                this.language = value;
            } else {
                Logger2.error(TAG, "setParameter error lang:" + value + " res= ver=" + langVer);
                retCode = 23107;
            }
        } else if ("is_denoise".equals(key)) {
            this.isDenoise = Boolean.parseBoolean(value);
        } else if ("nbest".equals(key)) {
            this.nbest = Integer.parseInt(value);
        } else if ("local_wbest".equals(key)) {
            this.localWbest = Integer.parseInt(value);
        } else if ("pk_bnf_factor".equals(key)) {
            this.pkBnfFactor = value;
        } else if ("dwa".equals(key)) {
            this.dwaValue = value;
        } else if ("is_use_secret_codec".equals(key)) {
            this.useSecretCodec = Boolean.parseBoolean(value);
        }
        return retCode;
    }
}
