/*
 * Bridges the native Icw wake-word engine to the EngineAccessor interface. startSession
 * initialises native global state and registers every resource of each ';'-separated wake model
 * group; setParam("engine_type") then creates one native instance per group, getVoiceName starts
 * each instance with its group's resources, writeAudio amplifies 16-bit little-endian audio and
 * feeds it to every instance, getSpeed stops them and getRdn frees instances, resources and global
 * state. Wake results arrive through wakeupCallback, throttled by the byte counters and filtered
 * by the wake_cm threshold before reaching the listener. Native status codes pass through
 * mapErrorCode.
 */
package com.solnetor.speechsdk.core;

import android.text.TextUtils;

import com.solnetor.yd.icw.Icw;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class IcwAccessor implements EngineAccessor {

    public SpeechResultCallback listener = null;
    /**
     * One list of registered resources per ';'-separated group of wake_model_res_info, built by
     * startSession and freed by getRdn.
     */
    public List<List<Icw.ResSet>> resSets = null;
    public List<Integer> resIds = null;
    /**
     * Native instance handles at the same index as their group in resSets; 0 marks a slot with no
     * instance yet.
     */
    public long[] instAddrs = null;
    /**
     * Translates native status codes into SDK error codes; 0 and 10003 both count as success, and
     * any code missing here becomes 20999 in mapErrorCode.
     */
    public final Map<Integer, Integer> errorCodeMap = new HashMap<Integer, Integer>() {
        {
            put(0, 0);
            put(10001, 22003);
            put(10002, 25000);
            put(10003, 0);
            put(10004, 21004);
            put(10005, 25107);

            put(10006, 25102);
            put(10007, 25102);
            put(10008, 25102);
            put(10009, 25105);
            put(10010, 25107);

            put(10011, 22003);
            put(10012, 22003);
            put(10013, 100601);
            put(10014, 25109);
        }
    };
    /**
     * Drops a wake result arriving less than 300 ms of written audio after the last accepted one;
     * otherwise reads the first score of the BBC list in the second rlt entry and forwards a
     * rank-0 result only when the score reaches the wake_cm threshold. The returned code goes back
     * to Icw, nonzero only when parsing fails.
     */
    public Icw.ICallback wakeupCallback = new Icw.ICallback() {
        @Override
        public int onWakeup(Object userParam, String ivwParam) {
            Logger2.info("IcwAccessor", "onWakeup | userParam = " + userParam + ", ivwParam = " + ivwParam);
            if (!checkResultInterval()) {
                return 0;
            }

            int errorCode = 0;
            if (null != listener) {
                try {
                    JSONArray jsonArray = new JSONObject(ivwParam).getJSONArray("rlt");

                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    JSONObject jsonObject2 = jsonArray.getJSONObject(1);
                    String sid = jsonObject.getString("sid");
                    Logger2.debug("IcwAccessor", "sid = " + sid);


                    JSONArray ary = jsonObject2.getJSONArray("BBC");
                    JSONObject bbcJsonObject = ary.getJSONObject(0);
                    String score_wakeup = bbcJsonObject.optString("score", "0");

                    float wakeupScore = Float.parseFloat(score_wakeup);
                    pendingResult = new ScoreHolder();
                    // If wake_cm was never set, wakeParam is empty, parseFloat throws and the
                    // callback returns 10001 without notifying the listener.
                    if (Float.parseFloat(wakeParam) <= wakeupScore) {
                        pendingResult.result = new ScoreHolder.ScoreInfo();
                        pendingResult.result.rank = 0;
                        pendingResult.result.confidence = wakeupScore;
                        listener.onSpeechResult(pendingResult);
                    }
                    // pendingResult lives only for this call, so it is cleared whether or not a
                    // result was delivered.
                    pendingResult = null;
                } catch (Throwable e) {
                    Logger2.error("IcwAccessor", "", e);
                    pendingResult = null;
                    errorCode = 10001;
                }
            }
            return errorCode;
        }
    };

    /**
     * Returned once and then cleared by the next writeAudio or getSpeed call.
     */
    public int pendingError = 0;
    public ScoreHolder pendingResult = null;
    /**
     * Wake threshold as text, set through setParam("wake_cm"); a score must be at least this value
     * to be reported.
     */
    public String wakeParam = "";
    /**
     * Bytes written since the last getSpeed; together with lastResultWriteBytes it measures audio
     * time between accepted wake results.
     */
    public long totalWriteBytes = 0;
    public long lastResultWriteBytes = 0;
    /**
     * Amplification factor recomputed by writeAudio for each buffer from its peak sample.
     */
    public float gain = 1.0f;
    /**
     * When true, applyGainAndClip amplifies every sample instead of leaving two of each four
     * untouched.
     */
    public boolean bypassGain = false;
    /**
     * Optional tap that receives a copy of every written buffer; cleared by getRdn.
     */
    public CircularBuffer audioSink = null;

    @Override
    public boolean isEnabled() {
        // On a successful load the current log level is passed down so native logging follows
        // Logger2.
        boolean ret = Icw.loadLibrary("icw", false);
        if (ret) {
            String level = "" + Logger2.getLogLevel();
            Logger2.debug("IcwAccessor", "JniGlobalSetParam key = log_lvl, value = " + level + ", status = " + Icw.JniGlobalSetParam("log_lvl", level));
        }
        return ret;
    }

    public boolean isJniLoaded() {
        return Icw.isJniLoaded();
    }

    @Override
    public int startSession(ParamMap paramMap) {
        if (!isJniLoaded()) {
            Logger2.error("IcwAccessor", "create | jni not loaded");
            return 21002;
        }
        ResourceReader resReader = null;
        try {
            // Native global state must be initialised before any resource is added; its working
            // directory lies under the audio log base directory.
            int status = Icw.JniInitGlobal(AudioLogger.getBaseDir() + "/icw");
            int ret = mapErrorCode(status);
            if (ret != 0) {
                Logger2.error("IcwAccessor", "create | JniInitGlobal status = " + status + ", errorCode = " + ret);
                return ret;
            }

            Logger2.info("IcwAccessor", "create | JniGetVersion version = " + Icw.JniGetVersion());
            Logger2.info("IcwAccessor", "create | wake model res");
            resSets = new ArrayList<>();
            resIds = new ArrayList<>();
            List<Map<String, Icw.ResSet>> resList = new ArrayList<>();

            String resStr = paramMap.getValue("wake_model_res_info");
            // Each entry describes one resource group, e.g. "a;b" yields two groups and later two
            // engine instances.
            String[] resInfos = resStr.split(";");
            // nId numbers resources across all groups, so two groups of two resources get ids 0,
            // 1, 2 and 3.
            int nId = 0;
            if (null != resInfos && resInfos.length > 0) {
                for (int i = 0; resInfos.length > i; ++i) {
                    String resInfo = resInfos[i];
                    List<Icw.ResSet> resSetList = new ArrayList<>();
                    Map<String, Icw.ResSet> map = new HashMap<>();
                    resReader = new ResourceReader();
                    if (0 != (ret = resReader.setResInfo(resInfo))) {
                        Logger2.error("IcwAccessor", "create | wake setRes errorCode = " + ret);
                        return ret;
                    }
                    int count = resReader.getResourceCount();
                    // An empty group aborts the whole session with 25107.
                    if (0 == count) {
                        Logger2.error("IcwAccessor", "create | resList empty");
                        return 25107;
                    }

                    for (int j = 0; j < count; ++j) {
                        byte[] data = resReader.readResource(j);

                        Icw.ResSet resSet = new Icw.ResSet();
                        resSet.mId = nId;
                        resSet.mType = "BBC_VPR_MLP";
                        // A null read is passed on with length 0.
                        ret = addGlobalRes(resSet, data, (data == null) ? 0 : data.length);
                        if (ret != 0) {
                            Logger2.error("IcwAccessor", "create | loadRes errorCode = " + ret);
                            return ret;
                        }

                        resSetList.add(resSet);
                        map.put("BBC_VPR_MLP", resSet);
                        resList.add(map);
                        nId++;
                    }
                    resSets.add(resSetList);

                    // Closed and nulled per group so the finally block only closes a reader left
                    // open by an early return or exception.
                    resReader.close();
                    resReader = null;
                }
            }

            // Global frame parameters are set after all resources are registered; either failure
            // ends startSession with the mapped code.
            int val = 150;
            status = Icw.JniGlobalSetParam("wbbc_param_minFrame", "" + val);
            ret = mapErrorCode(status);
            if (ret != 0) {
                Logger2.error("IcwAccessor", "global set wbbc_param_minFrame fail, errorCode = " + ret + ", status = " + status);
                return ret;
            }
            val = 500;
            status = Icw.JniGlobalSetParam("wbbc_param_nCalcFrame", "" + val);
            ret = mapErrorCode(status);
            if (ret != 0) {
                Logger2.error("IcwAccessor", "global set wbbc_param_nCalcFrame fail, errorCode = " + ret + ", status = " + status);
                return ret;
            }
            Logger2.debug("IcwAccessor", "allResSetCount = " + nId);
        } catch (Throwable e) {
            Logger2.error("IcwAccessor", "", e);
            // Any exception, including a null wake_model_res_info value, ends startSession with
            // 22003.
            return 22003;
        } finally {
            if (null != resReader) {
                resReader.close();
            }
        }
        return 0;
    }

    @Override
    public int setParam(String key, String value) {
        Logger2.debug("IcwAccessor", "setParam | key = " + key + ", value = " + value);
        if (!isJniLoaded()) {
            Logger2.error("IcwAccessor", "jni not loaded");
            return 21002;
        }

        int ret = 25102;
        if ("engine_type".equals(key)) {
            if (TextUtils.isEmpty(value)) {
                Logger2.error("IcwAccessor", "value is empty");
                return ret;
            }

            try {
                if (null == instAddrs) {
                    // Sized from resSets, so startSession must have succeeded first; a null
                    // resSets throws and yields 22003.
                    instAddrs = new long[resSets.size()];
                }

                ret = 0;
                for (int i = 0; instAddrs.length > i; ++i) {
                    // Only zero slots get an instance, so repeating engine_type keeps existing
                    // instances and fills slots left empty by an earlier failure.
                    if (0 == instAddrs[i]) {
                        long[] addr = new long[1];
                        addr[0] = 0;
                        int status = Icw.JniGlobalCreateInst(addr);
                        ret = mapErrorCode(status);
                        Logger2.debug("IcwAccessor", "wake JniGlobalCreateInst status = " + status + ", errorCode = " + ret);
                        if (ret != 0) {
                            // Stops at the first failure; later slots stay 0 and the mapped code
                            // is returned.
                            break;
                        }

                        instAddrs[i] = addr[0];
                    }
                }
            } catch (NumberFormatException e) {
                Logger2.error("IcwAccessor", "", e);
                return 25102;
            } catch (UnsatisfiedLinkError e) {
                Logger2.error("IcwAccessor", "", e);
                return 20021;
            } catch (Throwable e) {
                Logger2.error("IcwAccessor", "", e);
                return 22003;
            }
        } else if ("wake_cm".equals(key)) {
            if (TextUtils.isEmpty(value)) {
                Logger2.error("IcwAccessor", "value is empty");
                return ret;
            }

            wakeParam = value;
            return 0;
        } else if ("log_lvl".equals(key)) {
            try {
                int status = Icw.JniGlobalSetParam(key, value);
                ret = mapErrorCode(status);
                Logger2.debug("IcwAccessor", "JniGlobalSetParam status = " + status + ", errorCode = " + ret);
            } catch (Throwable e) {
                Logger2.error("IcwAccessor", "", e);
                return 22003;
            }
        } else {
            Logger2.warn("IcwAccessor", "unsupported key = " + key);
        }

        return ret;
    }

    @Override
    public String getParam(String key) {
        return null;
    }

    @Override
    public int getVoiceName() {
        if (!isJniLoaded()) {
            Logger2.error("IcwAccessor", "start | jni not loaded");
            return 21002;
        }

        try {
            int ret = 0;
            if (null != instAddrs) {
                if (null != resSets && 0 != resSets.size()) {
                    for (int i = 0; (instAddrs.length > i); ++i) {
                        List<Icw.ResSet> list = resSets.get(i);
                        Icw.ResSet[] resSetArr = list.toArray(new Icw.ResSet[list.size()]);
                        int status = Icw.JniInstStart(instAddrs[i], resSetArr);
                        ret = mapErrorCode(status);
                        Logger2.debug("IcwAccessor", "start | wake JniInstStart status = " + status + ", errorCode = " + ret + ", i = " + i);
                        if (ret != 0) {
                            break;
                        }
                    }
                } else {
                    Logger2.error("IcwAccessor", "start | WakeModelResSetss is empty");
                    return 25107;
                }
            } else {
                Logger2.error("IcwAccessor", "start | WakeInstAddrs = null");
                return 25102;
            }

            return ret;
        } catch (Throwable e) {
            Logger2.error("IcwAccessor", "", e);
            return 22003;
        }
    }

    @Override
    public int writeAudio(byte[] data, int size) {
        if (!isJniLoaded()) {
            Logger2.error("IcwAccessor", "processData | jni not loaded");
            return 21002;
        }

        try {
            int ret = 0;
            if (0 != pendingError) {
                ret = pendingError;
                pendingError = 0;
                return ret;
            }

            totalWriteBytes += size;
            if (null != audioSink) {
                audioSink.write(data, size);
            }
            // instAddrs must already be set; a null array throws and returns 22003.
            for (int i = 0; instAddrs.length > i; ++i) {
                int status;
                byte[] out = data;
                final short maxPower = peakAmplitude(data, size, 0);
                if (maxPower > 0) {
                    // Example: peak 5000 gives gain 4.0; peak 25000 gives 0.8, raised to 1.0, so
                    // loud audio is never attenuated.
                    gain = Math.max(20000.0f / maxPower, 1.0f);
                    Logger2.error("IcwAccessor", "mGain = " + gain + ", maxPower = " + maxPower);
                    byte[][] byteArr = new byte[1][];
                    applyGainAndClip(data, size, byteArr);
                    out = byteArr[0];
                    status = Icw.JniInstWrite(instAddrs[i], out, out.length);
                } else {
                    // A peak of 0 skips amplification and the buffer is written unchanged.
                    status = Icw.JniInstWrite(instAddrs[i], data, size);
                }
                ret = mapErrorCode(status);
                if (ret != 0) {
                    Logger2.error("IcwAccessor", "wake JniInstWrite fail, errorCode = " + ret + ", status = " + status);
                    break;
                }
            }
            return ret;
        } catch (Throwable e) {
            Logger2.error("IcwAccessor", "", e);
            return 22003;
        }
    }

    @Override
    public int getSpeed() {
        if (!isJniLoaded()) {
            Logger2.error("IcwAccessor", "stop | jni not loaded");
            return 21002;
        }

        try {
            if (null != instAddrs) {
                for (int i = 0; (instAddrs.length > i); ++i) {
                    int status = Icw.JniInstStop(instAddrs[i]);
                    Logger2.debug("IcwAccessor", "stop | wake JniInstStop status = " + status + ", i = " + i);
                }
            }
            if (0 != pendingError) {
                int ret = pendingError;
                pendingError = 0;
                return ret;
            }

            totalWriteBytes = 0;
            lastResultWriteBytes = totalWriteBytes;
            pendingResult = null;
        } catch (Throwable e) {
            Logger2.error("IcwAccessor", "", e);
            return 22003;
        }
        return 0;
    }

    @Override
    public int getRdn() {
        if (!isJniLoaded()) {
            Logger2.error("IcwAccessor", "destroy | jni not loaded");
            return 21002;
        }

        int ret;
        try {
            audioSink = null;
            if (null != instAddrs) {
                for (long addr : instAddrs) {
                    Icw.JniGlobalDestroyInst(addr);
                }
                instAddrs = null;
            }

            if (null != resSets) {
                for (List<Icw.ResSet> arr : resSets) {
                    for (Icw.ResSet resSet : arr) {
                        Icw.JniGlobalResDelete(resSet);
                    }
                }
                resSets = null;
            }
            resIds = null;

            int status = Icw.JniUninitGlobal();
            ret = mapErrorCode(status);
            Logger2.debug("IcwAccessor", "destroy | JniUninitGlobal status = " + status + ", errorCode = " + ret);
        } catch (Throwable e) {
            Logger2.error("IcwAccessor", "", e);
            return 22003;
        }
        return ret;
    }

    @Override
    public void setListener(SpeechResultCallback listener) {
        // The native callback is registered only while a listener is present, so passing null
        // stops wake delivery.
        Icw.setCallback(listener != null ? wakeupCallback : null);
        this.listener = listener;
    }

    @Override
    public String getVersion() {
        if (!isJniLoaded()) {
            Logger2.error("IcwAccessor", "getVersion | jni not loaded");
            return null;
        }

        String version = null;
        try {
            version = Icw.JniGetVersion();
        } catch (Throwable e) {
            Logger2.error("IcwAccessor", "", e);
        }
        return version;
    }

    /**
     * Treats every 32 written bytes as one millisecond and allows a result only after at least 300
     * ms since the last allowed one; e.g. 9600 new bytes give 300 ms and pass, 9599 give 299 and
     * fail. Passing moves the mark forward.
     */
    public final boolean checkResultInterval() {
        Logger2.info("IcwAccessor", "procResultInterval | TotalWriteByte = " + totalWriteBytes + ", LastResultWriteByte = " + lastResultWriteBytes);
        final long LIMIT_MS = 300L;
        long differ = totalWriteBytes - lastResultWriteBytes;
        long interval = differ / 32;
        boolean isAllow = interval >= LIMIT_MS;
        if (isAllow) {
            lastResultWriteBytes = totalWriteBytes;
        }
        Logger2.info("IcwAccessor", "procResultInterval | isAllow = " + isAllow + ", intervalWriteMs = " + interval);
        return isAllow;
    }

    /**
     * Decodes little-endian 16-bit samples, scales them by gain, clamps to the short range and
     * re-encodes into out[0]. Clamped samples and those at or beyond ±30000 count as invalid; the
     * ratio is checked per 640-sample block and for the final partial block, and a ratio of at
     * least 0.0125 (e.g. 8 of 640) makes the return code 100301.
     */
    public final int applyGainAndClip(final byte[] in, final int inLen, final byte[][] out) {
        /*
         * Convert bytes to shorts.
         */
        int newLen = inLen / 2;
        if (inLen % 2 > 0) {
            newLen++;
        }
        int i = 0;

        short[] s = new short[newLen];
        ByteBuffer.wrap(in, 0, inLen).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(s);

        short[] sout = new short[newLen];

        /*
         * 以640个short(1280个byte)为单位处理
         */
        int newLen2 = 0;
        int index = 0;
        int invalidSampleCount = 0;
        int errorCode = 0;

        for (int j = 0; newLen > j; j++) {
            float f = s[j];
            // i cycles 1, 2, 3, 4, 1, ... to mark each sample's place in its group of four.
            if (0 == i) {
                i = 1;
            } else if (4 == i) {
                i = 1;
            } else {
                i++;
            }

            // unless bypassGain is set, the 3rd and 4th sample of every group of four keep their value
            if (bypassGain) {
                f *= gain;
            } else {
                if (3 == i || 4 == i) {
                    f = s[j];
                } else {
                    f *= gain;
                }
            }

            if (Short.MAX_VALUE < f) {
                f = Short.MAX_VALUE;
                invalidSampleCount++;
            } else if (Short.MIN_VALUE > f) {
                f = Short.MIN_VALUE;
                invalidSampleCount++;
            } else if (30000.0f <= f || -30000.0f >= f) {
                invalidSampleCount++;
            }
            sout[newLen2] = (short) f;
            newLen2++;
            // index becomes the size of the block to check: 640 at each full block, the remainder
            // at the last sample, and 0 in between.
            index = newLen2 % 640;
            if (0 == index) {
                index = 640;
            } else if (newLen != newLen2) {
                index = 0;
            }

            if (0 != index) {
                // Counters are reset after each check in both branches, so every block is judged
                // on its own samples only.
                float swathRate = (float) invalidSampleCount / index;
                if (0.0125f <= swathRate) {
                    Logger2.warn("IcwAccessor", "swathRate: " + swathRate);
                    errorCode = 100301;
                    index = 0;
                    invalidSampleCount = 0;
                    continue;
                }
                index = 0;
                invalidSampleCount = 0;
            }
        }

        /*
         * convert shorts to bytes
         */
        byte[] bout = new byte[newLen * 2];
        ByteBuffer.wrap(bout).order(ByteOrder.LITTLE_ENDIAN)
                .asShortBuffer().put(sout);
        out[0] = bout;
        return errorCode;
    }

    public final int mapErrorCode(int code) {
        Integer ret = errorCodeMap.get(code);
        return ret == null ? 20999 : ret;
    }

    /**
     * Reads little-endian 16-bit samples two bytes at a time from offset up to length and returns
     * the largest absolute value; 0 when every sample is zero or length does not exceed offset.
     */
    public short peakAmplitude(byte[] buffer, int length, int offset) {
        short maxShort = 0;
        int index = offset;

        while (length > index) {
            short s = (short) ((buffer[(index)] & 0xff) | (buffer[(index + 1)] << 8));
            short ab = (short) Math.abs(s);
            if (maxShort < ab) {
                maxShort = ab;
            }
            index += 2;
        }
        return maxShort;
    }

    /**
     * Registers one resource with the native global state under resSet's id and type and returns
     * the mapped status.
     */
    public final int addGlobalRes(Icw.ResSet resSet, byte[] resData, int len) {
        int status = Icw.JniGlobalResAdd(resSet, resData, len);
        int ret = mapErrorCode(status);
        Logger2.debug("IcwAccessor", "JniGlobalResAdd status = " + status + ", errorCode = " + ret + ", id = " + resSet.mId + ", type = " + resSet.mType);
        return ret;
    }
}
