/*
 * Wraps a native voice-activity detector as a reference-counted shared instance: callers acquire
 * it, createEngine applies default begin, end and timeout limits, start opens a session,
 * processAudio feeds audio in chunks and reports speech begin and end with the speech bytes read
 * back, flush lets a final zero-length call drain the detector, and stop resets per-utterance
 * state. The flags, offsets and byte counter are shared by processAudio, flush, resetState and the
 * setters under the instance lock. A second set of constructors and accessors only holds engine
 * type, wake id and resource path strings.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.content.Context;
import android.util.Log;

import com.solnetor.hpr.yd.vad.EVad;
import com.solnetor.speechsdk.core.IoUtils;

import java.io.ByteArrayOutputStream;

//语音端点检测
public class VadEngine {
    /**
     * Number of acquire calls not yet matched by release; changed only under the class lock.
     */
    public static volatile int refCount = 0;
    public static volatile VadEngine instance = null;
    public NativeVad engine = null;
    /**
     * Set by createEngine on success and cleared by destroyEngine; most operations return 22001
     * while it is false.
     */
    public volatile boolean isCreated = false;
    private static final String TIME_FRONT_NAME = "vad_front_time";
    private static final String TIME_END_NAME_8K = "vad_end_time";
    private static final String TIME_SPEECH_TIMEOUT = "vad_time_out";
    private static final String WAV_ENABLE = "vad_wav_enable";
    private static final String TAG = "VadEngine";
    /**
     * Last clamped end-point time from setEndPoint, subtracted in getEndTime.
     */
    public int endTime;
    public boolean flushed;
    public boolean hasSpeech;
    public boolean isEnded;
    public boolean hasSpeechEnd;
    /**
     * -1 until the detector first reports status 1; stored as frame × 10 × 32 and put back to -1
     * by resetState, as is endPoint.
     */
    public int beginPoint;
    public int endPoint;
    public int speechTimeout;	//超时时长（毫秒）
    public int speechTimeoutBytes;//超时时长（字节数）
    public int speechBytes;	//写入的音频字节数，用以计算是否超过超时时长
    public boolean useSecretCodec = false;
    public int chunkSize = 1600;	//每次处理的音频长度
    /**
     * Mean of the per-chunk volume values from the latest processAudio call; feedAudio returns it
     * when given no audio.
     */
    public int averageScore = 0;

    /**
     * Creates the shared instance on first use and counts every call, so each acquire needs one
     * matching release; it does not call createEngine.
     */
    public static VadEngine acquire(Context context) {
        synchronized (VadEngine.class) {
            if (instance == null) {
                instance = new VadEngine(context);
            }
            ++refCount;
            SpeechLog.info(TAG, "createInstance | after refCnt = " + refCount);
            return instance;
        }
    }

    /**
     * At zero or below the native engine is destroyed and the instance dropped, so the next
     * acquire builds a new one; with no instance the count is left unchanged.
     */
    public static void release() {
        synchronized (VadEngine.class) {
            if (instance != null) {
                --refCount;
                SpeechLog.info(TAG, "destroyInstance | after refCnt = " + refCount);
                if (refCount <= 0) {
                    instance.destroyEngine();
                    instance = null;
                }

            }
        }
    }

    /**
     * Returns the current instance, possibly null, without adding to the reference count.
     */
    public static VadEngine getInstance() {
        SpeechLog.info(TAG, "getInstance");
        synchronized (VadEngine.class) {
            return instance;
        }
    }

    public VadEngine(Context context) {
        // 30000 ms gives speechTimeoutBytes = 30000 × 16 × 2 = 960000.
        speechTimeout = 30000;
        updateTimeoutBytes();
        engine = new NativeVad();
        // A load failure is only logged; the object is still built and later calls still go to the
        // native engine.
        if (engine.load(context)) {
            SpeechLog.info(TAG, "lib loaded, version = " + engine.getVersion());
        } else {
            SpeechLog.error(TAG, "lib load failed");
        }
    }


    /**
     * Returns the native volume for the given bytes, or for null or non-positive len the average
     * left by the last processAudio call.
     */
    public int feedAudio(byte[] audio, int len) {
        synchronized (this) {
            if (null == audio || len < 1) {
                return averageScore;
            }
            return engine.calcVolume(audio, len);
        }
    }

    /**
     * 初始化。
     *
     */
    public int createEngine() {
        synchronized (this) {
            if (Log.DEBUG >= SpeechLog.getLogLevel()) {
                SpeechLog.debug(TAG, "create");
            }
            // Repeated calls after success return 0 without touching the native engine or the
            // current settings.
            if (isCreated) {
                return 0;
            }
            //若初始化成功，则初始化其他参数
            int ret = engine.create();
            if (ret != 0) {
                SpeechLog.error(TAG, "create errorCode = " + ret);
            } else {
                // isCreated must be set before the setters below, since each returns 22001 while
                // it is false; defaults are begin 3000 ms, end 2000 ms, timeout 30000 ms.
                isCreated = true;
                setBeginPoint(3000);
                setEndPoint(2000);
                setSpeechTimeout(30000);
                resetState();
            }
            return ret;
        }
    }

    /**
     * 销毁
     *
     * @return 0:成功,
     */
    public final int destroyEngine() {
        synchronized (this) {
            if (Log.DEBUG >= SpeechLog.getLogLevel()) {
                SpeechLog.debug(TAG, "destroy");
            }

            // After this, every call that checks isCreated returns 22001 until createEngine
            // succeeds again.
            engine.destroy();
            isCreated = false;
        }

        return 0;
    }

    public int flush() {
        synchronized (this) {
            if (Log.DEBUG >= SpeechLog.getLogLevel()) {
                SpeechLog.debug(TAG, "flush");
            }

            int ret = 0;
            if (!isCreated) {
                ret = 22001;
            } else {
                ret = engine.flush();
                if (0 != ret) {
                    SpeechLog.error(TAG, "flush | flush error, error code is : "
                            + ret);
                }
            }
            // Set even when not created or when the native flush fails; from now on processAudio
            // rejects non-empty audio but still accepts len 0 to drain results.
            flushed = true;
            return ret;
        }
    }

    public int getBeginPoint() {
        // 获取到正确的开始点
        if (beginPoint < 0) {
            return -1;
        }
        // Undoes the × 32 scale from processAudio: a first speech frame 25 stores 8000 and returns
        // 250.
        return beginPoint/32;
    }

    public int getEndTime() {
        // 获取到正确的结束时间
        if (endPoint < 0) {
            return -1;
        }
        // Example: end frame 300 stores 96000; 96000 / 32 = 3000, minus endTime 2000 gives 1000.
        // -1 means no end reported yet.
        return endPoint/32 - endTime;
    }

    public String getVersion() {
        return engine.getVersion();
    }

    /**
     * 向Vad写入音频流，并由Vad处理，得到处理结果
     */
    public int processAudio(byte[] audio, int len, VadData vadData) {
        synchronized (this) {
            if (!isCreated) {
                SpeechLog.error(TAG, "processAudioData | IsCreated = false");
                return 22001;
            }
            if (isEnded || (flushed && len != 0)) {
                // 如果端点检测已结束后还有音频写入则返回错误
                SpeechLog.error(TAG, "processAudioData | after flush write audio error");
                return 21004;
            }
            // Bytes are counted before they reach the detector: once the running total reaches
            // speechTimeoutBytes the call reports index 21 with no data, skips this audio and
            // leaves the offsets in vadData untouched.
            if (len > 0) {
                speechBytes += len;
                if (speechTimeoutBytes <= speechBytes) {
                    if (Log.DEBUG >= SpeechLog.getLogLevel()) {
                        SpeechLog.debug(TAG, "speech timeout, SpeechByte = "
                                + speechBytes);
                    }
                    if (null != vadData) {
                        vadData.index = 21;
                        vadData.data = null;
                    }
                    return 0;
                }
            }
            int errorCode = 0;
            ByteArrayOutputStream out = null;
            try {
                out = new ByteArrayOutputStream();
                byte[] tAudio;
                int ret;
                EVad.ReadStatus readStatus;
                // Reset per call, so the score reflects only this call's chunks.
                averageScore = 0;//实时音频得分
                // Stays 18 unless a status-1 frame arrives in this call, so a later call without a
                // new status 1 reports 18 although hasSpeech is still true.
                int resultVad = 18;
                int count = 0;
                int voiceLen = chunkSize;
                readLoop:
                for (int i = 0; i < len || (len == 0 && i == 0); i += voiceLen) {
                    if (len > 0) {
                        if (i + chunkSize >= len) {
                            voiceLen = len - i;
                        } else {
                            voiceLen = chunkSize;
                        }
                        tAudio = new byte[voiceLen];
                        System.arraycopy(audio, i, tAudio, 0, voiceLen);
                        ret = engine.writeAudio(tAudio, voiceLen);
                        if (ret != 0) {
                            SpeechLog.error(TAG, "processAudioData | processAudioData fail, error code is : " + ret);
                            return ret;
                        }
                        // Volume is queried with no buffer after each write and summed for the
                        // average taken after the loop.
                        final int wake = engine.calcVolume(null,0);
                        averageScore += wake;
                        count++;
                    }
                    // Reads until the detector reports status 0, collecting the audio of statuses
                    // 1, 2 and 3 into out.
                    while (true) {
                        readStatus = new EVad.ReadStatus();
                        ret = engine.read(readStatus);
                        if (ret != 0) {
                            SpeechLog.error(TAG, "processAudioData | readAudio fail, error code is : " + ret);
                            return ret;
                        }
                        tAudio = readStatus.audios;
                        int status = readStatus.nFrame;
                        switch (readStatus.nVadStatus) {
                            case 1:
                                if (Log.DEBUG >= SpeechLog.getLogLevel()) {
                                    SpeechLog.debug(TAG, "processAudioData | evad status: 1 " + readStatus.size + ", frame is : " + status);
                                }
                                // Only the first status-1 frame sets beginPoint; it is kept until
                                // resetState.
                                if (-1 == beginPoint) {
                                    beginPoint = readStatus.nFrame * 10 * 32;
                                }
                                if (null != tAudio) {
                                    out.write(tAudio, 0, readStatus.size);
                                }
                                // beginPoint always equals to first state 1 beginPoint
                                resultVad = 1025;
                                hasSpeech = true;
                                break;
                            case 3:
                                if (Log.DEBUG >= SpeechLog.getLogLevel()) {
                                    SpeechLog.debug(TAG, "processAudioData | evad status: 3 " + readStatus.size + ", frame is : " + status);
                                }
                                if (null != tAudio) {
                                    out.write(tAudio, 0, readStatus.size);
                                }
                                // Each status 3 overwrites endPoint, so the last reported end
                                // wins.
                                endPoint = readStatus.nFrame * 10 * 32;
                                hasSpeechEnd = true;
                                break;
                            case 4:
                                if (Log.DEBUG >= SpeechLog.getLogLevel()) {
                                    SpeechLog.debug(TAG, "processAudioData | evad status: 4 " + readStatus.size + ", frame is : " + status);
                                }
                                isEnded = true;
                                break;
                            case 2:
                                if (null != tAudio) {
                                    out.write(tAudio, 0, readStatus.size);
                                }
                                break;
                            default:
                                break;
                        }
                        if (readStatus.nVadStatus == 0) {
                            break;
                        }
                        // Stops both loops, so chunks after the end are never written to the
                        // detector.
                        if (readStatus.nVadStatus == 4) {
                            // 端点检测结束，不再处理剩余音频
                            break readLoop;
                        }
                    }
                }
                // Final codes apply only before flush: 20 when the session ended with no speech,
                // 19 when it ended after a speech end; otherwise 1025 or 18 stays.
                if (!flushed && isEnded) {
                    if (!hasSpeech) {
                        resultVad = 20;
                    }
                    else {
                        if (hasSpeechEnd) {
                            resultVad = 19;
                        }
                    }
                }
                if (null != vadData) {
                    // Offsets are passed raw, still scaled by 32, and -1 when not reported.
                    vadData.startOffset = beginPoint;
                    vadData.endOffset = endPoint;
                    vadData.index = resultVad;
                    if (out.size() > 0) {
                        vadData.data = out.toByteArray();
                    } else {
                        vadData.data = null;
                    }
                }
                // count is 0 for a drain call, leaving averageScore at 0.
                if (count != 0) {
                    averageScore /= count;//实时音频得分
                }
            } finally {
                IoUtils.closeQuietly(out);
            }
            return errorCode;
        }
    }

    /**
     * Clears per-utterance flags, offsets and the timeout byte count but keeps averageScore,
     * endTime and all settings; called by createEngine and stop.
     */
    public final void resetState() {
        hasSpeech = false;
        flushed = false;
        isEnded = false;
        hasSpeechEnd = false;
        beginPoint = -1;
        endPoint = -1;
        speechBytes = 0;
    }

    /**
     * Clamps to [1000, 60000] ms before passing it on; takes no lock itself, while setParam and
     * createEngine call it holding this.
     */
    public final int setBeginPoint(int time) {
        if (Log.DEBUG >= SpeechLog.getLogLevel()) {
            SpeechLog.debug(TAG, "setBeginPointParam");
        }

        if (!isCreated) {
            return 22001;
        }
        if (1000 > time) {
            SpeechLog.warn(TAG, "setBeginPointParam 1000 > time, set to " + 1000);
            time = 1000;
        } else if (60000 < time) {
            SpeechLog.warn(TAG, "setBeginPointParam 60000 < time, set to " + 60000);
            time = 60000;
        }
        return engine.setParam(TIME_FRONT_NAME, time + "");
    }

    /**
     * Clamps to [650, 60000] ms, so 500 becomes 650; endTime is stored even if the native call
     * then fails.
     */
    public final int setEndPoint(int time) {
        if (Log.DEBUG >= SpeechLog.getLogLevel()) {
            SpeechLog.debug(TAG, "setEndPointParam");
        }

        if (!isCreated) {
            return 22001;
        }

        if (650 > time) {
            SpeechLog.warn(TAG, "setEndPointParam 650 > time, set to " + 650);
            time = 650;
        } else if (60000 < time) {
            SpeechLog.warn(TAG, "setEndPointParam 60000 < time, set to " + 60000);
            time = 60000;
        }
        endTime = time;

        return engine.setParam(TIME_END_NAME_8K, time + "");
    }

    public int setParam(String key, String value) {
        synchronized (this) {
            try {
                // Timing keys go through the clamping setters rather than straight to the
                // detector; a non-numeric value lands in the catch and returns 20012.
                if (TIME_SPEECH_TIMEOUT.equals(key)) {
                    return setSpeechTimeout(Integer.parseInt(value));
                }
                else if (TIME_FRONT_NAME.equals(key)) {
                    return setBeginPoint(Integer.parseInt(value));
                }
                else if (TIME_END_NAME_8K.equals(key)) {
                    return setEndPoint(Integer.parseInt(value));
                }
                else if (WAV_ENABLE.equals(key)) {
                    // Accepted and ignored.
                    return 0;
                }
                else {
                    // Only "false" or "0", in any case, select plain audio; any other value, null
                    // included, enables the codec with a scaled chunk size. Timeout bytes are
                    // recomputed and the key is still forwarded to the detector.
                    if ("is_use_secret_codec".equals(key)) {
                        if ("false".equalsIgnoreCase(value) || "0".equalsIgnoreCase(value)) {
                            useSecretCodec = false;
                            chunkSize = 1600;
                        } else {
                            useSecretCodec = true;
                            chunkSize = (int) CodecUtils.scaleDown(1600L);
                        }
                        updateTimeoutBytes();
                    }
                    return engine.setParam(key, value);
                }
            }catch(NumberFormatException e){
                SpeechLog.errorThrowable(TAG, "", e);
            }
            return 20012;
        }
    }

    /**
     * 加载资源文件
     * @param theRes 资源文件路径
     */
    public int setResource(String theRes) {
        synchronized (this) {
            if (Log.DEBUG >= SpeechLog.getLogLevel()) {
                SpeechLog.debug(TAG, "setRes");
            }

            return engine.setRes(theRes);
        }
    }

    /**
     * 设置超时时长。写入的音频总长度达到此时长后，返回超时结果。
     * @param time 超时时长，单位：毫秒。范围[3000, 60000]
     * @return 0：成功；22001：未初始化。
     */
    public final int setSpeechTimeout(int time) {
        if (Log.DEBUG >= SpeechLog.getLogLevel()) {
            SpeechLog.debug(TAG, "setSpeechTimeout");
        }

        if (!isCreated) {
            return 22001;
        }
        if (3000 > time) {
            SpeechLog.warn(TAG, "setSpeechTimeout 3000 > time, set to " + 3000);
            time = 3000;
        } else if (60000 < time) {
            SpeechLog.warn(TAG, "setSpeechTimeout 60000 < time, set to " + 60000);
            time = 60000;
        }
        // speechBytes is not reset, so a shorter timeout applies from the next processAudio call
        // against bytes already counted.
        speechTimeout = time;
        updateTimeoutBytes();
        return 0;
    }

    /**
     * Must run after speechTimeout or useSecretCodec changes; the codec case scales the byte count
     * through CodecUtils.
     */
    public final void updateTimeoutBytes() {
        speechTimeoutBytes = speechTimeout * 16 * 2;
        if (useSecretCodec) {
            speechTimeoutBytes = (int) CodecUtils.scaleDown(speechTimeoutBytes);
        }
    }

    public int start() {
        synchronized (this) {
            if (Log.DEBUG >= SpeechLog.getLogLevel()) {
                SpeechLog.debug(TAG, "start");
            }

            if (!isCreated) {
                SpeechLog.error(TAG, "start | mIsCreated: " + isCreated);
                return 22001;
            }

            return engine.start();
        }
    }

    public int stop() {
        synchronized (this) {
            if (Log.DEBUG >= SpeechLog.getLogLevel()) {
                SpeechLog.debug(TAG, "stop");
            }

            if (!isCreated) {
                SpeechLog.error(TAG, "stop | mIsCreated: " + isCreated);
                return 22001;
            }

            // State is reset even when the native stop returns an error, so the next utterance
            // starts with -1 offsets and zero bytes.
            int ret = engine.stop();
            resetState();
            return ret;
        }
    }

    /**
     * Descriptive fields used only by the constructors and accessors below; the detection methods
     * never read them.
     */
    public String engineType;
    public String wakeId;
    public String resPath;

    public VadEngine() {
        this(null, null, -1, null, null, null, null, null, null, null, null, null);
    }

    /**
     * Keeps only engineType, wakeId and resPath; other arguments are dropped and no native engine
     * is made, so engine stays null and speechTimeout 0.
     */
    public VadEngine(String label, String engineType, int index, String wakeId, String sessionId, String audioPath,
            String text, String beginTime, String endTime, String result, String resPath, String extra) {
        this.engineType = engineType;
        this.wakeId = wakeId;
        this.resPath = resPath;
    }

    public String getEngineType() {
        return engineType;
    }

    public String getResPath() {
        return resPath;
    }

    public String getWakeId() {
        return wakeId;
    }

    public void setEngineType(String engineType) {
        this.engineType = engineType;
    }

    public void setResPath(String resPath) {
        this.resPath = resPath;
    }

    public void setWakeId(String wakeId) {
        this.wakeId = wakeId;
    }
}
