/*
 * Wraps the EVad native voice activity detector. create() initialises the library once, loads the
 * evad_16k.irf item from the resource package stored by setResInfo, adds it, creates the instance
 * and picks thresholds by model type; start() applies those thresholds and starts detection,
 * writeAudio, read and flush feed and poll it, and stop() and destroy() undo the stages. Three
 * flags make repeated create, start and stop calls return 0 without native work and let destroy
 * release only the stages that exist. Native statuses map through errorCodeMap with 20999 for
 * unknown codes, and most methods return 21003 while the library is not loaded.
 */
package com.solnetor.speechsdk.core;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.solnetor.yd.vad.EVad;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class VadAccessor {
    /**
     * Public parameter names to EVad names; the three timing keys are renamed, the other three
     * pass through unchanged, and setParam rejects any key not listed with 20012.
     */
    public final Map<String, String> paramKeyMap = new HashMap<String, String>() {
        {
            put("vad_front_time", "wvad_param_vad_responsetimeout");
            put("vad_end_time", "wvad_param_vad_speechend");
            put("vad_time_out", "wvad_param_vad_forcevadsegment");
            put("vad_wav_enable", "vad_wav_enable");
            put("is_use_secret_codec", "is_use_secret_codec");
            put("log_lvl", "log_lvl");
        }
    };

    /**
     * Many native statuses collapse onto one SDK code, e.g. 10000, 20000 and 30000 all give 22003,
     * while 10002 and 10004 count as success.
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

    /**
     * Stage flags set only after the matching native call succeeds and cleared by stop or destroy;
     * nativeInited and instCreated are set in create, instStarted in start.
     */
    public boolean nativeInited = false;
    public boolean instCreated = false;
    public boolean instStarted = false;

    /**
     * resInfo is only stored by setResInfo and read by setResource during create; resource holds
     * the loaded model until destroy deletes it.
     */
    public String resInfo = null;
    public EVad.Resource resource = null;

    //eVad params
    public String threshold = null;
    /**
     * Chosen by create from the model type, null for an unknown type, and sent as strings by
     * start.
     */
    public String energyThreshold = null;

    public final int mapErrorCode(int status) {
        Integer errorCode = errorCodeMap.get(status);
        return errorCode == null ? 20999 : errorCode;
    }

    public int create() {
        if (!isLoaded()) {
            Logger2.error("EVadAccessor", "create | lib not load");
            return 21003;
        }

        int status;
        int errorCode;
        String externalStorageState;
        // Global init runs once; nativeInited is set only on success, so a failed init is retried
        // by the next create.
        if (this.nativeInited) {
            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug("EVadAccessor", "create | already init global");
            }
        } else {
            externalStorageState = Environment.getExternalStorageState();
            String cfgFilePath;
            // A mounted external store whose evad folder holds eVad.cfg, as checked by
            // IoUtils.checkFile, makes that folder the config directory; every other case passes
            // "/".
            if ("mounted".equals(externalStorageState)) {
                cfgFilePath = AudioLogger.getBaseDir() + "/evad/";
                String cfgFile = cfgFilePath + "eVad.cfg";
                if (IoUtils.checkFile(cfgFile)) {
                    Logger2.info("EVadAccessor", "cfgFilePath: " + cfgFile + " check ok");
                } else {
                    cfgFilePath = "/";
                }
            } else {
                Logger2.info("EVadAccessor", "externalStorageState: " + externalStorageState);
                cfgFilePath = "/";
            }

            status = EVad.nativeInit(cfgFilePath);
            errorCode = mapErrorCode(status);
            if (errorCode != 0) {
                Logger2.error("EVadAccessor", "create | nativeInit fail, errorCode = " + errorCode + ", status = " + status);
                return errorCode;
            } else {
                Logger2.info("EVadAccessor", "create | nativeInit ok");
                this.nativeInited = true;
            }
        }

        // An existing instance returns 0 at once, so a resInfo changed after creation is not
        // reloaded until destroy has run.
        if (this.instCreated) {
            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug("EVadAccessor", "create | already create inst");
            }
            return 0;
        } else {
            status = setResource();
            if (status != 0) {
                Logger2.info("EVadAccessor", "create | procRes fail, errorCode = " + status);
                return status;
            }

            // After adding, only the resUri field is cleared; the Resource object stays in
            // this.resource for start and destroy, even if a later step fails.
            status = EVad.nativeAddResource(resource);
            resource.resUri = null;
            errorCode = mapErrorCode(status);
            if (errorCode != 0) {
                Logger2.error("EVadAccessor", "nativeAddResource error，status is : " + status + ", error code is : " + errorCode);
                return errorCode;
            }
            Logger2.info("EVadAccessor", "create | nativeAddResource ok");

            status = EVad.nativeCreateInst();
            errorCode = mapErrorCode(status);
            if (errorCode != 0) {
                Logger2.error("EVadAccessor", "create | nativeCreateInst failerror code is : " + errorCode);
                return errorCode;
            }
            Logger2.info("EVadAccessor", "create | nativeCreateInst ok");
            this.instCreated = true;

            // The storage-state variable is reused for the model type: lstm selects 0.1665f and
            // 11, fsmn 0.45f and 12, anything else null for both.
            externalStorageState = EVad.nativeGetParameter("wvad_param_model_type");
            if ("lstm".equals(externalStorageState)) {
                this.threshold = "0.1665f";
                this.energyThreshold = "11";
            } else if ("fsmn".equals(externalStorageState)) {
                this.threshold = "0.45f";
                this.energyThreshold = "12";
            } else {
                this.threshold = null;
                this.energyThreshold = null;
            }

            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug("EVadAccessor", "modelType: " + externalStorageState + ", mThreshold: " + threshold + ", mEnergyThreshold: " + energyThreshold);
            }
            return 0;
        }
    }

    /**
     * Fixed string, not queried from the library.
     */
    public String getVersion() {
        return "2007";
    }

    public int calcVolume(byte[] data, int dataLen) {
        if (!isLoaded()) {
            return 21003;
        }

        int volume = 0;
        // Any Throwable from the native call is logged and leaves the result at 0.
        try {
            volume = EVad.nativeCalcVol(data, dataLen);
        } catch (Throwable e) {
            Logger2.error("EVadAccessor", "", e);
        }
        return volume;
    }

    /**
     * Undoes the stages in reverse order, stop, instance, resource, global init, each only when
     * its flag or field shows it exists; native statuses are ignored and 0 is returned, so a
     * second call does nothing.
     */
    public int destroy() {
        if (!isLoaded()) {
            Logger2.error("EVadAccessor", "destroy | lib not load");
            return 21003;
        }

        if (this.instStarted) {
            EVad.nativeStop();
            this.instStarted = false;
        }

        if (this.instCreated) {
            EVad.nativeDestroyInst();
            this.instCreated = false;
        }

        if (this.resource != null) {
            EVad.nativeDeleteResource(resource);
            this.resource = null;
        }

        if (this.nativeInited) {
            EVad.nativeUninit();
            this.nativeInited = false;
        }

        return 0;
    }

    public int flush() {
        if (!isLoaded()) {
            return 21003;
        }

        // Logging checks the raw status, so statuses that map to 0, such as 10002, are still
        // logged as errors while 0 is returned.
        int status = EVad.nativeFlush();
        int errorCode = mapErrorCode(status);
        if (status != 0) {
            Logger2.error("EVadAccessor", "nativeFlush error，status is : " + status + ", error code is : " + errorCode);
        }
        return errorCode;
    }

    public boolean isLoaded() {
        return EVad.isJniLoaded();
    }

    /**
     * The library name comes from NameUtil.appendSuffix("evad"); on success the current log level
     * is pushed as a string, and that status is only logged.
     */
    public boolean loadLibrary(Context context) {
        boolean isSuccess = EVad.loadLibrary(context, NameUtil.appendSuffix("evad"), false);
        if (isSuccess) {
            String value = "" + Logger2.getLogLevel();
            int status = EVad.nativeSetParameter("log_lvl", value);
            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug("EVadAccessor", "nativeSetParam key = log_lvl, value = " + value + ", status = " + status);
            }
        }

        return isSuccess;
    }

    /**
     * Opens the resource package named by resInfo, takes the first item named evad_16k.irf and
     * reads its full length from offset 0 into memory, the length narrowed to int; a missing item
     * or a read error returns 22002.
     */
    public final int setResource() {
        AitalkResLoader resLoader = new AitalkResLoader();
        int errorCode = resLoader.setResInfo(this.resInfo, true);
        if (errorCode != 0) {
            Logger2.error("EVadAccessor", "setResInfo fail, errorCode = " + errorCode);
            return errorCode;
        }

        FoResource.ResItem vadResItem = null;
        Iterator<FoResource.ResItem> iterator = resLoader.getResItems().iterator();

        FoResource.ResItem item;
        while (iterator.hasNext()) {
            item = iterator.next();
            if ("evad_16k.irf".equals(item.name)) {
                vadResItem = item;
                break;
            }
        }

        if (vadResItem == null) {
            resLoader.close();
            Logger2.error("EVadAccessor", "vadResItem = null");
            return 22002;
        }

        byte[] resourceBytes;
        // The finally block closes the loader whether the read succeeds or throws.
        try {
            resourceBytes = resLoader.readItem(vadResItem.id, 0, (int) vadResItem.length);
        } catch (IOException e) {
            Logger2.error("EVadAccessor", "", e);
            return 22002;
        } finally {
            resLoader.close();
        }

        this.resource = new EVad.Resource(101, "MLP_VAD", "MEM_LOAD", resourceBytes, "dwyue");
        return 0;
    }

    public int read(EVad.ReadStatus readStatus) {
        if (!isLoaded()) {
            return 21003;
        }

        // nativeRead fills the caller's ReadStatus; as in flush, logging keys on the raw status.
        int status = EVad.nativeRead(readStatus);
        int errorCode = mapErrorCode(status);
        if (status != 0) {
            Logger2.error("EVadAccessor","nativeRead fail, status: " + status + ", errorCode: " + errorCode);
        }
        return errorCode;
    }

    public int setParam(String key, String value) {
        if (!isLoaded()) {
            return 21003;
        }

        String inKey = this.paramKeyMap.get(key);
        if (inKey == null) {
            Logger2.error("EVadAccessor","unknow key = " + key);
            return 20012;
        }
        if (3 >= Logger2.getLogLevel()) {
            Logger2.debug("EVadAccessor","setParam | inKey: " + inKey + " , value: " + value);
        }
        String inValue;
        // The three timing values are parsed as ints and divided by 10 with integer division, e.g.
        // "500" and "505" both give "50"; non-numeric text throws NumberFormatException out of
        // this method. Other values map true or false in any case to "1" or "0" and otherwise pass
        // unchanged.
        if ("wvad_param_vad_responsetimeout".equals(inKey)
                || "wvad_param_vad_speechend".equals(inKey)
                || "wvad_param_vad_forcevadsegment".equals(inKey)) {
            inValue = "" + Integer.valueOf(value).intValue() / 10;
        } else if ("true".equalsIgnoreCase(value)) {
            inValue = "1";
        } else if ("false".equalsIgnoreCase(value)) {
            inValue = "0";
        } else {
            inValue = value;
        }

        int status = EVad.nativeSetParameter(inKey, inValue);
        int errorCode = mapErrorCode(status);
        if (errorCode != 0) {
            Logger2.error("EVadAccessor","setParam fail, status: " + status + ", errorCode: " + errorCode);
        }
        return errorCode;
    }

    /**
     * Only validates and stores the string; it takes effect at the next create that builds an
     * instance.
     */
    public int setResInfo(String resInfo) {
        if (!isLoaded()) {
            Logger2.error("EVadAccessor","setRes | lib not load");
            return 21003;
        }

        if (TextUtils.isEmpty(resInfo)) {
            Logger2.error("EVadAccessor","setRes | resInfo is empty");
            return 20012;
        }

        this.resInfo = resInfo;
        return 0;
    }

    /**
     * Sends the threshold pair chosen by create, null included, before nativeStart with the stored
     * resource; any failure returns before instStarted is set, so a later start retries all three
     * calls.
     */
    public int start() {
        if (!isLoaded()) {
            return 21003;
        }

        if (this.instStarted) {
            Logger2.warn("EVadAccessor","start | mIsInstStart: true");
            return 0;
        }

        String inKey = "wvad_param_vad_threshold";
        String inValue = this.threshold;
        int status = EVad.nativeSetParameter(inKey, inValue);
        int errorCode = mapErrorCode(status);
        if (errorCode != 0) {
            Logger2.error("EVadAccessor","nativeSetParameter fail, status: " + status + ", errorCode: " + errorCode + ", inKey: " + inKey + ", inValue: " + inValue);
            return errorCode;
        }

        inKey = "wvad_param_nEnergyThreshold";
        inValue = this.energyThreshold;
        status = EVad.nativeSetParameter(inKey, inValue);
        errorCode = mapErrorCode(status);
        if (errorCode != 0) {
            Logger2.error("EVadAccessor","nativeSetParameter fail, status: " + status + ", errorCode: " + errorCode + ", inKey: " + inKey + ", inValue: " + inValue);
            return errorCode;
        }

        status = EVad.nativeStart(this.resource);
        errorCode = mapErrorCode(status);
        if (errorCode != 0) {
            Logger2.error("EVadAccessor","nativeStart fail, status: " + status + ", errorCode: " + errorCode);
            return errorCode;
        }

        this.instStarted = true;
        return 0;
    }

    public int stop() {
        if (!isLoaded()) {
            return 21003;
        }

        if (!this.instStarted) {
            Logger2.warn("EVadAccessor","stop | mIsInstStart: false");
            return 0;
        }

        // The flag is cleared before the native stop, so even a failing nativeStop leaves the
        // instance marked stopped and destroy will not stop it again.
        this.instStarted = false;
        int status = EVad.nativeStop();
        int errorCode = mapErrorCode(status);
        if (errorCode != 0) {
            Logger2.error("EVadAccessor","nativeStop fail, status: " + status + ", errorCode: " + errorCode);
        }
        return errorCode;
    }

    public int writeAudio(byte[] data, int len) {
        if (!isLoaded()) {
            return 21003;
        }

        // Pushes len bytes of data; as in flush, a raw status other than 0 is logged even when it
        // maps to success.
        int status = EVad.nativeWriteAudio(data, len);
        int errorCode = mapErrorCode(status);
        if (status != 0) {
            Logger2.error("EVadAccessor","nativeWriteAudio fail, status: " + status + ", errorCode: " + errorCode);
        }
        return errorCode;
    }
}
