/*
 * Wraps the Icw native wakeup library as a SpeechEngine that loads wake models, runs one native
 * instance per model and reports scored wakeup events. The expected order is: isReady loads the
 * library, startSession initialises the native global state and loads model resources into
 * resSets, setParameter with engine_type creates the instances, and setListener registers the
 * callback. After that, getLastStatus starts each instance, writeAudio feeds PCM, getErrorCode
 * stops the instances and getState tears everything down. Native status codes pass through
 * toErrorCode, and byte counters shared by writeAudio and the wakeup callback limit how often
 * results are delivered.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.text.TextUtils;

import com.solnetor.hpr.yd.icw.Icw;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class IcwAccessor implements SpeechEngine {
    /**
     * Maps native status codes to the SDK's error codes; 10003 maps to 0, so it counts as success,
     * and toErrorCode turns any code not listed into 20999.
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
     * Set through setListener; it receives the wakeup events that wakeCallback accepts.
     */
    public SynthListener listener = null;
    /**
     * Holds one list of loaded resource sets per wake model entry, in the order given by
     * wake_model_res_info; its size fixes how many native instances are created.
     */
    public List<List<Icw.ResSet>> resSets = null;
    public List<Integer> resIds = null;
    /**
     * Native instance handles, one per entry of resSets; a zero slot means that instance has not
     * been created yet.
     */
    public long[] instances = null;
    /**
     * When non-zero, the next writeAudio or stop call returns it once and then resets it to 0.
     */
    public int pendingStatus = 0;
    public ResultHolder lastResult = null;
    /**
     * Counts bytes passed to writeAudio since the last stop, using the raw size before gain;
     * checkResultInterval compares it with lastResultWriteBytes.
     */
    public long totalWriteBytes = 0;
    public long lastResultWriteBytes = 0;
    /**
     * Optional sink that gets each raw buffer before gain is applied.
     */
    public AudioSink4 dataSink = null;
    /**
     * setListener registers this callback globally with Icw, so the native side calls it for
     * wakeups from every instance.
     */
    public Icw.ICallback wakeCallback = new Icw.ICallback() {
        @Override
        public int onWakeup(Object userParam, String ivwParam) {
            SpeechLog.info("IcwAccessor", "onWakeup | userParam = " + userParam + ", ivwParam = " + ivwParam);
            //检查当前结果是否可返回
            boolean canSendResult = IcwAccessor.this.checkResultInterval();
            int errorCode = 0;
            // A result that arrives less than 300 ms of audio after the previously accepted one is
            // dropped, but the native side is still told 0.
            if (true != canSendResult) {
                return 0;
            }
            SynthListener listener = IcwAccessor.this.listener;
            if (listener != null) {
                try {
                    // Expects rlt to hold at least two entries: the first carries sid, and the
                    // second has a BBC array whose first element holds the score. A missing score
                    // counts as 0; any other missing field throws and ends in the catch.
                    JSONArray jsonArray = new JSONObject(ivwParam).getJSONArray("rlt");
                    JSONObject bbc_vpr_json_obj = jsonArray.getJSONObject(0);
                    JSONObject wbw_json_obj = jsonArray.getJSONObject(1);
                    SpeechLog.debug("IcwAccessor", "sid = " + bbc_vpr_json_obj.getString("sid"));
                    JSONObject score_array = wbw_json_obj.getJSONArray("BBC").getJSONObject(0);
                    float scoreValue = Float.parseFloat(score_array.optString("score", "0"));
                    IcwAccessor.this.lastResult = new ResultHolder();
                    // The threshold is parsed from wakeCm on every callback, and an event fires
                    // only when the score is at least the threshold; with wake_cm 0.6, a score of
                    // 0.75 fires and 0.5 does not. A threshold that fails to parse lands in the
                    // catch.
                    if (Float.parseFloat(IcwAccessor.this.wakeCm) <= scoreValue) {
                        IcwAccessor.this.lastResult.info = new ResultHolder.ScoreInfo();
                        IcwAccessor.this.lastResult.info.id = 0;
                        IcwAccessor.this.lastResult.info.score = scoreValue;

                        IcwAccessor.this.listener.onEvent(IcwAccessor.this.lastResult);
                    }
                    // lastResult only lives for the length of the onEvent call.
                    IcwAccessor.this.lastResult = null;
                } catch (Throwable tr) {
                    SpeechLog.errorThrowable("IcwAccessor", "", tr);
                    IcwAccessor.this.lastResult = null;
                    // Handed back to the native library as the callback's status.
                    errorCode = 10001;
                }
            }
            return errorCode;
        }
    };

    //唤醒分数阈值
    public String wakeCm = "";
    //音频增益
    public float gain = 1.0f;
    /**
     * When true, limitSamples applies gain to every sample instead of skipping the third and
     * fourth of each group of four.
     */
    public boolean bypassGain = false;

    @Override
    public String getSessionId() {
        if (isJniLoaded()) {
            try {
                // Returns the native library version string; the result is null when the library
                // is not loaded or the call throws.
                return Icw.JniGetVersion();
            } catch (Throwable tr) {
                SpeechLog.errorThrowable("IcwAccessor", "", tr);
            }
        }
        else {
            SpeechLog.error("IcwAccessor", "getVersion | jni not loaded");
        }
        return null;
    }

    @Override
    public int setParameter(String key, String value) {
        SpeechLog.debug("IcwAccessor", "setParam | key = " + key + ", value = " + value);
        if (false == isJniLoaded()) {
            SpeechLog.error("IcwAccessor", "jni not loaded");
            return 21002;
        }
        // Unsupported keys fall through and return this default.
        int errorCode = 25102;
        if ("engine_type".equals(key)) {
            // The value is only checked for emptiness; it does not affect which instances are
            // created.
            if (TextUtils.isEmpty(value)) {
                SpeechLog.error("IcwAccessor", "value is empty");
                return 25102;
            }
            try {
                int status;
                // Instances are allocated lazily, sized to the number of loaded wake models, so
                // startSession must have filled resSets first.
                if (this.instances == null) {
                    this.instances = new long[this.resSets.size()];
                }
                errorCode = 0;
                for (int i = 0; i < this.instances.length; i++) {
                    long instance = this.instances[i];

                    // Only empty slots get a new native instance, so repeated calls keep existing
                    // handles. A failure returns at once and leaves earlier slots created.
                    if (0 == instance) {
                        long[] inst_addr = new long[1];
                        status = Icw.JniGlobalCreateInst(inst_addr);
                        errorCode = toErrorCode(status);
                        SpeechLog.debug("IcwAccessor", "wake JniGlobalCreateInst status = " + status + ", errorCode = " + errorCode);
                        if (0 != errorCode) {
                            return errorCode;
                        }
                        this.instances[i] = inst_addr[0];
                    }
                }
            } catch (NumberFormatException nfe) {
                SpeechLog.errorThrowable("IcwAccessor", "", nfe);
                return 25102;
            } catch (UnsatisfiedLinkError ule) {
                SpeechLog.errorThrowable("IcwAccessor", "", ule);
                return 20021;
            } catch (Throwable tr) {
                SpeechLog.errorThrowable("IcwAccessor", "", tr);
                return 22003;
            }
        } else if ("wake_cm".equals(key)) {
            if (TextUtils.isEmpty(value)) {
                SpeechLog.error("IcwAccessor", "value is empty");
                return 25102;
            }
            // Stored as a string; the wakeup callback parses it, not this method.
            this.wakeCm = value;
            errorCode = 0;
        } else if ("log_lvl".equals(key)) {
            try {
                // Passed straight through as the native global log level.
                int status = Icw.JniGlobalSetParam("log_lvl", value);
                errorCode = toErrorCode(status);
                SpeechLog.debug("IcwAccessor", "JniGlobalSetParam status = " + status + ", errorCode = " + errorCode);
            } catch (Throwable tr) {
                SpeechLog.errorThrowable("IcwAccessor", "", tr);
                return 22003;
            }
        } else {
            SpeechLog.warn("IcwAccessor", "unsupported key = " + key);
        }
        return errorCode;
    }

    @Override
    public void setListener(SynthListener listener) {
        // Icw keeps a single static callback, so clearing the listener also stops native wakeup
        // callbacks.
        if (listener != null) {
            Icw.setCallback(this.wakeCallback);
        } else {
            Icw.setCallback(null);
        }
        this.listener = listener;
    }

    @Override
    public String getParameter(String key) {
        return null;
    }

    @Override
    public int getLastStatus() {
        if (isJniLoaded()) {
            try {
                // Starts every native instance with its model's resource sets. setParameter with
                // engine_type must have run first (otherwise 25102), and startSession must have
                // loaded models (otherwise 25107).
                if (this.instances == null) {
                    SpeechLog.error("IcwAccessor", "start | WakeInstAddrs = null");
                    return 25102;
                }
                if (this.resSets != null && this.resSets.size() != 0) {
                    Icw.ResSet[] resSet;
                    int status;
                    int errorCode = 0;
                    for (int i = 0; i < this.instances.length; i++) {
                        List<Icw.ResSet> cur_model = this.resSets.get(i);
                        resSet = cur_model.toArray(new Icw.ResSet[cur_model.size()]);
                        // Instance i is paired with resSets entry i. The loop stops at the first
                        // failing start and returns that code, leaving earlier instances started.
                        status = Icw.JniInstStart(this.instances[i], resSet);
                        errorCode = toErrorCode(status);
                        SpeechLog.debug("IcwAccessor", "start | wake JniInstStart status = " + status + ", errorCode = " + errorCode + ", i = " + i);
                        if (0 != errorCode) {
                            break;
                        }
                    }
                    return errorCode;
                } else {
                    SpeechLog.error("IcwAccessor", "start | WakeModelResSetss is empty");
                    return 25107;
                }
            } catch (Throwable tr) {
                SpeechLog.errorThrowable("IcwAccessor", "", tr);
                return 22003;
            }
        } else {
            SpeechLog.error("IcwAccessor", "start | jni not loaded");
            return 21002;
        }
    }

    /**
     * Scans little-endian 16-bit samples from offset up to size, two bytes per step, and returns
     * the largest absolute value; for example, bytes 0x10 and 0xFF form sample -240, giving
     * amplitude 240.
     */
    public short maxAmplitude(byte[] audio, int size, int offset) {
        short maxAbsAmple = 0;
        short curAcsAmple = 0;
        int i = offset;
        while (i < size) {
            // The low byte is masked to prevent sign extension, while the high byte keeps its
            // sign, so the pair forms a signed sample.
            curAcsAmple = (short) (audio[i] & 0xff | audio[i + 1] << 8);

            curAcsAmple = (short) Math.abs(curAcsAmple);
            if (maxAbsAmple < curAcsAmple) {
                maxAbsAmple = curAcsAmple;
            }
            ++i;
            ++i;
        }
        return maxAbsAmple;
    }

    @Override
    public int writeAudio(byte[] data, int size) {
        if (isJniLoaded()) {
            int errorCode = 0;
            try {
                // A pending status is reported in place of processing this buffer, and the buffer
                // is not written anywhere.
                if (pendingStatus != 0) {
                    errorCode = this.pendingStatus;
                    pendingStatus = 0;
                    return errorCode;
                }
                // Counted once per call from the raw size, before gain changes anything, so the
                // wakeup interval check measures input audio time.
                this.totalWriteBytes = this.totalWriteBytes + size;
                if (this.dataSink != null) {
                    this.dataSink.write(data, size);
                }
                for (int i = 0; i < this.instances.length; i++) {
                    int status;
                    // Gain targets a peak of 20000: a peak of 5000 gives gain 4.0, while a peak of
                    // 25000 gives 0.8, which is raised to 1.0. Quiet audio is boosted and loud
                    // audio is never attenuated.
                    short maxPower = maxAmplitude(data, size, 0);
                    if (maxPower > 0) {
                        gain = Math.max(20000.0f / maxPower, 1.0f);
                        SpeechLog.error("IcwAccessor", "mGain = " + gain + ", maxPower = " + ((int) maxPower));
                        byte[][] dataout = new byte[1][];
                        // The amplified copy goes to the native instance; the caller's buffer
                        // keeps its original samples.
                        limitSamples(data, size, dataout);
                        byte[] datatmp = dataout[0];
                        status = Icw.JniInstWrite(this.instances[i], datatmp, datatmp.length);
                    } else {
                        // A zero peak (silence) is written unchanged, which also avoids dividing
                        // by zero.
                        status = Icw.JniInstWrite(this.instances[i], data, size);
                    }
                    errorCode = toErrorCode(status);
                    // Stops feeding further instances at the first failure and returns that code.
                    if (0 != errorCode) {
                        SpeechLog.error("IcwAccessor", "wake JniInstWrite fail, errorCode = " + errorCode + ", status = " + status);
                        break;
                    }
                }
                return errorCode;
            } catch (Throwable tr) {
                SpeechLog.errorThrowable("IcwAccessor", "", tr);
                return 22003;
            }
        } else {
            SpeechLog.error("IcwAccessor", "processData | jni not loaded");
            return 21002;
        }
    }

    @Override
    public int getErrorCode() {
        if (isJniLoaded()) {
            try {
                int status;
                if (this.instances != null) {
                    // Stops every instance and only logs their individual statuses.
                    for (int i = 0; i < this.instances.length; i++) {
                        status = Icw.JniInstStop(this.instances[i]);
                        SpeechLog.debug("IcwAccessor", "stop | wake JniInstStop status = " + status + ", i = " + i);
                    }
                }
                // A pending status is returned here before the counters are reset, so in that case
                // they keep their values.
                if (this.pendingStatus != 0) {
                    status = this.pendingStatus;
                    this.pendingStatus = 0;
                    return status;
                }
                // Resetting both counters restarts the 300 ms result interval for the next
                // session.
                this.totalWriteBytes = 0;
                this.lastResultWriteBytes = 0;
                this.lastResult = null;
            } catch (Throwable tr) {
                SpeechLog.errorThrowable("IcwAccessor", "", tr);
                return 22003;
            }
            return 0;
        } else {
            SpeechLog.error("IcwAccessor", "stop | jni not loaded");
            return 21002;
        }
    }

    @Override
    public int startSession(ParamMap paramMap) {
        if (isJniLoaded()) {
            int status = 0;
            int errorCode = 0;
            int allResSetCount = 0;
            ResFileReader resfilereader = null;
            try {
                // The native global state is rooted in an icw folder under the audio writer's base
                // directory.
                status = Icw.JniInitGlobal(VadAudioFileWriter.getBaseDir() + "/icw");
                errorCode = toErrorCode(status);
                if (0 != errorCode) {
                    SpeechLog.error("IcwAccessor", "create | JniInitGlobal status = " + status + ", errorCode = " + errorCode);
                    return errorCode;
                }

                SpeechLog.info("IcwAccessor", "create | JniGetVersion version = " + Icw.JniGetVersion());

                //wake
                SpeechLog.info("IcwAccessor", "create | wake model res");
                {
                    this.resSets = new ArrayList<List<Icw.ResSet>>();
                    this.resIds = new ArrayList<Integer>();

                    List<Map<String, Icw.ResSet>> wake_res_set_array = new ArrayList<Map<String, Icw.ResSet>>();

                    String wake_model_res_file_path_str = paramMap.get("wake_model_res_info");
                    // Each semicolon-separated entry names one wake model; "m1;m2" yields two
                    // models and so, later, two instances.
                    String[] wake_model_res_file_paths = wake_model_res_file_path_str.split(";");

                    String cur_wake_model = null;
                    List<Icw.ResSet> cur_wake_sets;
                    Map<String, Icw.ResSet> cur_wbbcresset_array;
                    if (wake_model_res_file_paths != null && wake_model_res_file_paths.length > 0) {
                        for (int m = 0; m < wake_model_res_file_paths.length; ++m) {
                            cur_wake_model = wake_model_res_file_paths[m];

                            cur_wake_sets = new ArrayList<Icw.ResSet>();
                            cur_wbbcresset_array = new HashMap<String, Icw.ResSet>();

                            // A fresh reader is made per model; the finally block closes it if an
                            // early return leaves it open.
                            resfilereader = new ResFileReader();
                            status = resfilereader.setResInfo(cur_wake_model);
                            if (status != 0) {
                                SpeechLog.error("IcwAccessor", "create | wake setRes errorCode = " + status);
                                return status;
                            }
                            int resCount = resfilereader.getResourceCount();
                            if (resCount != 0) {
                                try {
                                    String resType = "BBC_VPR_MLP";
                                    for (int i = 0; i < resCount; i++) {
                                        byte[] res_data = resfilereader.readResource(i);
                                        Icw.ResSet resSet = new Icw.ResSet();
                                        // Ids count across all models, not per model: two models
                                        // with 2 and 3 resources get ids 0-1 and 2-4, and resSets
                                        // sizes of 2 and 3.
                                        resSet.mId = allResSetCount;
                                        resSet.mType = resType;
                                        // A null resource is passed with length 0, and the native
                                        // add decides whether to accept it.
                                        status = this.addResource(resSet, res_data, res_data == null ? 0 : res_data.length);
                                        if (status != 0) {
                                            errorCode = status;
                                            SpeechLog.error("IcwAccessor", "create | loadRes errorCode = " + errorCode);
                                            return errorCode;
                                        }

                                        cur_wake_sets.add(resSet);
                                        cur_wbbcresset_array.put(resType, resSet);
                                        wake_res_set_array.add(cur_wbbcresset_array);

                                        allResSetCount += 1;
                                    }
                                } catch (Throwable tr) {
                                    SpeechLog.errorThrowable("IcwAccessor", "", tr);
                                    return 22003;
                                }
                                // Added only after every resource of this model loaded, so resSets
                                // index m matches model entry m.
                                this.resSets.add(cur_wake_sets);
                            } else {
                                SpeechLog.error("IcwAccessor", "create | resList empty");
                                // A model with no resources aborts the whole load with 25107.
                                return 25107;
                            }
                            resfilereader.close();
                            resfilereader = null;
                        }
                    }
                    // Both global frame parameters are set after all models have loaded; either
                    // failing aborts startSession with its mapped code.
                    String csMinFrame = "150";
                    status = Icw.JniGlobalSetParam("wbbc_param_minFrame", csMinFrame);
                    errorCode = toErrorCode(status);
                    if (0 != errorCode) {
                        SpeechLog.error("IcwAccessor", "global set wbbc_param_minFrame fail, errorCode = " + errorCode + ", status = " + status);
                        return errorCode;
                    }
                    String csNCalcFrame = "500";
                    status = Icw.JniGlobalSetParam("wbbc_param_nCalcFrame", csNCalcFrame);
                    errorCode = toErrorCode(status);
                    if (0 != errorCode) {
                        SpeechLog.error("IcwAccessor", "global set wbbc_param_nCalcFrame fail, errorCode = " + errorCode + ", status = " + status);
                        return errorCode;
                    }

                    SpeechLog.debug("IcwAccessor", "allResSetCount = " + allResSetCount);
                }
            } catch (Throwable tr) {
                SpeechLog.errorThrowable("IcwAccessor", "", tr);
                return 22003;
            } finally {
                if (null != resfilereader) {
                    resfilereader.close();
                    resfilereader = null;
                }
            }
            return 0;
        } else {
            SpeechLog.error("IcwAccessor", "create | jni not loaded");
            return 21002;
        }
    }

    @Override
    public int getState() {
        if (isJniLoaded()) {
            try {
                // Teardown drops the sink, destroys the instances, deletes every loaded resource
                // and then uninitialises the native global state. After this, resources and
                // instances have to be set up again through startSession and setParameter.
                this.dataSink = null;

                if (this.instances != null) {
                    for (long i : this.instances) {
                        Icw.JniGlobalDestroyInst(i);
                    }
                    this.instances = null;
                }

                if (this.resSets != null) {
                    for (List<Icw.ResSet> s : this.resSets) {
                        for (Icw.ResSet ss : s) {
                            Icw.JniGlobalResDelete(ss);
                        }
                    }
                    this.resSets = null;
                }

                this.resIds = null;

                int ret = Icw.JniUninitGlobal();
                int errorCode = toErrorCode(ret);
                SpeechLog.debug("IcwAccessor", "destroy | JniUninitGlobal status = " + ret + ", errorCode = " + errorCode);
                return errorCode;
            } catch (Throwable tr) {
                SpeechLog.errorThrowable("IcwAccessor", "", tr);
                return 22003;
            }
        } else {
            SpeechLog.error("IcwAccessor", "destroy | jni not loaded");
            return 21002;
        }
    }

    public boolean isJniLoaded() {
        return Icw.isJniLoaded();
    }

    @Override
    public boolean isReady() {
        // Loads the native icw library and, on success, copies SpeechLog's current level into the
        // native log level; the status of that set call is only logged.
        boolean result = Icw.loadLibrary("icw", false);
        if (result) {
            String level = "" + SpeechLog.getLogLevel();
            int status = Icw.JniGlobalSetParam("log_lvl", level);
            SpeechLog.debug("IcwAccessor", "JniGlobalSetParam key = log_lvl, value = " + level + ", status = " + status);
        }
        return result;
    }

    public final int addResource(Icw.ResSet resSet, byte[] resData, int resLen) {
        int status = Icw.JniGlobalResAdd(resSet, resData, resLen);
        int errorCode = toErrorCode(status);

        String logMsg = "JniGlobalResAdd status = " + status + ", errorCode = " + errorCode + ", id = " + resSet.mId + ", type = " + resSet.mType;
        SpeechLog.debug("IcwAccessor", logMsg);
        return errorCode;
    }

    public final int toErrorCode(int retCode) {
        Integer value = errorCodeMap.get(retCode);
        return value == null ? 20999 : value;
    }

    /**
     * Applies gain to 16-bit little-endian samples, clamps them to the short range and returns the
     * new bytes through outdata[0]. It returns 100301 if any 640-sample block has at least 1.25%
     * of its samples near or past full scale, and 0 otherwise.
     */
    public final int limitSamples(byte[] samples, int count, byte[][] outdata) {
        // An odd byte count rounds the sample count up, so the output is always shortCount*2 bytes
        // long.
        int shortCount = count / 2;
        if (count % 2 > 0) {
            ++shortCount;
        }

        short shortMax = Short.MAX_VALUE;
        short shortMin = Short.MIN_VALUE;
        short[] dataIn = new short[shortCount];
        ByteBuffer.wrap(samples, 0, count).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(dataIn);
        short[] dataOut = new short[shortCount];

        int i = 0;
        int status = 0;
        //每640个采样统计一次削波比例
        int limitCount = 0;
        int idx;
        for (idx = 0; idx < shortCount; ++idx) {
            //每4个采样中第3、4个不加增益(bypassGain时全部加增益)
            if (i == 4) {
                i = 1;
            } else {
                ++i;
            }
            float temp = 0;
            if (bypassGain) {
                temp = (float) dataIn[idx] * gain;
            } else if (i == 3 || i == 4) {
                temp = (float) dataIn[idx];
            } else {
                temp = (float) dataIn[idx] * gain;
            }
            // A sample counts toward clipping if it was clamped or its magnitude reaches 30000;
            // 12000 with gain 3.0 is clamped to 32767 and counts, while 9000 with gain 3.0 gives
            // 27000 and does not.
            if ((float) shortMax < temp) {
                temp = (float) shortMax;

                ++limitCount;
            } else if ((float) shortMin > temp) {
                temp = (float) shortMin;

                ++limitCount;
            } else if (30000 <= temp || -30000 >= temp) {
                ++limitCount;
            }

            dataOut[idx] = (short) temp;

            // swathCount is the size of the current block: 640 for a full block, or the remainder
            // for a last partial block, so 1300 samples end with a block of 20.
            int swathCountRemainder = (idx + 1) % 640;
            int swathCount = swathCountRemainder == 0 ? 640 : swathCountRemainder;

            if (0 == swathCountRemainder || shortCount == idx + 1) {
                float swathRate = (float) limitCount / (float) swathCount;
                // For a full block the limit is 8 counted samples (8/640 = 0.0125). The counter
                // resets per block, but once the status is raised it stays set.
                if (0.0125f <= swathRate) {
                    SpeechLog.warn("IcwAccessor", "swathRate: " + swathRate);
                    status = 100301;
                }

                limitCount = 0;
            }
        }

        byte[] dataOutByte = new byte[dataOut.length * 2];
        ByteBuffer.wrap(dataOutByte).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(dataOut);
        outdata[0] = dataOutByte;
        return status;

    }

    public final boolean checkResultInterval() {
        //检查是否可以返回结果
        SpeechLog.info("IcwAccessor", "procResultInterval | TotalWriteByte = " + this.totalWriteBytes + ", LastResultWriteByte = " + this.lastResultWriteBytes);
        // Measures the audio written since the last allowed result in milliseconds; 9600 bytes is
        // 300 ms and is allowed, while 9568 bytes is 299 ms and is not.
        long intervalWriteByte = this.totalWriteBytes - this.lastResultWriteBytes;
        //每毫秒32字节
        long intervalWriteMs = intervalWriteByte / 32L;

        boolean isAllow = 300 <= intervalWriteMs;
        if (isAllow) {
            // Only an allowed result moves the mark, so rejected callbacks do not push the next
            // allowed time further out.
            this.lastResultWriteBytes = this.totalWriteBytes;
        }
        SpeechLog.info("IcwAccessor", "procResultInterval | isAllow = " + isAllow + ", intervalWriteMs = " + intervalWriteMs);
        return isAllow;
    }
}
