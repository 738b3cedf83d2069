/*
 * Wraps a native wake-word engine (Ivw6p0) and an optional voiceprint engine behind the
 * SpeechEngine3 interface. It covers resource loading, one native wake instance per wake model
 * (each driven by its own HandlerThread), audio feeding, stop with result gathering, voiceprint
 * verification with self-adaptation, and a multi-round voiceprint enrollment flow. The normal
 * order is: startRecognition loads the global resources, setParam("engine_type") builds instances,
 * handlers and ring buffers, getProgress starts, writeAudio feeds, getErrorCode stops and waits,
 * and getState tears everything down. Enrollment adds updateParams, then readResult per audio
 * chunk and setLogLevel per round, with wake detection restarted until enrollTotal rounds are
 * stored. Handler threads report failures through pendingError, and native statuses pass through
 * errorCodeMap.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.solnetor.hpr.yd.aitalk.AitalkContent;
import com.solnetor.yd.aitalk.Slot;
import com.solnetor.hpr.yd.common.ResSet;
import com.solnetor.hpr.yd.ivw.Ivw6p0;
import com.solnetor.speechsdk.core.IoUtils;
import com.solnetor.speechsdk.core.Md5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class IvwEngineAccessor implements SpeechEngine3 {

    /**
     * The bundle handed to init; startEnrollGrammar reads "grammar_path" from it, writes the built
     * "focus" back into it, then passes the same bundle to startRecognizeWith, so the focus value
     * persists between enrollment rounds.
     */
    public Bundle params;
    /**
     * Engine session used only by the enrollment content check: it builds the grammar, runs
     * recognition, receives tail audio and is stopped by setLogLevel to force a last result.
     */
    public EngineApi session;
    public AsrListener eventListener;
    /**
     * When non-empty, each enrollment round must also pass a recognition check that the spoken
     * text contains this string; when empty, a round is finished as soon as its wake segment
     * passes the duration check.
     */
    public String enrollExpectContent;
    /**
     * Minimum and maximum wake-segment length in milliseconds for enrollment, checked in
     * checkEnrollDuration; both start at 0, so any segment longer than 0 ms fails with 100606
     * until "vpr_enroll_max_time" is set.
     */
    public int vprMinTime;
    public int vprMaxTime;
    /**
     * When true, handler messages and the self-adapt runnable run on the calling thread instead of
     * being queued on the instance's HandlerThread.
     */
    public final boolean directDispatch = SpeechConfig.FLAG_DISABLED;
    /**
     * Decides whether vprEngine is built at all; when false vprEngine is null and verification,
     * enroll-resource loading and the vpr parts of teardown are skipped.
     */
    public final boolean useVpr = SpeechConfig.ENABLE_VAD;
    /**
     * Only takes effect when "engine_type" is next applied: decode mode "1" is set on the
     * instances when this is true and no enrollment buffer exists, otherwise "0".
     */
    public boolean ivwSecondVerify = false;
    // Maps native engine status codes to SDK error codes
    public final Map<Integer, Integer> errorCodeMap = new HashMap<Integer, Integer>() {
        {
            put(0, 0);
            put(10001, 22003);
            put(10002, 25000);
            // 10003 maps to 0 like status 0, so toErrorCode treats it as success; statuses absent
            // from this map become 20999.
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
            put(60007, 25107);
            put(60011, 25107);
        }
    };
    /**
     * Number of enrollment rounds to collect; it sizes enrollAudioSegments and the number of
     * numbered files storeEnrollAudioFiles writes.
     */
    public final int enrollTotal = SpeechConfig.LOG_LEVEL;
    public WakeupCallback wakeCallback = null;
    /**
     * Running count of resource ids handed out; startRecognition sets it to the last id plus one,
     * updateParams takes new ids from it, and getLastError lowers it once per deleted enroll set.
     */
    public int resSetCount = 0;
    /**
     * One list per ';'-separated entry of "wake_model_res_info"; index i of this list pairs with
     * wakeInstAddrs[i], wakeHandlers[i] and audioBuffers[i].
     */
    public List<List<ResSet>> wakeResSets = null;
    /**
     * Keyword count per IVW_KEYWORD set, appended in load order; "wake_cm" uses it to split its
     * values across res sets, so it lines up with wakeResSets only when every wake model has
     * exactly one keyword item.
     */
    public List<Integer> wakeWordCounts = null;
    /**
     * One list per ';'-separated entry of "vpr_model_res_info"; updateParams and setLogLevel index
     * it in step with enrollResSets.
     */
    public List<List<ResSet>> vprResSets = null;
    /**
     * Maps a wake keyword index to a position in vprResSets, filled from the ids embedded in each
     * ivector item's name; verifyWakeSegment reads it when there is a single wake model.
     */
    public SparseIntArray wakeToVprIndex = null;
    /**
     * Enrolled voiceprints loaded from "vpr_enroll_res_path"; at verification they are appended
     * after a model's res sets, and self-adaptation indexes them by the chosen model index.
     */
    public List<ResSet> verifyEnrollResSets = null;
    /**
     * Voiceprints under construction during enrollment, one empty set per vpr model created by
     * updateParams and updated once per accepted round.
     */
    public List<ResSet> enrollResSets = null;
    /**
     * Weight per enrolled voiceprint, keyed by that voiceprint's res id and starting at 0.0; the
     * same array is handed to the verifier factory, and "vpr_cm" overwrites the values in key
     * order.
     */
    public SparseArray<Float> vprCmWeights = new SparseArray<>();
    /**
     * Native instance handles, one per wake model; an entry of 0 means that instance has not been
     * created yet.
     */
    public long[] wakeInstAddrs = null;
    /**
     * Chosen at each start from engineType: true sends writeAudio to the wake handlers, false
     * writes straight into the vpr engine.
     */
    public boolean usingWake = true;
    /**
     * Bit flags: 0x100 selects wake detection, 0x200 selects voiceprint; 768 selects both. Updated
     * only after "engine_type" has been fully applied.
     */
    public int engineType = 0;
    /**
     * First error raised on a handler thread; the next writeAudio or stop returns it once and
     * clears it, and later errors are dropped while one is held.
     */
    public int pendingError = 0;
    public WakeHandler[] wakeHandlers = null;
    /**
     * Wake or verification result held for the current session; stop clears it unless enrollment
     * is active, and enrollment moves it through pendingResult.
     */
    public VerifyResult vprResult = null;
    /**
     * Per-instance audio buffers created as AudioSink4(5000, 16000); each handler appends what it
     * feeds its instance, so a wake segment can be cut out later by time.
     */
    public AudioSink4[] audioBuffers = null;
    /**
     * Extra milliseconds added to the end of a cut wake segment; stop resets it to 0.
     */
    public int extraTimeMs = 0;
    /**
     * vpr model index used when there is more than one wake model; with exactly one, the index
     * comes from wakeToVprIndex instead.
     */
    public int vprModelIndex = 0;
    /**
     * Set only when debug logging is on and used only for timing logs.
     */
    public long startTimeMs = -1L;
    /**
     * Non-null marks enrollment mode: it holds all enrollment audio, makes parseWakeJson keep its
     * result, forces decode mode "0" and keeps vprResult alive across stop.
     */
    public AudioSink4 enrollAudioBuf = null;
    public int enrollStoredCount = 0;
    public String storeEnrollDir = null;
    public String enrollName = null;
    /**
     * Wake audio of each accepted enrollment round, filled in order by setLogLevel and written as
     * numbered files once the last round is stored.
     */
    public final byte[][] enrollAudioSegments = new byte[enrollTotal][];
    public final IvwStrategy selfAdaptor = new IvwStrategy();
    public final SpeechEngine7 vprEngine = useVpr ? VerifyFactory.createVerifier(selfAdaptor, vprCmWeights) : null;
    /**
     * Read by the self-adapt runnable under the class-level lock so that an update never runs
     * after getState; startRecognition sets it back to false on every exit path.
     */
    public boolean destroyed = false;
    public boolean saveWakeupAudio = false;
    public String wakeupAudioPath = "";
    public boolean outputWakeupAudio = true;
    public boolean enrollPending = false;
    /**
     * Result whose content check is in progress or finished; the recognition callback marks it
     * final, and readResult or setLogLevel then moves it into vprResult.
     */
    public volatile VerifyResult pendingResult = null;
    /**
     * Released by the recognition callback on error or on the last result so that setLogLevel
     * stops waiting before its one-second limit.
     */
    public CountDownLatch enrollLatch = null;
    /**
     * Cleared at every start; while true, parseWakeJson builds its result but does not report it.
     */
    public boolean resultSuppressed = false;
    /**
     * Raw keyword-score result saved by parseWakeJson during enrollment; setLogLevel attaches
     * audio statistics to it and reports it when a round has no accepted wake.
     */
    public VerifyResult pendingWakeResult = null;
    /**
     * Receives recognition results for the enrollment content check started by startEnrollGrammar.
     */
    public RecognizeCallback asrListener = new RecognizeCallback() {
        @Override
        public void onError(int errorCode) {
            SpeechLog.error("Ivw6p0Accessor", "asr on error " + errorCode);
            if (enrollLatch != null) {
                enrollLatch.countDown();
            }
        }

        @Override
        public void onResult(List<AitalkContent> contentList, boolean isLast) {
            // Only acts while a content check is pending; the words of every slot are joined into
            // one string for matching.
            if (enrollPending) {
                StringBuilder resultContent = new StringBuilder();
                for (AitalkContent content : contentList) {
                    for (Slot slot : content.slots) {
                        resultContent.append(joinStrings("", slot.words));
                    }
                }
                String expectedContent = pendingResult.sessionConfig.text;
                // Two fixed phrases are swapped for alternates only in the text reported through
                // event 10701 and stored in the result; the match test uses the unaltered text.
                String correctedContent = resultContent.toString().replaceAll("\u5c0f\u8587\u5c0f\u8587", "\u5c0fv\u5c0fv")
                        .replaceAll("\u55e8\u557e\u8587", "hi jovi");
                SpeechLog.info("Ivw6p0Accessor", String.format("asr result %s isLast %b", resultContent, isLast));
                // Match is a plain substring test, e.g. expected "open" matches a recognized
                // "please open now".
                boolean isMatch = resultContent.toString().contains(expectedContent);
                SpeechLog.info("Ivw6p0Accessor", String.format("expect content %s  recognize content %s isMatch %b", expectedContent, resultContent, isMatch));
                Bundle bundle = new Bundle();
                bundle.putString("content", correctedContent);
                eventListener.onEvent(10701, 0, 0, bundle);
                // The first matching result, or the last result whichever way it went, finalizes
                // the check: path gets the text, flag the match, defaultFlag whether it was last,
                // and isFinal lets readResult finish the round.
                if (isMatch || isLast) {
                    pendingResult.sessionConfig.path = correctedContent;
                    pendingResult.sessionConfig.defaultFlag = isLast;
                    pendingResult.sessionConfig.flag = isMatch;
                    pendingResult.isFinal = true;
                    session.setRecognizeCallback(asrListener);
                    enrollPending = false;
                }
            }
            // The latch is released only on the last result, so setLogLevel can wait for
            // recognition to end after calling session.stop.
            if (isLast && enrollLatch != null) {
                enrollLatch.countDown();
            }
        }
    };
    /**
     * Single listener registered with both the native wake library and the vpr engine by
     * setListener.
     */
    public VprWakeupCallback wakeupListener = new VprWakeupCallbackImpl(this);

    /**
     * Writes one wake segment as raw PCM when "is_save_wakeup_audio" is "true"; with no configured
     * path the file path comes from VadAudioFileWriter, otherwise the directory is created and the
     * file is named by the current time in milliseconds. Write errors are logged, not returned.
     */
    public final void writeWakeupAudioFile(byte[] audioData) {
        String filePath;
        if (!saveWakeupAudio) {
            return;
        }
        if (audioData == null) {
            return;
        }

        if (TextUtils.isEmpty(wakeupAudioPath)) {
            filePath = VadAudioFileWriter.getIvwFilePath();
        } else {
            File directory = new File(wakeupAudioPath);
            if (!directory.exists()) {
                directory.mkdirs();
            }
            filePath = wakeupAudioPath + File.separator + System.currentTimeMillis() + ".pcm";
        }

        if (SpeechLog.getLogLevel() <= 3) {
            SpeechLog.debug("Ivw6p0Accessor", "debug wakeup audioPath = " + filePath);
        }

        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(filePath);
            fileOutputStream.write(audioData);
        } catch (IOException e) {
            SpeechLog.errorThrowable("Ivw6p0Accessor", "", e);
        } finally {
            // Runs even when opening failed and the stream is still null.
            IoUtils.closeQuietly(fileOutputStream);
        }
    }

    /**
     * Either runs the message at once on the caller's thread or queues it on the handler's thread,
     * depending on directDispatch.
     */
    public void dispatchMessage(WakeHandler handler, Message message) {
        if (directDispatch) {
            handler.handleMessage(message);
        } else {
            handler.sendMessage(message);
        }
    }

    /**
     * Turns the native keyword-score JSON into a result. Expects
     * {"rlt":[{"iresIndex":n,"ncm":m},...]}; for items (0,1200) and (1,900) the owner becomes
     * "0;1" and the label "1200;900". A missing "rlt" or field throws and is swallowed by the
     * catch, so nothing is reported. Outside enrollment the result goes to wakeCallback.onError;
     * during enrollment it is stored for setLogLevel.
     */
    public final void parseWakeJson(String jsonResult) {
        if (TextUtils.isEmpty(jsonResult)) {
            return;
        }

        if (wakeCallback == null) {
            return;
        }

        try {
            JSONArray rltArray = new JSONObject(jsonResult).optJSONArray("rlt");
            int length = rltArray.length();
            if (length == 0) {
                return;
            }

            StringBuilder iresBuilder = new StringBuilder();
            StringBuilder ncmBuilder = new StringBuilder();
            for (int i = 0; i < length; i++) {
                JSONObject item = rltArray.getJSONObject(i);
                iresBuilder.append(item.getInt("iresIndex"));
                ncmBuilder.append(item.getInt("ncm"));
                if (i != length - 1) {
                    iresBuilder.append(";");
                    ncmBuilder.append(";");
                }
            }

            VerifyResult verifyResult = new VerifyResult();
            VerifyResult.AudioBuffer audioBuffer = new VerifyResult.AudioBuffer();
            audioBuffer.enabled = false;
            audioBuffer.owner = iresBuilder.toString();
            audioBuffer.label = ncmBuilder.toString();
            verifyResult.secondaryParams = audioBuffer;

            // During enrollment the result is only kept, so a round without an accepted wake can
            // still be reported with these scores.
            if (enrollAudioBuf == null) {
                if (!resultSuppressed) {
                    wakeCallback.onError(verifyResult);
                }
            } else {
                pendingWakeResult = verifyResult;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the spoken-content check for an enrollment round; pendingResult must already hold a
     * wake result with secondaryParams. It builds a grammar, blocks until the grammar build
     * reports back, then starts recognition and feeds the audio captured after the wake word.
     */
    public final void startEnrollGrammar(AudioSink4 audioSink) {
        enrollPending = true;
        pendingResult.sessionConfig = new WakeupConfig.ConfigOptions();
        pendingResult.sessionConfig.text = enrollExpectContent;
        // Buffer length in ms is total bytes over bytes per ms; with 32 bytes per ms and 96000
        // bytes written this is 3000, so audio from the wake end (say 2000 ms) to 3000 ms is fed
        // to recognition.
        long duration = audioSink.getTotalSize() / audioSink.getBytesPerMs();
        byte[] audioData = extractAudioRange(audioSink, pendingResult.secondaryParams.endTime, duration, false);
        // Fresh buffer that readResult fills with the audio arriving while the check is pending.
        pendingResult.sessionConfig.params = new AudioSink4(10000, 16000);

        // One-element array so the build callback can replace the focus; it stays "sms.irf" if the
        // build fails.
        final String[] focus = {"sms.irf"};
        final CountDownLatch countDownLatch = new CountDownLatch(1);

        Bundle bundle = new Bundle();
        try {
            // Finite-state grammar with rules for two fixed wake phrases and for the expected
            // content, which is inserted as plain text.
            String grammarContent = String.format("#FSA 1.0;\r\n\r\n0\t1\t<wakeup1>\r\n0\t2\t<wakeup2>\r\n" +
                    "0\t3\t<expect>\r\n" +
                    "0\t3\t<expect>\r\n;\r\n\r\n" +
                    "<wakeup1>:%s;\r\n<wakeup2>:%s;\r\n<expect>:%s;", "\u5c0f\u8587\u5c0f\u8587", "\u55e8\u557e\u8587", pendingResult.sessionConfig.text);
            // GBK bytes are what is sent as "grm_data"; if that encoding is unavailable the bundle
            // is sent without grammar data.
            bundle.putByteArray("grm_data", grammarContent.getBytes("gbk"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        bundle.putInt("sample_rate", 16000);
        bundle.putString("grammar_path", params.getString("grammar_path"));
        bundle.putBoolean("is_grm_prebuild", false);
        bundle.putString("grammar_name", "enroll_trick");

        session.startRecognize(bundle, new AsrCallback() {
            @Override
            public void onSessionStart(SpeechException2 error) {
            }

            @Override
            public void onResult(SpeechException2 error, String result, int status, String id) {
            }

            @Override
            public void onEvent3(String grammar, SpeechException2 err, String id) {
                if (err != null) {
                    SpeechLog.error("Ivw6p0Accessor", id + " build error " + err);
                } else {
                    focus[0] = "sms.irf" + ";" + grammar;
                }
                countDownLatch.countDown();
            }
        });
        try {
            // No timeout: this thread blocks until the session calls onEvent3.
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Written into the shared params bundle, so the next round sees this focus until it is
        // replaced.
        params.putString("focus", focus[0]);
        this.session.startRecognizeWith(asrListener, params);
        this.session.writeAudio(audioData, audioData.length);
    }

    /**
     * Writes enrollment audio as raw PCM and returns 0, or 20010 on bad input or any I/O error.
     * With single set, only segments[0] goes to "<name>_<yyyyMMdd_HHmmssSSS>.pcm"; otherwise
     * enrollTotal files "<name>_1.pcm", "<name>_2.pcm" and so on are overwritten, and a null
     * segment among them makes the write fail.
     */
    public final int storeEnrollAudioFiles(byte[][] audioSegments, String directoryPath, String fileName, boolean single) {
        String filePath = directoryPath + File.separator + fileName;
        if (SpeechLog.getLogLevel() <= 3) {
            SpeechLog.debug("Ivw6p0Accessor", "voiceprint enroll audio save path is : " + filePath);
        }

        if (audioSegments == null || TextUtils.isEmpty(filePath)) {
            SpeechLog.warn("Ivw6p0Accessor", "store audio wrong");
            return 20010;
        }

        File directory = new File(directoryPath);
        // A regular file sitting where the directory should be is removed and replaced by a
        // directory.
        if (directory.exists()) {
            if (directory.isFile()) {
                directory.delete();
                directory.mkdirs();
            }
        } else {
            directory.mkdirs();
        }

        FileOutputStream fileOutputStream = null;
        try {
            int index;
            if (single) {
                Date date = new Date();
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmssSSS");
                File file = new File(directoryPath + File.separator + fileName + "_" + format.format(date) + ".pcm");
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
                fileOutputStream = new FileOutputStream(file);
                fileOutputStream.write(audioSegments[0]);
                fileOutputStream.close();
            } else {
                for (index = 0; index < enrollTotal; index++) {
                    File file = new File(directoryPath + File.separator + fileName + "_" + (index + 1) + ".pcm");
                    if (file.exists()) {
                        file.delete();
                    }
                    file.createNewFile();
                    fileOutputStream = new FileOutputStream(file);
                    fileOutputStream.write(audioSegments[index]);
                    fileOutputStream.close();
                }
            }
        } catch (Throwable e) {
            SpeechLog.warnThrowable("Ivw6p0Accessor", "", e);
            return 20010;
        } finally {
            IoUtils.closeQuietly(fileOutputStream);
        }
        return 0;
    }

    /**
     * Tears down the whole engine under the class-level lock that the self-adapt runnable also
     * takes, so a queued update sees destroyed and skips. Order: handler threads are stopped and
     * joined before their native instances are destroyed, and instances before the resources they
     * use, with global uninit last. Returns 21002 without JNI, 22003 on any exception, and
     * otherwise the vpr uninit code when vprEngine exists, else the wake uninit code.
     */
    @Override
    public int getState() {
        if (!isJniLoaded()) {
            SpeechLog.error("Ivw6p0Accessor", "destroy | jni not loaded");
            return 21002;
        }
        synchronized (IvwEngineAccessor.class) {
            SpeechLog.debug("Ivw6p0Accessor", "destroy | destroy start");
            destroyed = true;
            int errorCode;
            try {
                audioBuffers = null;
                if (vprEngine != null) {
                    vprEngine.release();
                }
                WakeHandler[] handlers = this.wakeHandlers;
                if (handlers != null) {
                    for (WakeHandler handler : handlers) {
                        if (handler != null) {
                            // Quitting discards queued messages; the join then waits until the
                            // thread has finished its current message, so no instance is touched
                            // after it is destroyed.
                            handler.getLooper().quit();
                            handler.getLooper().getThread().join();
                        }
                    }
                    this.wakeHandlers = null;
                }
                long[] instAddrs = this.wakeInstAddrs;
                if (instAddrs != null) {
                    for (long instAddr : instAddrs) {
                        Ivw6p0.JniGlobalDestroyInst(instAddr);
                    }
                    this.wakeInstAddrs = null;
                }
                if (vprEngine != null) {
                    if (verifyEnrollResSets != null) {
                        for (ResSet set : verifyEnrollResSets) {
                            vprEngine.deleteResource(set);
                        }
                        verifyEnrollResSets = null;
                    }
                    if (vprResSets != null) {
                        for (List<ResSet> resSets : vprResSets) {
                            for (ResSet set : resSets) {
                                vprEngine.deleteResource(set);
                            }
                        }
                        vprResSets = null;
                    }
                }
                if (wakeResSets != null) {
                    for (List<ResSet> resSets : wakeResSets) {
                        for (ResSet set : resSets) {
                            Ivw6p0.JniGlobalResDelete(set);
                        }
                    }
                    wakeResSets = null;
                }
                wakeWordCounts = null;
                wakeToVprIndex = null;
                resSetCount = 0;
                // Global uninit runs only after every instance and resource above has been
                // released.
                int status = Ivw6p0.JniUninitGlobal();
                errorCode = toErrorCode(status);
                if (SpeechLog.getLogLevel() <= 3) {
                    SpeechLog.debug("Ivw6p0Accessor", "destroy | JniUninitGlobal status = " + status + ", errorCode = " + errorCode);
                }
                if (vprEngine != null) {
                    errorCode = toErrorCode(vprEngine.uninitGlobal());
                }
                selfAdaptor.reset();
            } catch (Throwable e) {
                SpeechLog.errorThrowable("Ivw6p0Accessor", "", e);
                return 22003;
            }
            SpeechLog.debug("Ivw6p0Accessor", "destroy | destroy end");
            return errorCode;
        }
    }

    /**
     * Stops detection. Each handler gets a stop message sharing one latch counted to the instance
     * count, and this thread waits until all have flushed, read scores and stopped. A held handler
     * error is then returned once; otherwise session state is reset, keeping vprResult during
     * enrollment for setLogLevel.
     */
    @Override
    public int getErrorCode() {
        if (!isJniLoaded()) {
            SpeechLog.error("Ivw6p0Accessor", "stop | jni not loaded");
            return 21002;
        }
        try {
            boolean isUseWake = isWakeEngine(engineType);
            boolean isUseVpr = isVprEngine(engineType);
            if (isUseWake && wakeInstAddrs != null) {
                SpeechLog.debug("Ivw6p0Accessor", "mWakeInstAddrs size:" + wakeInstAddrs.length);
                CountDownLatch latch = new CountDownLatch(wakeInstAddrs.length);
                for (int i = 0; wakeInstAddrs.length > i; i++) {
                    WakeHandler handler = wakeHandlers[i];
                    dispatchMessage(handler, handler.obtainMessage(3, latch));
                }
                // On interruption the wait is repeated once so stop does not return while handlers
                // still run; a second interruption gives up waiting.
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    SpeechLog.warnThrowable("Ivw6p0Accessor", "", e);
                    try {
                        latch.await();
                    } catch (InterruptedException e2) {
                        SpeechLog.warnThrowable("Ivw6p0Accessor", "", e2);
                    }
                }
            }
            if (isUseVpr && SpeechLog.getLogLevel() <= 3) {
                SpeechLog.debug("Ivw6p0Accessor", "vprTimeInterval: " + (SystemClock.elapsedRealtime() - startTimeMs));
            }
            int error = this.pendingError;
            if (error != 0) {
                this.pendingError = 0;
                return error;
            }
            if (enrollAudioBuf == null) {
                vprResult = null;
            }
            extraTimeMs = 0;
            vprModelIndex = 0;
            return 0;
        } catch (Throwable e) {
            SpeechLog.errorThrowable("Ivw6p0Accessor", "", e);
            return 22003;
        }
    }

    /**
     * Applies one setting and returns 0 or an SDK error code. The two self-adapt keys work before
     * the native library loads; the rest need it. Unknown keys return 25102.
     */
    @Override
    public int setParam(String key, String value) {
        if (SpeechLog.getLogLevel() <= 3) {
            SpeechLog.debug("Ivw6p0Accessor", "setParam | key = " + key + ", value = " + value);
        }

        if ("is_vpr_self_adapt".equals(key)) {
            if (value.equals("true")) {
                selfAdaptor.setEnabled(true);
            } else if (value.equals("false")) {
                selfAdaptor.setEnabled(false);
            } else {
                return 25109;
            }
            return 0;
        }

        if ("is_vpr_self_adapt_debug".equals(key)) {
            if (value.equals("true")) {
                selfAdaptor.setReady(true);
            } else if (value.equals("false")) {
                selfAdaptor.setReady(false);
            } else {
                return 25109;
            }
            return 0;
        }

        if (!isJniLoaded()) {
            SpeechLog.error("Ivw6p0Accessor", "jni not loaded");
            return 21002;
        }

        // Any value except "false" turns second verify on; only "false" turns it off.
        if ("is_ivw_second_verify".equals(key)) {
            if (value.equals("true")) {
                ivwSecondVerify = true;
            } else if (value.equals("false")) {
                ivwSecondVerify = false;
            } else {
                ivwSecondVerify = true;
            }
            return 0;
        }

        // Only the exact string "true" enables saving; anything else disables it.
        if ("is_save_wakeup_audio".equals(key)) {
            if (value.equals("true")) {
                saveWakeupAudio = true;
            } else {
                saveWakeupAudio = false;
            }
            return 0;
        }

        if ("is_save_wakeup_audio_path".equals(key)) {
            wakeupAudioPath = value;
            return 0;
        }

        if ("is_output_wakeup_audio".equals(key)) {
            if (value.equals("true")) {
                outputWakeupAudio = true;
            } else {
                outputWakeupAudio = false;
            }
            return 0;
        }

        // Applies an engine type such as "256" (wake), "512" (vpr) or "768" (both).
        // startRecognition must have filled wakeResSets first, or the size lookups throw and 22003
        // is returned. engineType changes only after every step succeeds.
        if ("engine_type".equals(key)) {
            if (TextUtils.isEmpty(value)) {
                SpeechLog.error("Ivw6p0Accessor", "value is empty");
                return 25102;
            }

            try {
                int newEngineType = Integer.parseInt(value);
                boolean useWakeEngine = isWakeEngine(newEngineType);
                boolean useVprEngine = isVprEngine(newEngineType);
                int status = 0;
                if (useWakeEngine) {
                    if (this.wakeInstAddrs == null) {
                        this.wakeInstAddrs = new long[this.wakeResSets.size()];
                    }
                    if (this.wakeHandlers == null) {
                        this.wakeHandlers = new WakeHandler[this.wakeResSets.size()];
                    }
                    // Missing instances are created lazily, but default params, decode mode and
                    // handler creation are reapplied on every call, which is how restartWake and
                    // updateParams refresh the decode mode.
                    for (int i = 0; i < this.wakeInstAddrs.length; i++) {
                        long resAddr = this.wakeInstAddrs[i];
                        if (0L == resAddr) {
                            long[] addresses = new long[1];
                            // The native call writes the new instance handle into addresses[0].
                            int createStatus = Ivw6p0.JniGlobalCreateInst(true, addresses);
                            int createErrorCode = toErrorCode(createStatus);
                            if (createErrorCode != 0) {
                                SpeechLog.error("Ivw6p0Accessor", "wake JniGlobalCreateInst fail, errorCode: " + createErrorCode + ", status: " + createStatus + ", i: " + i);
                                return createErrorCode;
                            }
                            this.wakeInstAddrs[i] = addresses[0];
                        }

                        Map<String, String> defaultParams = ConfigParams.DEFAULT_PARAMS;
                        for (String paramKey : defaultParams.keySet()) {
                            int paramStatus = Ivw6p0.JniInstSetParam(this.wakeInstAddrs[i], paramKey, defaultParams.get(paramKey));
                            int paramErrorCode = toErrorCode(paramStatus);
                            if (paramErrorCode != 0) {
                                SpeechLog.error("Ivw6p0Accessor", "wake JniInstSetParam fail, errorCode: " + paramErrorCode + ", status: " + paramStatus + ", key: " + paramKey);
                                return paramErrorCode;
                            }
                        }

                        String decodeModeValue;
                        // Second-verify decoding is never used while an enrollment buffer exists.
                        if (ivwSecondVerify && enrollAudioBuf == null) {
                            decodeModeValue = "1";
                        } else {
                            decodeModeValue = "0";
                        }
                        SpeechLog.error("Ivw6p0Accessor", "IS_2ND_VERIFY = " + ivwSecondVerify + decodeModeValue);
                        int paramStatus = Ivw6p0.JniInstSetParam(this.wakeInstAddrs[i], "wivw_param_nDecModeType", decodeModeValue);
                        status = toErrorCode(paramStatus);
                        if (status != 0) {
                            SpeechLog.error("Ivw6p0Accessor", "wake JniInstSetParam fail, errorCode: " + status + ", status: " + paramStatus + ", i: " + i);
                            return status;
                        }

                        // Each instance gets its own HandlerThread, so start, write and stop for
                        // one instance run in order on that thread.
                        if (this.wakeHandlers[i] == null) {
                            String tag = "Ivw6p0Accessor.WakeHandler" + i;
                            HandlerThread thread = new HandlerThread(tag);
                            thread.start();
                            this.wakeHandlers[i] = new WakeHandler(thread.getLooper(), tag, i, this.wakeResSets.get(i), this.wakeInstAddrs[i]);
                        }
                    }
                }
                // The vpr engine is initialized once; later calls skip this when it reports ready.
                if (useVprEngine && !vprEngine.isReady()) {
                    status = vprEngine.init();
                    if (status != 0) {
                        return status;
                    }
                }
                if (useWakeEngine) {
                    // Existing buffers are reset rather than rebuilt; a type without the wake bit
                    // drops them.
                    if (this.audioBuffers == null) {
                        this.audioBuffers = new AudioSink4[this.wakeResSets.size()];
                        for (int i = 0; i < this.audioBuffers.length; i++) {
                            this.audioBuffers[i] = new AudioSink4(5000, 16000);
                        }
                    } else {
                        for (AudioSink4 buffer : this.audioBuffers) {
                            buffer.reset();
                        }
                    }
                } else {
                    this.audioBuffers = null;
                }
                engineType = newEngineType;
                return status;
            } catch (NumberFormatException e) {
                SpeechLog.errorThrowable("Ivw6p0Accessor", "", e);
                return 25102;
            } catch (UnsatisfiedLinkError e) {
                SpeechLog.errorThrowable("Ivw6p0Accessor", "", e);
                return 20021;
            } catch (Throwable e) {
                SpeechLog.errorThrowable("Ivw6p0Accessor", "", e);
                return 22003;
            }
        }

        // Sets per-keyword confidence thresholds. Values are ';'-separated and spread across wake
        // models by wakeWordCounts: with counts [2,3] and "a;b;c;d;e", a and b go to keywords 0
        // and 1 of model 0, and c, d, e to keywords 0 to 2 of model 1. Values beyond the last
        // model are ignored and the last status is returned.
        if ("wake_cm".equals(key)) {
            if (TextUtils.isEmpty(value)) {
                SpeechLog.error("Ivw6p0Accessor", "value is empty");
                return 25102;
            }

            // The split below reads values[0] after parseScore, so any value parseScore stores
            // back into the array is what gets applied.
            String[] values = new String[]{value};
            this.selfAdaptor.parseScore(values);
            String[] splitCms = values[0].split(";");
            if (splitCms == null || splitCms.length == 0) {
                SpeechLog.error("Ivw6p0Accessor", "splitCms is empty");
                return 25102;
            }

            // Each keyword res set owns a consecutive range of confidence values
            int resSetsIndex = -1;
            ResSet ivwKeyword = null;
            int baseIndex = 0;
            int nextBoundary = 0;
            int status = 0;
            for (int i = 0; splitCms.length > i; i++) {
                String splitCm = splitCms[i];
                if (TextUtils.isEmpty(splitCm)) {
                    SpeechLog.error("Ivw6p0Accessor", "splitCm is empty");
                    return 25102;
                }

                try {
                    // Crossing a boundary moves to the next model; baseIndex turns the global
                    // position into that model's keyword index.
                    if (nextBoundary <= i) {
                        resSetsIndex++;
                        if (resSetsIndex >= this.wakeResSets.size()) {
                            return status;
                        }
                        ivwKeyword = findResSetByType(this.wakeResSets.get(resSetsIndex), "IVW_KEYWORD");
                        int boundary = this.wakeWordCounts.get(resSetsIndex) + nextBoundary;
                        baseIndex = nextBoundary;
                        nextBoundary = boundary;
                    }
                    int paramStatus = Ivw6p0.JniGlobalResSetParam(ivwKeyword, "wres_keyword_ncm", (i - baseIndex) + ":" + splitCm);
                    status = toErrorCode(paramStatus);
                    if (status != 0) {
                        SpeechLog.error("Ivw6p0Accessor", "JniGlobalResSetParam fail, errorCode: " + status + "status: " + paramStatus + ", resSetsIndex: " + resSetsIndex);
                        return status;
                    }
                } catch (Throwable e) {
                    SpeechLog.errorThrowable("Ivw6p0Accessor", "", e);
                    return 22003;
                }
            }
            return status;
        }

        // Sets voiceprint weights by position: the i-th value goes to the i-th key of vprCmWeights
        // in ascending id order, so ids {5,6} with "0.3;0.7" give 5→0.3 and 6→0.7. More values
        // than weights returns 25102, after the earlier values have already been stored.
        if ("vpr_cm".equals(key)) {
            if (this.vprCmWeights == null) {
                SpeechLog.error("Ivw6p0Accessor", "VprCmMap = null");
                return 25000;
            }

            if (TextUtils.isEmpty(value)) {
                SpeechLog.error("Ivw6p0Accessor", "value is empty");
                return 25102;
            }

            String[] splitCms = value.split(";");
            if (splitCms == null || splitCms.length == 0) {
                SpeechLog.error("Ivw6p0Accessor", "splitCms is empty");
                return 25102;
            }

            for (int i = 0; splitCms.length > i; i++) {
                if (this.vprCmWeights.size() <= i) {
                    SpeechLog.error("Ivw6p0Accessor", "VprCmMap.size = " + this.vprCmWeights.size() + ", i = " + i);
                    return 25102;
                }

                String splitCm = splitCms[i];
                if (TextUtils.isEmpty(splitCm)) {
                    SpeechLog.error("Ivw6p0Accessor", "splitCm is empty");
                    return 25102;
                }

                try {
                    float weight = Float.parseFloat(splitCm);
                    int weightKey = this.vprCmWeights.keyAt(i);
                    this.vprCmWeights.put(weightKey, weight);
                } catch (NumberFormatException e) {
                    SpeechLog.errorThrowable("Ivw6p0Accessor", "", e);
                    return 25102;
                }
            }
            return 0;
        }

        // "true" and "false" in any case become "1" and "0"; any other value is passed to the
        // native layer unchanged.
        if ("is_use_secret_codec".equals(key)) {
            String setValue = "0";
            if ("true".equalsIgnoreCase(value)) {
                setValue = "1";
            } else if ("false".equalsIgnoreCase(value)) {
                setValue = "0";
            } else {
                setValue = value;
            }

            int status;
            try {
                int status2 = Ivw6p0.JniGlobalSetParam("is_use_secret_codec", setValue);
                status = toErrorCode(status2);
                if (SpeechLog.getLogLevel() <= 3) {
                    SpeechLog.debug("Ivw6p0Accessor", "JniGlobalSetParam status = " + status2 + ", errorCode = " + status);
                }
            } catch (Throwable e) {
                SpeechLog.errorThrowable("Ivw6p0Accessor", "", e);
                return 22003;
            }

            if (status == 0) {
                "1".equalsIgnoreCase(setValue);
            }
            return status;
        }

        if ("log_lvl".equals(key)) {
            try {
                int status2 = Ivw6p0.JniGlobalSetParam("log_lvl", value);
                int status = toErrorCode(status2);
                if (SpeechLog.getLogLevel() <= 3) {
                    SpeechLog.debug("Ivw6p0Accessor", "JniGlobalSetParam status = " + status2 + ", errorCode = " + status);
                }
                return status;
            } catch (Throwable e) {
                SpeechLog.errorThrowable("Ivw6p0Accessor", "", e);
                return 22003;
            }
        }

        if ("vpr_enroll_output_audio_dir_path".equals(key)) {
            this.storeEnrollDir = value;
            return 0;
        }

        if ("vpr_enroll_name".equals(key)) {
            if (TextUtils.isEmpty(value)) {
                SpeechLog.error("Ivw6p0Accessor", "vpr enroll name is empty");
                return 20012;
            }
            this.enrollName = value;
            return 0;
        }

        if ("enroll_expect_content".equals(key)) {
            this.enrollExpectContent = value;
            return 0;
        }

        // Unlike the other numeric keys, a non-numeric value here throws NumberFormatException to
        // the caller instead of returning an error code.
        if ("vpr_enroll_min_time".equals(key)) {
            this.vprMinTime = Integer.parseInt(value);
            return 0;
        }

        if ("vpr_enroll_max_time".equals(key)) {
            this.vprMaxTime = Integer.parseInt(value);
            return 0;
        }

        SpeechLog.warn("Ivw6p0Accessor", "unsupported key = " + key);
        return 25102;
    }

    /**
     * Only "optm_lib_name" is answered (with an empty string); every other key returns null.
     */
    @Override
    public String getParam(String key) {
        if ("optm_lib_name".equals(key)) {
            return "";
        }
        return null;
    }

    @Override
    public String getVersion() {
        if (!isJniLoaded()) {
            SpeechLog.error("Ivw6p0Accessor", "getVersion | jni not loaded");
            return null;
        }

        try {
            return Ivw6p0.JniGetVersion();
        } catch (Throwable e) {
            SpeechLog.errorThrowable("Ivw6p0Accessor", "", e);
        }
        return null;
    }

    /**
     * Returns the result of getErrorCode, so calling it stops detection.
     */
    @Override
    public int getSessionId() {
        return getErrorCode();
    }

    /**
     * Also stops detection through getErrorCode.
     */
    @Override
    public int getBufferSize() {
        return getErrorCode();
    }

    /**
     * Starts a session. With the wake bit set, each handler is told to start its instance and 0 is
     * returned at once; start failures show up later through pendingError. With only the vpr bit,
     * the vpr instance starts synchronously with all model sets followed by the enrolled sets.
     * When both bits are set the vpr instance is not started here.
     */
    @Override
    public int getProgress() {
        resultSuppressed = false;

        if (SpeechLog.getLogLevel() <= 3) {
            startTimeMs = SystemClock.elapsedRealtime();
        }

        if (!isJniLoaded()) {
            SpeechLog.error("Ivw6p0Accessor", "start | jni not loaded");
            return 21002;
        }

        try {
            boolean isUseWake = isWakeEngine(this.engineType);
            boolean isUseVpr = isVprEngine(this.engineType);
            // An engine type without either bit, including the initial 0, fails until
            // "engine_type" has been set.
            if (!isUseWake && !isUseVpr) {
                SpeechLog.error("Ivw6p0Accessor", "start | !isUseWake && !isUseVpr, EngineType = " + this.engineType);
                return 25102;
            }

            int status = 0;
            int errorCode = 0;
            if (isUseWake) {
                if (this.wakeInstAddrs == null) {
                    SpeechLog.error("Ivw6p0Accessor", "start | WakeInstAddrs = null");
                    return 25102;
                }

                List<List<ResSet>> wakeResSetsList = this.wakeResSets;
                if (wakeResSetsList == null || wakeResSetsList.size() == 0) {
                    SpeechLog.error("Ivw6p0Accessor", "start | WakeModelResSetss is empty");
                    return 25107;
                }

                for (int i = 0; this.wakeInstAddrs.length > i; i++) {
                    WakeHandler handler = this.wakeHandlers[i];
                    dispatchMessage(handler, handler.obtainMessage(1));
                }
            }

            if (isUseVpr && !isUseWake) {
                List<List<ResSet>> vprResSetsList = this.vprResSets;
                if (vprResSetsList == null || vprResSetsList.size() == 0) {
                    SpeechLog.error("Ivw6p0Accessor", "start | VprModelResSetss is empty");
                    return 25107;
                }

                List<ResSet> enrollResSetList = this.verifyEnrollResSets;
                if (enrollResSetList == null || enrollResSetList.size() == 0) {
                    SpeechLog.error("Ivw6p0Accessor", "start | mVerifyUseEnrollResSets is empty");
                    return 100610;
                }

                List<ResSet> mergedResSetList = new ArrayList<>();
                for (List<ResSet> resSetList : this.vprResSets) {
                    mergedResSetList.addAll(resSetList);
                }
                mergedResSetList.addAll(this.verifyEnrollResSets);
                ResSet[] resSetArray = mergedResSetList.toArray(new ResSet[mergedResSetList.size()]);
                status = this.vprEngine.startInstance(resSetArray);
                errorCode = toErrorCode(status);
                if (SpeechLog.getLogLevel() <= 3) {
                    SpeechLog.debug("Ivw6p0Accessor", "start | vpr JniInstStart status = " + status + ", errorCode = " + errorCode);
                }
            }

            this.usingWake = isUseWake;
            return errorCode;
        } catch (Throwable e) {
            SpeechLog.errorThrowable("Ivw6p0Accessor", "", e);
            return 22003;
        }
    }

    /**
     * Backup mode deletes any old "<path>.bak" and renames the file to it, first copying it to a
     * timestamped file when the self-adapt debug flag is on; restore mode deletes the file and
     * renames the backup back. Returns whether the rename worked, false on any exception.
     */
    public final boolean renameResFileWithBackup(String resPath, boolean shouldBackup) {
        boolean success;
        try {
            File originalFile = new File(resPath);
            File backupFile = new File(resPath + ".bak");
            if (shouldBackup) {
                if (selfAdaptor.isReady()) {
                    Date date = new Date();
                    SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmssSSS");
                    File newFile = new File(resPath + "_" + format.format(date));
                    IoUtils.copyFile(originalFile.getPath(), newFile.getPath());
                }
                backupFile.delete();
                success = originalFile.renameTo(backupFile);
            } else {
                originalFile.delete();
                success = backupFile.renameTo(originalFile);
            }
        } catch (Throwable e) {
            SpeechLog.errorThrowable("Ivw6p0Accessor", "", e);
            success = false;
        }
        return success;
    }

    /**
     * Feeds one chunk of audio, returning any held handler error first. In wake mode the same
     * array and length go to every handler by reference, so with queued dispatch the caller should
     * not overwrite it until the handlers have read it; in vpr mode it is written synchronously.
     */
    @Override
    public int writeAudio(byte[] data, int len) {
        if (!isJniLoaded()) {
            SpeechLog.error("Ivw6p0Accessor", "processData | jni not loaded");
            return 21002;
        }

        try {
            if (this.pendingError != 0) {
                int error = this.pendingError;
                this.pendingError = 0;
                return error;
            }

            int status = 0;
            int errorCode = 0;
            if (this.usingWake) {
                for (int i = 0; this.wakeInstAddrs.length > i; i++) {
                    WakeHandler handler = this.wakeHandlers[i];
                    dispatchMessage(handler, handler.obtainMessage(2, len, 0, data));
                }
            } else {
                if (this.vprEngine != null) {
                    status = this.vprEngine.writeData(data, len);
                    errorCode = toErrorCode(status);
                }
                if (errorCode != 0) {
                    SpeechLog.error("Ivw6p0Accessor", "vpr JniInstWrite fail, errorCode = " + errorCode + ", status = " + status);
                }
            }
            return errorCode;
        } catch (Throwable e) {
            SpeechLog.errorThrowable("Ivw6p0Accessor", "", e);
            return 22003;
        }
    }

    /**
     * Verifies the voiceprint of the wake segment held in vprResult, cut from the buffer of
     * instance segmentIndex. It runs a full start, write, stop on the vpr engine and throws
     * SpeechException2 on any failure; with no result it returns 0. The return is the raw stop
     * status, which at that point maps to 0.
     */
    public final int verifyWakeSegment(final int segmentIndex) throws SpeechException2 {
        if (vprResult == null) {
            return 0;
        }

        AudioSink4 audioBuffer = audioBuffers[segmentIndex];
        VerifyResult.AudioBuffer wakeBuffer = vprResult.secondaryParams;
        final byte[] audioData = extractAudioRange(audioBuffer, wakeBuffer.startTime, wakeBuffer.endTime + extraTimeMs, false);
        if (audioData == null) {
            throw new SpeechException2(22003, "to vpr wakeAudio = null");
        }

        List<ResSet> verifyResSets = new ArrayList<>();
        // With one wake model the keyword rank picks the vpr model through wakeToVprIndex, and an
        // unmapped rank gives 0 since SparseIntArray.get defaults to 0; with several wake models
        // vprModelIndex is used.
        final int modelIndex = 1 == wakeResSets.size() ? wakeToVprIndex.get(vprResult.secondaryParams.rank) : vprModelIndex;
        final List<ResSet> vprModelResSets = vprResSets.get(modelIndex);

        SpeechLog.info("Ivw6p0Accessor", "vprModelResSetsIndex = " + modelIndex);
        // Model sets come first, then all enrolled voiceprints, matching the order getProgress
        // uses.
        verifyResSets.addAll(vprModelResSets);
        verifyResSets.addAll(verifyEnrollResSets);
        ResSet[] resSetArray = verifyResSets.toArray(new ResSet[verifyResSets.size()]);

        if (3 >= SpeechLog.getLogLevel()) {
            SpeechLog.debug("Ivw6p0Accessor", "vpr JniInstStart resSets = " + verifyResSets);
        }

        long startTime2 = -1L;
        if (3 >= SpeechLog.getLogLevel()) {
            startTime2 = SystemClock.elapsedRealtime();
        }

        int errorCode = toErrorCode(vprEngine.startInstance(resSetArray));
        if (errorCode != 0) {
            throw new SpeechException2(errorCode, "to vpr start fail");
        }
        SpeechLog.info("Ivw6p0Accessor", "vpr JniInstStart");

        errorCode = toErrorCode(vprEngine.writeData(audioData, audioData.length));
        if (errorCode != 0) {
            throw new SpeechException2(errorCode, "to vpr write fail");
        }
        SpeechLog.info("Ivw6p0Accessor", "vpr JniInstWrite wakeAudio.length = " + audioData.length);

        int status = vprEngine.stopInstance();
        errorCode = toErrorCode(status);
        if (errorCode != 0) {
            throw new SpeechException2(errorCode, "to vpr stop fail");
        }
        SpeechLog.info("Ivw6p0Accessor", "vpr JniInstStop");

        if (3 >= SpeechLog.getLogLevel()) {
            long endTime2 = SystemClock.elapsedRealtime();
            SpeechLog.debug("Ivw6p0Accessor", "vprTimeInterval: " + (endTime2 - startTime2));
            SpeechLog.debug("Ivw6p0Accessor", "totalTimeInterval: " + (endTime2 - startTimeMs));
        }

        // When the adaptor asks for it, the verified segment is folded into the enrolled
        // voiceprint of the same model index and saved to disk.
        if (selfAdaptor.consumeWakeFlag()) {
            // Adapts the enrolled voiceprint with the verified wake audio and saves it back
            Runnable selfAdaptRunnable = new Runnable() {
                @Override
                public void run() {
                    synchronized (IvwEngineAccessor.class) {
                        if (!destroyed) {
                            String resPath = null;
                            boolean backedUp = false;
                            try {
                                SpeechLog.debug("Ivw6p0Accessor", "JniGlobalResUpdate | JniGlobalResUpdate: start");

                                // Enrolled sets are indexed with the same index as the vpr model,
                                // so enroll paths must be listed in the same order as the vpr
                                // models.
                                ResSet vprResSet = verifyEnrollResSets.get(modelIndex);
                                ResSet[] resSets = vprModelResSets.toArray(new ResSet[vprModelResSets.size()]);
                                int resUpdateStatus = vprEngine.updateResource(vprResSet, audioData, audioData.length, resSets);
                                int resUpdateErrorCode = toErrorCode(resUpdateStatus);
                                if (3 >= SpeechLog.getLogLevel()) {
                                    SpeechLog.debug("Ivw6p0Accessor", "JniGlobalResUpdate errorCode = " + resUpdateErrorCode + ", status = " + resUpdateStatus);
                                }
                                if (resUpdateErrorCode != 0) {
                                    throw new SpeechException2(resUpdateErrorCode, "JniGlobalResUpdate fail");
                                }

                                if (!TextUtils.isEmpty(storeEnrollDir)) {
                                    int storeResult = storeEnrollAudioFiles(new byte[][]{audioData}, storeEnrollDir, enrollName, true);
                                    if (storeResult != 0) {
                                        SpeechLog.error("Ivw6p0Accessor", "store self adapt audio fail, errorCode is " + storeResult);
                                    }
                                } else if (3 >= SpeechLog.getLogLevel()) {
                                    SpeechLog.debug("Ivw6p0Accessor", "mStoreEnrollDir is null");
                                }

                                // With no file path for this model, the update stays in memory
                                // only.
                                resPath = selfAdaptor.getWakeResult(modelIndex);
                                if (TextUtils.isEmpty(resPath)) {
                                    return;
                                }

                                // The old file is kept as .bak before being overwritten, so any
                                // failure after this point can put it back.
                                boolean success = renameResFileWithBackup(resPath, true);
                                if (!success) {
                                    throw new SpeechException2(20010, "backup fail");
                                }
                                backedUp = true;

                                byte[][] data = new byte[1][];
                                int saveStatus = vprEngine.saveResource(vprResSet, data);
                                int saveErrorCode = toErrorCode(saveStatus);
                                if (3 >= SpeechLog.getLogLevel()) {
                                    SpeechLog.debug("Ivw6p0Accessor", "JniGlobalResSave errorCode = " + saveErrorCode + ", status = " + saveErrorCode + ", index = " + segmentIndex);
                                }
                                if (saveErrorCode != 0) {
                                    throw new SpeechException2(saveErrorCode, "JniGlobalResSave fail");
                                }

                                boolean writeSuccess = IoUtils.writeByteArray(resPath, false, data[0]);
                                if (!writeSuccess) {
                                    throw new SpeechException2(20010, "write fail");
                                }

                                // The written bytes are read back and compared; on mismatch the
                                // backup is restored.
                                boolean checkSuccess = IoUtils.verifyFile(resPath, data[0]);
                                if (!checkSuccess) {
                                    SpeechLog.error("Ivw6p0Accessor", "enrollSaveRes | checkFile fail, restore");
                                    success = renameResFileWithBackup(resPath, false);
                                    if (!success) {
                                        throw new SpeechException2(100610, "restore fail");
                                    }
                                }

                            } catch (Throwable e) {
                                SpeechLog.errorThrowable("Ivw6p0Accessor", "", e);
                                // Any failure after the backup was made restores the previous
                                // file.
                                if (backedUp) {
                                    renameResFileWithBackup(resPath, false);
                                }
                            }
                            SpeechLog.debug("Ivw6p0Accessor", "JniGlobalResUpdate | JniGlobalResUpdate: end");
                        } else {
                            SpeechLog.debug("Ivw6p0Accessor", "JniGlobalResUpdate | accessor destroyed");
                            return;
                        }
                    }
                }
            };
            // The update runs on the thread of the instance that produced the wake unless dispatch
            // is direct.
            if (directDispatch) {
                selfAdaptRunnable.run();
            } else {
                wakeHandlers[segmentIndex].post(selfAdaptRunnable);
            }
        }
        return status;
    }

    /**
     * Starts a session through getProgress.
     */
    @Override
    public int getResultCount() {
        return getProgress();
    }

    /**
     * Builds a callback result from a start and end slot and optional options; the result's audio
     * buffer is the very object from verifyResult when it has one, otherwise an empty one.
     */
    public final WakeupConfig newResult(int startMs, int endMs, WakeupConfig.ConfigOptions options, VerifyResult verifyResult) {
        WakeupConfig result = options == null
                ? new WakeupConfig(startMs, endMs)
                : new WakeupConfig(startMs, endMs, options);
        VerifyResult.AudioBuffer newBuffer = (verifyResult == null || verifyResult.secondaryParams == null)
                ? new VerifyResult.AudioBuffer()
                : verifyResult.secondaryParams;
        result.audioBuffer = newBuffer;
        return result;
    }

    /**
     * Keeps the session, listener and bundle; the expected enrollment content is replaced only
     * when the bundle contains "enroll_expect_content".
     */
    @Override
    public void init(EngineApi engineApi, AsrListener asrListener, Bundle initBundle) {
        this.session = engineApi;
        this.eventListener = asrListener;
        this.enrollExpectContent = initBundle.getString("enroll_expect_content", this.enrollExpectContent);
        this.params = initBundle;
    }

    /**
     * Callers put -1 in the start slot and the error code in the end slot, e.g. newErrorResult(-1,
     * 100605, r).
     */
    public final WakeupConfig newErrorResult(int startMs, int endMs, VerifyResult verifyResult) {
        return newResult(startMs, endMs, null, verifyResult);
    }

    /**
     * Loads every resource. Global init uses "<base dir>/ivw"; then wake models, vpr models and
     * enrolled voiceprints are loaded from ';'-separated lists. Resource ids come from one counter
     * shared across all three lists, so each set has a distinct id and resSetCount ends at the
     * total. Every return path sets destroyed back to false.
     */
    @Override
    public int startRecognition(ParamMap paramMap) {
        if (!isJniLoaded()) {
            SpeechLog.error("Ivw6p0Accessor", "create | jni not loaded");
            return 21002;
        }

        IvwResource wakeReader = null;
        IvwResource vprReader = null;
        try {
            String resPath = VadAudioFileWriter.getBaseDir() + "/ivw";
            SpeechLog.info("Ivw6p0Accessor", resPath);

            int status = Ivw6p0.JniInitGlobal(resPath);
            int errorCode = toErrorCode(status);
            if (errorCode != 0) {
                SpeechLog.error("Ivw6p0Accessor", "create | JniInitGlobal status = " + status + ", errorCode = " + errorCode);
                destroyed = false;
                return errorCode;
            }
            if (vprEngine != null) {
                errorCode = toErrorCode(vprEngine.initGlobal(resPath));
            }
            if (errorCode != 0) {
                destroyed = false;
                return errorCode;
            }

            SpeechLog.info("Ivw6p0Accessor", "create 1 | JniGetVersion version = " + Ivw6p0.JniGetVersion());
            SpeechLog.info("Ivw6p0Accessor", "create | wake model res");
            this.wakeResSets = new ArrayList<>();
            this.wakeWordCounts = new ArrayList<>();
            List<Map<String, ResSet>> wakeResMaps = new ArrayList<>();
            String[] wakeResInfos = paramMap.get("wake_model_res_info").split(";");

            int resId = 0;
            if (wakeResInfos != null && wakeResInfos.length > 0) {
                // Each wake model is a container read with IvwResource; each item's type comes
                // from its name and it is loaded natively in container order.
                for (String wakeResInfo : wakeResInfos) {
                    List<ResSet> resSets = new ArrayList<>();
                    Map<String, ResSet> resMap = new HashMap<>();
                    wakeReader = new IvwResource();
                    wakeReader.setSource("606");
                    errorCode = wakeReader.open(wakeResInfo);
                    if (errorCode != 0) {
                        SpeechLog.error("Ivw6p0Accessor", "create | wake setRes errorCode = " + errorCode);
                        wakeReader.close();
                        destroyed = false;
                        return errorCode;
                    }
                    List<AitalkModel.ResItem> entries = wakeReader.getFileItems();
                    if (entries == null || entries.isEmpty()) {
                        SpeechLog.error("Ivw6p0Accessor", "create | resList empty");
                        wakeReader.close();
                        destroyed = false;
                        return 25107;
                    }
                    for (int i = 0; i < entries.size(); i++) {
                        AitalkModel.ResItem entry = entries.get(i);
                        if (SpeechLog.getLogLevel() <= 3) {
                            SpeechLog.debug("Ivw6p0Accessor", "item name = " + entry.name);
                        }
                        byte[] data = wakeReader.readFile(entry.id, 0, entry.length);
                        String resType = resTypeFromName(entry.name);
                        // An item whose name matches no known type aborts the whole load with
                        // 25107.
                        if (resType == null) {
                            SpeechLog.error("Ivw6p0Accessor", "unknown res type");
                            wakeReader.close();
                            destroyed = false;
                            return 25107;
                        }
                        ResSet set = new ResSet();
                        set.mId = resId;
                        set.mType = resType;
                        errorCode = loadResSet(set, data, data == null ? 0 : data.length);
                        if (errorCode != 0) {
                            SpeechLog.error("Ivw6p0Accessor", "create | loadRes errorCode = " + errorCode);
                            wakeReader.close();
                            destroyed = false;
                            return errorCode;
                        }
                        resSets.add(set);
                        if ("IVW_MLP".equals(resType) || "IVW_FILLER".equals(resType) || "IVW_KEYWORD".equals(resType)) {
                            resMap.put(resType, set);
                            // Each keyword item's keyword count is recorded for splitting
                            // "wake_cm".
                            if ("IVW_KEYWORD".equals(resType)) {
                                int wakeWordCount = getWakeWordCount(set);
                                if (SpeechLog.getLogLevel() <= 3) {
                                    SpeechLog.debug("Ivw6p0Accessor", "wakeWordCount = " + wakeWordCount);
                                }
                                this.wakeWordCounts.add(wakeWordCount);
                            }
                        }
                        wakeResMaps.add(resMap);
                        resId++;
                    }
                    this.wakeResSets.add(resSets);
                    wakeReader.close();
                    wakeReader = null;
                }
            }

            String vprResInfo = paramMap.get("vpr_model_res_info");
            if (vprEngine != null && !TextUtils.isEmpty(vprResInfo)) {
                SpeechLog.info("Ivw6p0Accessor", "create | vpr model res");
                vprResSets = new ArrayList<>();
                wakeToVprIndex = new SparseIntArray();
                String[] vprResInfos = vprResInfo.split(";");
                if (vprResInfos != null && vprResInfos.length > 0) {
                    for (int index = 0; index < vprResInfos.length; index++) {
                        List<ResSet> resSets = new ArrayList<>();
                        vprReader = new IvwResource();
                        vprReader.setSource("606");
                        errorCode = vprReader.open(vprResInfos[index]);
                        if (errorCode != 0) {
                            SpeechLog.error("Ivw6p0Accessor", "create | vpr setRes errorCode = " + errorCode);
                            vprReader.close();
                            destroyed = false;
                            return errorCode;
                        }
                        List<AitalkModel.ResItem> entries = vprReader.getFileItems();
                        if (entries == null || entries.isEmpty()) {
                            SpeechLog.error("Ivw6p0Accessor", "create | vprModelResList empty");
                            vprReader.close();
                            destroyed = false;
                            return 25107;
                        }
                        boolean hasMlp = false;
                        boolean hasFiller = false;
                        boolean hasKeyword = false;
                        for (int i = 0; i < entries.size(); i++) {
                            AitalkModel.ResItem entry = entries.get(i);
                            if (SpeechLog.getLogLevel() <= 3) {
                                SpeechLog.debug("Ivw6p0Accessor", "item name = " + entry.name);
                            }
                            byte[] data = vprReader.readFile(entry.id, 0, entry.length);
                            String resType = resTypeFromName(entry.name);
                            if (resType == null) {
                                SpeechLog.error("Ivw6p0Accessor", "unknown res type");
                                vprReader.close();
                                destroyed = false;
                                return 25107;
                            }
                            ResSet set = new ResSet();
                            set.mId = resId;
                            set.mType = resType;
                            errorCode = vprEngine.addResource(set, data, data == null ? 0 : data.length);
                            if (errorCode != 0) {
                                SpeechLog.error("Ivw6p0Accessor", "create | loadRes errorCode = " + errorCode);
                                vprReader.close();
                                destroyed = false;
                                return errorCode;
                            }
                            resSets.add(set);
                            if ("IVW_MLP".equals(resType)) {
                                hasMlp = true;
                            } else if ("IVW_FILLER".equals(resType)) {
                                hasFiller = true;
                            } else if ("IVW_KEYWORD".equals(resType)) {
                                hasKeyword = true;
                            } else if (vprEngine.getIvectorName().equals(resType)) {
                                int[] wakeIds = parseWakeToVprIds(entry.name);
                                if (wakeIds == null) {
                                    SpeechLog.warn("Ivw6p0Accessor", "getWakeToVprIds null");
                                } else {
                                    for (int wakeId : wakeIds) {
                                        int size = vprResSets.size();
                                        wakeToVprIndex.put(wakeId, size);
                                        if (SpeechLog.getLogLevel() <= 3) {
                                            SpeechLog.debug("Ivw6p0Accessor", "wakeIndex = " + wakeId + ", vprModelResSetsIndex = " + size);
                                        }
                                    }
                                }
                            }
                            resId++;
                        }
                        Map<String, ResSet> wakeResMap = null;
                        if (!hasMlp) {
                            wakeResMap = wakeResMaps.get(wakeResMaps.size() > index ? index : 0);
                            wakeResMap.get("IVW_MLP");
                        }
                        if (!hasFiller && wakeResMap != null) {
                            wakeResMap.get("IVW_FILLER");
                        }
                        if (!hasKeyword && wakeResMap != null) {
                            wakeResMap.get("IVW_KEYWORD");
                        }
                        vprResSets.add(resSets);
                        vprReader.close();
                        vprReader = null;
                    }
                }
            }

            String enrollResPath = paramMap.get("vpr_enroll_res_path");
            if (vprEngine != null && !TextUtils.isEmpty(enrollResPath)) {
                SpeechLog.info("Ivw6p0Accessor", "create | vpr enroll res");
                String[] enrollResPaths = enrollResPath.split(";");
                if (enrollResPaths != null && enrollResPaths.length > 0) {
                    verifyEnrollResSets = new ArrayList<>();
                    for (String path : enrollResPaths) {
                        // Empty entries between separators are skipped without using an id.
                        if (TextUtils.isEmpty(path)) {
                            continue;
                        }
                        // Reads the whole file from offset 0; an empty or missing file fails with
                        // 100610.
                        AudioFileReader fileReader = new AudioFileReader(null, 258, path, null);
                        byte[] data = fileReader.readRes(0, -1);
                        fileReader.close();
                        if (data == null || data.length == 0) {
                            SpeechLog.error("Ivw6p0Accessor", "vprEnrollResBuf: empty");
                            destroyed = false;
                            return 100610;
                        }
                        ResSet set = new ResSet();
                        set.mId = resId;
                        set.mType = vprEngine.getVprName();
                        errorCode = vprEngine.addResource(set, data, data.length);
                        if (errorCode != 0) {
                            // Status 25107 triggers one retry from the .bak file left by an
                            // earlier self-adapt save.
                            if (25107 == errorCode) {
                                SpeechLog.error("Ivw6p0Accessor", "reloadVprEnrollRes");
                                errorCode = reloadVprEnrollRes(path, set);
                            }
                            if (errorCode != 0) {
                                SpeechLog.error("Ivw6p0Accessor", "create | loadRes errorCode = " + errorCode);
                                destroyed = false;
                                return errorCode;
                            }
                        }
                        verifyEnrollResSets.add(set);
                        // Every enrolled voiceprint starts with weight 0.0 under its res id until
                        // "vpr_cm" changes it.
                        vprCmWeights.put(resId, 0.0F);
                        resId++;
                    }
                }
                // The adaptor receives the raw path list, including any empty entries skipped
                // above.
                selfAdaptor.setWakeResults(enrollResPaths);
            }

            if (SpeechLog.getLogLevel() <= 3) {
                SpeechLog.debug("Ivw6p0Accessor", "allResSetCount = " + resId);
            }
            resSetCount = resId;
            selfAdaptor.loadConfig(paramMap);
            destroyed = false;
            return errorCode;
        } catch (Throwable ex) {
            try {
                SpeechLog.errorThrowable("Ivw6p0Accessor", "", ex);
            } finally {
                if (vprReader != null) {
                    vprReader.close();
                }
                if (wakeReader != null) {
                    wakeReader.close();
                }
                destroyed = false;
            }
            return 22003;
        }
    }

    /**
     * Reapplies the current engine type, which recreates missing instances, resets the buffers and
     * refreshes decode mode, then starts a new session; used between enrollment rounds.
     */
    public final int restartWake() {
        int errorCode = setOption("engine_type", "" + engineType);
        if (errorCode != 0) {
            SpeechLog.error("Ivw6p0Accessor", "enrollEndData | enrollSetParam errorCode = " + errorCode);
            return errorCode;
        }
        int startCode = getProgress();
        if (startCode != 0) {
            SpeechLog.error("Ivw6p0Accessor", "enrollEndData | start errorCode = " + startCode);
        }
        return startCode;
    }

    /**
     * Leaves enrollment: clears the stored segments and count, drops the results and the
     * enrollment buffer, deletes the voiceprints being built and lowers resSetCount by one for
     * each deleted set.
     */
    @Override
    public int getLastError() {
        try {
            for (int i = 0; i < enrollAudioSegments.length; i++) {
                enrollAudioSegments[i] = null;
            }
            enrollStoredCount = 0;
            vprResult = null;
            enrollAudioBuf = null;
            List<ResSet> resSets = this.enrollResSets;
            if (resSets != null) {
                for (ResSet set : resSets) {
                    vprEngine.deleteResource(set);
                    resSetCount--;
                }
                this.enrollResSets = null;
            }
            selfAdaptor.reset();
            return 0;
        } catch (Throwable e) {
            SpeechLog.errorThrowable("Ivw6p0Accessor", "", e);
            return 22003;
        }
    }

    /**
     * Cuts [beginMs, endMs] (ms since the first write) from a buffer, widening both ends by 200 ms
     * when extend is set and the end by extraTimeMs. The readable window is the last getSize
     * bytes; if 32 bytes per ms and 320000 bytes went into a 160000-byte buffer, it spans 5000 to
     * 10000 ms. A range ending at or before the window start returns null.
     */
    public final byte[] extractAudioRange(AudioSink4 buffer, long beginMs, long endMs, boolean extend) {
        long availableBeginMs = 0L;
        long extendMs = extend ? 200L : 0L;
        long extendBeginMs = beginMs - extendMs;
        long extendEndMs = endMs + extendMs + extraTimeMs;
        long availableEndMs = buffer.getTotalSize() / buffer.getBytesPerMs();
        if (buffer.getTotalSize() > buffer.getCapacity()) {
            availableBeginMs = (buffer.getTotalSize() - buffer.getSize()) / buffer.getBytesPerMs();
        }
        SpeechLog.info("Ivw6p0Accessor",
                "extendBeginMs: " + extendBeginMs + ", extendEndMs: " + extendEndMs + ", availableBeginMs: " + availableBeginMs
                        + ", availableEndMs: " + availableEndMs);
        if (extendEndMs <= availableBeginMs) {
            return null;
        }
        byte[] data;
        // A range fully inside the window is read directly.
        if (extendBeginMs >= availableBeginMs && extendEndMs <= availableEndMs) {
            data = buffer.readRange(extendBeginMs, extendEndMs);
        } else {
            // Parts outside the buffered range are filled with audio mirrored from its edges
            long readBeginMs;
            boolean padBegin;
            if (extendBeginMs < availableBeginMs) {
                readBeginMs = availableBeginMs;
                padBegin = true;
            } else {
                readBeginMs = extendBeginMs;
                padBegin = false;
            }
            long readEndMs;
            boolean padEnd;
            if (extendEndMs > availableEndMs) {
                padEnd = true;
                readEndMs = availableEndMs;
            } else {
                readEndMs = extendEndMs;
                padEnd = false;
            }
            // The output always has the full requested length in bytes: bytes per ms times span.
            data = new byte[(int) (buffer.getBytesPerMs() * (extendEndMs - extendBeginMs))];
            int offset;
            if (padBegin) {
                // Missing head length is taken from the start of the window: asking for 4800 ms
                // with the window at 5000 ms copies 5000 to 5200 ms in front.
                byte[] head = buffer.readRange(availableBeginMs, availableBeginMs - extendBeginMs + availableBeginMs);
                System.arraycopy(head, 0, data, 0, head.length);
                offset = head.length;
            } else {
                offset = 0;
            }
            byte[] middle = buffer.readRange(readBeginMs, readEndMs);
            if (middle == null) {
                return null;
            }
            System.arraycopy(middle, 0, data, offset, middle.length);
            if (padEnd) {
                // Missing tail length is taken from the end of the window: 200 ms past the end
                // copies the last 200 ms again.
                byte[] tail = buffer.readRange(availableEndMs - (extendEndMs - availableEndMs), availableEndMs);
                System.arraycopy(tail, 0, data, offset + middle.length, tail.length);
            }
        }
        return data;
    }

    @Override
    public int setOption(String key, String value) {
        return setParam(key, value);
    }

    /**
     * Types an item by substring, tried in this order; an "IVW_VPR_MLP" item becomes the vpr
     * engine's ivector type, and anything else returns null.
     */
    public final String resTypeFromName(String resName) {
        if (TextUtils.isEmpty(resName)) {
            return null;
        }
        if (resName.contains("IVW_MLP")) {
            return "IVW_MLP";
        }
        if (resName.contains("IVW_FILLER")) {
            return "IVW_FILLER";
        }
        if (resName.contains("IVW_KEYWORD")) {
            return "IVW_KEYWORD";
        }
        if (resName.contains("IVW_VPR_MLP")) {
            return vprEngine.getIvectorName();
        }
        return null;
    }

    /**
     * Loads the wake library and on success pushes the current log level into it. When a vpr
     * engine exists its library is loaded as well and both must succeed.
     */
    @Override
    public boolean isAvailable(Context context) {
        String libName = LibNames.getLibName("ivw6p0");
        boolean loaded = Ivw6p0.loadLibrary(context, libName, false);
        if (loaded) {
            String logLevel = "" + SpeechLog.getLogLevel();
            int status = Ivw6p0.JniGlobalSetParam("log_lvl", logLevel);
            if (SpeechLog.getLogLevel() <= 3) {
                SpeechLog.debug("Ivw6p0Accessor", "JniGlobalSetParam key = log_lvl, value = " + logLevel + ", status = " + status);
            }
        }
        if (vprEngine != null) {
            boolean vprLoaded = vprEngine.loadLibrary(context);
            return loaded && vprLoaded;
        }
        return loaded;
    }

    /**
     * Unknown native statuses become 20999.
     */
    public final int toErrorCode(int engineStatus) {
        Integer status = errorCodeMap.get(engineStatus);
        return status == null ? 20999 : status;
    }

    /**
     * Saves voiceprint index of enrollResSets to a file: serialize, write, then read back and
     * compare, returning 20010 on write failure and 100610 on mismatch. In debug mode the MD5 and
     * the first 64 bytes (zero-padded when shorter) are logged.
     */
    @Override
    public int setRecordParam(int index, String path) {
        if (!isJniLoaded()) {
            SpeechLog.error("Ivw6p0Accessor", "enrollSaveRes | jni not loaded");
            return 21002;
        }
        try {
            byte[][] data = new byte[1][];
            int errorCode = toErrorCode(vprEngine.saveResource(enrollResSets.get(index), data));
            if (SpeechLog.getLogLevel() <= 3) {
                SpeechLog.debug("Ivw6p0Accessor",
                        "enrollSaveRes | JniGlobalResSave errorCode = " + errorCode + ", status = " + errorCode + ", index = " + index);
            }
            if (errorCode != 0) {
                return errorCode;
            }
            if (!IoUtils.writeByteArray(path, false, data[0])) {
                SpeechLog.error("Ivw6p0Accessor", "enrollSaveRes | write fail");
                return 20010;
            }
            if (!IoUtils.verifyFile(path, data[0])) {
                SpeechLog.error("Ivw6p0Accessor", "enrollSaveRes | checkFile fail");
                return 100610;
            }
            if (SpeechLog.getLogLevel() <= 3) {
                SpeechLog.debug("Ivw6p0Accessor", "enrollSaveRes | ok");
                SpeechLog.debug("Ivw6p0Accessor", "enroll vpr file md5 = " + Md5Util.md5(data[0]));
                SpeechLog.debug("Ivw6p0Accessor", "enroll vpr file hex = " + Md5Util.hexString(Arrays.copyOf(data[0], 64)));
            }
            return errorCode;
        } catch (Throwable e) {
            SpeechLog.errorThrowable("Ivw6p0Accessor", "", e);
            return 22003;
        }
    }

    /**
     * Takes the text between the first '-' and the second '-' of the name's part before the first
     * '.'; "IVW_VPR_MLP-0;2.bin" gives "0;2", and a name with no '-' gives null.
     */
    public final String parseModelId(String resName) {
        String[] parts = resName.split("\\.")[0].split("-");
        if (2 > parts.length) {
            return null;
        }
        return parts[1];
    }

    /**
     * Enters enrollment. Only a requested type of 512 is accepted, yet the engine runs with type
     * 256, so enrollment finds wake words and then builds voiceprints. The buffer is created
     * before "engine_type" is applied so the instances get decode mode "0". One empty voiceprint
     * per vpr model is created with ids continuing from resSetCount.
     */
    @Override
    public int updateParams(ParamMap paramMap) {
        try {
            enrollAudioBuf = new AudioSink4(10000, 16000);
            int requestedType = paramMap.getInt("engine_type", 256);
            if (512 != requestedType) {
                SpeechLog.error("Ivw6p0Accessor", "enrollCreate | not support engineType = " + requestedType);
                return 25109;
            }
            int errorCode = setOption("engine_type", "" + 256);
            if (errorCode != 0) {
                SpeechLog.error("Ivw6p0Accessor", "enrollCreate | enrollSetParam errorCode = " + errorCode);
                return errorCode;
            }
            enrollResSets = new ArrayList<>();
            for (int i = 0; vprResSets.size() > i; i++) {
                int id = resSetCount++;
                ResSet set = new ResSet();
                set.mId = id;
                set.mType = vprEngine.getVprName();
                errorCode = vprEngine.addResource(set, new byte[1], 0);
                if (errorCode != 0) {
                    // An empty-voiceprint load rejected with 25107 is reported as 100610.
                    if (25107 == errorCode) {
                        errorCode = 100610;
                    }
                    SpeechLog.error("Ivw6p0Accessor", "enrollCreate | loadRes errorCode = " + errorCode);
                    return errorCode;
                }
                enrollResSets.add(set);
            }
            return errorCode;
        } catch (Throwable e) {
            SpeechLog.errorThrowable("Ivw6p0Accessor", "", e);
            return 22003;
        }
    }

    /**
     * Returns the first set of the given type, or null when the list has none.
     */
    public final ResSet findResSetByType(List<ResSet> resSets, String resType) {
        for (ResSet set : resSets) {
            if (resType.equals(set.mType)) {
                return set;
            }
        }
        return null;
    }

    /**
     * Ends one enrollment round. It stops detection, settles any content check, then either
     * reports why the round failed or updates every voiceprint under construction with the wake
     * audio. Accepted rounds are stored; before the last one onStart is called, and after it the
     * files are saved and onPrepare is called. The buffer is reset in all cases, and wake
     * detection restarts while rounds remain.
     */
    @Override
    public int setLogLevel(int inErrorCode) {
        if (!isJniLoaded()) {
            SpeechLog.error("Ivw6p0Accessor", "enrollEndData | jni not loaded");
            return 21002;
        }
        if (this.enrollAudioBuf == null) {
            SpeechLog.error("Ivw6p0Accessor", "enrollEndData | EnrollAudioBuf = null");
            return 25000;
        }
        int result = 0;
        try {
            // Stopping first lets the handlers report their last scores before the results are
            // read.
            getErrorCode();
            VerifyResult currentResult = this.vprResult;
            if (currentResult != null && !currentResult.isFinal && this.enrollAudioBuf != null) {
                // A failed duration check has already been reported, so the result is dropped.
                if (checkEnrollDuration(currentResult) != 0) {
                    this.vprResult = null;
                }
                if (!TextUtils.isEmpty(enrollExpectContent)) {
                    VerifyResult checkedResult = this.vprResult;
                    if (checkedResult != null) {
                        pendingResult = checkedResult;
                        this.vprResult = null;
                        startEnrollGrammar(this.enrollAudioBuf);
                        // The latch is created after the check started and then the session is
                        // stopped, so the last recognition result arrives within at most one
                        // second.
                        enrollLatch = new CountDownLatch(1);
                        session.stop();
                        try {
                            enrollLatch.await(1L, TimeUnit.SECONDS);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        enrollPending = false;
                        this.vprResult = pendingResult;
                        pendingResult = null;
                    }
                }
            }
            // A check already started by readResult is closed the same way.
            if (enrollPending) {
                enrollLatch = new CountDownLatch(1);
                session.stop();
                try {
                    enrollLatch.await(1L, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                enrollPending = false;
                this.vprResult = pendingResult;
                pendingResult = null;
            }
            if (pendingResult != null) {
                this.vprResult = pendingResult;
                pendingResult = null;
            }
            VerifyResult wakeResult = this.vprResult;
            this.vprResult = null;
            VerifyResult lastWakeResult = pendingWakeResult;
            pendingWakeResult = null;
            if (lastWakeResult != null && lastWakeResult.secondaryParams != null) {
                AudioSink4 buffer = this.enrollAudioBuf;
                long endMs = buffer.getTotalSize() / buffer.getBytesPerMs();
                // Statistics cover the whole readable window of the enrollment buffer: index 0
                // average energy, 1 minimum energy, 2 SNR.
                long beginMs = buffer.getTotalSize() <= buffer.getCapacity() ? 0L : (buffer.getTotalSize() - buffer.getSize()) / buffer.getBytesPerMs();
                int[] stats = AudioStats.analyze(buffer.readRange(beginMs, endMs));
                VerifyResult.AudioBuffer wakeBuffer = lastWakeResult.secondaryParams;
                wakeBuffer.averageEnergy = stats[0];
                wakeBuffer.minEnergy = stats[1];
                wakeBuffer.snr = stats[2];
                QualityChecker qualityChecker = QualityChecker.getInstance();
                RecorderConfig recorderConfig = RecorderConfig.getInstance();
                if (qualityChecker != null && recorderConfig != null) {
                    int sampleRate = recorderConfig.getSampleRate();
                    int channelCount = recorderConfig.getChannelCount();
                    if (channelCount > 0 && sampleRate > 0) {
                        lastWakeResult.secondaryParams.weight = qualityChecker.score(sampleRate, channelCount);
                    }
                }
            }
            // A caller error wins over everything else and is reported with whichever result
            // exists.
            if (inErrorCode != 0) {
                SpeechLog.warn("Ivw6p0Accessor", "enrollEndData | inErrorCode: " + inErrorCode);
                WakeupCallback callback = wakeCallback;
                if (callback != null) {
                    callback.onEnd(newErrorResult(-1, inErrorCode, wakeResult == null ? lastWakeResult : wakeResult));
                }
            } else if (wakeResult != null && QualityChecker.getInstance() != null && QualityChecker.getInstance().isEnabled()
                    && wakeResult.secondaryParams.weight < 0.5F) {
                wakeCallback.onEnd(newErrorResult(-1, 100612, wakeResult));
            } else if (wakeResult == null) {
                SpeechLog.warn("Ivw6p0Accessor", "enrollEndData | not wake");
                WakeupCallback callback = wakeCallback;
                if (callback != null) {
                    callback.onEnd(newErrorResult(-1, 100601, lastWakeResult));
                }
            } else {
                int errorCode = 0;
                for (int i = 0; enrollResSets.size() > i; i++) {
                    ResSet set = enrollResSets.get(i);
                    List<ResSet> modelResSets = vprResSets.get(i);
                    ResSet[] sets = modelResSets.toArray(new ResSet[modelResSets.size()]);
                    byte[] wakeAudio = wakeResult.inputBytes;
                    int status = vprEngine.updateResource(set, wakeAudio, wakeAudio.length, sets);
                    errorCode = toErrorCode(status);
                    if (SpeechLog.getLogLevel() <= 3) {
                        SpeechLog.debug("Ivw6p0Accessor", "enrollEndData | JniGlobalResUpdate errorCode = " + errorCode + ", status = " + status);
                    }
                    // The raw status 100607 is reported to the listener but then treated as
                    // success, so the round still counts.
                    if (status == 100607) {
                        WakeupCallback callback = wakeCallback;
                        if (callback != null) {
                            callback.onEnd(newErrorResult(-1, 100607, wakeResult));
                        }
                        errorCode = 0;
                    }
                    if (errorCode != 0) {
                        break;
                    }
                }
                if (SpeechLog.getLogLevel() <= 3) {
                    SpeechLog.debug("Ivw6p0Accessor", "enrollEndData | errorCode = " + errorCode);
                }
                if (errorCode != 0) {
                    // 100601 is reported through onEnd; any other failure becomes the return value
                    // instead.
                    if (100601 == errorCode) {
                        WakeupCallback callback = wakeCallback;
                        if (callback != null) {
                            callback.onEnd(newErrorResult(-1, errorCode, wakeResult));
                        }
                    } else {
                        result = errorCode;
                    }
                } else {
                    // The wake audio of each accepted round is kept in order so that every round
                    // can be written after the last one.
                    int storedCount = enrollStoredCount + 1;
                    enrollStoredCount = storedCount;
                    enrollAudioSegments[storedCount - 1] = wakeResult.inputBytes;
                    if (enrollTotal != storedCount) {
                        WakeupCallback callback = wakeCallback;
                        if (callback != null) {
                            callback.onStart(newResult(-1, 0, wakeResult.sessionConfig, wakeResult));
                        }
                    } else if (wakeCallback != null) {
                        if (TextUtils.isEmpty(storeEnrollDir)) {
                            if (SpeechLog.getLogLevel() <= 3) {
                                SpeechLog.debug("Ivw6p0Accessor", "mStoreEnrollDir is null");
                            }
                            result = wakeCallback.onPrepare(newResult(-1, 0, wakeResult.sessionConfig, wakeResult));
                        } else {
                            if (SpeechLog.getLogLevel() <= 3) {
                                SpeechLog.debug("Ivw6p0Accessor", "mStoreEnrollDir path is: " + storeEnrollDir + File.separator + enrollName);
                            }
                            errorCode = storeEnrollAudioFiles(enrollAudioSegments, storeEnrollDir, enrollName, false);
                            if (errorCode == 0) {
                                result = wakeCallback.onPrepare(newResult(-1, 0, wakeResult.sessionConfig, wakeResult));
                            } else {
                                SpeechLog.error("Ivw6p0Accessor", "store enroll audio fail, errorCode is " + errorCode);
                                result = errorCode;
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            SpeechLog.errorThrowable("Ivw6p0Accessor", "", e);
            return 22003;
        } finally {
            AudioSink4 buffer = this.enrollAudioBuf;
            if (buffer != null) {
                buffer.reset();
            }
        }
        // Until all enroll rounds are collected, wake detection is restarted for the next round
        return result == 0 && enrollTotal != enrollStoredCount ? restartWake() : result;
    }

    /**
     * Turns a name's id list into ints; "IVW_VPR_MLP-0;2.bin" gives [0, 2]. A missing list or any
     * non-integer part gives null.
     */
    public final int[] parseWakeToVprIds(String resName) {
        String idList = parseModelId(resName);
        if (idList == null) {
            return null;
        }
        String[] parts = idList.split(";");
        int[] ids = new int[parts.length];
        for (int i = 0; parts.length > i; i++) {
            try {
                ids[i] = Integer.parseInt(parts[i]);
            } catch (NumberFormatException e) {
                SpeechLog.errorThrowable("Ivw6p0Accessor", "", e);
                return null;
            }
        }
        return ids;
    }

    /**
     * Registers the shared wakeupListener with the native library, or clears it when callback is
     * null; the vpr engine always gets wakeupListener.
     */
    @Override
    public void setListener(WakeupCallback callback) {
        Ivw6p0.setWakeupCallback(callback != null ? wakeupListener : null);
        if (vprEngine != null) {
            vprEngine.setCallback(wakeupListener);
        }
        wakeCallback = callback;
    }

    /**
     * Reads the newline-separated thresholds of a keyword set and counts them, e.g. "1200\n900\n"
     * splits into two entries since split drops trailing empties, giving 2. The lines are also
     * passed to the adaptor. An empty reply counts as 1 keyword.
     */
    public final int getWakeWordCount(ResSet wakeResSet) {
        String ncm = Ivw6p0.JniGlobalResGetParam(wakeResSet, "wres_keyword_ncm");
        String message;
        if (TextUtils.isEmpty(ncm)) {
            message = "getWakeWordCount | ncm is empty";
        } else {
            selfAdaptor.parseScore(ncm.split("\n"));
            String[] splitNcms = ncm.split("\n");
            if (splitNcms != null && splitNcms.length != 0) {
                boolean lastEmpty = TextUtils.isEmpty(splitNcms[splitNcms.length - 1]);
                int length = splitNcms.length;
                return lastEmpty ? length - 1 : length;
            }
            message = "getWakeWordCount | splitNcms is empty";
        }
        SpeechLog.warn("Ivw6p0Accessor", message);
        return 1;
    }

    /**
     * Feeds one enrollment chunk: it is always appended to the enrollment buffer. While a content
     * check is pending the audio goes to recognition (and into the result's own buffer) instead of
     * wake detection. A waiting wake result is checked for duration, then either starts a content
     * check or ends the round at once; a finished content check also ends the round.
     */
    @Override
    public int readResult(byte[] data, int len) {
        if (!isJniLoaded()) {
            SpeechLog.error("Ivw6p0Accessor", "enrollProcessData | jni not loaded");
            return 21002;
        }
        try {
            AudioSink4 buffer = this.enrollAudioBuf;
            if (buffer == null) {
                SpeechLog.error("Ivw6p0Accessor", "enrollProcessData | EnrollAudioBuf = null");
                return 25000;
            }
            buffer.write(data, len);
            int errorCode;
            if (enrollPending) {
                pendingResult.sessionConfig.params.write(data, len);
                session.writeAudio(data, len);
                errorCode = 0;
            } else {
                errorCode = writeAudio(data, len);
            }
            if (errorCode != 0) {
                return errorCode;
            }
            if (vprResult != null) {
                // Holds the listener's monitor while the shared result is examined and consumed.
                synchronized (wakeupListener) {
                    if (checkEnrollDuration(vprResult) != 0) {
                        vprResult = null;
                    } else if (!TextUtils.isEmpty(enrollExpectContent)) {
                        pendingResult = vprResult;
                        vprResult = null;
                        startEnrollGrammar(this.enrollAudioBuf);
                    } else {
                        setLogLevel(0);
                    }
                }
            }
            // Once the recognition callback marks the check final, the result becomes the round's
            // result and the round is ended.
            if (pendingResult != null && pendingResult.isFinal && this.enrollAudioBuf != null) {
                vprResult = pendingResult;
                pendingResult = null;
                setLogLevel(0);
            }
            return errorCode;
        } catch (Throwable e) {
            SpeechLog.errorThrowable("Ivw6p0Accessor", "", e);
            return 22003;
        }
    }

    public boolean isJniLoaded() {
        return Ivw6p0.isJniLoaded();
    }

    /**
     * Returns everything readable in the first instance's buffer, or null when no buffers exist.
     */
    @Override
    public byte[] getResultBytes() {
        AudioSink4[] buffers = this.audioBuffers;
        if (buffers != null && buffers.length > 0) {
            AudioSink4 buffer = buffers[0];
            if (buffer != null) {
                return buffer.readAll();
            }
        }
        return null;
    }

    /**
     * True when bit 0x200 is set, e.g. 512 or 768.
     */
    public final boolean isVprEngine(int engineType) {
        return 512 == (engineType & 0x200);
    }

    /**
     * True when bit 0x100 is set, e.g. 256 or 768.
     */
    public final boolean isWakeEngine(int engineType) {
        return 256 == (engineType & 0x100);
    }

    /**
     * Joins the strings and removes the trailing separator; with the empty separator used here it
     * is plain concatenation.
     */
    public final String joinStrings(String separator, String[] values) {
        StringBuilder builder = new StringBuilder();
        for (String value : values) {
            builder.append(value);
            builder.append(separator);
        }
        return builder.substring(0, builder.length() - separator.length());
    }

    /**
     * Adds one resource to the native wake engine and maps the status.
     */
    public final int loadResSet(ResSet resSet, byte[] data, int length) {
        int status = Ivw6p0.JniGlobalResAdd(resSet, data, length);
        int errorCode = toErrorCode(status);
        if (SpeechLog.getLogLevel() <= 3) {
            SpeechLog.debug("Ivw6p0Accessor",
                    "JniGlobalResAdd status = " + status + ", errorCode = " + errorCode + ", id = " + resSet.mId + ", type = "
                            + resSet.mType);
        }
        return errorCode;
    }

    /**
     * Checks an enrollment wake segment and attaches its audio. Duration is end minus start in ms:
     * with limits 500 and 3000, 400 gives 100605 and 3500 gives 100606, each reported through
     * onEnd. On success the whole buffer becomes outputBytes and the wake segment becomes
     * inputBytes; missing audio is reported as 100602 and returns -1.
     */
    public final int checkEnrollDuration(VerifyResult verifyResult) {
        VerifyResult.AudioBuffer wakeBuffer = verifyResult.secondaryParams;
        long endMs = wakeBuffer.endTime;
        long beginMs = wakeBuffer.startTime;
        long duration = endMs - beginMs;
        int errorCode;
        if (duration < vprMinTime) {
            errorCode = 100605;
        } else if (duration > vprMaxTime) {
            errorCode = 100606;
        } else {
            errorCode = 0;
        }
        if (errorCode != 0) {
            SpeechLog.info("Ivw6p0Accessor",
                    String.format("onEnrollFail | bos :%d --- eos: %d duration: %d", beginMs, verifyResult.secondaryParams.endTime, duration));
            SpeechLog.info("Ivw6p0Accessor",
                    String.format("onEnrollFail | min enroll time : %d --- max enroll time %d", vprMinTime, vprMaxTime));
            wakeCallback.onEnd(newErrorResult(-1, errorCode, verifyResult));
            return errorCode;
        }
        byte[] totalAudio = this.enrollAudioBuf.readRange(0L, -1L);
        if (totalAudio == null) {
            SpeechLog.error("Ivw6p0Accessor", "enrollEndData | totalAudioData = null");
            WakeupCallback callback = wakeCallback;
            if (callback != null) {
                callback.onEnd(newErrorResult(-1, 100602, verifyResult));
            }
            return -1;
        }
        verifyResult.outputBytes = totalAudio;
        AudioSink4 buffer = this.enrollAudioBuf;
        VerifyResult.AudioBuffer resultBuffer = verifyResult.secondaryParams;
        byte[] wakeAudio = extractAudioRange(buffer, resultBuffer.startTime, resultBuffer.endTime + extraTimeMs, false);
        if (wakeAudio == null) {
            SpeechLog.error("Ivw6p0Accessor", "enrollEndData | wakeAudioData = null");
            WakeupCallback callback = wakeCallback;
            if (callback != null) {
                callback.onEnd(newErrorResult(-1, 100602, verifyResult));
            }
            return -1;
        }
        verifyResult.inputBytes = wakeAudio;
        return errorCode;
    }

    /**
     * Puts "<path>.bak" back over the path and loads it again; it returns 0 on success, passes
     * through load codes other than 25107, and returns 100610 otherwise.
     */
    public final int reloadVprEnrollRes(String resPath, ResSet enrollResSet) {
        boolean restored = renameResFileWithBackup(resPath, false);
        int errorCode = 100610;
        String message;
        if (!restored) {
            message = "reloadVprEnrollRes | restore fail";
        } else {
            AudioFileReader fileReader = new AudioFileReader(null, 258, resPath, null);
            byte[] data = fileReader.readRes(0, -1);
            fileReader.close();
            if (data != null && data.length != 0) {
                int loadCode = vprEngine.addResource(enrollResSet, data, data.length);
                if (loadCode == 0) {
                    return loadCode;
                }
                if (25107 != loadCode) {
                    errorCode = loadCode;
                }
                message = "reloadVprEnrollRes | loadRes errorCode = " + errorCode;
            } else {
                message = "reloadVprEnrollRes | vprEnrollResBuf: empty";
            }
        }
        SpeechLog.error("Ivw6p0Accessor", message);
        return errorCode;
    }

    /**
     * One listener type serving both the vpr engine's results and the native wake callbacks.
     */
    public interface VprWakeupCallback extends SpeechEngine7.ResultCallback, Ivw6p0.IWakeupCallback {
    }

    /**
     * Runs one native wake instance on its own thread. Message 1 starts it, message 2 feeds arg1
     * bytes of obj, and message 3 stops it and counts down the latch in obj.
     */
    public class WakeHandler extends Handler {
        public final String tag;
        public final int instIndex;
        public final List<ResSet> resSets;
        public final long instAddr;

        public WakeHandler(Looper looper, String tag, int instIndex, List<ResSet> resSets,
                           long instAddr) {
            super(looper);
            this.tag = tag;
            this.instIndex = instIndex;
            this.resSets = resSets;
            this.instAddr = instAddr;
        }

        /**
         * The chunk is saved to this instance's buffer before the native write, so it stays
         * available for cutting segments; the first write error is kept for the feeding thread.
         */
        public final void writeWakeAudio(Message message) {
            byte[] audioData = (byte[]) message.obj;
            int dataLen = message.arg1;

            if (IvwEngineAccessor.this.audioBuffers != null) {
                IvwEngineAccessor.this.audioBuffers[this.instIndex].write(audioData, dataLen);
            }

            int status = Ivw6p0.JniInstWrite(this.instAddr, audioData, dataLen);
            int errorCode = IvwEngineAccessor.this.toErrorCode(status);
            if (errorCode != 0) {
                SpeechLog.error(this.tag, "wake JniInstWrite fail, errorCode = " + errorCode + ", status = " + status);
                if (IvwEngineAccessor.this.pendingError == 0) {
                    IvwEngineAccessor.this.pendingError = errorCode;
                }
            }
        }

        /**
         * Starts the instance with its model's res sets; a failure is stored in pendingError
         * unless one is already held.
         */
        public final void startWakeInstance() {
            ResSet[] resSetArray = this.resSets.toArray(new ResSet[this.resSets.size()]);
            int status = Ivw6p0.JniInstStart(this.instAddr, resSetArray);
            int errorCode = IvwEngineAccessor.this.toErrorCode(status);
            if (SpeechLog.getLogLevel() <= 3) {
                SpeechLog.debug(this.tag, "wake JniInstStart status = " + status + ", errorCode = " + errorCode);
            }
            if (errorCode != 0 && IvwEngineAccessor.this.pendingError == 0) {
                IvwEngineAccessor.this.pendingError = errorCode;
            }
        }

        /**
         * An empty write flushes the instance, then the keyword scores are read before stopping.
         * Scores are parsed only when this instance received audio and no wake result exists.
         */
        public final void stopWakeInstance(Message message) {
            Ivw6p0.JniInstWrite(this.instAddr, new byte[0], 0);
            String result = Ivw6p0.JniInstGetParam(this.instAddr, "wdec_param_keyword_score");
            int status = Ivw6p0.JniInstStop(this.instAddr);

            if (IvwEngineAccessor.this.audioBuffers != null && IvwEngineAccessor.this.audioBuffers[this.instIndex].getSize() > 0) {
                if (IvwEngineAccessor.this.vprResult == null) {
                    IvwEngineAccessor.this.parseWakeJson(result);
                }
            }
            if (SpeechLog.getLogLevel() <= 3) {
                SpeechLog.debug(this.tag, "wake JniInstStop status = " + status);
            }
            ((CountDownLatch) message.obj).countDown();
        }

        /**
         * Dispatches on message.what; unknown codes are only logged.
         */
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 1:
                    startWakeInstance();
                    break;
                case 2:
                    writeWakeAudio(message);
                    break;
                case 3:
                    stopWakeInstance(message);
                    break;
                default:
                    SpeechLog.error(this.tag, "unsupported msg.what: " + message.what);
                    break;
            }
        }
    }
}
