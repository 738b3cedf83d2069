/*
 * Drives a native Esr recognizer through the WakeupEngine2 interface and turns its output into
 * AitalkContent lists for a ContentCallback. isRunning loads the native library. addWakeupWord
 * sets up the native global context and registers the model resources of a resource package, once.
 * recognize, generateWakeRes and setKeyword build grammar files under a "temp" directory and copy
 * them into place. loadModel matches the loaded FSA grammars to the requested scenes, picks a
 * decoder net type, reuses or recreates the native instance and starts a session; writeAudio and
 * getState feed and end audio, and each native result is parsed into the shared results list,
 * dispatched and cleared, while stop releases every resource and resets the shared state so
 * initialization can run again.
 */
package com.solnetor.speechsdk.core;

import android.os.Environment;
import android.text.TextUtils;

import com.solnetor.speechsdk.core.FoResource.ResItem;
import com.solnetor.speechsdk.core.FoResource.ResGroup;
import com.solnetor.yd.aitalk.AitalkContent;
import com.solnetor.yd.aitalk.Esr;
import com.solnetor.yd.aitalk.Esr.ResSet;
import com.solnetor.yd.aitalk.Esr.Result;
import com.solnetor.yd.aitalk.Esr.ResultElem;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every native call goes through static Esr methods, so the native context and instance are not
 * tied to one object of this class. All state is kept in public, mutable fields, so any code
 * holding a reference can change it between calls.
 */
public class EsrAccessor implements WakeupEngine2 {
    private static final String TAG = "EsrAccessor";
    private static final String FSA = "FSA";
    private static final String WFST = "WFST";
    private static final String FSA_BIN = "FSABIN";
    private static final String LM = "LM";
    private static final String MLP_XN = "MLP_XN";
    private static final String MLP_VAD = "MLP_VAD";
    /**
     * recognize drops any word that contains WORD_IGNORE, WORD_OR, WORD_END or a backslash. It
     * joins the rest with WORD_OR and ends the list with WORD_END. loadModel also splits its
     * command on WORD_END to get the scene names.
     */
    private static final String WORD_IGNORE = "$";
    private static final String WORD_OR = "|";
    private static final String WORD_END = ";";
    /**
     * Sub keys of native result elements. Only a "pgs" element is read while the result status is
     * 0; a "readable" element is read for any other status.
     */
    private static final String TAG_ESR_RESULT_NONE = "pgs";
    private static final String TAG_ESR_RESULT_READABLE_NUM = "readable";
    /**
     * JSON keys inside each "readable" sentence: "sc" holds the raw score, "ws" the slot array,
     * and each slot has an optional "slot" name and a "w" string of alternatives.
     */
    private static final String TAG_WBEST = "slot";
    private static final String TAG_SLOT_CONFIDENCE = "sc";
    private static final String TAG_WBEST_LIST = "ws";
    private static final String TAG_WBEST_WORD = "w";
    /**
     * "%%" separates the alternatives inside one "w" string, and "`" separates the sentences of
     * one "readable" value.
     */
    private static final String TAG_WBEST_ITEM_SPLITOR = "%%";
    private static final String TAG_ITEM_SPLITOR = "`";
    /**
     * Debug output is written only when Logger2.getLogLevel() is 3 or lower.
     */
    private static final int LOG_LEVEL_DEBUG = 3;
    /**
     * Fixed ids for the short-lived resources built in subAdd and generateWakeRes. Each of those
     * resources is deleted again in the same call, so one id can be reused.
     */
    public int defaultFsaId = 1001;
    public int defaultGrammarId = 1002;
    /**
     * A null loader means the engine has not been initialized: addWakeupWord does its work only
     * while this is null, and stop sets it back to null.
     */
    public AitalkResLoader resourceLoader = null;
    /**
     * Filled from the loader in addWakeupWord. The groupIndex of each item indexes
     * resourceEntries, which gives the package file path and the group's base offset.
     */
    public ResGroup[] resourceEntries;
    public ArrayList<ResItem> resourceItems;
    /**
     * Key of the current native instance: the command, net path and decoder net type it was
     * created for. loadModel compares all three to decide whether to reuse the instance. loadModel
     * rejects an empty path, so after stop resets resourceDir to "" the next session always
     * creates a new instance.
     */
    public String grammarKey = "";
    public String resourceDir = "";
    public String netType = "";
    /**
     * Model resources registered by addWakeupWord. They go first in the array passed to
     * nativeInstStart, and only stop deletes them.
     */
    public final ArrayList<ResSet> builtinResSets = new ArrayList<>();
    /**
     * Grammar paths written again by setKeyword. If such a path is already loaded when loadModel
     * runs, it is unloaded and loaded again so the new file content is used.
     */
    public Set<String> pendingFsaPaths = new HashSet<>();
    /**
     * Set by loadModel. dispatchResults calls it without a null check, so a session must have been
     * started before writeAudio or getState produce results.
     */
    public ContentCallback listener = null;
    /**
     * One Result buffer is reused for every nativeInstProcess call; resetResult clears it first so
     * parseResult sees only the latest output.
     */
    public Result result = new Result(0, null);
    /**
     * True after loadModel succeeds. reset clears it, and so does parseResult when the native
     * result reports status 2. writeAudio returns 21004 while it is false.
     */
    public boolean talking = false;
    /**
     * Set only when the resource package holds an "lm.irf" item; loadModel needs it before it
     * accepts the "sms.irf" scene.
     */
    public boolean hasLm = false;
    /**
     * nbest (1 to 3, set by setParam) caps the sentences kept from each "readable" value; wbest (1
     * to 10) caps the alternatives kept for each slot.
     */
    public int nbest = 1;
    public int wbest = 5;
    /**
     * Format bytes passed to every nativeInstProcess call. They stay null until setParam("dwa")
     * runs or loadModel falls back to "readable".
     */
    public byte[] resultFormat = null;
    public boolean dwaEnabled = false;
    /**
     * A one-element array holding the WFST model resource from addWakeupWord. It is passed as the
     * dependency whenever an FSA grammar is added, and subAdd, generateWakeRes and loadFsa all
     * rely on it.
     */
    public ResSet[] wfstResSets = null;
    /**
     * One inner list for each parsed "pgs" or "readable" element, in element order. writeAudio and
     * getState clear it after dispatching so that no entry is delivered twice.
     */
    public final List<List<AitalkContent>> results = new ArrayList<>();
    /**
     * Loaded FSA binary grammars keyed by file path. loadModel keeps these keys equal to the
     * requested scene paths, and stop deletes every entry from the native side.
     */
    public final Map<String, ResSet> loadedResSets = new HashMap<>();
    /**
     * Ids of the entries in loadedResSets, kept so loadFsa can choose an id no loaded grammar
     * already uses.
     */
    public final ArrayList<Integer> resIds = new ArrayList<>();
    /**
     * Maps public keys accepted by setParam to native instance parameter names. The anonymous
     * subclass adds no entries, so any key that setParam does not handle itself is logged and
     * answered with 0.
     */
    public final Map<String, String> paramNames = new HashMap<String, String>() {
    };

    /**
     * Instance parameters collected by setParam and sent to the instance by applyInstParams on
     * every loadModel. Entries are never removed, so a value stays in force for later sessions.
     */
    public volatile Map<String, String> pendingParams = new HashMap<>();

    /**
     * Exact translation from native status to the SDK error code, checked first by
     * mapStatusToError. Some statuses map to 0, so toErrorCode can return 0 for a nonzero native
     * status.
     */
    public static final Map<Integer, Integer> errorCodeMap = new HashMap<Integer, Integer>() {
        {
            put(0, 0);
            put(10001, 23104);
            put(10002, 23007);
            put(10003, 0);
            put(10004, 23110);
            put(10005, 0);
            put(10006, 23105);
            put(10007, 23106);
            put(10008, 23107);
            put(10009, 23108);
            put(10010, 23103);
            put(10011, 23110);
            put(10012, 23010);
            put(10013, 23102);
            put(10014, 23102);
            put(10015, 23132);
            put(10016, 23102);
            put(1001, 23110);
            put(1002, 23004);
            put(1003, 23004);
            put(1004, 23004);
            put(1005, 23106);
            put(1006, 23105);
            put(1007, 22003);
            put(1008, 22003);
            put(1009, 23011);
            put(1010, 23115);
            put(1101, 100702);
            put(1102, 100703);
        }
    };

    /**
     * Full teardown, in this order: destroy the instance, delete the loaded grammars, delete the
     * built-in models, clear the Java state, then uninit the global context. Each native failure
     * is logged and mapped but never returned, so a failed step does not stop the later steps. It
     * does nothing if the library is not loaded.
     */
    @Override
    public void stop() {
        Map.Entry<String, ResSet> entry;
        ResSet resSet;
        String type;
        int status;
        int id;
        if (Logger2.getLogLevel() <= LOG_LEVEL_DEBUG) {
            Logger2.debug(TAG, "destroy");
        }
        if (!isIdle()) {
            Logger2.error(TAG, "not found library");
            return;
        }

        status = Esr.nativeGlobalDestroyInst();
        if (status != 0) {
            Logger2.error(TAG, "nativeGlobalDestroyInst fail");
            toErrorCode(status);
        } else if (Logger2.getLogLevel() <= LOG_LEVEL_DEBUG) {
            Logger2.debug(TAG, "nativeGlobalDestroyInst success");
        }
        for (Iterator<Map.Entry<String, ResSet>> iterator = loadedResSets.entrySet().iterator(); iterator.hasNext(); ) {
            entry = iterator.next();
            resSet = entry.getValue();
            type = null;
            try {
                // The type string is decoded only for the log lines; a decode failure leaves it
                // null and the delete still runs.
                type = new String(resSet.mType, "gbk");
            } catch (UnsupportedEncodingException e) {
                Logger2.error(TAG, "", e);
            }
            id = resSet.mId;
            status = Esr.nativeGlobalResDelete(resSet);
            if (status != 0) {
                Logger2.error(TAG, "nativeGlobalResDelete fsa fail, type = " + type + ", id = " + id);
                toErrorCode(status);
            } else if (Logger2.getLogLevel() <= LOG_LEVEL_DEBUG) {
                Logger2.debug(TAG, "nativeGlobalResDelete fsa success, type = " + type + ", id = " + id);
            }
        }

        for (Iterator<ResSet> iterator = builtinResSets.iterator(); iterator.hasNext(); ) {
            resSet = iterator.next();
            type = null;
            try {
                type = new String(resSet.mType, "gbk");
            } catch (UnsupportedEncodingException e) {
                Logger2.error(TAG, "", e);
            }
            id = resSet.mId;
            status = Esr.nativeGlobalResDelete(resSet);
            if (status != 0) {
                Logger2.error(TAG, "nativeGlobalResDelete model fail, type = " + type + ", id = " + id);
                toErrorCode(status);
            } else if (Logger2.getLogLevel() <= LOG_LEVEL_DEBUG) {
                Logger2.debug(TAG, "nativeGlobalResDelete model success, type = " + type + ", id = " + id);
            }
        }
        // Cleared only after the loop, because the loop iterates this list directly.
        builtinResSets.clear();

        results.clear();
        loadedResSets.clear();
        resIds.clear();
        pendingFsaPaths.clear();
        resourceLoader = null;
        // Emptying the instance key makes the next loadModel create a new instance.
        grammarKey = "";
        resourceDir = "";
        netType = "";

        status = Esr.nativeUninitGlobal();
        if (status != 0) {
            Logger2.error(TAG, "nativeUninitGlobal fail");
            toErrorCode(status);
        } else if (Logger2.getLogLevel() <= LOG_LEVEL_DEBUG) {
            Logger2.debug(TAG, "nativeUninitGlobal success");
        }
    }

    /**
     * Hands every list in results to the listener and marks the last one as final only when the
     * result status is 2. Example: with status 2 and two lists, the first callback gets false and
     * the second true. With status 2 and no lists, one empty list is sent with true. With status 1
     * and no lists, nothing is sent.
     */
    public final void dispatchResults() {
        int size, index;
        List<AitalkContent> contents;

        // result status 0: no result yet, 2: recognition finished
        if (0 == result.mResultStatus && !dwaEnabled) {
            return;
        }
        boolean isFinishWithResult = false;
        if (2 == result.mResultStatus) {
            isFinishWithResult = true;
        }
        index = 0;
        size = results.size();
        if (0 < size) {
            while (size > index) {
                contents = results.get(index);
                // A copy is passed because the callers clear results right after this returns.
                listener.onContent(new ArrayList<AitalkContent>(contents), isFinishWithResult && size == index + 1);
                index++;
            }
        } else if (isFinishWithResult) {
            listener.onContent(new ArrayList<AitalkContent>(), isFinishWithResult);
        }
    }

    /**
     * Requires the native library (21002 otherwise). log_lvl and is_use_secret_codec go straight
     * to the global context. nbest, local_wbest and dwa are checked and kept on the Java side, and
     * any other key is looked up in paramNames and queued for the instance. A bad number or an
     * out-of-range value returns 23002; an encoding failure returns 10103.
     */
    @Override
    public int setParam(String key, String value) {
        int status;
        if (Logger2.getLogLevel() <= LOG_LEVEL_DEBUG) {
            Logger2.debug(TAG, "setParam | key = " + key + ", value = " + value);
        }
        if (!isIdle()) {
            Logger2.error(TAG, "setParam not found library");
            return 21002;
        }
        try {
            if ("log_lvl".equals(key)) {
                status = Esr.nativeGlobalSetParam("log_lvl".getBytes("gbk"), value.getBytes("gbk"));
                if (status != 0) {
                    int errorCode = toErrorCode(status);
                    Logger2.error(TAG, "setParam | fail");
                    return errorCode;
                }
                return 0;
            } else if ("is_use_secret_codec".equals(key)) {
                status = Esr.nativeGlobalSetParam("is_use_secret_codec".getBytes("gbk"), value.getBytes("gbk"));
                return 0;
            } else if ("nbest".equals(key)) {
                int parsed;
                try {
                    parsed = Integer.parseInt(value);
                    // Valid range is 1 to 3: "0" or "4" returns 23002 and leaves nbest as it was.
                    if (1 > parsed || 3 < parsed) {
                        Logger2.error(TAG, parsed + "out of range");
                        return 23002;
                    }
                } catch (NumberFormatException e) {
                    Logger2.error(TAG, "", e);
                    return 23002;
                }
                nbest = parsed;
                // Both values are only queued here and reach the instance in the next loadModel.
                // Example: nbest 1 sets wdec_param_fsa_nbest to "0", while nbest 2 or 3 sets it to
                // "1".
                pendingParams.put("wrescore_param_nbest", nbest + "");
                pendingParams.put("wdec_param_fsa_nbest", (1 >= nbest ? 0 : 1) + "");
                return 0;
            } else if ("local_wbest".equals(key)) {
                int parsed;
                try {
                    parsed = Integer.parseInt(value);
                    if (1 > parsed || 10 < parsed) {
                        Logger2.error(TAG, parsed + "out of range");
                        return 23002;
                    }
                } catch (NumberFormatException e) {
                    Logger2.error(TAG, "", e);
                    return 23002;
                }
                // Kept only on the Java side; parseResult uses it to cut each slot's alternatives.
                wbest = parsed;
                return 0;
            } else if ("dwa".equals(key)) {
                // Every value except exactly "0" turns dwa on, including "1", "false" and "". That
                // also adds "pgs" to the result format so partial elements are returned.
                dwaEnabled = !("0".equals(value));
                if (!dwaEnabled) {
                    resultFormat = "readable".getBytes("gbk");
                } else {
                    resultFormat = "pgs,readable".getBytes("gbk");
                }
                return 0;
            } else {
                String paramName = paramNames.get(key);
                if (paramName != null) {
                    pendingParams.put(paramName, value);
                    return 0;
                }
                Logger2.error(TAG, "setParam | no instance paprameter " + paramName + " in ESR");
            }
            return 0;
        } catch (UnsupportedEncodingException e) {
            Logger2.error(TAG, "", e);
            return 10103;
        }
    }

    /**
     * Despite its name, it reports whether the native library is loaded; most methods call it
     * first as a guard.
     */
    @Override
    public boolean isIdle() {
        return Esr.isJniLoaded();
    }

    @Override
    public String getVersion() {
        // Returns null when the library is not loaded, and also when the native call throws;
        // catching Throwable includes linkage errors from the native side.
        if (!isIdle()) {
            Logger2.error(TAG, "getVersion | jni not loaded");
            return null;
        }
        String version = null;
        try {
            version = Esr.nativeGetVersion();
        } catch (Throwable e) {
            Logger2.error(TAG, "", e);
        }
        return version;
    }

    /**
     * Loads the "esr" native library and, if that works, copies the current Logger2 level to the
     * native log_lvl parameter. The status of that call is only logged, so the return value
     * reports only whether the library loaded.
     */
    @Override
    public boolean isRunning() {
        boolean loaded = Esr.loadLibrary("esr", false);
        if (loaded) {
            String logLevel = Logger2.getLogLevel() + "";
            try {
                int status = Esr.nativeGlobalSetParam("log_lvl".getBytes("gbk"), logLevel.getBytes("gbk"));
                if (Logger2.getLogLevel() <= LOG_LEVEL_DEBUG) {
                    Logger2.debug(TAG, "nativeGlobalSetParam key = log_lvl, value = " + logLevel + ", status = " + status);
                }
            } catch (UnsupportedEncodingException e) {
                Logger2.error(TAG, "", e);
            }
        }
        return loaded;
    }

    /**
     * Ends the audio input of the current session and delivers its final result. It needs the
     * library, but it does not check talking. On a parse failure it returns that status without
     * dispatching.
     */
    @Override
    public int getState() {
        if (Logger2.getLogLevel() <= LOG_LEVEL_DEBUG) {
            Logger2.debug(TAG, "endData");
        }
        if (!isIdle()) {
            Logger2.error(TAG, "endData not found library");
            return 21002;
        }
        resetResult();
        // process mode 2 ends the audio input
        int status = Esr.nativeInstProcess(new byte[0], 0, 2, result, resultFormat);
        // A native failure returns here before parsing, so nothing is dispatched.
        if (status != 0) {
            Logger2.error(TAG, "endData | jniGetResult error");
            return toErrorCode(status);
        }
        status = parseResult(result);
        if (status == 0) {
            if (Logger2.getLogLevel() <= LOG_LEVEL_DEBUG) {
                Logger2.debug(TAG, "mResult length is : " + results.size());
            }
            dispatchResults();
            // Cleared after dispatch so the next call starts with an empty list.
            results.clear();
            return 0;
        } else {
            Logger2.error(TAG, "endData | parseResult error");
            return status;
        }
    }

    /**
     * Feeds one audio block to a running session and dispatches whatever result it produces. data
     * must hold at least 2 bytes and length must be at least 2, or it returns 23002. It returns
     * 21004 unless loadModel succeeded and no final result has been seen since.
     */
    @Override
    public int writeAudio(byte[] data, int length) {
        if (!isIdle()) {
            Logger2.error(TAG, "appendData | not found library");
            return 21002;
        }
        if (null == data || 2 > data.length || 2 > length) {
            Logger2.error(TAG, "appendData | invaild data");
            return 23002;
        }
        if (talking) {
            int status;

            resetResult();
            // process mode 1 feeds audio data
            status = Esr.nativeInstProcess(data, length, 1, result, resultFormat);
            if (status != 0) {
                Logger2.error(TAG, "appendData | nativeInstProcess failed, status = " + status);
                return toErrorCode(status);
            }

            try {
                status = parseResult(result);
                if (status == 0) {
                    dispatchResults();
                } else {
                    Logger2.error(TAG, "appendData | parse result error in appendData");
                    return status;
                }
            } finally {
                // The finally clears results on every path after the native call, so a parse error
                // never leaves partial entries for the next block.
                results.clear();
            }
            return 0;
        } else {
            Logger2.error(TAG, "appendData | now can not appendData");
            return 21004;
        }
    }

    /**
     * Builds a grammar from the in-memory content against the WFST model, saves the compiled form
     * to grammarDir + "temp" + separator + grammarName, and writes the source next to it with
     * ".fsa" appended. Example: grammarDir "/d/", name "g" gives "/d/temp/g" and "/d/temp/g.fsa",
     * so grammarDir must end with a separator. It returns 23108 if addWakeupWord has not set up
     * the WFST model.
     */
    @Override
    public int generateWakeRes(byte[] content, String grammarName, String grammarDir, int resType) {
        int deleteStatus, status;
        ResSet resSet = null;
        boolean isResSetAdded = false;
        String tempDir = grammarDir + "temp";
        String fileName = tempDir + File.separator + grammarName;
        try {
            if (Logger2.getLogLevel() <= LOG_LEVEL_DEBUG) {
                Logger2.debug(TAG, "buildGrammar");
            }
            if (!isIdle()) {
                Logger2.error(TAG, "buildGrammar not found library");
                return 21002;
            }

            if (Logger2.getLogLevel() <= LOG_LEVEL_DEBUG) {
                Logger2.debug(TAG, "buildGrammar | content.length = " + content.length);
            }
            resSet = new ResSet(defaultGrammarId, FSA.getBytes("gbk"));
            if (wfstResSets != null) {
                status = Esr.nativeGlobalResAdd(resSet, content, "FromMemory".getBytes("gbk"), 0, content.length, wfstResSets);
            } else {
                Logger2.error(TAG, "depend wfst resource is null");
                return 23108;
            }
            if (status != 0) {
                Logger2.error(TAG, "buildGrammar | nativeGlobalResAdd fail");
                // errType 1 makes statuses in the 15100 to 15300 ranges map to 23300 rather than
                // the general 23109.
                return mapStatusToError(status, 1);
            }
            // only a successfully added resource is deleted again
            isResSetAdded = true;

            // The temp directory is created only after the native add succeeds, and
            // nativeGlobalResSave writes into it.
            new File(tempDir).mkdirs();
            String grammarPath = fileName;
            status = Esr.nativeGlobalResSave(resSet, grammarPath.getBytes("gbk"));
            if (status != 0) {
                Logger2.error(TAG, "buildGrammar | nativeGlobalResSave fail, grmFilePath: " + grammarPath);
                return mapStatusToError(status, 1);
            }

            String fsaPath = fileName + ".fsa";
            // The source is kept so subAdd can later rewrite one slot in it and compile it again.
            boolean success = IoUtils.writeByteArray(fsaPath, false, content);
            if (!success) {
                Logger2.error(TAG, "buildGrammar | write fsa fail, fsaPath: " + fsaPath);
                return 23011;
            }
            return 0;
        } catch (UnsupportedEncodingException e) {
            Logger2.error(TAG, "UnsupportedEncodingException", e);
            return 10103;
        } finally {
            // The native resource is only needed to produce the saved file, so it is deleted
            // whether the steps after it succeed or fail. A return inside this finally replaces
            // whatever code the try returned, so a failed delete is reported even when the build
            // itself succeeded.
            if (isResSetAdded) {
                deleteStatus = Esr.nativeGlobalResDelete(resSet);
                if (deleteStatus != 0) {
                    Logger2.error(TAG, "buildGrammar | nativeGlobalResDelete fail");
                    return mapStatusToError(deleteStatus, 1);
                } else if (Logger2.getLogLevel() <= LOG_LEVEL_DEBUG) {
                    Logger2.debug(TAG, "buildGrammar | success");
                }
            }
        }
    }

    /**
     * Sets up the engine the first time: it reads the resource package at resourcePath,
     * initializes the native global context and registers each model item. Once resourceLoader is
     * set, later calls return 0 without doing anything, until stop clears it. A package with no
     * items returns 23107, and a failing setResInfo resets the loader so a later call can try
     * again.
     */
    @Override
    public int addWakeupWord(String engineName, String resourcePath, int engineMode, String engineParams, int length) {
        byte[] data;
        int status, groupIndex;
        int offset, size;
        String resName;
        ResSet resourceSet;
        byte[] loadMode;

        if (Logger2.getLogLevel() <= LOG_LEVEL_DEBUG) {
            Logger2.debug(TAG, "initEngine");
        }
        if (!isIdle()) {
            Logger2.error(TAG, "initEngine | initEngine not found library");
            return 21002;
        }

        if (resourceLoader == null) {
            resourceLoader = new AitalkResLoader();
            resourceLoader.setCheckVersion(AitalkLoader.TAG);
            status = resourceLoader.setResInfo(resourcePath);
            if (status != 0) {
                Logger2.error(TAG, "creatAitalk resource ERROR, error code: " + status);
                resourceLoader = null;
                return status;
            }

            resourceEntries = resourceLoader.getResGroups();
            resourceItems = resourceLoader.getResItems();
            if (resourceItems != null && !resourceItems.isEmpty()) {
                status = initNativeGlobal();
                if (status != 0) {
                    Logger2.error(TAG, "initEngine | init engine error");
                    return status;
                }

                // Reset before the scan so the flag reflects only the package loaded now.
                hasLm = false;
                for (ResItem resItem : resourceItems) {
                    resName = resItem.name;
                    data = null;
                    try {
                        groupIndex = resItem.groupIndex;
                        resourceSet = null;
                        offset = 0;
                        loadMode = null;
                        // Items that stay in the package file are addressed by the file path and
                        // an absolute offset. Example: group offset 4096 and item baseOffset 100
                        // give offset 4196. The long sum is cast to int.
                        data = resourceEntries[groupIndex].path.getBytes("gbk");
                        offset = (int) (resourceEntries[groupIndex].offset + resItem.baseOffset);
                        size = resItem.length;
                        // Each item name selects its type and load mode: wfst and lm are added
                        // without loading, xn is loaded from the file, and vad is read into
                        // memory, which is why its offset becomes 0. All use id 99 and differ by
                        // type. The wfst set is also kept in wfstResSets as the dependency for
                        // grammars.
                        if ("wfst.irf".equals(resName)) {
                            resourceSet = new ResSet(99, WFST.getBytes("gbk"));
                            loadMode = "FromFileNonLoad".getBytes("gbk");
                            wfstResSets = new ResSet[]{resourceSet};
                        } else if ("lm.irf".equals(resName)) {
                            hasLm = true;
                            resourceSet = new ResSet(99, LM.getBytes("gbk"));
                            loadMode = "FromFileNonLoad".getBytes("gbk");
                        } else if ("xn.irf".equals(resName)) {
                            resourceSet = new ResSet(99, MLP_XN.getBytes("gbk"));
                            loadMode = "FromFile".getBytes("gbk");
                        } else if ("vad.irf".equals(resName)) {
                            resourceSet = new ResSet(99, MLP_VAD.getBytes("gbk"));
                            loadMode = "FromMemory".getBytes("gbk");
                            data = resourceLoader.readItem(resItem.id, 0, resItem.length);
                            offset = 0;
                        }
                        status = Esr.nativeGlobalResAdd(resourceSet, data, loadMode, offset, size, null);
                        if (status != 0) {
                            Logger2.error(TAG, "initEngine | nativeGlobalResAdd fail, resName = " + resName);
                            return toErrorCode(status);
                        }
                        // Kept so loadModel can pass it to nativeInstStart and stop can delete it.
                        builtinResSets.add(resourceSet);
                    } catch (UnsupportedEncodingException e) {
                        Logger2.error(TAG, "", e);
                        return 10103;
                    } catch (IOException e) {
                        Logger2.error(TAG, "", e);
                        return 23011;
                    }
                }
                return 0;
            } else {
                return 23107;
            }
        }
        return 0;
    }

    /**
     * Stops the current session. talking is cleared before the native stop, so writeAudio refuses
     * audio even if the stop fails, and any undelivered results are dropped without a callback.
     * Native status 10004 is treated like success; other failures are logged and mapped but not
     * returned.
     */
    @Override
    public void reset() {
        if (Logger2.getLogLevel() <= LOG_LEVEL_DEBUG) {
            Logger2.debug(TAG, "stopTalk");
        }
        if (!isIdle()) {
            Logger2.error(TAG, "stopTalk not found library");
            return;
        }
        talking = false;
        int status = Esr.nativeInstStop();
        results.clear();
        if (status != 0 && 10004 != status) {
            if (Logger2.getLogLevel() <= LOG_LEVEL_DEBUG) {
                Logger2.debug(TAG, "nativeInstStop fail, status = " + status);
            }
            toErrorCode(status);
        }
    }

    /**
     * Builds a new word list for one slot and writes it into every scene grammar under
     * resourcePath + "temp"; command is the slot name. Example: words ["home", "a|b", "work"] give
     * "home|work;", and "a|b" is dropped with a warning. An empty word passes the check. The
     * result is subAdd's {code, -1} pair, or {21002, -1} if the library is not loaded.
     */
    @Override
    public int[] recognize(String command, String[] words, int length, String[] scenes, String resourcePath, int flags) {
        if (LOG_LEVEL_DEBUG >= Logger2.getLogLevel()) {
            Logger2.debug(TAG, "addLexicon | IS_LEXICON_APPEND: false");
        }
        if (!isIdle()) {
            Logger2.error(TAG, "addLexicon | addLexicon not found library");
            return new int[]{21002, -1};
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < words.length; i++) {
            String word = words[i];
            // subAdd inserts this text as a regex replacement string, where "$" and "\" have
            // special meaning, and "|" and ";" are the list syntax, so words holding any of them
            // are skipped rather than escaped.
            if (TextUtils.isEmpty(word) || ((!word.contains(WORD_IGNORE)) && (!word.contains("\\")) && (!word.contains(WORD_OR)) && (!word.contains(WORD_END)))) {
                if (builder.length() > 0) {
                    builder.append(WORD_OR);
                }
                builder.append(word);
            } else {
                Logger2.warn(TAG, "ignore illegal item: " + word);
            }
        }
        builder.append(WORD_END);
        String assignedData = builder.toString();
        // The assembled words are printed only when sensitive logging is also on.
        if (LOG_LEVEL_DEBUG >= Logger2.getLogLevel() && LogUtils2.isSensitiveLogEnable()) {
            Logger2.debug(TAG, "updateData size: " + assignedData.length() + ", updateData : " + assignedData);
        }
        return subAdd(resourcePath + "temp", command, assignedData, scenes);
    }

    /**
     * Starts a session. It checks the input (16000 Hz, a callback, a non-empty path), matches the
     * loaded FSA grammars to the scenes in command, and sets the decoder net type. It reuses the
     * native instance when command, path and net type are unchanged and recreates it otherwise,
     * then applies the instance parameters, starts the instance with every resource, and sends
     * process mode 0. Each failure returns a mapped code, and 23108 covers a missing grammar file
     * or a "sms.irf" scene without an LM model.
     */
    @Override
    public int loadModel(String command, ContentCallback contentCallback, String inNetPath, int sampleRate) {
        int status;
        String networkType;
        String[] scenes;
        if (Logger2.getLogLevel() <= LOG_LEVEL_DEBUG) {
            Logger2.debug(TAG, "startTalk");
        }
        boolean wfst = false, fsa = false;
        if (!isIdle()) {
            Logger2.error(TAG, "startTalk | not found library");
            return 21002;
        }
        if (16000 != sampleRate) {
            Logger2.error(TAG, "startTalk | sampleRate is not 16000");
            return 23002;
        }
        if (null == contentCallback) {
            Logger2.error(TAG, "startTalk | IAitalkListener object is null");
            return 23002;
        }
        if (TextUtils.isEmpty(inNetPath)) {
            Logger2.error(TAG, "startTalk | IAitalkListener object is null");
            return 23002;
        }
        if (wfstResSets == null) {
            Logger2.error(TAG, "startTalk | depend resource is null");
        }

        listener = contentCallback;
        results.clear();
        // Example: command "a.bin;sms.irf;" with inNetPath "/r/" splits into "a.bin" and "sms.irf"
        // (the trailing empty piece is dropped), giving fsaPaths {"/r/a.bin"} with both wfst and
        // fsa true. Each grammar path is inNetPath plus the scene name, joined with no separator.
        scenes = command.split(WORD_END);
        int sceneCount = scenes.length;
        Set<String> fsaPaths = new HashSet<>();
        for (int i = 0; i < sceneCount; i++) {
            if (!TextUtils.isEmpty(scenes[i])) {
                if ("sms.irf".equals(scenes[i])) {
                    if (!hasLm) {
                        Logger2.error(TAG, "not have lm, can't wfst");
                        return 23108;
                    }
                    wfst = true;
                } else {
                    if (LOG_LEVEL_DEBUG >= Logger2.getLogLevel()) {
                        Logger2.debug(TAG, "scene is " + scenes[i]);
                    }
                    fsaPaths.add(inNetPath + scenes[i]);
                    fsa = true;
                }
            }
        }
        // live view, reflects unloads and loads below
        Set<String> loadedResourcePaths = loadedResSets.keySet();

        // The loop iterates a copy, because unload removes keys from loadedResSets and so from the
        // live key set; iterating that set directly would throw ConcurrentModificationException.
        // Every loaded path must still pass IoUtils.checkFile, or the method returns 23108 before
        // any new grammar is loaded.
        Set<String> loadedFsaPaths = new HashSet<>(loadedResourcePaths);
        for (Iterator<String> fsaPathItr = loadedFsaPaths.iterator(); fsaPathItr.hasNext(); ) {
            String path = fsaPathItr.next();
            boolean fileOk = IoUtils.checkFile(path);
            if (fileOk) {
                // Grammars loaded for an earlier command but not requested now are unloaded, so
                // the resource array passed to nativeInstStart holds only the scenes asked for.
                if (!fsaPaths.contains(path)) {
                    if (Logger2.getLogLevel() <= LOG_LEVEL_DEBUG) {
                        Logger2.debug(TAG, "unload");
                    }
                    unload(path);
                }
            } else {
                Logger2.error(TAG, "file check fail, path: " + path);
                return 23108;
            }
        }

        for (Iterator<String> fsaItr = fsaPaths.iterator(); fsaItr.hasNext(); ) {
            String path = fsaItr.next();
            if (Logger2.getLogLevel() <= LOG_LEVEL_DEBUG) {
                Logger2.debug(TAG, "fsaPath: " + path);
            }
            boolean fileOk = IoUtils.checkFile(path);
            if (fileOk) {
                // A path written again by setKeyword since it was loaded is unloaded here. Because
                // loadedResourcePaths is a live view, the check just below then sees it as missing
                // and loads the new file.
                if (pendingFsaPaths.contains(path) && loadedResourcePaths.contains(path)) {
                    if (Logger2.getLogLevel() <= LOG_LEVEL_DEBUG) {
                        Logger2.debug(TAG, "unload");
                    }
                    unload(path);
                    pendingFsaPaths.remove(path);
                }
                if (Logger2.getLogLevel() <= LOG_LEVEL_DEBUG) {
                    Logger2.debug(TAG, "NeedReloadFsaPaths size: " + pendingFsaPaths.size());
                }
                if (!loadedResourcePaths.contains(path)) {
                    if (Logger2.getLogLevel() <= LOG_LEVEL_DEBUG) {
                        Logger2.debug(TAG, "load");
                    }
                    // The first load failure returns at once, and the grammars already loaded in
                    // this loop stay in loadedResSets.
                    status = loadFsa(path);
                    if (status != 0) {
                        return status;
                    }
                }
            } else {
                Logger2.error(TAG, "file check fail, path: " + path);
                return 23108;
            }
        }


        try {
            // Example: only "sms.irf" gives "wfst", only grammar scenes give "fsa", and both give
            // "wfst_fsa". With neither, no net type is sent and networkType stays "", which still
            // takes part in the instance key.
            if (wfst && fsa) {
                if (Logger2.getLogLevel() <= LOG_LEVEL_DEBUG) {
                    Logger2.debug(TAG, "startTalk | wfst + fsa");
                }
                networkType = "wfst_fsa";
                status = Esr.nativeGlobalSetParam("wdec_param_decoderNetType".getBytes("gbk"), networkType.getBytes("gbk"));
            } else if (wfst && !fsa) {
                if (Logger2.getLogLevel() <= LOG_LEVEL_DEBUG) {
                    Logger2.debug(TAG, "startTalk | wfst");
                }
                networkType = "wfst";
                status = Esr.nativeGlobalSetParam("wdec_param_decoderNetType".getBytes("gbk"), networkType.getBytes("gbk"));
            } else if (!wfst && fsa) {
                if (Logger2.getLogLevel() <= LOG_LEVEL_DEBUG) {
                    Logger2.debug(TAG, "startTalk | fsa");
                }
                networkType = "fsa";
                status = Esr.nativeGlobalSetParam("wdec_param_decoderNetType".getBytes("gbk"), networkType.getBytes("gbk"));
            } else {
                networkType = "";
                status = 0;
            }
            if (status != 0) {
                Logger2.error(TAG, "startTalk | set net type fail");
                return toErrorCode(status);
            } else {
                if (Logger2.getLogLevel() <= LOG_LEVEL_DEBUG) {
                    Logger2.debug(TAG, "startTalk | set net type success");
                }
            }
        } catch (UnsupportedEncodingException e) {
            Logger2.error(TAG, "", e);
            return 10103;
        }

        // The instance is kept only if command, path and net type all match the ones it was
        // created with; any difference destroys it and creates a new one.
        if (grammarKey.equals(command) && resourceDir.equals(inNetPath) && netType.equals(networkType)) {
            if (Logger2.getLogLevel() <= LOG_LEVEL_DEBUG) {
                Logger2.debug(TAG, "startTalk | no need to create a new instance");
            }
        } else {
            if (Logger2.getLogLevel() <= LOG_LEVEL_DEBUG) {
                Logger2.debug(TAG, "startTalk | need to create a new instance");
            }
            status = Esr.nativeGlobalDestroyInst();
            if (status != 0) {
                Logger2.error(TAG, "startTalk | nativeGlobalDestroyInst error");
                // A failed destroy is logged and mapped but does not stop the method, because the
                // create below decides the outcome.
                toErrorCode(status);
            } else {
                if (Logger2.getLogLevel() <= LOG_LEVEL_DEBUG) {
                    Logger2.debug(TAG, "startTalk | nativeGlobalDestroyInst success");
                }
            }
            status = Esr.nativeGlobalCreateInst();
            if (status != 0) {
                Logger2.error(TAG, "startTalk | nativeGlobalCreateInst error");
                return toErrorCode(status);
            } else {
                if (Logger2.getLogLevel() <= LOG_LEVEL_DEBUG) {
                    Logger2.debug(TAG, "startTalk | nativeGlobalCreateInst success");
                }
            }

            // The key is stored only after the create succeeds, so a failed create makes the next
            // call try again.
            grammarKey = command;
            resourceDir = inNetPath;
            netType = networkType;
        }

        // The wfst-only case gets its own VAD timeouts in applyInstParams; every other case gets
        // only the shared settings.
        status = applyInstParams(wfst && !fsa);
        if (status != 0) {
            return status;
        }

        // Built-in models come first, then the loaded grammars, in HashMap order.
        List<ResSet> resList = new ArrayList<>();
        resList.addAll(builtinResSets);
        resList.addAll(loadedResSets.values());
        ResSet[] resSets = resList.toArray(new ResSet[resList.size()]);
        if (Logger2.getLogLevel() <= LOG_LEVEL_DEBUG) {
            Logger2.debug(TAG, "start use resources : " + resSets.length);
        }

        status = Esr.nativeInstStart(resSets);
        if (status != 0) {
            Logger2.error(TAG, "startTalk | nativeInstStart fail");
            return toErrorCode(status);
        } else {
            if (Logger2.getLogLevel() <= LOG_LEVEL_DEBUG) {
                Logger2.debug(TAG, "startTalk | nativeInstStart ok");
            }
        }
        talking = true;

        resetResult();
        // The default format is used when setParam("dwa") has never been called.
        if (resultFormat == null) {
            try {
                resultFormat = "readable".getBytes("gbk");
            } catch (UnsupportedEncodingException e) {
                Logger2.error(TAG, "", e);
                return 10103;
            }
        }

        // process mode 0 starts the session
        status = Esr.nativeInstProcess(new byte[0], 0, 0, result, resultFormat);
        if (status != 0) {
            Logger2.error(TAG, "startTalk | nativeInstProcess fail");
            return toErrorCode(status);
        }

        return 0;
    }


    /**
     * General mapping (errType 0), used wherever no grammar-build or lexicon-update meaning
     * applies.
     */
    public final int toErrorCode(final int status) {
        return mapStatusToError(status, 0);
    }

    /**
     * Copies tempDir + "temp" + separator + resDir to tempDir + resDir and marks the copy for
     * reload. Example: tempDir "/d/" and resDir "g" copy "/d/temp/g" to "/d/g". The reload in
     * loadModel happens only if this path string is exactly equal to inNetPath plus the scene
     * name. It returns 23108 when the temp file is missing and 23011 when the copy fails.
     */
    @Override
    public int setKeyword(String resDir, String tempDir, int type) {
        String grammarPath, newGrammarPath;
        if (Logger2.getLogLevel() <= LOG_LEVEL_DEBUG) {
            Logger2.debug(TAG, "commitNetwork");
        }
        grammarPath = tempDir + "temp" + File.separator + resDir;
        newGrammarPath = tempDir + resDir;
        if (!new File(grammarPath).exists()) {
            Logger2.error(TAG, "commitNetwork | grmFile not exist, grmFilePath: " + grammarPath);
            return 23108;
        }

        boolean success = IoUtils.copyFile(grammarPath, newGrammarPath);
        if (!success) {
            Logger2.error(TAG, "commitNetwork | copyFile fail, grmFilePath: " + grammarPath + ", recogFilePath: " + newGrammarPath);
            return 23011;
        }

        pendingFsaPaths.add(newGrammarPath);

        return 0;
    }

    // errType: 0 general, 1 grammar build, 2 lexicon update
    public final int mapStatusToError(final int status, final int errType) {
        // The exact table is tried first; otherwise the status is rounded down to whole hundreds
        // and mapped by range. Example: 11057 becomes 11000 and gives 23104, but 11157 becomes
        // 11100, which has no case and gives 22003. For 15213 the category is 15200: errType 1
        // gives 23300, errType 2 gives 23002 (15213 is listed), and errType 0 gives 23109. Every
        // call logs the result as an error.
        int errorCode;
        Integer mappedValue = errorCodeMap.get(status);
        if (mappedValue == null) {
            int category = (status / 100) * 100;
            switch (category) {
                case 11000:
                case 12000:
                case 13000:
                case 14000:
                case 16000:
                case 17000:
                case 18000:
                case 19000:
                    errorCode = 23104;
                    break;
                case 15000:
                    errorCode = 23107;
                    break;
                case 15100:
                case 15200:
                case 15300:
                    // errType 1 (grammar build) maps every status in these three ranges to 23300
                    // before the lexicon rules are checked.
                    if (1 == errType) {
                        errorCode = 23300;
                    } else if (2 == errType && (15300 == category ||
                            (15108 == status || 15113 == status || 15114 == status) ||
                            (15213 == status || 15214 == status))) {
                        errorCode = 23002;
                    } else {
                        errorCode = 23109;
                    }
                    break;
                default:
                    errorCode = 22003;
            }
        } else {
            errorCode = mappedValue;
        }
        Logger2.error(TAG, "errorCode = " + errorCode + ", status = " + status + ", errType = " + errType);
        return errorCode;
    }

    /**
     * Starts the native global context and must run before any resource is added. It passes
     * AudioLogger.getBaseDir() + "/esr/" as the global path only when external storage is mounted
     * and esr.cfg exists there; otherwise it passes "/". It then sets two global parameters and
     * returns the mapped code of the first failing call.
     */
    public final int initNativeGlobal() {
        String defaultGlobalResPath;
        int status;
        try {
            String storageState = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(storageState)) {
                defaultGlobalResPath = AudioLogger.getBaseDir() + "/esr/";

                String cfgFilePath = defaultGlobalResPath + "esr.cfg";
                if (IoUtils.checkFile(cfgFilePath)) {
                    Logger2.info(TAG, "cfgFilePath: " + cfgFilePath + " check ok");
                } else {
                    defaultGlobalResPath = "/";
                }
            } else {
                Logger2.info(TAG, "externalStorageState: " + storageState);
                defaultGlobalResPath = "/";
            }

            status = Esr.nativeInitGlobal(defaultGlobalResPath.getBytes("gbk"));
            if (status != 0) {
                Logger2.error(TAG, "init | nativeInitGlobal error");
                return toErrorCode(status);
            } else {
                // Logs the native version only after a successful init.
                Logger2.info(TAG, "init | nativeGetVersion version = " + Esr.nativeGetVersion());
            }

            String paramKey = "wres_is_ctc";
            String paramValue = "1";
            status = Esr.nativeGlobalSetParam(paramKey.getBytes("gbk"),
                    paramValue.getBytes("gbk"));
            if (status != 0) {
                Logger2.error(TAG, "init | nativeGlobalSetParam " + paramKey + " error");
                return toErrorCode(status);
            }

            paramKey = "wres_punish_coefficient";
            paramValue = "0";
            status = Esr.nativeGlobalSetParam(paramKey.getBytes("gbk"),
                    paramValue.getBytes("gbk"));
            if (status != 0) {
                Logger2.error(TAG, "init | nativeGlobalSetParam " + paramKey + " error");
                return toErrorCode(status);
            }

            return 0;
        } catch (UnsupportedEncodingException e) {
            Logger2.error(TAG, "", e);
            return 10103;
        }
    }

    /**
     * Reads a compiled grammar file into memory, adds it as an FSA_BIN resource that depends on
     * the WFST model, and records it under its path. It returns 23108 for an empty path, 23011 for
     * a read failure, and the mapped native status when the add fails. The stream is closed in
     * every case.
     */
    public final int loadFsa(String grammarPath) {
        FileInputStream fileInputStream = null;
        if (TextUtils.isEmpty(grammarPath)) {
            Logger2.error(TAG, "load | param invalid");
            return 23108;
        }

        if (Logger2.getLogLevel() <= LOG_LEVEL_DEBUG) {
            Logger2.debug(TAG, "load | " + grammarPath);
        }
        if (TextUtils.isEmpty(grammarPath)) {
            Logger2.error(TAG, "grammar path is empty");
            return 23108;
        }
        ResSet resSet = null;
        try {
            fileInputStream = new FileInputStream(grammarPath);
            int available = fileInputStream.available();
            // The buffer size comes from available() and the file is read in one call, so the
            // whole file is expected to be available at once.
            byte[] buffer = new byte[available];
            fileInputStream.read(buffer);
            // pick an id not used by another loaded fsa
            int id = 0;
            // Starts from id 0 and draws random ids from 0 to 999 only while the current one is
            // taken. Example: with resIds [0, 17], draws repeat until one is neither 0 nor 17.
            while (resIds.contains(id)) {
                id = (int) (Math.random() * 1000);
            }
            resSet = new ResSet(id, FSA_BIN.getBytes("gbk"));
            int status = Esr.nativeGlobalResAdd(resSet, buffer, "FromMemory".getBytes("gbk"), 0, available, wfstResSets);
            if (status != 0) {
                Logger2.error(TAG, "load | nativeGlobalResAdd error");
                return toErrorCode(status);
            } else {
                if (Logger2.getLogLevel() <= LOG_LEVEL_DEBUG) {
                    Logger2.debug(TAG, "load | nativeGlobalResAdd success");
                }
            }
            // Recorded only after the native add succeeds, so loadedResSets and resIds hold only
            // grammars the native side accepted.
            loadedResSets.put(grammarPath, resSet);
            resIds.add(resSet.mId);
        } catch (IOException e) {
            Logger2.error(TAG, "", e);
            return 23011;
        } finally {
            IoUtils.closeQuietly(fileInputStream);
        }

        return 0;
    }


    /**
     * Turns the shared Result into entries of results. Status 0 adds entries only when dwa is on
     * and elements exist. Status 2 also ends the session by clearing talking. An unknown status is
     * logged, but its elements are still parsed. It returns 0 on success, 10103 on a decode
     * failure and 22003 on malformed JSON; entries added before a failure stay in results.
     */
    public final int parseResult(Result mResult) {
        int confidence, slotCount, index, wsSize, sentenceCount, wordCount, wordTotal;
        int[] itemValues;
        String slot, word;

        // result status 0: no result yet, 2: recognition finished
        int resultStatus = mResult.mResultStatus;
        switch (resultStatus) {
            case 0:
                if (!dwaEnabled) {
                    return 0;
                } else if (mResult.mElems == null || mResult.mElems.length == 0) {
                    return 0;
                }
                break;
            case 1:
                break;
            case 2:
                talking = false;
                if (Logger2.getLogLevel() <= LOG_LEVEL_DEBUG) {
                    Logger2.debug(TAG, "parseResult | result finish");
                }
                break;
            default:
                Logger2.error(TAG, "unsupported result.mResultStatus: " + mResult.mResultStatus);
                break;
        }

        if (mResult.mElems == null || mResult.mElems.length == 0) {
            if (Logger2.getLogLevel() <= LOG_LEVEL_DEBUG) {
                Logger2.debug(TAG, "parseResult | result Elems = null");
            }
            return 0;
        }

        // This compares the whole command last used to create the instance, so it holds only when
        // that command was exactly "sms.irf". In that case slots without a name are kept instead
        // of skipped.
        boolean hasWfst = "sms.irf".equals(grammarKey);

        if (Logger2.getLogLevel() <= LOG_LEVEL_DEBUG) {
            Logger2.debug(TAG, "elemCount = " + mResult.mElems.length);
        }
        try {
            for (ResultElem elem : mResult.mElems) {
                String key = new String(elem.mSubKey, "gbk");
                String value = new String(elem.mValue, "gbk");
                if (Logger2.getLogLevel() <= LOG_LEVEL_DEBUG) {
                    Logger2.debug(TAG, "value = " + value);
                }
                switch (mResult.mResultStatus) {
                    case 0:
                        // A "pgs" element becomes one content with a single WFST slot holding the
                        // raw text, added as its own list.
                        if (TAG_ESR_RESULT_NONE.equals(key)) {

                            List<AitalkContent> contents = new ArrayList<>();
                            AitalkContent content = new AitalkContent(0, 0, 1);
                            content.isDwa = dwaEnabled;
                            content.enabled = true;

                            content.addSlot(WFST, 0, 1, new int[1],
                                    new String[]{value}, 0);
                            contents.add(content);
                            results.add(contents);
                        } else {
                            Logger2.warn(TAG, "ESR_RESULT_NONE ignore subKey: " + key);
                        }
                        break;
                    default:
                        if (TAG_ESR_RESULT_READABLE_NUM.equals(key)) {
                            List<AitalkContent> contents = new ArrayList<>();
                            String[] sentences = value.split(TAG_ITEM_SPLITOR);
                            sentenceCount = sentences.length;
                            if (Logger2.getLogLevel() <= LOG_LEVEL_DEBUG) {
                                Logger2.debug(TAG, "sentenceCount = " + sentenceCount);
                            }
                            // Example: three sentences with nbest 1 keep only the first, so the
                            // listener never sees more than nbest candidates.
                            if (nbest < sentenceCount) {
                                if (Logger2.getLogLevel() <= LOG_LEVEL_DEBUG) {
                                    Logger2.debug(TAG, "Nbest = " + nbest + ", restrict");
                                }
                                sentenceCount = nbest;
                            }
                            for (int i = 0; i < sentenceCount; i++) {
                                String sentence = sentences[i];

                                AitalkContent content = new AitalkContent(0, 0, 0);
                                content.isDwa = dwaEnabled;
                                JSONObject wbestObject = new JSONObject(sentence);
                                // scale the raw score to a confidence between 0 and 100
                                confidence = (wbestObject.getInt(TAG_SLOT_CONFIDENCE) - 5000) / 20;
                                // Example: sc 6000 gives (6000 - 5000) / 20 = 50, sc 4000 gives
                                // -50 and is clamped to 0, and sc 8000 gives 150 and is clamped to
                                // 100.
                                if (confidence < 0) {
                                    confidence = 0;
                                } else if (100 < confidence) {
                                    confidence = 100;
                                }

                                String[] wbestArray;
                                JSONArray wbestArr = wbestObject.getJSONArray(TAG_WBEST_LIST);
                                wsSize = wbestArr.length();
                                if (Logger2.getLogLevel() <= LOG_LEVEL_DEBUG) {
                                    Logger2.debug(TAG, "wsSize = " + wsSize);
                                }
                                slotCount = 0;
                                for (int j = 0; j < wsSize; j++) {
                                    String slotName;
                                    int slotType;
                                    JSONObject slotObject = wbestArr.getJSONObject(j);
                                    slot = slotObject.optString(TAG_WBEST, null);
                                    // An element without a "slot" key is kept as a WFST slot only
                                    // when hasWfst is true and skipped otherwise. A non-empty name
                                    // becomes "<name>" with type 1, and an empty name becomes a
                                    // WFST slot with type 0.
                                    if (slot == null) {
                                        if (hasWfst) {
                                            slotType = 0;
                                            slotName = WFST;
                                        } else {
                                            if (Logger2.getLogLevel() <= LOG_LEVEL_DEBUG) {
                                                Logger2.debug(TAG, "not only wfst, ignore punctuation");
                                            }
                                            continue;
                                        }
                                    } else if (!"".equals(slot)) {
                                        slotType = 1;
                                        slotName = "<" + slot + ">";
                                    } else {
                                        slotType = 0;
                                        slotName = WFST;
                                    }
                                    // Example: "a%%b%%c" with wbest 2 keeps ["a", "b"]; the copy
                                    // keeps the array length equal to wordCount.
                                    wbestArray = slotObject
                                            .getString(TAG_WBEST_WORD).split(TAG_WBEST_ITEM_SPLITOR);
                                    wordCount = wbestArray.length;
                                    if (wbest < wordCount) {
                                        if (Logger2.getLogLevel() <= LOG_LEVEL_DEBUG) {
                                            Logger2.debug(TAG, "wordCount = " + wordCount + ", Wbest = "
                                                    + wbest + ", restrict");
                                        }
                                        wordCount = wbest;
                                        String[] wbestInfo = new String[wordCount];
                                        System.arraycopy(wbestArray, 0, wbestInfo, 0, wordCount);
                                        wbestArray = wbestInfo;
                                    }
                                    // A zero-filled array with one entry per kept alternative.
                                    itemValues = new int[wordCount];

                                    if (Logger2.getLogLevel() <= LOG_LEVEL_DEBUG) {
                                        index = 0;
                                        for (wordTotal = wbestArray.length; index < wordTotal; index++) {
                                            word = wbestArray[index];
                                            Logger2.debug(TAG, "word: " + word);
                                        }
                                    }
                                    if (Logger2.getLogLevel() <= LOG_LEVEL_DEBUG) {
                                        Logger2.debug(TAG, "slotName = " + slotName + ", slotType = "
                                                + slotType + ", itemCount = " + wordCount
                                                + ", slotConfidence = " + 0);
                                    }
                                    content.addSlot(slotName, slotType, wordCount, itemValues, wbestArray, 0);
                                    slotCount++;
                                }
                                content.confidence = confidence;
                                content.slot = slotCount;
                                if (Logger2.getLogLevel() <= LOG_LEVEL_DEBUG) {
                                    Logger2.debug(TAG, "confidence = " + confidence + ", slotCount = "
                                            + slotCount);
                                }
                                // A sentence whose slots were all skipped is dropped, and a
                                // "readable" element that yields no sentence adds no list, so
                                // dispatchResults never sees an empty inner list from this branch.
                                if (content.slot > 0) {
                                    contents.add(content);
                                }
                            }
                            if (contents.size() > 0) {
                                results.add(contents);
                            }
                        } else {
                            if (Logger2.getLogLevel() <= LOG_LEVEL_DEBUG) {
                                Logger2.debug(TAG, "not ESR_RESULT_NONE ignore subKey: " + key);
                            }
                        }
                }
            }
        } catch (UnsupportedEncodingException e) {
            Logger2.error(TAG, "UnsupportedEncodingException error", e);
            return 10103;
        } catch (JSONException e) {
            Logger2.error(TAG, "JSONException error", e);
            return 22003;
        }
        return 0;
    }

    /**
     * Called before each nativeInstProcess call. A cleared buffer has status 0 and no elements,
     * which parseResult treats as nothing to add.
     */
    public final void resetResult() {
        result.mResultStatus = 0;
        result.mElems = null;
    }

    /**
     * Sends the queued setParam values to the instance, then a fixed set: VAD off in both
     * branches, two 6000 VAD timeouts only when isWfstOnly, then VAD link off, an energy threshold
     * of 9 and a VAD threshold of 0.4. The fixed values are sent after the queued ones, so they
     * win if a queued entry has the same name. The first failure returns its mapped code and the
     * remaining parameters are not sent.
     */
    public final int applyInstParams(boolean isWfstOnly) {
        int status;
        Set<Map.Entry<String, String>> entries = pendingParams.entrySet();
        try {
            for (Map.Entry<String, String> entry : entries) {
                status = Esr.nativeInstSetParam(entry.getKey().getBytes("gbk"), entry.getValue().getBytes("gbk"));
                if (status != 0) {
                    Logger2.error(TAG, "startTalk | nativeInstSetParam " + entry.getKey() + " error");
                    return toErrorCode(status);
                }
            }

            String paramValue;
            if (isWfstOnly) {
                paramValue = "0";
                status = Esr.nativeInstSetParam("wesr_param_bVadOn".getBytes("gbk"),
                        paramValue.getBytes("gbk"));
                if (status != 0) {
                    Logger2.error(TAG, "startTalk | nativeInstSetParam wesr_param_bVadOn error");
                    return toErrorCode(status);
                }
                paramValue = "6000";
                status = Esr.nativeInstSetParam("wvad_param_vad_responsetimeout".getBytes("gbk"),
                        paramValue.getBytes("gbk"));
                if (status != 0) {
                    Logger2.error(TAG, "startTalk | nativeInstSetParam wvad_param_vad_responsetimeout error");
                    return toErrorCode(status);
                }

                paramValue = "6000";
                status = Esr.nativeInstSetParam("wvad_param_vad_speechend".getBytes("gbk"),
                        paramValue.getBytes("gbk"));
                if (status != 0) {
                    Logger2.error(TAG, "startTalk | nativeInstSetParam wvad_param_vad_speechend error");
                    return toErrorCode(status);
                }
            } else {
                paramValue = "0";
                status = Esr.nativeInstSetParam("wesr_param_bVadOn".getBytes("gbk"),
                        paramValue.getBytes("gbk"));
                if (status != 0) {
                    Logger2.error(TAG, "startTalk | nativeInstSetParam wesr_param_bVadOn error");
                    return toErrorCode(status);
                }
            }

            paramValue = "0";
            status = Esr.nativeInstSetParam("wesr_param_bVadLinkOn".getBytes("gbk"), paramValue.getBytes("gbk"));
            if (status != 0) {
                Logger2.error(TAG, "startTalk | nativeInstSetParam wesr_param_bVadLinkOn error");
                return toErrorCode(status);
            }

            String paramKey = "wvad_param_nEnergyThreshold";
            paramValue = "9";
            status = Esr.nativeInstSetParam(paramKey.getBytes("gbk"),
                    paramValue.getBytes("gbk"));
            if (status != 0) {
                Logger2.error(TAG, "startTalk | nativeInstSetParam " + paramKey + " error");
                return toErrorCode(status);
            }

            paramKey = "wvad_param_vad_threshold";
            paramValue = "0.4";
            status = Esr.nativeInstSetParam(paramKey.getBytes("gbk"),
                    paramValue.getBytes("gbk"));
            if (status != 0) {
                Logger2.error(TAG, "startTalk | nativeInstSetParam " + paramKey + " error");
                return toErrorCode(status);
            }

            return 0;
        } catch (UnsupportedEncodingException e) {
            Logger2.error(TAG, "UnsupportedEncodingException", e);
            return 10103;
        }
    }

    /**
     * For each scene it reads the source grammar grmFileInTemp/scene.fsa, replaces the body of the
     * "<slotName>:" rule with words, compiles the result against the WFST model, saves it to
     * grmFileInTemp/scene and writes the new source back. The temporary native resource is deleted
     * each time. The first failure (empty file, slot not found, native error or failed write) sets
     * code and stops the loop. The second element of the result is always -1.
     */
    public final int[] subAdd(String grmFileInTemp, String slotName, String words, String[] scenes) {
        if (wfstResSets == null || wfstResSets[0] == null) {
            Logger2.error(TAG, "subAdd | depend wfst resource is null");
            return new int[]{23108, -1};
        }
        int code = 0;
        for (String scene : scenes) {
            boolean fsa = false;
            ResSet resSet = null;
            String fileName = grmFileInTemp + File.separator + scene;
            String fsaPath = grmFileInTemp + File.separator + scene + ".fsa";
            try {
                String fsaContent = IoUtils.readString(fsaPath, "gbk");
                if (TextUtils.isEmpty(fsaContent)) {
                    Logger2.error(TAG, "subAdd | fsaPath read empty");
                    code = 23108;
                    break;
                }
                // MULTILINE lets ^ match at the start of any line, and the lazy group stops at the
                // first ";". Example: slotName "contact" turns "<contact>:old|names;" into
                // "<contact>:home|work;" when words is "home|work;". replaceAll changes every
                // matching rule, keeping the header through $1.
                Matcher matcher = Pattern.compile("(^<" + slotName + ">:)([\\s\\S]*?;)",
                        Pattern.MULTILINE).matcher(fsaContent);
                if (!matcher.find()) {
                    Logger2.error(TAG, "subAdd | slot not find");
                    code = 23002;
                    break;
                }
                if (Logger2.getLogLevel() <= LOG_LEVEL_DEBUG && LogUtils2.isSensitiveLogEnable()) {
                    Logger2.debug(TAG, "subAdd | old updateData: " + matcher.group(2));
                }
                byte[] fsaBytes = matcher.replaceAll("$1" + words).getBytes("gbk");
                resSet = new ResSet(defaultFsaId, FSA.getBytes("gbk"));
                int status = Esr.nativeGlobalResAdd(resSet, fsaBytes,
                        "FromMemory".getBytes("gbk"), 0, fsaBytes.length, wfstResSets);
                if (status == 0) {
                    if (Logger2.getLogLevel() <= LOG_LEVEL_DEBUG) {
                        Logger2.debug(TAG, "subAdd | nativeGlobalResAdd success");
                    }
                } else {
                    Logger2.error(TAG, "subAdd | nativeGlobalResAdd fail");
                    code = mapStatusToError(status, 2);
                    break;
                }
                // only a successfully added resource is deleted again
                fsa = true;

                status = Esr.nativeGlobalResSave(resSet, fileName.getBytes("gbk"));
                if (status == 0) {
                    if (Logger2.getLogLevel() <= LOG_LEVEL_DEBUG) {
                        Logger2.debug(TAG, "subAdd | nativeGlobalResSave success");
                    }
                } else {
                    Logger2.error(TAG, "subAdd | nativeGlobalResSave error");
                    code = mapStatusToError(status, 2);
                    break;
                }

                // The .fsa source is rewritten only after the compiled file is saved, so a later
                // update starts from the words that were just compiled.
                if (!IoUtils.writeByteArray(fsaPath, false, fsaBytes)) {
                    Logger2.error(TAG, "subAdd | write fsa fail, fsaPath: " + fsaPath);
                    code = 23011;
                    break;
                } else {
                    if (Logger2.getLogLevel() <= LOG_LEVEL_DEBUG) {
                        Logger2.debug(TAG, "subAdd | update " + scene + " success");
                    }
                }
            } catch (UnsupportedEncodingException e) {
                Logger2.error(TAG, "", e);
                code = 10103;
            } catch (Throwable e) {
                Logger2.error(TAG, "", e);
                code = 22003;
            } finally {
                // The break here ends the whole scene loop, and the delete error replaces any code
                // set in the try.
                if (fsa) {
                    int status = Esr.nativeGlobalResDelete(resSet);
                    if (status != 0) {
                        Logger2.error(TAG, "subAdd | nativeGlobalResDelete error");
                        code = mapStatusToError(status, 2);
                        break;
                    } else {
                        if (Logger2.getLogLevel() <= LOG_LEVEL_DEBUG) {
                            Logger2.debug(TAG, "subAdd | nativeGlobalResDelete success");
                        }
                    }
                }
            }
        }

        return new int[]{code, -1};
    }

    /**
     * Deletes the native resource for a loaded grammar, then forgets its path and id. If the
     * native delete fails it returns 23108 and keeps the entry, so the path still counts as
     * loaded.
     */
    public final int unload(String grammarPath) {
        if (TextUtils.isEmpty(grammarPath)) {
            Logger2.error(TAG, "unload | param invalid");
            return 23108;
        }

        ResSet resSet = loadedResSets.get(grammarPath);
        int status = Esr.nativeGlobalResDelete(resSet);
        if (status != 0) {
            Logger2.error(TAG, "unload | nativeGlobalResDelete error");
            toErrorCode(status);
            return 23108;
        }
        loadedResSets.remove(grammarPath);
        // Integer.valueOf makes this call remove(Object), which removes the id value; an int
        // argument would call remove(int) and remove by position.
        resIds.remove(Integer.valueOf(resSet.mId));

        return 0;
    }
}
