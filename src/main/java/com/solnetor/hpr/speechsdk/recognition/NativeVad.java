/*
 * Wraps the EVad native voice activity detector behind integer SDK error codes, with three flags
 * tracking its lifecycle. After load brings in the library and setRes stores resource info, create
 * runs the one-time global init, loads the evad_16k.irf item from the resource package into
 * memory, adds it, creates the instance and picks thresholds from the engine's model type. start
 * pushes those thresholds and starts detection on the stored resource; audio then goes through
 * writeAudio, read and flush, and destroy tears the stages down in reverse order. Native statuses
 * are converted through one table, and unknown ones become 20999.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.solnetor.hpr.yd.vad.EVad;
import com.solnetor.speechsdk.core.IoUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class NativeVad {
    /**
     * Lifecycle flags: each is set only after its native step succeeds and cleared by destroy
     * (started also by stop), so repeated create or start calls skip stages already done.
     */
    public boolean initialized = false;
    public boolean instCreated = false;
    public boolean started = false;

    /**
     * resInfo comes from setRes, resource holds the in-memory model built by loadResource, and the
     * two thresholds are chosen by create and pushed by start.
     */
    public String resInfo = null;
    public EVad.Resource resource = null;
    public String threshold = null;
    public String energyThreshold = null;

    public int calcVolume(byte[] bytes, int i) {
        int volume = 0;
        if (!isLoaded()) {
            return 21003;
        }
        try {
            // Errors thrown by the native call are logged, and the method then returns 0.
            volume = EVad.nativeCalcVol(bytes, i);
        } catch (Throwable e) {
            SpeechLog.errorThrowable("EVadAccessor", "", e);
        }
        return volume;
    }

    public int create() {
        // As in most methods here, an unloaded library returns 21003 before any native call.
        if (!isLoaded()) {
            SpeechLog.error("EVadAccessor", "create | lib not load");
            return 21003;
        }
        if (initialized) {
            if (3 >= SpeechLog.getLogLevel()) {
                SpeechLog.debug("EVadAccessor", "create | already init global");
            }
        } else {
            // The engine is initialised with / unless external storage is mounted and eVad.cfg
            // exists in the evad directory under VadAudioFileWriter's base dir, in which case that
            // directory is used.
            String resPath = "/";
            // baseDirPath first holds the storage state string and is reused as a path only once
            // the state is mounted.
            String baseDirPath = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(baseDirPath)) {
                baseDirPath = VadAudioFileWriter.getBaseDir() + "/evad/";
                String cfgFilePath = baseDirPath + "eVad.cfg";
                if (IoUtils.checkFile(cfgFilePath)) {
                    resPath = baseDirPath;
                    SpeechLog.info("EVadAccessor", "cfgFilePath: " + cfgFilePath + " check ok");
                }
            } else {
                SpeechLog.info("EVadAccessor", "externalStorageState: " + baseDirPath);
            }

            // On failure initialized stays false, so the next create call retries nativeInit.
            int nativeInit = EVad.nativeInit(resPath);
            int result = mapErrorCode(nativeInit);
            if (result != 0) {
                SpeechLog.error("EVadAccessor", "create | nativeInit fail, errorCode = " + result + ", status = " + nativeInit);
                return result;
            }
            SpeechLog.info("EVadAccessor", "create | nativeInit ok");
            initialized = true;
        }
        if (instCreated) {
            if (3 >= SpeechLog.getLogLevel()) {
                SpeechLog.debug("EVadAccessor", "create | already create inst");
            }
        } else {
            // loadResource replaces this.resource with a fresh model decoded from the resInfo
            // stored by setRes.
            int loadResourceStatus = loadResource();
            if (loadResourceStatus != 0) {
                SpeechLog.info("EVadAccessor", "create | procRes fail, errorCode = " + loadResourceStatus);
                return loadResourceStatus;
            }
            int addResourceStatus = EVad.nativeAddResource(resource);
            // The URI is cleared on the Java object once the add call returns, whatever its
            // status.
            resource.resUri = null;
            int errorCode = mapErrorCode(addResourceStatus);
            if (errorCode == 0) {
                SpeechLog.info("EVadAccessor", "create | nativeAddResource ok");
            } else {
                SpeechLog.error("EVadAccessor", "nativeAddResource error，status is : " + addResourceStatus
                        + ", error code is : " + errorCode);
                return errorCode;
            }

            // instCreated is set only after this succeeds; any earlier failure leaves it false, so
            // the next create repeats resource loading and adding.
            int isSuc = mapErrorCode(EVad.nativeCreateInst());
            if (isSuc != 0) {
                SpeechLog.error("EVadAccessor", "create | nativeCreateInst failerror code is : " + isSuc);
                return isSuc;
            }
            SpeechLog.info("EVadAccessor", "create | nativeCreateInst ok");
            this.instCreated = true;

            // The thresholds depend on the reported model type: lstm gives 0.1665f and 11, fsmn
            // gives 0.45f and 12, and any other type leaves both null, which start then passes to
            // the engine as they are.
            String modelType = EVad.nativeGetParameter("wvad_param_model_type");
            if ("lstm".equals(modelType)) {
                this.threshold = "0.1665f";
                this.energyThreshold = "" + 11;
            } else if ("fsmn".equals(modelType)) {
                this.threshold = "0.45f";
                this.energyThreshold = "" + 12;
            } else {
                this.threshold = null;
                this.energyThreshold = null;
            }
            if (3 >= SpeechLog.getLogLevel()) {
                SpeechLog.debug("EVadAccessor", "modelType: " + modelType
                        + ", mThreshold: " + this.threshold
                        + ", mEnergyThreshold: " + this.energyThreshold);
            }
        }
        return 0;
    }

    public int destroy() {
        if (!isLoaded()) {
            SpeechLog.error("EVadAccessor", "destroy | lib not load");
            return 21003;
        }
        // Teardown runs in the reverse of setup order, each step only if its flag or field is set,
        // so destroy also works after a partial create; native statuses are ignored, so a loaded
        // library always yields 0.
        if (this.started) {
            EVad.nativeStop();
            this.started = false;
        }
        if (this.instCreated) {
            EVad.nativeDestroyInst();
            this.instCreated = false;
        }
        // The resource is deleted whenever it is set, even if nativeAddResource failed or no
        // instance was created.
        if (this.resource != null) {
            EVad.nativeDeleteResource(this.resource);
            this.resource = null;
        }
        if (this.initialized) {
            EVad.nativeUninit();
            this.initialized = false;
        }
        return 0;
    }

    public int flush() {
        if (!isLoaded()) {
            return 21003;
        }
        // A zero status returns mapErrorCode(0), which is 0; only non-zero statuses are logged.
        int status = EVad.nativeFlush();
        if (status != 0) {
            int errCode = mapErrorCode(status);
            SpeechLog.error("EVadAccessor", "nativeFlush error，status is : " + status + ", error code is : " + errCode);
            return errCode;
        }
        return mapErrorCode(status);
    }

    public String getVersion() {
        return "2007";
    }

    public boolean isLoaded() {
        return EVad.isJniLoaded();
    }

    public boolean load(Context context) {
        // The library name comes from LibNames; on success the SDK log level is pushed as a string
        // under log_lvl, and that status is only logged.
        boolean result = EVad.loadLibrary(context, LibNames.getLibName("evad"), false);

        if (result) {
            String param = "" + SpeechLog.getLogLevel();
            final String key = "log_lvl";
            final int status = EVad.nativeSetParameter(key, param);
            if (3 >= SpeechLog.getLogLevel()) {
                SpeechLog.debug("EVadAccessor", "nativeSetParam key = " + key
                        + ", value = " + param
                        + ", status = " + status);
            }
        }

        return result;
    }

    public final int loadResource() {
        // This local shadows the resource field, which is why the field is assigned through
        // this.resource below.
        AitalkResource resource = new AitalkResource();
        // A non-zero status from decoding is returned as it is, not through mapErrorCode.
        int setResStatus = resource.setResInfoWithDecrypt(resInfo, true);
        if (setResStatus != 0) {
            SpeechLog.error("EVadAccessor", "setResInfo fail, errorCode = " + setResStatus);
            return setResStatus;
        }

        AitalkModel.ResItem vadResItem = null;
        // The first item named evad_16k.irf is used; without one the method returns 22002.
        for (AitalkModel.ResItem resItem : resource.getItems()) {
            if ("evad_16k.irf".equals(resItem.name)) {
                vadResItem = resItem;
                break;
            }
        }
        if (vadResItem == null) {
            resource.release();
            SpeechLog.error("EVadAccessor", "vadResItem = null");
            return 22002;
        }
        try {
            // The whole item is read into memory from offset 0 for its recorded length; the
            // finally block releases the package on success and on IOException alike, and an
            // IOException ends with 22002.
            byte[] bytes = resource.readFile(vadResItem.id, 0, vadResItem.length);
            this.resource = new EVad.Resource(101, "MLP_VAD",
                    "MEM_LOAD", bytes, "dwyue");
            return 0;
        } catch (IOException e) {
            SpeechLog.errorThrowable("EVadAccessor", "", e);
        } finally {
            resource.release();
        }
        return 22002;
    }

    public int read(EVad.ReadStatus readStatus) {
        if (!isLoaded()) {
            return 21003;
        }
        // Same status handling as flush: zero gives 0, and any other status is logged and mapped.
        int status = EVad.nativeRead(readStatus);
        if (status != 0) {
            int errCode = mapErrorCode(status);
            SpeechLog.error("EVadAccessor", "nativeRead fail, status: " + status + ", errorCode: " + errCode);
            return errCode;
        }
        return mapErrorCode(status);
    }

    // public parameter keys mapped to the engine's keys
    public final Map<String, String> paramNameMap = new HashMap<String, String>() {
        {
            // setParam accepts only these six keys; three are renamed for the engine and the rest
            // pass through under the same name.
            put("vad_front_time", "wvad_param_vad_responsetimeout");
            put("vad_end_time", "wvad_param_vad_speechend");
            put("vad_time_out", "wvad_param_vad_forcevadsegment");
            put("vad_wav_enable", "vad_wav_enable");
            put("is_use_secret_codec", "is_use_secret_codec");
            put("log_lvl", "log_lvl");
        }
    };

    public int setParam(String key, String value) {
        if (!isLoaded()) {
            return 21003;
        }
        // A key absent from paramNameMap returns 20012 without reaching the engine.
        final String inKey = paramNameMap.get(key);
        if (inKey == null) {
            SpeechLog.error("EVadAccessor", "unknow key = " + key);
            return 20012;
        }
        String inValue = value;
        if (3 >= SpeechLog.getLogLevel()) {
            SpeechLog.debug("EVadAccessor", "setParam | inKey: " + inKey + " , value: " + value);
        }
        // time values are handed to the engine divided by 10; booleans become "1"/"0"
        if ("wvad_param_vad_responsetimeout".equals(inKey) ||
                "wvad_param_vad_speechend".equals(inKey) ||
                "wvad_param_vad_forcevadsegment".equals(inKey)) {
            // Integer division truncates, so 1855 becomes 185; a value that is not an integer
            // throws NumberFormatException out of setParam.
            inValue = "" + Integer.valueOf(value) / 10;
        } else if ("true".equalsIgnoreCase(value)) {
            inValue = "1";
        } else if ("false".equalsIgnoreCase(value)) {
            inValue = "0";
        }

        final int status = EVad.nativeSetParameter(inKey, inValue);
        int errCode = mapErrorCode(status);
        if (errCode != 0) {
            SpeechLog.error("EVadAccessor", "setParam fail, status: " + status + ", errorCode: " + errCode);
            return errCode;
        }
        return mapErrorCode(status);
    }

    public int setRes(String resInfo) {
        if (!isLoaded()) {
            SpeechLog.error("EVadAccessor", "setRes | lib not load");
            return 21003;
        }
        if (TextUtils.isEmpty(resInfo)) {
            SpeechLog.error("EVadAccessor", "setRes | resInfo is empty");
            return 20012;
        }
        // setRes only stores the string; it takes effect at the next create that still has to
        // build an instance.
        this.resInfo = resInfo;
        return 0;
    }

    public int start() {
        if (!isLoaded()) {
            return 21003;
        }
        // A second start while started returns 0 without touching the engine.
        if (this.started) {
            SpeechLog.warn("EVadAccessor", "start | mIsInstStart: true");
            return 0;
        }
        int status = 0;
        int errCode = 0;
        // Both thresholds chosen in create are pushed on every start, and a failure on either one
        // returns before nativeStart.
        String inKey = "wvad_param_vad_threshold";
        String inValue = this.threshold;
        status = EVad.nativeSetParameter(inKey, inValue);
        errCode = mapErrorCode(status);
        if (errCode != 0) {
            SpeechLog.error("EVadAccessor", "nativeSetParameter fail, status: " + status
                    + ", errorCode: " + errCode
                    + ", inKey: " + inKey
                    + ", inValue: " + inValue);
            return errCode;
        }

        inKey = "wvad_param_nEnergyThreshold";
        inValue = this.energyThreshold;
        status = EVad.nativeSetParameter(inKey, inValue);
        errCode = mapErrorCode(status);
        if (errCode != 0) {
            SpeechLog.error("EVadAccessor", "nativeSetParameter fail, status: " + status
                    + ", errorCode: " + errCode
                    + ", inKey: " + inKey
                    + ", inValue: " + inValue);
            return errCode;
        }

        status = EVad.nativeStart(this.resource);
        errCode = mapErrorCode(status);
        if (errCode != 0) {
            SpeechLog.error("EVadAccessor", "nativeStart fail, status: " + status + ", errorCode: " + errCode);
            return errCode;
        }
        // started is set only when nativeStart succeeds.
        this.started = true;
        return errCode;
    }

    public int stop() {
        if (!isLoaded()) {
            return 21003;
        }
        if (!this.started) {
            SpeechLog.warn("EVadAccessor", "stop | mIsInstStart: false");
            return 0;
        }
        // The flag is cleared before nativeStop, so even a failing stop leaves the object marked
        // stopped and a later destroy will not stop it again.
        this.started = false;
        int status = EVad.nativeStop();
        int errCode = mapErrorCode(status);
        if (errCode != 0) {
            SpeechLog.error("EVadAccessor", "nativeStop fail, status: " + status + ", errorCode: " + errCode);
        }
        return errCode;
    }

    public int writeAudio(byte[] bytes, int i) {
        if (!isLoaded()) {
            return 21003;
        }
        int status = EVad.nativeWriteAudio(bytes, i);
        if (status != 0) {
            int errCode = mapErrorCode(status);
            SpeechLog.error("EVadAccessor", "nativeWriteAudio fail, status: " + status + ", errorCode: " + errCode);
            return errCode;
        }
        return mapErrorCode(status);
    }

    /**
     * A status missing from errorCodeMap, such as 1, becomes 20999.
     */
    public final int mapErrorCode(int code) {
        Integer errorCode = errorCodeMap.get(code);
        if (errorCode == null) {
            errorCode = 20999;
        }
        return errorCode;
    }

    /**
     * Many engine statuses collapse onto one SDK code, so 20012 becomes 22002 and 10000 becomes
     * 22003, while 10002 and 10004 count as success like 0.
     */
    public final HashMap<Integer, Integer> errorCodeMap = new HashMap<Integer, Integer>() {
        {
            put(0, 0);
            put(10000, 22003);
            put(30000, 22003);
            put(20000, 22003);
            put(20015, 22003);
            put(20017, 22003);
            put(20018, 22003);
            put(10001, 22003);
            put(10002, 0);
            put(10003, 22001);
            put(10004, 0);
            put(10005, 21004);
            put(10006, 20012);
            put(10007, 20012);
            put(10008, 22001);
            put(10010, 10117);
            put(10011, 21004);
            put(20003, 20010);
            put(20004, 20012);
            put(20005, 20012);
            put(20006, 20012);
            put(20007, 22001);
            put(20008, 10103);
            put(2009, 21003);
            put(10009, 21003);
            put(1001, 21003);
            put(1002, 21003);
            put(1003, 10101);
            put(20001, 22002);
            put(20002, 22002);
            put(20010, 22002);
            put(20011, 22002);
            put(20012, 22002);
            put(20014, 22002);
            put(20016, 22002);
            put(20019, 22002);
            put(20020, 22002);
            put(20013, 22002);
            put(1004, 10103);
            put(1005, 22003);
            put(1006, 22003);
        }
    };
}
