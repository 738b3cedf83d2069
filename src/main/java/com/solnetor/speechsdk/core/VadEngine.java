/*
 * Wraps the native VadAccessor as one reference-counted shared instance that finds speech start
 * and end points in streamed audio. After getInstance, callers create, optionally set parameters
 * and resources, start, then feed processAudio repeatedly; flush marks input as finished so only
 * zero-length calls drain remaining results, and stop resets per-session state. processAudio cuts
 * data into frameSize chunks, writes each to the native engine, drains its read results, collects
 * returned audio and endpoints, and reports a status in VadData. A byte budget derived from
 * mSpeechTimeout ends a session early. start, stop, flush, processAudio and the clamping setters
 * return 22001 until create succeeds.
 */
package com.solnetor.speechsdk.core;

import android.content.Context;

import com.solnetor.yd.vad.EVad;

import java.io.ByteArrayOutputStream;

/**
 * @Applicability : VadEngine引擎封装类，单例Vad引擎实例
 * --1.创建Vad引擎
 * --2.开关Vad引擎 --3.消耗音频数据
 */
public class VadEngine {

    /**
     * @Applicability : VadEngine引擎实例
     */
    public static volatile VadEngine instance = null;
    /**
     * @Applicability : 引用计数，单例VadEngine引擎计数，用于计算VadEngine引擎创建及销毁，引擎创建会多一次引用，引擎销毁会多一次释放
     */
    public static volatile int refCount = 0;
    /**
     * @Applicability : VadEngine引擎native模块，用于调取引擎底层算法
     */
    public VadAccessor nativeEngine = null;
    /**
     * @Applicability : VadEngine引擎初始化状态，是否已经在本地JNI创建
     */
    public volatile boolean mIsCreated = false;
    /**
     * Clamped end time in ms last passed to setEndPointParam; getEndPointFrames subtracts it from
     * its result.
     */
    public int mEndPointOffset;
    /**
     * -1 until the first native status 1 of a session, then nFrame * 10 * 32, e.g. nFrame 50 gives
     * 16000.
     */
    public int mBeginPoint;
    /**
     * -1 until a native status 3 arrives; each later status 3 overwrites it with nFrame * 10 * 32.
     */
    public int mEndPoint;
    /**
     * @Applicability : VadEngine 预消耗音频标识
     */
    public boolean mIsFlushed;
    /**
     * @Applicability : VadEngine 算法检测到人说话标识
     */
    public boolean mIsSpeechStarted;
    /**
     * @Applicability : VadEngine 算法检测结束（状态4）标识
     */
    public boolean mIsEndDetected;
    /**
     * @Applicability : VadEngine 算法检测到人结束说话标识
     */
    public boolean mIsSpeechEnded;
    /**
     * @Applicability : VadEngine 每帧写入后本地引擎返回值的平均值
     */
    public int mPendingBytes = 0;
    /**
     * @Applicability : VadEngine 当前已消耗音频片段
     */
    public int mCurSpeechBytes;
    /**
     * @Applicability : VadEngine 超时前的最大消耗音频片段，即mSpeechTimeout的字节数表示
     */
    public int mSpeechTimeoutBytes;
    /**
     * @Applicability : VadEngine 超时时长
     */
    public int mSpeechTimeout = 30000; // default 30000 ms
    /**
     * Set through the is_use_secret_codec parameter; when true, frameSize and the timeout byte
     * budget are passed through ConvertUtils.toSamples.
     */
    public boolean useSecretCodec = false;
    /**
     * Bytes handed to the native engine per write in processAudio; the last chunk of a call may be
     * shorter.
     */
    public int frameSize = 1600;

    public VadEngine(Context context) {
        // Runs before the library loads, turning the default 30000 ms into 960000 bytes; the
        // native engine is not created here.
        updateSpeechTimeoutBytes();

        nativeEngine = new VadAccessor();
        // A load failure is only logged; the instance is still built and returned.
        if (!nativeEngine.loadLibrary(context)) {
            Logger2.error("VadEngine", "lib load failed");
        } else {
            Logger2.info("VadEngine", "lib loaded, version = " + nativeEngine.getVersion());
        }
    }

    /**
     * @Applicability : VadEngine 引擎的线程安全单例
     */
    public static VadEngine getInstance(Context context) {
        synchronized (VadEngine.class) {
            if (null == instance) {
                instance = new VadEngine(context);
            }

            // Counted on every call, including reuse, so each getInstance needs one matching
            // releaseInstance: two gets and one release leave the count at 1 and the engine alive.
            ++refCount;
            Logger2.info("VadEngine", "createInstance | after refCnt = " + refCount);

            return instance;
        }
    }

    /**
     * @Applicability : VadEngine 引擎释放,当无引用时，实际触发引擎底层销毁
     */
    public static void releaseInstance() {
        synchronized (VadEngine.class) {
            if (null == instance) {
                return;
            }

            --refCount;
            Logger2.info("VadEngine", "destroyInstance | after refCnt = " + refCount);

            // Destroys and drops the instance once the count reaches zero, so the next getInstance
            // builds a new engine starting at 1.
            if (refCount <= 0) {
                instance.destroy();
                instance = null;
            }
        }
    }

    /**
     * Returns the current instance, possibly null, without changing refCount.
     */
    public static VadEngine getExistingInstance() {
        synchronized (VadEngine.class) {
            return instance;
        }
    }

    /**
     * @Applicability : VadEngine 将音频交给本地引擎计算，数据为空时返回上次处理的平均值
     */
    public int writeAudio(byte[] data, int len) {
        synchronized (this) {
            // Empty input returns the per-chunk average of calcVolume results left by the last
            // processAudio; otherwise data goes to calcVolume, not through the VAD pipeline.
            if (data == null || len < 1) {
                return mPendingBytes;
            }

            return nativeEngine.calcVolume(data, len);
        }
    }

    public int create() {
        synchronized (this) {
            int err;
            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug("VadEngine", "create");
            }

            // Creation happens once; later calls return 0 without touching the native engine.
            if (!mIsCreated) {
                err = nativeEngine.create();
                if (0 != err) {
                    Logger2.error("VadEngine", "create errorCode = " + err);
                    return err;
                } else {
                    // The flag is set before the defaults are applied because the setters return
                    // 22001 while mIsCreated is false. Defaults: begin 3000 ms, end 2000 ms,
                    // timeout 30000 ms.
                    mIsCreated = true;
                    setBeginPointParam(3000);
                    setEndPointParam(2000);
                    setSpeechTimeout(30000);
                    resetState();
                }
            }
            return 0;
        }

    }

    /**
     * @Applicability : VadEngine 引擎销毁
     */
    public final int destroy() {
        synchronized (this) {
            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug("VadEngine", "destroy");
            }

            // Called whether or not create succeeded; afterwards start, stop, flush and
            // processAudio return 22001 until create runs again.
            nativeEngine.destroy();

            mIsCreated = false;

            return 0;
        }
    }

    /**
     * @Applicability : VadEngine 刷新，之后不再接受新的音频
     */
    public int flush() {
        synchronized (this) {
            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug("VadEngine", "flush");
            }

            int result;

            if (!mIsCreated) {
                result = 22001;
            } else {
                result = nativeEngine.flush();
                if (result != 0) {
                    Logger2.error("VadEngine", "flush | flush error, error code is : " + result);
                }
            }

            // Set even when not created or when the native flush fails; from here processAudio
            // rejects non-empty data until stop clears the flag.
            mIsFlushed = true;
            return result;
        }
    }

    public int getBeginPointFrames() {
        if (mBeginPoint < 0) {
            return -1;
        }

        // The begin point is stored as nFrame * 320, so this yields nFrame * 10: 16000 becomes
        // 500. Returns -1 before speech starts.
        return mBeginPoint / 32;
    }

    public int getEndPointFrames() {
        if (mEndPoint < 0) {
            return -1;
        }

        // Returns -1 until a status 3 sets mEndPoint; otherwise divides it by 32 and subtracts
        // mEndPointOffset.
        return (mEndPoint / 32) - mEndPointOffset;
    }

    public String getVersion() {
        String version = nativeEngine.getVersion();
        return version;
    }

    /**
     * @Applicability : Vad引擎，设置参数
     * @NOTE ：数值参数无效时返回20012
     */
    public int setParam(String paramName, String paramValue) {
        synchronized (this) {
            try {

                // The three timing parameters are parsed here and sent through the clamping
                // setters rather than straight to the native engine; vad_wav_enable is accepted
                // and ignored.
                if ("vad_time_out".equals(paramName)) {
                    int speechTimeout = Integer.parseInt(paramValue);
                    return setSpeechTimeout(speechTimeout);
                } else if ("vad_front_time".equals(paramName)) {
                    int beginPoint = Integer.parseInt(paramValue);
                    return setBeginPointParam(beginPoint);
                } else if ("vad_end_time".equals(paramName)) {
                    int endPoint = Integer.parseInt(paramValue);
                    return setEndPointParam(endPoint);
                } else if ("vad_wav_enable".equals(paramName)) {
                    return 0;
                }

                if ("is_use_secret_codec".equals(paramName)) {
                    // Only "false" or "0", in any letter case, disable the codec; any other value,
                    // including null, enables it.
                    if ("false".equalsIgnoreCase(paramValue)
                            || "0".equalsIgnoreCase(paramValue)) {
                        useSecretCodec = false;
                        frameSize = 1600;
                    } else {
                        useSecretCodec = true;
                        frameSize = (int) ConvertUtils.toSamples(1600);
                    }
                    // The timeout budget is recomputed because its byte conversion depends on the
                    // flag; the parameter is then also passed to the native engine.
                    updateSpeechTimeoutBytes();
                }

                return nativeEngine.setParam(paramName, paramValue);
            } catch (NumberFormatException e) {
                Logger2.error("VadEngine", "", e);
            }

            return 20012;
        }
    }

    /**
     * @Applicability : Vad引擎，设置资源
     */
    public int setRes(String resPath) {
        synchronized (this) {
            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug("VadEngine", "setRes");
            }

            // Forwarded without checking mIsCreated.
            int result = nativeEngine.setResInfo(resPath);
            return result;
        }
    }

    /**
     * @Applicability : Vad引擎，开启
     */
    public int start() {
        synchronized (this) {
            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug("VadEngine", "start");
            }

            int result = 22001;
            if (mIsCreated) {
                result = nativeEngine.start();
            } else {
                Logger2.error("VadEngine", "start | mIsCreated: false");
            }
            return result;
        }
    }

    /**
     * @Applicability : Vad引擎，停止
     */
    public int stop() {
        synchronized (this) {
            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug("VadEngine", "stop");
            }

            int result = 22001;

            if (mIsCreated) {
                result = nativeEngine.stop();

                // Clears flags, endpoints and the byte count so the next session starts fresh;
                // skipped when not created.
                resetState();
            } else {
                Logger2.error("VadEngine", "stop | mIsCreated: false");
            }

            return result;
        }
    }

    /**
     * @Applicability : VadEngine 引擎音频处理
     * @NOTE ：输出VadData值得VadData中包含了VAD状态、前端时间、后端时间、音频数据
     * * 正常返回0
     */
    public int processAudio(byte[] data, int len, VadData out) {
        synchronized (this) {
            int ret = 0;

            if (!mIsCreated) {
                ret = 22001;
                Logger2.error("VadEngine", "processAudioData | IsCreated = false");
            } else {
                // After status 4 every later call returns 21004; after flush only zero-length
                // calls pass, so pending results can still be read.
                if (mIsEndDetected || (mIsFlushed && 0 != len)) {
                    Logger2.error("VadEngine", "processAudioData | after flush write audio error");
                    return 21004;
                }

                // Bytes are counted before processing; once the session total reaches
                // mSpeechTimeoutBytes the call returns status 21 without writing this chunk. With
                // the default 960000 bytes and 1600-byte calls, the 600th call trips it, and every
                // later non-empty call does too until stop resets the count.
                if (len > 0) {
                    mCurSpeechBytes += len;
                    if (mSpeechTimeoutBytes <= mCurSpeechBytes) {
                        if (3 >= Logger2.getLogLevel()) {
                            Logger2.debug("VadEngine", "speech timeout, SpeechByte = " + mCurSpeechBytes);
                        }
                        if (out != null) {
                            out.status = 21;
                            out.audio = null;
                        }
                        return 0;
                    }
                }

                // VAD状态，通过out返回
                int status = 18;
                // compute the number of audio frames in "data"
                int audioFrameNum = 0;
                // Byte offset in data of the next chunk to write.
                int cur = 0;
                int audioSize = frameSize;
                ByteArrayOutputStream audioBuf = null;
                try {
                    audioBuf = new ByteArrayOutputStream();

                    // Reset per call, summed over written chunks and divided by their count at the
                    // end.
                    mPendingBytes = 0;
                    frameLoop:
                    do {
                        // Ends once all bytes are consumed; a zero-length call still makes one
                        // pass that only reads, which drains results after flush. Example: len
                        // 4000 with frameSize 1600 writes 1600, 1600, then 800, and cur reaches
                        // 4800 to exit.
                        if (cur >= len && (len != 0 || cur > 0)) {
                            break;
                        }

                        if (len > 0) {
                            // The final chunk takes whatever remains, which can be a full
                            // frameSize when len is an exact multiple.
                            if (cur + frameSize < len) {
                                audioSize = frameSize;
                            } else {
                                audioSize = len - cur;
                            }

                            // Copied into its own array because the native write takes data from
                            // offset zero.
                            byte[] proccessData = new byte[audioSize];

                            System.arraycopy(data, cur, proccessData, 0, audioSize);

                            ret = nativeEngine.writeAudio(proccessData, audioSize);
                            if (ret != 0) {
                                Logger2.error("VadEngine", "processAudioData | processAudioData fail, error code is : " + ret);
                                return ret;
                            }

                            // After each write, calcVolume with no data is queried and its result
                            // added to mPendingBytes.
                            int pendingSize = nativeEngine.calcVolume(null, 0);
                            mPendingBytes += pendingSize;

                            audioFrameNum++;
                        }

                        int nVadStatus;
                        // Reads repeatedly: status 0 advances cur to the next chunk, status 4
                        // leaves both loops, and any other status keeps reading.
                        do {
                            // 准备空间用于接收数据
                            EVad.ReadStatus readStatus = new EVad.ReadStatus();
                            ret = nativeEngine.read(readStatus);
                            if (ret != 0) {
                                Logger2.error("VadEngine", "processAudioData | readAudio fail, error code is : " + ret);
                                return ret;
                            } else {
                                byte[] vadResult = readStatus.audios;
                                int nFrame = readStatus.nFrame;

                                nVadStatus = readStatus.nVadStatus;
                                switch (nVadStatus) {
                                    case 1: {
                                        if (3 >= Logger2.getLogLevel()) {
                                            Logger2.debug("VadEngine", "processAudioData | evad status: 1 "
                                                    + readStatus.size + ", frame is : " + nFrame);
                                        }

                                        // Only the first status 1 of a session sets the begin
                                        // point, since resetState puts -1 back only on create and
                                        // stop.
                                        if (-1 == mBeginPoint) {
                                            mBeginPoint = nFrame * 10 * 32;
                                        }
                                        if (vadResult != null) {
                                            audioBuf.write(vadResult, 0, readStatus.size);
                                        }
                                        mIsSpeechStarted = true;
                                        // Marks this call's result as 1025 whenever any status 1
                                        // is read during it.
                                        status = 1025;
                                        break;
                                    }
                                    case 2: {
                                        if (vadResult != null) {
                                            audioBuf.write(vadResult, 0, readStatus.size);
                                        }
                                        break;
                                    }
                                    case 3: {
                                        if (3 >= Logger2.getLogLevel()) {
                                            Logger2.debug("VadEngine", "processAudioData | evad status: 3 " + readStatus.size + ", " +
                                                    "frame is : " + nFrame);
                                        }

                                        if (vadResult != null) {
                                            audioBuf.write(vadResult, 0, readStatus.size);
                                        }
                                        // Each status 3 overwrites the end point, so the last one
                                        // read is kept.
                                        mEndPoint = readStatus.nFrame * 10 * 32;
                                        mIsSpeechEnded = true;
                                        break;
                                    }
                                    case 4: {
                                        if (3 >= Logger2.getLogLevel()) {
                                            Logger2.debug("VadEngine", "processAudioData | evad status: 4 " + readStatus.size + ", frame is : " + nFrame);
                                        }

                                        mIsEndDetected = true;
                                        break;
                                    }
                                }

                                // 当前帧已读完，处理下一帧
                                if (nVadStatus == 0) {
                                    cur += frameSize;
                                    continue frameLoop;
                                }
                            }
                        } while (nVadStatus != 4);

                        // Reached only after status 4; any bytes of data not yet written are
                        // dropped.
                        break;
                    } while (true);

                    // Final status: 18 unless a status 1 set 1025; when end is detected without a
                    // flush, 20 replaces it if speech never started, or 19 if speech both started
                    // and ended.
                    if (!mIsFlushed && mIsEndDetected) {
                        if (!mIsSpeechStarted) {
                            status = 20;
                        } else if (mIsSpeechEnded) {
                            status = 19;
                        }
                    }

                    if (out != null) {
                        out.beginOffset = mBeginPoint;
                        out.endOffset = mEndPoint;
                        out.status = status;
                        // Audio is null when no read returned any.
                        out.audio = (audioBuf.size() > 0) ? audioBuf.toByteArray() : null;
                    }

                    // A zero-length call writes no chunk, so the sum stays 0 and no division
                    // happens.
                    if (audioFrameNum != 0) {
                        mPendingBytes /= audioFrameNum;
                    }
                } finally {
                    // Runs on every exit path, including the early returns on native errors.
                    IoUtils.closeQuietly(audioBuf);
                }
            }
            return ret;
        }
    }

    /**
     * Clamps to 3000..60000 ms and only updates the Java-side byte budget; the native engine is
     * not told. Example: 1000 becomes 3000, a budget of 96000 bytes.
     */
    public final int setSpeechTimeout(int timeout) {
        if (3 >= Logger2.getLogLevel()) {
            Logger2.debug("VadEngine", "setSpeechTimeout");
        }

        if (!mIsCreated) {
            return 22001;
        }

        int maxValue = 60 * 1000;
        int minValue = 3 * 1000;
        if (minValue > timeout) {
            Logger2.warn("VadEngine", "setSpeechTimeout " + minValue + " > time, set to " + minValue);
            timeout = minValue;
        } else if (maxValue < timeout) {
            Logger2.warn("VadEngine", "setSpeechTimeout " + maxValue + " < time, set to " + maxValue);
            timeout = maxValue;
        }

        mSpeechTimeout = timeout;
        updateSpeechTimeoutBytes();
        return 0;
    }

    /**
     * Clamps to 1000..60000 ms and sends it as vad_front_time; nothing is stored locally.
     */
    public final int setBeginPointParam(int time) {
        if (3 >= Logger2.getLogLevel()) {
            Logger2.debug("VadEngine", "setBeginPointParam");
        }

        if (!mIsCreated) {
            return 22001;
        }

        int maxValue = 60 * 1000;
        int minValue = 1 * 1000;
        if (minValue > time) {
            Logger2.warn("VadEngine", "setBeginPointParam " + minValue + " > time, set to " + minValue);
            time = minValue;
        } else if (maxValue < time) {
            Logger2.warn("VadEngine", "setBeginPointParam " + maxValue + " < time, set to " + maxValue);
            time = maxValue;
        }

        return nativeEngine.setParam("vad_front_time", "" + time);
    }

    /**
     * Clamps to 650..60000 ms, stores it in mEndPointOffset and sends it as vad_end_time.
     */
    public final int setEndPointParam(int time) {
        if (3 >= Logger2.getLogLevel()) {
            Logger2.debug("VadEngine", "setEndPointParam");
        }

        if (!mIsCreated) {
            return 22001;
        }

        int maxValue = 60 * 1000;
        int minValue = 650;
        if (minValue > time) {
            Logger2.warn("VadEngine", "setEndPointParam " + minValue + " > time, set to " + minValue);
            time = minValue;
        } else if (maxValue < time) {
            Logger2.warn("VadEngine", "setEndPointParam " + maxValue + " < time, set to " + maxValue);
            time = maxValue;
        }

        mEndPointOffset = time;

        return nativeEngine.setParam("vad_end_time", "" + time);
    }

    /**
     * Called from create and stop; the -1 endpoints make both frame getters return -1.
     */
    public final void resetState() {
        mIsFlushed = false;
        mIsSpeechStarted = false;
        mIsEndDetected = false;
        mIsSpeechEnded = false;

        mBeginPoint = -1;
        mEndPoint = -1;

        mCurSpeechBytes = 0;
    }

    public final void updateSpeechTimeoutBytes() {
        // 32 bytes per ms of timeout: 30000 ms gives 960000; with the codec flag the result goes
        // through ConvertUtils.toSamples.
        int bytes = mSpeechTimeout * 32;
        mSpeechTimeoutBytes = useSecretCodec ? (int) ConvertUtils.toSamples(bytes) : bytes;
    }

}
