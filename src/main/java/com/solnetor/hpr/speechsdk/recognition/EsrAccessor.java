/*
 * Drives a native embedded speech recognizer through the Esr JNI bindings. initEngine loads
 * engine-level models from a resource package once. buildGrammar, addLexicon and commitNetwork
 * compile, edit and publish grammar files under the resource directory's temp folder. startTalk
 * loads the requested scene grammars, recreates the native instance when needed and starts it;
 * appendData and endData then pass audio to nativeInstProcess, which fills the shared result
 * object, and parseResult plus dispatchResults turn it into AitalkContent lists for the
 * RecognizeCallback. Every string sent to native code is encoded as GBK bytes, and native statuses
 * become SDK codes through errorCodeMap and mapErrorCode.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.os.Environment;
import android.text.TextUtils;

import com.solnetor.hpr.yd.aitalk.AitalkContent;
import com.solnetor.hpr.yd.aitalk.Esr;
import com.solnetor.hpr.yd.aitalk.Esr.ResSet;
import com.solnetor.speechsdk.core.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every AsrEngine call works directly on the shared fields below, with no locking in this class.
 * The expected order is loadLibrary, then initEngine, then startTalk before any audio, and destroy
 * undoes initEngine.
 */
public class EsrAccessor implements AsrEngine {

    private static final String TAG = "EsrAccessor";

    /**
     * Non-null once initEngine has read the package description. initEngine returns early while it
     * is set, and destroy and the early init failure paths reset it to null so initialisation can
     * run again.
     */
    public AitalkResource resLoader;  // 资源包读取装置

    /**
     * Ids for temporary grammar resources. updateSubGrammar uses fsaResId when it recompiles an
     * edited grammar, and buildGrammar uses wfstResId for a new one. Both resources are deleted
     * again right after saving, so each id is free for the next use.
     */
    public int fsaResId = 1001;
    public int wfstResId = 1002;

    // 初始化资源相关
    public ResourceBase.ResourceGroup[] resGroups;  // 资源包中资源的所属资源组
    /**
     * Item list from the resource package. Each item's groupIndex selects the entry in resGroups
     * whose path and baseOffset locate the item's bytes.
     */
    public ArrayList<ResourceBase.ResItem> resourceEntries; // 资源包中资源信息
    /**
     * Grammar string, resource directory and decoder net type of the current native instance.
     * startTalk recreates the instance only when one of them differs, and parseResult checks
     * lastGrammar to detect the sms-only scene. All three are reset to empty by destroy.
     */
    public String lastGrammar = "";
    public String lastResDir = "";
    public String lastNetType = "";
    /**
     * Engine-level model resources added by initEngine. They go to every nativeInstStart ahead of
     * the scene grammars and are deleted in destroy.
     */
    public final ArrayList<ResSet> engineResSets = new ArrayList<ResSet>(); // 引擎级资源

    /**
     * Absolute grammar paths that commitNetwork republished. If such a path is already loaded,
     * startTalk unloads and reloads it and then removes it from this set.
     */
    public Set<String> pendingReloadPaths = new HashSet<String>();

    /**
     * Set by startTalk. dispatchResults calls it without a null check, so a successful startTalk
     * must come before any result is dispatched.
     */
    public RecognizeCallback talkListener = null;
    /**
     * Reused output object that nativeInstProcess fills in. It is cleared by resetResult before
     * each call and read by parseResult and dispatchResults afterwards.
     */
    public Esr.Result result = new Esr.Result(0, null);
    /**
     * True from a successful start until parseResult sees a final status 2 or stopTalk runs.
     * appendData rejects audio with 21004 while it is false.
     */
    public boolean talking = false;

    /**
     * Set by initEngine when the package contains lm.irf. startTalk refuses the sms.irf scene
     * without it.
     */
    public boolean hasLm = false;
    /**
     * nBest limits the sentences taken from each readable result (setParam accepts 1 to 3). wBest
     * limits the alternative words kept per slot (setParam accepts 1 to 10).
     */
    public int nBest = 1;
    public int wBest = 5;
    /**
     * Result subkeys requested from nativeInstProcess. It holds "pgs,readable" when dwa is enabled
     * and "readable" otherwise, and startTalk fills in "readable" if it is still null.
     */
    public byte[] resultFormat = null;
    /**
     * When true, intermediate results with status 0 that carry pgs elements are parsed and
     * delivered too.
     */
    public boolean enableDwa = false;

    /**
     * Single-element array holding the WFST model registered by initEngine. Grammar resources are
     * added with it as their dependency, so buildGrammar and updateSubGrammar return 23108 while
     * it is null.
     */
    public ResSet[] wfstResSets = null;
    /**
     * Parsed results waiting for dispatch, with one inner list per result element that produced
     * content. It is emptied after each dispatch and at startTalk and stopTalk.
     */
    public final List<List<AitalkContent>> resultContents = new ArrayList<List<AitalkContent>>();
    /**
     * Scene grammars currently added to the native global table, keyed by the absolute path that
     * startTalk builds (resDir plus the scene name).
     */
    public final Map<String, Esr.ResSet> loadedResSets = new HashMap<String, Esr.ResSet>();
    /**
     * Ids of the resources in loadedResSets. loadResource draws a new id until it finds one that
     * is not in this list.
     */
    public final ArrayList<Integer> resIds = new ArrayList<Integer>();
    /**
     * Direct translations from native status to SDK error code. Statuses that are missing here
     * fall back to the range rules in mapErrorCode.
     */
    public static final Map<Integer, Integer> errorCodeMap;

    /**
     * Renames public setParam keys to native instance parameter names. setParam stages a key in
     * engineParams only when this map has an entry for it; otherwise the key is logged and
     * ignored.
     */
    public final Map<String, String> paramKeyMap = new HashMap<String, String>() {
    };

    /**
     * Instance parameters collected by setParam. applyEngineParams sends them on every startTalk,
     * so a change only takes effect at the next start.
     */
    public volatile Map<String, String> engineParams = new HashMap<String, String>();

    static {
        // Some statuses map to 0, so callers that return the mapped value report success for them.
        errorCodeMap = new HashMap<Integer, Integer>() {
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
    }

    /**
     * Tears down in reverse order of setup: first the recognition instance, then the scene
     * grammars and engine models, and last the global environment. A native failure is logged and
     * mapped but does not stop the remaining steps.
     */
    @Override
    public void destroy() {
        if (SpeechLog.getLogLevel() <= 3) {
            SpeechLog.debug(TAG, "destroy");
        }
        if (!isLibraryLoaded()) {
            SpeechLog.error(TAG, "not found library");
            return;
        }
        int errCode = Esr.nativeGlobalDestroyInst();
        if (errCode != 0) {
            SpeechLog.error(TAG, "nativeGlobalDestroyInst fail");
            toErrorCode(errCode);
        } else if (SpeechLog.getLogLevel() <= 3) {
            SpeechLog.debug(TAG, "nativeGlobalDestroyInst success");
        }

        // 释放已加载的场景资源
        for (ResSet resSet : loadedResSets.values()) {
            String type = null;
            try {
                // The type bytes are decoded only for the log message. If decoding fails, type
                // stays null and the delete still goes ahead.
                type = new String(resSet.mType, "gbk");
            } catch (UnsupportedEncodingException e) {
                SpeechLog.errorThrowable(TAG, "", e);
            }
            int id = resSet.mId;
            errCode = Esr.nativeGlobalResDelete(resSet);
            if (errCode != 0) {
                SpeechLog.error(TAG, "nativeGlobalResDelete fsa fail, type = " + type + ", id = " + id);
                toErrorCode(errCode);
                // A failed delete moves on to the next entry, so one bad resource does not block
                // the release of the others.
                continue;
            }
            if (SpeechLog.getLogLevel() <= 3) {
                SpeechLog.debug(TAG, "nativeGlobalResDelete fsa success, type = " + type + ", id = " + id);
            }
        }

        // 释放引擎级资源
        for (ResSet resSet : engineResSets) {
            String type;
            try {
                type = new String(resSet.mType, "gbk");
            } catch (UnsupportedEncodingException e) {
                SpeechLog.errorThrowable(TAG, "", e);
                type = null;
            }
            int id = resSet.mId;
            errCode = Esr.nativeGlobalResDelete(resSet);
            if (errCode != 0) {
                SpeechLog.error(TAG, "nativeGlobalResDelete model fail, type = " + type + ", id = " + id);
                toErrorCode(errCode);
                continue;
            }
            if (SpeechLog.getLogLevel() <= 3) {
                SpeechLog.debug(TAG, "nativeGlobalResDelete model success, type = " + type + ", id = " + id);
            }
        }
        // The Java-side bookkeeping is cleared even if some native deletes failed. resLoader is
        // reset, so a later initEngine loads again.
        engineResSets.clear();
        resultContents.clear();
        loadedResSets.clear();
        resIds.clear();
        pendingReloadPaths.clear();
        resLoader = null;
        lastGrammar = "";
        lastResDir = "";
        lastNetType = "";

        // Uninitialised only after every resource has been released, because all of them were
        // added to this global environment.
        errCode = Esr.nativeUninitGlobal();
        if (errCode != 0) {
            SpeechLog.error(TAG, "nativeUninitGlobal fail");
            toErrorCode(errCode);
        } else if (SpeechLog.getLogLevel() <= 3) {
            SpeechLog.debug(TAG, "nativeUninitGlobal success");
        }
    }

    /**
     * 将缓存的识别结果回调给监听者
     */
    public final void dispatchResults() {
        // Status 0 is an intermediate result, and nothing is delivered for it unless dwa is on.
        // For status 2 only the last list carries isLast: with three lists the calls pass false,
        // false, true. With no lists, a single empty list with true still tells the listener that
        // the session ended.
        int status = result.mResultStatus;
        if (status == 0 && !enableDwa) {
            return;
        }
        boolean isLast = 2 == status;
        int size = resultContents.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                List<AitalkContent> contents = resultContents.get(i);
                // Each list is copied, so clearing resultContents afterwards does not empty the
                // list the listener holds.
                talkListener.onResult(new ArrayList<AitalkContent>(contents), isLast && size == i + 1);
            }
        } else if (isLast) {
            talkListener.onResult(new ArrayList<AitalkContent>(), isLast);
        }
    }

    @Override
    public boolean loadLibrary() {
        // After the library loads, the current SpeechLog level is sent to the native side as
        // log_lvl. That call's status is only logged, so the return value reflects the load alone.
        boolean ret = Esr.loadLibrary("esr", false);
        if (ret) {
            String logLvl = Integer.toString(SpeechLog.getLogLevel());
            try {
                int status = Esr.nativeGlobalSetParam("log_lvl".getBytes("gbk"), logLvl.getBytes("gbk"));
                if (SpeechLog.getLogLevel() <= 3) {
                    SpeechLog.debug(TAG, "nativeGlobalSetParam key = log_lvl, value = " + logLvl + ", status = " + status);
                }
            } catch (UnsupportedEncodingException e) {
                SpeechLog.errorThrowable(TAG, "", e);
            }
        }
        return ret;
    }

    @Override
    public boolean isLibraryLoaded() {
        return Esr.isJniLoaded();
    }

    @Override
    public String getVersion() {
        if (!isLibraryLoaded()) {
            SpeechLog.error(TAG, "getVersion | jni not loaded");
            return null;
        }
        String ret = null;
        try {
            // Any Throwable from the native call is logged and turns into a null result.
            ret = Esr.nativeGetVersion();
        } catch (Throwable e) {
            SpeechLog.errorThrowable(TAG, "", e);
        }
        return ret;
    }

    @Override
    public int buildGrammar(byte[] content, String grammarName, String resDir, int credentials) {
        if (SpeechLog.getLogLevel() <= 3) {
            SpeechLog.debug(TAG, "buildGrammar");
        }

        if (!isLibraryLoaded()) {
            SpeechLog.error(TAG, "buildGrammar not found library");
            return 21002;
        }

        if (SpeechLog.getLogLevel() <= 3) {
            // content must be non-null, because its length is read here before anything else is
            // done with it.
            SpeechLog.debug(TAG, "buildGrammar | content.length = " + content.length);
        }

        ResSet resSet = null;
        boolean added = false;
        try {
            // The ResSet is only a Java object until nativeGlobalResAdd succeeds, and the added
            // flag tracks that so finally deletes only what was really added.
            resSet = new ResSet(wfstResId, "FSA".getBytes("gbk"));
            if (wfstResSets == null) {
                SpeechLog.error(TAG, "depend wfst resource is null");
                return 23108;
            }

            // Offset 0 and content.length pass the whole buffer, and the WFST array is given as
            // the resource this grammar depends on.
            int status = Esr.nativeGlobalResAdd(resSet, content, "FromMemory".getBytes("gbk"), 0,
                    content.length, wfstResSets);
            if (status != 0) {
                SpeechLog.error(TAG, "buildGrammar | nativeGlobalResAdd fail");
                return mapErrorCode(status, 1);
            }
            added = true;

            String tempDir = resDir + "temp";
            // The result of mkdirs is not checked, so a missing directory shows up as a failed
            // save.
            new File(tempDir).mkdirs();
            String grmFilePath = tempDir + File.separator + grammarName;
            status = Esr.nativeGlobalResSave(resSet, grmFilePath.getBytes("gbk"));
            if (status != 0) {
                SpeechLog.error(TAG, "buildGrammar | nativeGlobalResSave fail, grmFilePath: " + grmFilePath);
                return mapErrorCode(status, 1);
            }

            String fsaPath = tempDir + File.separator + grammarName + ".fsa";
            // The source text is kept so that updateSubGrammar can rewrite one slot and recompile
            // without the caller resending the grammar.
            if (!IoUtils.writeByteArray(fsaPath, false, content)) {
                SpeechLog.error(TAG, "buildGrammar | write fsa fail, fsaPath: " + fsaPath);
                return 23011;
            }
            return 0;
        } catch (UnsupportedEncodingException e) {
            SpeechLog.errorThrowable(TAG, "UnsupportedEncodingException", e);
            return 10103;
        } finally {
            // 已添加到全局的资源在保存后释放
            if (added) {
                // The compiled grammar is on disk by now, so the temporary native resource is
                // removed. Because this return sits in finally, a failed delete replaces the
                // method's result with its mapped code.
                int status = Esr.nativeGlobalResDelete(resSet);
                if (status != 0) {
                    SpeechLog.error(TAG, "buildGrammar | nativeGlobalResDelete fail");
                    return mapErrorCode(status, 1);
                }
                if (SpeechLog.getLogLevel() <= 3) {
                    SpeechLog.debug(TAG, "buildGrammar | success");
                }
            }
        }
    }

    @Override
    public int initEngine(String resDir, String resInfo, int mscFlags, String cmds, int credentials) {
        int errCode;
        if (SpeechLog.getLogLevel() <= 3) {
            SpeechLog.debug(TAG, "initEngine");
        }

        if (!isLibraryLoaded()) {
            SpeechLog.error(TAG, "initEngine | initEngine not found library");
            return 21002;
        }

        // Initialisation runs once. After a failure below, resLoader is reset, so a later call
        // retries.
        if (resLoader != null) { // 已经初始化过了
            return 0;
        }

        resLoader = new AitalkResource();
        resLoader.setCheckVersion(EngineFactory.TAG);
        errCode = resLoader.setResInfo(resInfo);
        if (errCode != 0) {
            SpeechLog.error(TAG, "creatAitalk resource ERROR, error code: " + errCode);
            resLoader = null;
            return errCode;
        }

        // 获取资源包的信息
        resGroups = resLoader.getResGroups();
        resourceEntries = resLoader.getItems();
        // With no items there are no models to load. Nothing native has started yet, so only
        // resLoader is reset.
        if (resourceEntries == null || resourceEntries.isEmpty()) {
            resLoader = null;
            return 23107;
        }

        errCode = initNative();
        if (errCode != 0) {
            SpeechLog.error(TAG, "initEngine | init engine error");
            destroy();
            return errCode;
        }

        hasLm = false;
        for (ResourceBase.ResItem item : resourceEntries) {
            String resName = item.name;
            try {
                // Items are located inside their group's file: start = group baseOffset + item
                // offset, so base 4096 and offset 128 give 4224. item.length is passed as the
                // length argument.
                byte[] path = resGroups[item.groupIndex].path.getBytes("gbk");
                int startPos = (int) (resGroups[item.groupIndex].baseOffset + item.offset);
                int endPos = item.length;

                ResSet resSet = null;

                byte[] ltrType = null;

                // The item name picks the native type and the load mode: wfst.irf and lm.irf are
                // added as FromFileNonLoad, xn.irf as FromFile, and vad.irf is read here and added
                // FromMemory.
                if ("wfst.irf".equals(resName)) {
                    resSet = new ResSet(99, "WFST".getBytes("gbk"));
                    ltrType = "FromFileNonLoad".getBytes("gbk");

                    // Kept as the dependency array that every later grammar resource is compiled
                    // against.
                    wfstResSets = new ResSet[]{resSet};
                } else if ("lm.irf".equals(resName)) {
                    hasLm = true;
                    resSet = new ResSet(99, "LM".getBytes("gbk"));
                    ltrType = "FromFileNonLoad".getBytes("gbk");
                } else if ("xn.irf".equals(resName)) {
                    resSet = new ResSet(99, "MLP_XN".getBytes("gbk"));
                    ltrType = "FromFile".getBytes("gbk");
                } else if ("vad.irf".equals(resName)) {
                    resSet = new ResSet(99, "MLP_VAD".getBytes("gbk"));
                    ltrType = "FromMemory".getBytes("gbk");
                    // For the memory case the read bytes replace the path, and the offset becomes
                    // 0 because the buffer already starts at the item.
                    path = resLoader.readFile(item.index, 0, item.length);
                    startPos = 0;
                }

                // All engine resources use id 99 and have no dependency, so their type is what
                // tells them apart.
                int status = Esr.nativeGlobalResAdd(resSet, path, ltrType,
                        startPos, endPos,
                        null);
                if (status != 0) {
                    SpeechLog.error(TAG, "initEngine | nativeGlobalResAdd fail, resName = " + resName);
                    destroy();
                    return toErrorCode(status);
                }
                // Recorded only after success, so destroy deletes only resources that the native
                // side accepted.
                engineResSets.add(resSet);

            } catch (UnsupportedEncodingException e) {
                SpeechLog.errorThrowable(TAG, "", e);
                destroy();
                return 10103;
            } catch (IOException e) {
                SpeechLog.errorThrowable(TAG, "", e);
                destroy();
                return 23011;
            }
        }
        return 0;
    }

    /**
     * 输入音频数据进行识别
     *
     * @param buff 输入的pcm数据
     * @param len  pcm数据的长度
     * @return 0表示成功，否则返回相应的错误码
     */
    @Override
    public int appendData(byte[] buff, int len) {
        if (!isLibraryLoaded()) {
            SpeechLog.error(TAG, "appendData | not found library");
            return 21002;
        }
        int errCode;
        // 判断输入数据是否有效
        if (null != buff && 2 <= buff.length && 2 <= len) {
            // 判断是否可以输入pcm数据
            if (talking) {
                resetResult();
                // Mode 1 marks a data chunk. It follows the empty mode 0 call in startTalk and
                // comes before the mode 2 call in endData.
                errCode = Esr.nativeInstProcess(buff, len, 1, result, resultFormat);
                if (0 != errCode) {
                    SpeechLog.error(TAG, "appendData | nativeInstProcess failed, status = " + errCode);
                    return toErrorCode(errCode);
                }

                // The finally block clears resultContents whether parsing or dispatch succeeds or
                // not, so partial lists never carry over into the next chunk.
                if (errCode == 0) {
                    try {
                        errCode = parseResult(result);
                        if (errCode == 0) {
                            dispatchResults();
                        } else {
                            SpeechLog.error(TAG, "appendData | parse result error in appendData");
                            return errCode;
                        }
                    } finally {
                        resultContents.clear();
                    }
                }
            } else {
                SpeechLog.error(TAG, "appendData | now can not appendData");
                return 21004;
            }
        } else {
            SpeechLog.error(TAG, "appendData | invaild data");
            return 23002;
        }
        return 0;
    }

    @Override
    public int endData() {

        if (SpeechLog.getLogLevel() <= 3) {
            SpeechLog.debug(TAG, "endData");
        }

        if (!isLibraryLoaded()) {
            SpeechLog.error(TAG, "endData not found library");
            return 21002;
        }

        resetResult();
        byte[] buff = new byte[0];
        int errCode = Esr.nativeInstProcess(buff, 0, 2, this.result, this.resultFormat);
        if (0 != errCode) {
            SpeechLog.error(TAG, "endData | jniGetResult error");
            return toErrorCode(errCode);
        }

        if (errCode == 0) {
            errCode = parseResult(this.result);
        }
        if (errCode == 0) {
            if (SpeechLog.getLogLevel() <= 3) {
                SpeechLog.debug(TAG, "mResult length is : " + resultContents.size());
            }

            dispatchResults();
            // Cleared only on success. After a parse error, the lists stay until the next
            // appendData, startTalk or stopTalk clears them.
            resultContents.clear();
            return 0;
        } else {
            SpeechLog.error(TAG, "endData | parseResult error");
            return errCode;
        }
    }

    @Override
    public void stopTalk() {
        int errCode;

        if (SpeechLog.getLogLevel() <= 3) {
            SpeechLog.debug(TAG, "stopTalk");
        }

        if (!isLibraryLoaded()) {
            SpeechLog.error(TAG, "stopTalk not found library");
            return;
        }

        talking = false;
        errCode = Esr.nativeInstStop();
        resultContents.clear();
        if (0 != errCode && 10004 != errCode) {
            if (SpeechLog.getLogLevel() <= 3) {
                SpeechLog.debug(TAG, "nativeInstStop fail, status = " + errCode);
            }
            toErrorCode(errCode);
        }
    }

    @Override
    public int setParam(String key, String value) {

        if (SpeechLog.getLogLevel() <= 3) {
            SpeechLog.debug(TAG, "setParam | key = " + key + ", value = " + value);
        }

        if (!isLibraryLoaded()) {
            SpeechLog.error(TAG, "setParam not found library");
            return 21002;
        }

        int errCode;
        try {
            if ("log_lvl".equals(key)) {
                errCode = Esr.nativeGlobalSetParam("log_lvl".getBytes("gbk"), value.getBytes("gbk"));
                if (errCode != 0) {
                    errCode = toErrorCode(errCode);
                    SpeechLog.error(TAG, "setParam | fail");
                }
            } else if ("is_use_secret_codec".equals(key)) {
                // The native status is ignored, and this branch always returns 0.
                Esr.nativeGlobalSetParam("is_use_secret_codec".getBytes("gbk"), value.getBytes("gbk"));
                errCode = 0;
            } else if ("nbest".equals(key)) {
                try {
                    // nbest 1 stages wrescore_param_nbest "1" with wdec_param_fsa_nbest "0". nbest
                    // 2 or 3 stages that number with "1". Anything outside 1 to 3, or text that is
                    // not a number, returns 23002.
                    int n = Integer.parseInt(value);
                    if (1 > n || 3 < n) {
                        SpeechLog.error(TAG, n + "out of range");
                        return 23002;
                    }
                    nBest = n;
                    engineParams.put("wrescore_param_nbest", "" + nBest);
                    engineParams.put("wdec_param_fsa_nbest", "" + (nBest > 1 ? 1 : 0));
                    errCode = 0;
                } catch (NumberFormatException e) {
                    SpeechLog.errorThrowable(TAG, "", e);
                    errCode = 23002;
                }
            } else if ("local_wbest".equals(key)) {
                try {
                    int n = Integer.parseInt(value);

                    if (1 > n || 10 < n) {
                        SpeechLog.error(TAG, n + "out of range");
                        return 23002;
                    }
                    wBest = n;
                    errCode = 0;
                } catch (NumberFormatException e) {
                    SpeechLog.errorThrowable(TAG, "", e);
                    errCode = 23002;
                }
            } else if ("dwa".equals(key)) {
                // Any value other than exactly "0" enables dwa, for example "1" or "false".
                enableDwa = !"0".equals(value);
                if (enableDwa) {
                    // Adding pgs to the requested subkeys lets status 0 results carry text for
                    // parseResult's dwa branch.
                    resultFormat = "pgs,readable".getBytes("gbk");
                } else {
                    resultFormat = "readable".getBytes("gbk");
                }
                errCode = 0;
            } else {
                String key2 = paramKeyMap.get(key);
                if (key2 != null) {
                    engineParams.put(key2, value);
                    errCode = 0;
                } else {
                    errCode = 0;
                    SpeechLog.error(TAG, "setParam | no instance paprameter " + key2 + " in ESR");
                }
            }
        } catch (UnsupportedEncodingException e) {
            SpeechLog.errorThrowable(TAG, "", e);
            errCode = 10103;
        }
        return errCode;
    }

    @Override
    public int[] addLexicon(String slotName, String[] names, int credentials, String[] grammarFiles, String resDir, int indirectType) {
        if (SpeechLog.getLogLevel() <= 3) {
            SpeechLog.debug(TAG, "addLexicon | IS_LEXICON_APPEND: false");
        }
        if (!isLibraryLoaded()) {
            SpeechLog.error(TAG, "addLexicon | addLexicon not found library");
            return new int[]{21002, -1};
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            // 如果token不为空 且有非法字符，不处理，输出错误信息
            if (!TextUtils.isEmpty(name) && (name.contains("$") || name.contains("\\") || name.contains("|") || name.contains(";"))) {
                SpeechLog.warn(TAG, "ignore illegal item: " + name);
                continue;
            }

            // A separator is added only once the builder holds something, so an empty first name
            // leaves no leading bar.
            if (sb.length() > 0) {
                sb.append("|");
            }
            sb.append(name);
        }
        // The closing ; ends the slot rule, matching the point up to which the pattern in
        // updateSubGrammar replaces.
        String updateData = sb.append(";").toString();

        if (SpeechLog.getLogLevel() <= 3 && DeviceUtils2.isSensitiveLogEnabled()) {

            SpeechLog.debug(TAG, "updateData size: " + updateData.length() + ", updateData : " + updateData);
        }

        return updateSubGrammar(resDir + "temp", slotName, updateData, grammarFiles);
    }

    /**
     * 开始一次识别
     *
     * @param grm        场景文件名，多个以;分隔
     * @param callback   识别结果回调
     * @param resDir     资源路径
     * @param sampleRate 采样率，仅支持16000
     * @return 0表示成功，否则返回相应的错误码
     */
    @Override
    public int startTalk(String grm, RecognizeCallback callback, String resDir, int sampleRate) {

        if (SpeechLog.getLogLevel() <= 3) {
            SpeechLog.debug(TAG, "startTalk");
        }

        if (!isLibraryLoaded()) {
            SpeechLog.error(TAG, "startTalk | not found library");
            return 21002;
        }

        if (16000 != sampleRate) {
            SpeechLog.error(TAG, "startTalk | sampleRate is not 16000");
            return 23002;
        }

        if (null == callback) {
            SpeechLog.error(TAG, "startTalk | IAitalkListener object is null");
            return 23002;
        }

        // 判断输入参数是否有效
        if (TextUtils.isEmpty(resDir)) {
            SpeechLog.error(TAG, "startTalk | IAitalkListener object is null");
            return 23002;
        }

        // A missing WFST model is only logged here, and the start continues.
        if (wfstResSets == null) {
            SpeechLog.error(TAG, "startTalk | depend resource is null");
        }

        talkListener = callback;
        // Lists left over from an earlier session are dropped before the new one starts.
        resultContents.clear();

        // For example, "sms.irf;menu.bin" sets the WFST flag from sms.irf and adds the scene path
        // resDir + "menu.bin". Empty pieces, such as the one from a doubled ;, are skipped.
        String[] scenes = grm.split(";");
        int scenesCount = scenes.length;

        Set<String> targetFilePath = new HashSet<String>();

        boolean hasWfst = false;
        boolean hasOtherScene = false;

        for (int i = 0; i < scenesCount; i++) {
            if (TextUtils.isEmpty(scenes[i])) {
                continue;
            }
            // sms.irf is not a file to load. It selects decoding with the engine-level WFST and LM
            // models, which requires the LM from initEngine.
            if ("sms.irf".equals(scenes[i])) {
                if (hasLm) {
                    hasWfst = true;
                } else {
                    SpeechLog.error(TAG, "not have lm, can't wfst");
                    return 23108;
                }
            } else {
                if (SpeechLog.getLogLevel() <= 3) {
                    SpeechLog.debug(TAG, "scene is " + scenes[i]);
                }

                targetFilePath.add(resDir + scenes[i]);
                hasOtherScene = true;
            }
        }

        int errCode;

        // keySet is a live view of loadedResSets, so the unloadResource and loadResource calls
        // below change what it contains.
        Set<String> existFilePath = loadedResSets.keySet();

        // 卸载本次不再使用的场景资源
        Set<String> waitForWriteFilePath = new HashSet<String>(existFilePath);

        // Iterates over a copy because unloadResource removes entries from loadedResSets, which
        // would break iteration over the live key set. A loaded file that fails the check aborts
        // the start with 23108.
        for (String filePath : waitForWriteFilePath) {
            if (!IoUtils.checkFile(filePath)) {
                SpeechLog.error(TAG, "file check fail, path: " + filePath);
                return 23108;
            }

            if (!targetFilePath.contains(filePath)) {
                if (SpeechLog.getLogLevel() <= 3) {
                    SpeechLog.debug(TAG, "unload");
                }
                // The unload result is not checked. A failed unload keeps the entry in
                // loadedResSets, so that grammar is still passed to nativeInstStart.
                errCode = unloadResource(filePath);
            }
        }
        waitForWriteFilePath.clear();
        // 加载本次需要的场景资源
        waitForWriteFilePath.addAll(targetFilePath);
        for (String filePath : waitForWriteFilePath) {
            if (SpeechLog.getLogLevel() <= 3) {
                SpeechLog.debug(TAG, "fsaPath: " + filePath);
            }


            if (!IoUtils.checkFile(filePath)) {
                SpeechLog.error(TAG, "file check fail, path: " + filePath);
                return 23108;
            }

            // unload + load
            if (pendingReloadPaths.contains(filePath) && existFilePath.contains(filePath)) {
                if (SpeechLog.getLogLevel() <= 3) {
                    SpeechLog.debug(TAG, "unload");
                }

                unloadResource(filePath);
                pendingReloadPaths.remove(filePath);
            }
            if (SpeechLog.getLogLevel() <= 3) {
                SpeechLog.debug(TAG, "NeedReloadFsaPaths size: " + pendingReloadPaths.size());
            }

            // Paths that are already loaded and have no pending reload are reused as they are.
            boolean isFileExit = existFilePath.contains(filePath);
            if (!isFileExit) {
                if (SpeechLog.getLogLevel() <= 3) {
                    SpeechLog.debug(TAG, "load");
                }

                errCode = loadResource(filePath);
                if (0 != errCode) {
                    return errCode;
                }
            }
        }

        String newNetType;
        try {
            int status;
            // The net type follows the scene mix: sms.irf plus files gives wfst_fsa, sms.irf alone
            // gives wfst, and files alone give fsa. With neither, nothing is sent and the type is
            // recorded as empty.
            if (hasWfst && hasOtherScene) {
                if (SpeechLog.getLogLevel() <= 3) {
                    SpeechLog.debug(TAG, "startTalk | wfst + fsa");
                }
                newNetType = "wfst_fsa";
                status = Esr.nativeGlobalSetParam("wdec_param_decoderNetType".getBytes("gbk"), newNetType.getBytes("gbk"));
            } else if (hasWfst && !hasOtherScene) {
                if (SpeechLog.getLogLevel() <= 3) {
                    SpeechLog.debug(TAG, "startTalk | wfst");
                }
                newNetType = "wfst";
                status = Esr.nativeGlobalSetParam("wdec_param_decoderNetType".getBytes("gbk"), newNetType.getBytes("gbk"));
            } else if (!hasWfst && hasOtherScene) {
                if (SpeechLog.getLogLevel() <= 3) {
                    SpeechLog.debug(TAG, "startTalk | fsa");
                }
                newNetType = "fsa";
                status = Esr.nativeGlobalSetParam("wdec_param_decoderNetType".getBytes("gbk"), newNetType.getBytes("gbk"));
            } else {
                newNetType = "";
                status = 0;
            }
            if (status != 0) {
                SpeechLog.error(TAG, "startTalk | set net type fail");
                return toErrorCode(status);
            } else {
                if (SpeechLog.getLogLevel() <= 3) {
                    SpeechLog.debug(TAG, "startTalk | set net type success");
                }
            }
        } catch (UnsupportedEncodingException e) {
            SpeechLog.errorThrowable(TAG, "", e);
            return 10103;
        }

        // 场景、资源路径或网络类型变化时重建实例
        if (lastGrammar.equals(grm) && lastResDir.equals(resDir) && lastNetType.equals(newNetType)) {
            if (SpeechLog.getLogLevel() <= 3) {
                SpeechLog.debug(TAG, "startTalk | no need to create a new instance");
            }
        } else {
            if (SpeechLog.getLogLevel() <= 3) {
                SpeechLog.debug(TAG, "startTalk | need to create a new instance");
            }

            // A failed destroy is only logged, so creation is still attempted.
            errCode = Esr.nativeGlobalDestroyInst();
            if (errCode != 0) {
                SpeechLog.error(TAG, "startTalk | nativeGlobalDestroyInst error");
                toErrorCode(errCode);
            } else {
                if (SpeechLog.getLogLevel() <= 3) {
                    SpeechLog.debug(TAG, "startTalk | nativeGlobalDestroyInst success");
                }
            }

            errCode = Esr.nativeGlobalCreateInst();
            if (errCode != 0) {
                SpeechLog.error(TAG, "startTalk | nativeGlobalCreateInst error");
                return toErrorCode(errCode);
            } else {
                if (SpeechLog.getLogLevel() <= 3) {
                    SpeechLog.debug(TAG, "startTalk | nativeGlobalCreateInst success");
                }
            }

            // Remembered only after a successful create, so a failed create forces another attempt
            // on the next start.
            lastGrammar = grm;
            lastResDir = resDir;
            lastNetType = newNetType;
        }
        // The single-WFST case (sms.irf alone) gets the extra VAD timeouts in applyEngineParams.
        errCode = applyEngineParams(hasWfst && !hasOtherScene);
        if (errCode != 0) {
            return errCode;
        }

        // Engine models come first, followed by the scene grammars in the map's iteration order.
        ArrayList<ResSet> list = new ArrayList<ResSet>();
        list.addAll(engineResSets);
        list.addAll(loadedResSets.values());
        ResSet[] resources = list.toArray(new ResSet[list.size()]);
        if (SpeechLog.getLogLevel() <= 3) {
            SpeechLog.debug(TAG, "start use resources : " + resources.length);
        }
        errCode = Esr.nativeInstStart(resources);
        if (errCode != 0) {
            SpeechLog.error(TAG, "startTalk | nativeInstStart fail");
            return toErrorCode(errCode);
        } else {
            if (SpeechLog.getLogLevel() <= 3) {
                SpeechLog.debug(TAG, "startTalk | nativeInstStart ok");
            }
        }

        // Set before the priming call below, so appendData is accepted as soon as this method
        // returns 0.
        talking = true;

        resetResult();

        // A dwa choice made earlier through setParam is kept; only an unset format gets the
        // default.
        if (resultFormat == null) {
            try {
                resultFormat = "readable".getBytes("gbk");
            } catch (UnsupportedEncodingException e) {
                SpeechLog.errorThrowable(TAG, "", e);
                errCode = 10103;
                return errCode;
            }
        }

        // Mode 0 with no audio comes before any mode 1 data from appendData. Its result is not
        // parsed.
        errCode = Esr.nativeInstProcess(new byte[0], 0, 0, result, resultFormat);
        if (errCode != 0) {
            SpeechLog.error(TAG, "startTalk | nativeInstProcess fail");
            return toErrorCode(errCode);
        }

        return 0;
    }

    /**
     * 按通用类型映射esr返回值
     *
     * @param status esr返回值
     * @return 错误码
     */
    public final int toErrorCode(int status) {
        return mapErrorCode(status, 0);
    }


    @Override
    public int commitNetwork(String recogScene, String resDir, int credentials) {
        if (SpeechLog.getLogLevel() <= 3) {
            SpeechLog.debug(TAG, "commitNetwork");
        }

        String originFilePath = resDir + "temp" + File.separator + recogScene;
        String targetFilePath = resDir + recogScene;

        File originFile = new File(originFilePath);
        if (!originFile.exists()) {
            SpeechLog.error(TAG, "commitNetwork | grmFile not exist, grmFilePath: " + originFilePath);
            return 23108;
        }

        if (!IoUtils.copyFile(originFilePath, targetFilePath)) {
            SpeechLog.error(TAG, "commitNetwork | copyFile fail, grmFilePath: " + originFilePath + ", recogFilePath: " + targetFilePath);
            return 23011;
        }

        // 下次开始识别时重新加载
        pendingReloadPaths.add(targetFilePath);

        return 0;
    }

    /**
     * 根据esr返回值错误分类映射为错误码
     *
     * @param status  esr返回值
     * @param errType esr调用类型
     */
    public final int mapErrorCode(int status, int errType) {
        Integer errorCode = errorCodeMap.get(status);

        if (errorCode == null) {
            // Integer division does the rounding: 15213 / 100 * 100 = 15200.
            switch ((status / 100) * 100) {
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

                    if (1 == errType) {
                        errorCode = 23300;
                    } else if (2 == errType &&
                            (15300 == ((status / 100) * 100)
                                    || 15108 == status
                                    || 15113 == status
                                    || 15114 == status
                                    || 15213 == status
                                    || 15214 == status)) {
                        errorCode = 23002;
                    } else {
                        errorCode = 23109;
                    }

                    break;
                default:
                    errorCode = 22003;
                    break;
            }
        }
        // Logged at error level on every call, including statuses that map to 0.
        SpeechLog.error(TAG, "errorCode = " + errorCode + ", status = " + status + ", errType = " + errType);
        return errorCode;
    }


    /**
     * Initialises the native global environment with a config directory, then sets two fixed
     * global parameters before initEngine adds any resource. The directory is
     * VadAudioFileWriter.getBaseDir() + "/esr/" only when external storage is mounted and esr.cfg
     * passes the check there; otherwise "/" is passed.
     */
    public final int initNative() {
        int errCode;
        try {
            byte[] cfgFilePathByte;

            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                String cfgDir = VadAudioFileWriter.getBaseDir() + "/esr/";
                String cfgFilePath = cfgDir + "esr.cfg";
                if (IoUtils.checkFile(cfgFilePath)) {
                    SpeechLog.info(TAG, "cfgFilePath: " + cfgFilePath + " check ok");
                    cfgFilePathByte = cfgDir.getBytes("gbk");
                } else {
                    cfgFilePathByte = "/".getBytes("gbk");
                }
            } else {
                SpeechLog.info(TAG, "externalStorageState: " + state);
                cfgFilePathByte = "/".getBytes("gbk");
            }

            // The directory is passed, not the path of the cfg file.
            errCode = Esr.nativeInitGlobal(cfgFilePathByte);
            if (errCode != 0) {
                SpeechLog.error(TAG, "init | nativeInitGlobal error");
                return toErrorCode(errCode);
            } else {
                String version = Esr.nativeGetVersion();
                SpeechLog.info(TAG, "init | nativeGetVersion version = " + version);
            }

            String wres_is_ctc = "1";

            String wres_punish_coefficient = "0";

            String key = "wres_is_ctc";
            String value = wres_is_ctc;

            errCode = Esr.nativeGlobalSetParam(key.getBytes("gbk"), value.getBytes("gbk"));
            if (errCode != 0) {
                SpeechLog.error(TAG, "init | nativeGlobalSetParam " + key + " error");
                return toErrorCode(errCode);
            }

            key = "wres_punish_coefficient";
            value = wres_punish_coefficient;

            errCode = Esr.nativeGlobalSetParam(key.getBytes("gbk"), value.getBytes("gbk"));
            if (errCode != 0) {
                SpeechLog.error(TAG, "init | nativeGlobalSetParam " + key + " error");
                return toErrorCode(errCode);
            }
        } catch (UnsupportedEncodingException e) {
            SpeechLog.errorThrowable(TAG, "", e);
            return 10103;
        }

        return 0;
    }

    /**
     * Reads a compiled scene grammar fully into memory and adds it natively as FSABIN under an
     * unused id, with the WFST model as its dependency. It then records the grammar in
     * loadedResSets and resIds. An empty path returns 23108 and a read error returns 23011.
     */
    public final int loadResource(String fsaPath) {
        int errCode = 23108;
        InputStream fsaFileStream = null;

        if (TextUtils.isEmpty(fsaPath)) {
            SpeechLog.error(TAG, "load | param invalid");
            return errCode;
        }

        if (SpeechLog.getLogLevel() <= 3) {
            SpeechLog.debug(TAG, "load | " + fsaPath);
        }

        if (TextUtils.isEmpty(fsaPath)) {
            String errMsg = "grammar path is empty";
            SpeechLog.error(TAG, errMsg);
            return errCode;
        }

        ResSet resSet = null;
        int status;

        try {
            fsaFileStream = new FileInputStream(fsaPath);
            // available() is taken as the file size, and a single read call fills the buffer.
            int size = fsaFileStream.available();

            byte[] buffer = new byte[size];
            fsaFileStream.read(buffer);

            // 取一个未被占用的资源id
            int id = 0;

            // Starts at 0 and draws random ids from 0 to 999 until one is not in resIds. For
            // example, if 0 is taken, the next draw might give 417.
            while (resIds.contains(id)) {
                id = (int) (Math.random() * 1000.0);
            }

            resSet = new ResSet(id, "FSABIN".getBytes("gbk"));
            status = Esr.nativeGlobalResAdd(resSet, buffer, "FromMemory".getBytes("gbk"), 0, size, wfstResSets);
        } catch (IOException e) {
            SpeechLog.errorThrowable(TAG, "", e);
            return 23011;
        } finally {
            IoUtils.closeQuietly(fsaFileStream);
        }

        if (status != 0) {
            SpeechLog.error(TAG, "load | nativeGlobalResAdd error");
            return toErrorCode(status);
        } else {
            if (SpeechLog.getLogLevel() <= 3) {
                SpeechLog.debug(TAG, "load | nativeGlobalResAdd success");
            }
        }
        // The bookkeeping happens only after native success, so unloadResource finds the same
        // ResSet that was added.
        loadedResSets.put(fsaPath, resSet);
        resIds.add(resSet.mId);
        errCode = 0;
        return errCode;
    }

    /**
     * parse result to list
     *
     * @param result esr result
     * @return error code
     */
    public final int parseResult(Esr.Result result) {
        switch (result.mResultStatus) {
            case 2:
                // Final result: talking drops, so later appendData calls are rejected until the
                // next startTalk.
                talking = false;
                if (SpeechLog.getLogLevel() <= 3) {
                    SpeechLog.debug(TAG, "parseResult | result finish");
                }
                break;
            case 1:
                break;
            case 0:
                // Returning here adds nothing, so dispatchResults has nothing to send for this
                // intermediate result.
                if (!enableDwa || result.mElems == null || result.mElems.length == 0) {
                    return 0;
                }
                break;
            default:
                SpeechLog.error(TAG, "unsupported result.mResultStatus: " + result.mResultStatus);
                break;
        }

        if (result.mElems == null || result.mElems.length == 0) {
            if (SpeechLog.getLogLevel() <= 3) {
                SpeechLog.debug(TAG, "parseResult | result Elems = null");
            }
            return 0;

        } else {
            // True only when the whole grammar string was exactly sms.irf. A combined grammar such
            // as "sms.irf;a.bin" is treated as non-sms.
            boolean smsScene = "sms.irf".equals(lastGrammar);

            if (SpeechLog.getLogLevel() <= 3) {
                SpeechLog.debug(TAG, "elemCount = " + result.mElems.length);
            }
            List<AitalkContent> contents;
            try {
                for (Esr.ResultElem elem : result.mElems) {
                    String subKey = new String(elem.mSubKey, "gbk");

                    String value = new String(elem.mValue, "gbk");
                    if (SpeechLog.getLogLevel() <= 3) {
                        SpeechLog.debug(TAG, "value = " + value);
                    }

                    if (result.mResultStatus == 0) {
                        if ("pgs".equals(subKey)) {
                            // Each pgs element becomes its own list with one active dwa content,
                            // holding a single WFST slot that carries the text.
                            contents = new ArrayList<AitalkContent>();
                            AitalkContent content = new AitalkContent(0, 0, 1);
                            content.isDwa = enableDwa;
                            content.isActive = true;
                            content.addSlot("WFST", 0, 1,
                                    new int[1], new String[]{value}, 0);
                            contents.add(content);
                            resultContents.add(contents);
                        } else {
                            SpeechLog.warn(TAG, "ESR_RESULT_NONE ignore subKey: " + subKey);
                        }
                    } else {
                        if (!"readable".equals(subKey)) {
                            if (SpeechLog.getLogLevel() <= 3) {
                                SpeechLog.debug(TAG, "not ESR_RESULT_NONE ignore subKey: " + subKey);
                            }
                            continue;
                        }

                        contents = new ArrayList<AitalkContent>();

                        // Sentences are separated by backticks, and only the first nBest are used.
                        // For example, three sentences with nBest 2 keep the first two.
                        String[] res = value.split("`");

                        int total = res.length;
                        if (SpeechLog.getLogLevel() <= 3) {
                            SpeechLog.debug(TAG, "sentenceCount = " + total);
                        }

                        if (nBest < total) {
                            if (SpeechLog.getLogLevel() <= 3) {
                                SpeechLog.debug(TAG, "Nbest = " + nBest + ", restrict");
                            }
                            total = nBest;
                        }

                        for (int i = 0; i < total; i++) {
                            String sub = res[i];
                            AitalkContent content = new AitalkContent(0, 0, 0);
                            content.isDwa = enableDwa;

                            // Each sentence is JSON with a score sc and a ws array of slots. A
                            // missing key raises JSONException, which makes the whole parse return
                            // 22003.
                            JSONObject json = new JSONObject(sub);
                            // Score to percent: (sc - 5000) / 20, clamped to 0..100. sc 6000 gives
                            // 50, sc 8000 gives 150 and then 100, and sc 4800 gives -10 and then
                            // 0. Integer division truncates toward zero, so sc 4990 gives 0.
                            int confidence = (json.getInt("sc") - 5000) / 20;
                            if (confidence < 0) {
                                confidence = 0;
                            } else if (100 < confidence) {
                                confidence = 100;
                            }

                            JSONArray jsonArray = json.getJSONArray("ws");
                            int wsSize = jsonArray.length();
                            if (SpeechLog.getLogLevel() <= 3) {
                                SpeechLog.debug(TAG, "wsSize = " + wsSize);
                            }

                            int slotType;
                            String slotName;
                            int totalCount;
                            int slotCount = 0;
                            int[] wordConfidence;
                            for (int k = 0; k < wsSize; k++) {
                                JSONObject slotJson = jsonArray.getJSONObject(k);
                                String rawSlotName = slotJson.optString("slot", null);

                                if (rawSlotName == null) {
                                    // 非短信场景忽略不带槽名的词（如标点）
                                    if (smsScene) {
                                        slotName = "WFST";
                                        slotType = 0;
                                    } else {
                                        if (SpeechLog.getLogLevel() <= 3) {
                                            SpeechLog.debug(TAG, "not only wfst, ignore punctuation");
                                        }
                                        continue;
                                    }
                                } else if (!"".equals(rawSlotName)) {
                                    // A named slot is wrapped in angle brackets and gets type 1;
                                    // unnamed words use the WFST slot with type 0.
                                    slotName = "<" + rawSlotName + ">";
                                    slotType = 1;
                                } else {// 槽名为空
                                    slotName = "WFST";
                                    slotType = 0;
                                }

                                String words = slotJson.getString("w");
                                // Alternative words are separated by %% and cut to wBest. For
                                // example, "a%%b%%c" with wBest 2 keeps a and b.
                                String[] split = words.split("%%");

                                totalCount = split.length;
                                if (wBest < totalCount) {
                                    if (SpeechLog.getLogLevel() <= 3) {
                                        SpeechLog.debug(TAG, "wordCount = " + totalCount + ", Wbest = " + wBest + ", restrict");
                                    }
                                    totalCount = wBest;
                                    String[] newWords = new String[totalCount];
                                    System.arraycopy(split, 0, newWords, 0, totalCount);
                                    split = newWords;
                                }

                                wordConfidence = new int[totalCount];
                                // do NOT set any value
                                if (SpeechLog.getLogLevel() <= 3) {
                                    for (String word : split) {
                                        SpeechLog.debug(TAG, "word: " + word);
                                    }
                                }

                                if (SpeechLog.getLogLevel() <= 3) {
                                    SpeechLog.debug(TAG, "slotName = " + slotName + ", slotType = "
                                            + slotType + ", itemCount = " + totalCount + ", slotConfidence = 0");
                                }
                                // Every word confidence stays at the array default of 0 and the
                                // slot confidence is 0; only the sentence-level confidence is
                                // computed.
                                content.addSlot(slotName, slotType, totalCount, wordConfidence, split, 0);
                                slotCount++;
                            }
                            content.confidence = confidence;
                            content.slot = slotCount;

                            if (SpeechLog.getLogLevel() <= 3) {
                                SpeechLog.debug(TAG, "confidence = " + confidence + ", slotCount = " + slotCount);
                            }
                            // A sentence whose slots were all skipped is dropped, and an element
                            // that yields no sentences adds no list.
                            if (slotCount > 0) {
                                contents.add(content);
                            }
                        }

                        if (contents.size() > 0) {
                            resultContents.add(contents);
                        }
                    }
                }
            } catch (UnsupportedEncodingException e) {
                SpeechLog.errorThrowable(TAG, "UnsupportedEncodingException error", e);
                return 10103;
            } catch (JSONException e) {
                SpeechLog.errorThrowable(TAG, "JSONException error", e);
                return 22003;
            }
        }
        return 0;
    }

    /**
     * Status 0 with no elements is the neutral state, which parseResult and dispatchResults treat
     * as nothing to deliver.
     */
    public final void resetResult() {
        result.mResultStatus = 0;
        result.mElems = null;
    }

    /**
     * Sends the staged engineParams to the current instance, then the fixed VAD settings, and
     * stops at the first native failure with its mapped code. startTalk calls it after any
     * instance rebuild and before nativeInstStart.
     */
    public final int applyEngineParams(boolean isSingleWfst) {
        int status;
        // 设置此时的引擎参数
        Set<Map.Entry<String, String>> engineParamSets = engineParams.entrySet();


        try {
            for (Map.Entry<String, String> entry : engineParamSets) {
                status = Esr.nativeInstSetParam(entry.getKey().getBytes("gbk"), entry.getValue().getBytes("gbk"));
                if (status != 0) {
                    SpeechLog.error(TAG, "startTalk | nativeInstSetParam " + entry.getKey() + " error");
                    return toErrorCode(status);
                }

            }
            // Both branches turn wesr_param_bVadOn off. Only the single-WFST case also sets the
            // two VAD timeouts to 6000.
            if (isSingleWfst) {
                status = Esr.nativeInstSetParam("wesr_param_bVadOn".getBytes("gbk"), "0".getBytes("gbk"));
                if (status != 0) {
                    SpeechLog.error(TAG, "startTalk | nativeInstSetParam wesr_param_bVadOn error");
                    return toErrorCode(status);
                }
                status = Esr.nativeInstSetParam("wvad_param_vad_responsetimeout".getBytes("gbk"), "6000".getBytes("gbk"));
                if (status != 0) {
                    SpeechLog.error(TAG, "startTalk | nativeInstSetParam wvad_param_vad_responsetimeout error");
                    return toErrorCode(status);
                }
                status = Esr.nativeInstSetParam("wvad_param_vad_speechend".getBytes("gbk"), "6000".getBytes("gbk"));
                if (status != 0) {
                    SpeechLog.error(TAG, "startTalk | nativeInstSetParam wvad_param_vad_speechend error");
                    return toErrorCode(status);
                }
            } else {
                status = Esr.nativeInstSetParam("wesr_param_bVadOn".getBytes("gbk"), "0".getBytes("gbk"));
                if (status != 0) {
                    SpeechLog.error(TAG, "startTalk | nativeInstSetParam wesr_param_bVadOn error");
                    return toErrorCode(status);
                }
            }
            status = Esr.nativeInstSetParam("wesr_param_bVadLinkOn".getBytes("gbk"), "0".getBytes("gbk"));
            if (status != 0) {
                SpeechLog.error(TAG, "startTalk | nativeInstSetParam wesr_param_bVadLinkOn error");
                return toErrorCode(status);
            }

            // The energy and VAD thresholds are sent on every start, whatever the mode.
            String key = "wvad_param_nEnergyThreshold";
            String value = "9";

            status = Esr.nativeInstSetParam(key.getBytes("gbk"), value.getBytes("gbk"));
            if (status != 0) {
                SpeechLog.error(TAG, "startTalk | nativeInstSetParam " + key + " error");
                return toErrorCode(status);
            }

            key = "wvad_param_vad_threshold";
            value = "0.4";
            status = Esr.nativeInstSetParam(key.getBytes("gbk"), value.getBytes("gbk"));
            if (status != 0) {
                SpeechLog.error(TAG, "startTalk | nativeInstSetParam " + key + " error");
                return toErrorCode(status);
            }
        } catch (UnsupportedEncodingException e) {
            SpeechLog.errorThrowable(TAG, "UnsupportedEncodingException", e);
            return 10103;
        }
        return 0;
    }

    /**
     * For each grammar name, rewrites the slot rule in tempDir/name.fsa and recompiles it as a
     * temporary native FSA resource. It then saves the compiled grammar to tempDir/name and
     * overwrites the .fsa source. A failure in the read, match, add, save or write steps stops the
     * loop with its code. commitNetwork is still needed before startTalk sees the result.
     */
    public final int[] updateSubGrammar(String tempDir, String slotName, String updateData, String[] grammarFiles) {

        int errCode = 0;

        if (wfstResSets == null || wfstResSets[0] == null) {
            SpeechLog.error(TAG, "subAdd | depend wfst resource is null");
            return new int[]{23108, -1};
        }

        for (String item : grammarFiles) {
            ResSet resSet = null;
            boolean added = false;
            try {
                String grammarPath = tempDir + File.separator + item;

                String filePath = tempDir + File.separator + item + ".fsa";

                // 读取fsa文本
                String data = IoUtils.readString(filePath, "gbk");
                if (TextUtils.isEmpty(data)) {
                    SpeechLog.error(TAG, "subAdd | fsaPath read empty");
                    errCode = 23108;
                    break;
                }

                // Matches a line that starts with "<slot>:" and everything up to the first ;, even
                // across lines. slotName is used in the pattern exactly as given. For example,
                // "<name>:ann|bob;" with updateData "cid;" becomes "<name>:cid;".
                Pattern pattern = Pattern.compile("(^<" + slotName + ">:)([\\s\\S]*?;)", Pattern.MULTILINE);
                Matcher matcher = pattern.matcher(data);

                if (!matcher.find()) {
                    SpeechLog.error(TAG, "subAdd | slot not find");
                    errCode = 23002;
                    break;
                }

                if (SpeechLog.getLogLevel() <= 3 && DeviceUtils2.isSensitiveLogEnabled()) {
                    SpeechLog.debug(TAG, "subAdd | old updateData: " + matcher.group(2));
                }

                // replaceAll resets the matcher and rewrites every matching rule, not only the one
                // found above. $1 keeps the "<slot>:" head.
                String localData = matcher.replaceAll("$1" + updateData);

                byte[] fsaFileBuffer = localData.getBytes("gbk");

                // 添加资源到全局环境资源表，非文件，直接是内容
                resSet = new ResSet(fsaResId, "FSA".getBytes("gbk"));

                // Uses the fixed fsaResId. The resource is deleted in finally before the next
                // grammar reuses that id.
                int status = Esr.nativeGlobalResAdd(resSet, fsaFileBuffer, "FromMemory".getBytes("gbk"), 0,
                        fsaFileBuffer.length, wfstResSets);

                if (status != 0) {
                    SpeechLog.error(TAG, "subAdd | nativeGlobalResAdd fail");
                    errCode = mapErrorCode(status, 2);
                    break;
                }
                added = true;
                if (SpeechLog.getLogLevel() <= 3) {
                    SpeechLog.debug(TAG, "subAdd | nativeGlobalResAdd success");
                }

                // 保存资源到本地路径
                status = Esr.nativeGlobalResSave(resSet, grammarPath.getBytes("gbk"));
                if (status != 0) {
                    SpeechLog.error(TAG, "subAdd | nativeGlobalResSave error");
                    errCode = mapErrorCode(status, 2);
                    break;
                } else {
                    if (SpeechLog.getLogLevel() <= 3) {
                        SpeechLog.debug(TAG, "subAdd | nativeGlobalResSave success");
                    }
                }

                // 覆盖文件
                if (!IoUtils.writeByteArray(filePath, false, fsaFileBuffer)) {
                    SpeechLog.error(TAG, "subAdd | write fsa fail, fsaPath: " + filePath);
                    errCode = 23011;
                    break;
                } else {
                    if (SpeechLog.getLogLevel() <= 3) {
                        SpeechLog.debug(TAG, "subAdd | update " + item + " success");
                    }
                }
            } catch (UnsupportedEncodingException e) {
                SpeechLog.errorThrowable(TAG, "", e);
                errCode = 10103;
            } catch (Throwable e) {
                SpeechLog.errorThrowable(TAG, "", e);
                errCode = 22003;
            } finally {
                // A failed delete of the temporary resource ends the loop and replaces the
                // recorded code.
                if (added) {
                    int status = Esr.nativeGlobalResDelete(resSet);
                    if (status != 0) {
                        SpeechLog.error(TAG, "subAdd | nativeGlobalResDelete error");
                        errCode = mapErrorCode(status, 2);
                        break;
                    } else {
                        if (SpeechLog.getLogLevel() <= 3) {
                            SpeechLog.debug(TAG, "subAdd | nativeGlobalResDelete success");
                        }
                    }
                }
            }
        }
        return new int[]{errCode, -1};
    }

    /**
     * Deletes the native resource recorded for the path. On failure the path and id stay recorded,
     * and 23108 is returned whatever the native status was.
     */
    public final int unloadResource(String fsaPath) {
        int errCode;
        if (TextUtils.isEmpty(fsaPath)) {
            SpeechLog.error(TAG, "unload | param invalid");
            return 23108;
        }

        ResSet resSet = loadedResSets.get(fsaPath);
        errCode = Esr.nativeGlobalResDelete(resSet);

        if (errCode != 0) {
            SpeechLog.error(TAG, "unload | nativeGlobalResDelete error");
            toErrorCode(errCode);
            return 23108;
        }
        loadedResSets.remove(fsaPath);
        // The Integer cast selects remove(Object) instead of remove(int index), so the id value
        // itself is removed from the list.
        resIds.remove((Integer) (resSet.mId));

        return 0;
    }
}
