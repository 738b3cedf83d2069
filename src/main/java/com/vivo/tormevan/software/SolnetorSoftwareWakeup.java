/*
 * Drives software wake-word detection. A dedicated thread reads 16 kHz audio through
 * WakeupRecorder, reshapes each buffer into four interleaved channels and streams it into the
 * speech SDK's VoiceWakeuperExt engine, whose XML results are parsed and reported to a
 * RecognizeListener. Control runs on a second thread through WakeupHandler: startSoftWakeup queues
 * a start, and a detection queues a stop that posts the result callback onto the record thread.
 * The end of a record session queues a stop-and-release, so the next start initializes the engine
 * again. Engine setup, configuration and release are serialized on mLock. A playback listener
 * debounces changes in whether audio is playing and pushes them to the engine as an
 * interrupt-scene parameter.
 */
package com.vivo.tormevan.software;

import android.media.AudioAttributes;
import android.media.AudioFeatures;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioPlaybackConfiguration;
import android.media.AudioRecord;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.vivo.tormevan.R;
import com.vivo.tormevan.app.TormeVanApp;
import com.solnetor.hpr.speechsdk.Config;
import com.solnetor.hpr.speechsdk.IInitListener;
import com.solnetor.hpr.speechsdk.IIvwListener;
import com.solnetor.hpr.speechsdk.SpeechException;
import com.solnetor.hpr.speechsdk.VoiceWakeuperExt;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import app.wakeup.WakeupConfigManager;

import app.util.AlarmUtils;
import app.util.AsyncHandlerUtils;
import app.util.VivoDataReportUtil;
import app.util.TormeVanUtils;
import app.util.FileUtil;
import app.util.TormeVanLog;
import app.util.PathUtils;
import app.util.SpecialStateUtil;

import app.voice.WakeupChecker;

import voice.recognizer.RecognizeListener;

/**
 * Use the single instance returned by getInstance. Its constructor starts both handler threads and
 * registers the playback listener.
 */
public class SolnetorSoftwareWakeup {
    /**
     * Holds the last negative read result seen in a record session. A nonzero value at session end
     * triggers an error trace event and a service restart five minutes later, then is reset to 0;
     * startWakeup and releaseWakeup also clear it.
     */
    private static int sAudioDataErrorCode = 0;
    private static volatile SolnetorSoftwareWakeup sInstance = null;
    /**
     * Makes a zero-byte read get logged once per session rather than on every loop pass; it is
     * reset at session start and in stopReleaseWakeup.
     */
    private static boolean sAudioDataSizeZero = false;
    /**
     * Becomes true only when mInitListener.onInit reports success; the record loop reads no audio
     * while it is false.
     */
    protected volatile boolean isInit = false;
    private AudioFeatures.AudioFeatureCallback mAudioFeatureCallback;
    private AudioFeatures mAudioFeatures;
    private AudioManager mAudioManager;
    /**
     * The interrupt-scene value last sent to the engine, while mIsAudioPlay is the latest observed
     * playback state; the two differ while a change is waiting out its debounce delay.
     */
    private volatile boolean mBargeIn;
    private final int mChunkSize = 1024000000;
    private boolean mDection = false;
    private final IInitListener mInitListener;
    private volatile boolean mIsAudioPlay;
    private final IIvwListener mIvwListener;
    /**
     * Serializes creation, initialization, configuration and release of mWakeupExt across threads.
     */
    private Object mLock = new Object();
    private AudioManager.AudioPlaybackCallback mPlaybackCallback;
    private WakeupRecorder mRecorder;
    /**
     * Body of one record session, run on the solnetor_soft thread. It loops until isRecording is
     * cleared or too many read errors occur, then tears down the recorder and queues the engine
     * release.
     */
    Runnable mRecordRunnable = new Runnable() {
        @Override
        public void run() {
            FileOutputStream oFout = null;
            int failCount = 0;
            try {
                TormeVanLog.logDebug("SolnetorSoftwareWakeup", "RecordRunnable execute");
                // Raises this thread to the urgent-audio priority class so reading is scheduled
                // ahead of normal work.
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
                if (SolnetorSoftwareWakeup.this.mRecorder == null) {
                    // The recorder field is set to null at the end of each session, so a new
                    // session fetches the singleton again and rebuilds its AudioRecord in
                    // initRecorder.
                    SolnetorSoftwareWakeup.this.mRecorder = WakeupRecorder.getInstance();
                }
                SolnetorSoftwareWakeup.this.mRecorder.initRecorder();
                // The buffer matches the read size, because WakeupRecorder.read requests
                // bufferSize bytes on each call.
                int bufferSize = SolnetorSoftwareWakeup.this.mRecorder.getBufferSize();
                byte[] buffer = new byte[bufferSize];
                SolnetorSoftwareWakeup.this.mRecorder.startRecord();
                if (TormeVanUtils.getAutoTest()) {
                    TormeVanUtils.setWakeupStatus("ready");
                }
                // In enhance-test mode the raw recorded buffers are also dumped to a timestamped
                // .pcm file under dump_hi in the storage root.
                if (WakeupConfigManager.isSoftWakeupEnhanceTest()) {
                    String path = PathUtils.getStorageRoot() + File.separator + "dump_hi";
                    File fileDd = new File(path);
                    if (!fileDd.exists()) {
                        fileDd.mkdirs();
                    }
                    oFout = new FileOutputStream(new File(path + File.separator + SolnetorSoftwareWakeup.this.createDumpFileName()));
                }
                SolnetorSoftwareWakeup.sAudioDataSizeZero = false;
                // isRecording is volatile and is cleared from the control thread by stopRecord,
                // which ends the loop after the current pass. If the engine is not initialized or
                // the recorder never reached STATUS_START, passes do no reading but keep polling
                // the flag.
                while (SolnetorSoftwareWakeup.this.isRecording) {
                    if (SolnetorSoftwareWakeup.this.mRecorder != null && SolnetorSoftwareWakeup.this.isInit && SolnetorSoftwareWakeup.this.mRecorder.isStarted()) {
                        int bytesRecord = SolnetorSoftwareWakeup.this.mRecorder.read(buffer);
                        if (!SolnetorSoftwareWakeup.sAudioDataSizeZero && bytesRecord == 0) {
                            TormeVanLog.logWarn("SolnetorSoftwareWakeup", "sAudioDataSizeZero " + bytesRecord);
                            SolnetorSoftwareWakeup.sAudioDataSizeZero = true;
                        }
                        // Negative results are AudioRecord error returns or the -1 that
                        // WakeupRecorder.read gives when not started. Each is remembered for the
                        // end-of-session report.
                        if (bytesRecord == -2 || bytesRecord == -1 || bytesRecord == -3 || bytesRecord == -6) {
                            TormeVanLog.logWarn("SolnetorSoftwareWakeup", "RecordRunnable continue:" + bytesRecord + ", failCount:" + failCount);
                            SolnetorSoftwareWakeup.sAudioDataErrorCode = bytesRecord;
                            // failCount is never reset within a session, so the errors need not be
                            // consecutive: errors one to ten raise it to 10, and the eleventh
                            // error ends the loop.
                            if (failCount >= 10) {
                                TormeVanLog.logWarn("SolnetorSoftwareWakeup", "RecordRunnable break bytesRecord:" + bytesRecord);
                                break;
                            }
                            failCount++;
                        } else if (bytesRecord > 0) {
                            SolnetorSoftwareWakeup.this.processAudio(buffer);
                            if (oFout != null) {
                                oFout.write(buffer);
                            }
                        }
                    }
                }
                // On normal exit the recorder is stopped and released here before the engine
                // release is queued.
                FileUtil.closeQuietly(oFout);
                if (SolnetorSoftwareWakeup.this.mRecorder != null) {
                    TormeVanLog.logDebug("SolnetorSoftwareWakeup", "RecordRunnable release");
                    SolnetorSoftwareWakeup.this.mRecorder.stopRecording();
                    SolnetorSoftwareWakeup.this.mRecorder.release();
                    SolnetorSoftwareWakeup.this.mRecorder = null;
                    SolnetorSoftwareWakeup.this.isRecording = false;
                }
                // Queues message 3 on the control thread, which releases the engine and clears
                // isInit, so the next startWakeup initializes again.
                SolnetorSoftwareWakeup.this.stopReleaseWakeup();
                if (SolnetorSoftwareWakeup.sAudioDataErrorCode != 0) {
                    Map<String, String> map = new HashMap<>();
                    map.put("awke_error", "7");
                    map.put("error_code", String.valueOf(SolnetorSoftwareWakeup.sAudioDataErrorCode));
                    VivoDataReportUtil.setTraceEvent(TormeVanApp.getAppContext().getString(R.string.audio_data_error_evn), map);
                    SolnetorSoftwareWakeup.this.mSubHandler.removeMessages(5);
                    // Scheduled after stopReleaseWakeup because that call clears every pending
                    // control message; sending it earlier would let that clear cancel the restart.
                    // 300000 ms is five minutes.
                    SolnetorSoftwareWakeup.this.mSubHandler.sendEmptyMessageDelayed(5, 300000);
                    SolnetorSoftwareWakeup.sAudioDataErrorCode = 0;
                }
            } catch (Exception e) {
                TormeVanLog.logWarn("SolnetorSoftwareWakeup", "startRecording Exception e = " + e);
                FileUtil.closeQuietly(oFout);
                if (SolnetorSoftwareWakeup.this.mRecorder != null) {
                    TormeVanLog.logDebug("SolnetorSoftwareWakeup", "RecordRunnable release");
                    SolnetorSoftwareWakeup.this.mRecorder.stopRecording();
                    SolnetorSoftwareWakeup.this.mRecorder.release();
                    SolnetorSoftwareWakeup.this.mRecorder = null;
                    SolnetorSoftwareWakeup.this.isRecording = false;
                }
                SolnetorSoftwareWakeup.this.stopReleaseWakeup();
                if (SolnetorSoftwareWakeup.sAudioDataErrorCode != 0) {
                    Map<String, String> map = new HashMap<>();
                    map.put("awke_error", "7");
                    map.put("error_code", String.valueOf(SolnetorSoftwareWakeup.sAudioDataErrorCode));
                    VivoDataReportUtil.setTraceEvent(TormeVanApp.getAppContext().getString(R.string.audio_data_error_evn), map);
                    SolnetorSoftwareWakeup.this.mSubHandler.removeMessages(5);
                    SolnetorSoftwareWakeup.this.mSubHandler.sendEmptyMessageDelayed(5, 300000);
                    SolnetorSoftwareWakeup.sAudioDataErrorCode = 0;
                }
            } catch (Throwable th) {
                FileUtil.closeQuietly(oFout);
                if (SolnetorSoftwareWakeup.this.mRecorder != null) {
                    TormeVanLog.logDebug("SolnetorSoftwareWakeup", "RecordRunnable release");
                    SolnetorSoftwareWakeup.this.mRecorder.stopRecording();
                    SolnetorSoftwareWakeup.this.mRecorder.release();
                    SolnetorSoftwareWakeup.this.mRecorder = null;
                    SolnetorSoftwareWakeup.this.isRecording = false;
                }
                SolnetorSoftwareWakeup.this.stopReleaseWakeup();
                if (SolnetorSoftwareWakeup.sAudioDataErrorCode != 0) {
                    Map<String, String> map = new HashMap<>();
                    map.put("awke_error", "7");
                    map.put("error_code", String.valueOf(SolnetorSoftwareWakeup.sAudioDataErrorCode));
                    VivoDataReportUtil.setTraceEvent(TormeVanApp.getAppContext().getString(R.string.audio_data_error_evn), map);
                    SolnetorSoftwareWakeup.this.mSubHandler.removeMessages(5);
                    SolnetorSoftwareWakeup.this.mSubHandler.sendEmptyMessageDelayed(5, 300000);
                    SolnetorSoftwareWakeup.sAudioDataErrorCode = 0;
                }
                // Throwables that are not Exceptions are rethrown after the same cleanup.
                throw th;
            }
        }
    };
    private HandlerThread mRecordThread;
    private Handler mRecordhandler;
    /**
     * Deferred through AsyncHandlerUtils by the playback listener, so a playback change is pushed
     * to the engine only after it has lasted three seconds.
     */
    private Runnable mSceneRunnable = new Runnable() {
        @Override
        public final void run() {
            SolnetorSoftwareWakeup.this.applyInterruptScene();
        }
    };
    private HandlerThread mSubThread;
    private WakeupHandler mSubHandler;
    private VoiceWakeuperExt mWakeupExt = null;
    private RecognizeListener mWakeupListener;
    private volatile boolean mWakeupResult = false;
    private volatile int mWakeupScore = 0;
    /**
     * Posted to the record thread by message 2. Because it shares that looper, it runs only after
     * a running mRecordRunnable has finished its cleanup. It reports the default wake word with
     * the parsed score on success, or error code 1 otherwise.
     */
    private final Runnable resultRunnable = new Runnable() {
        @Override
        public void run() {
            TormeVanLog.logDebug("SolnetorSoftwareWakeup", "callbackRunnable");
            if (SolnetorSoftwareWakeup.this.mWakeupListener != null) {
                if (SolnetorSoftwareWakeup.this.mWakeupResult) {
                    SolnetorSoftwareWakeup.this.mWakeupListener.onResult(WakeupConfigManager.getDefaultWakeupWord(TormeVanApp.getAppContext()), SolnetorSoftwareWakeup.this.mWakeupScore);
                } else {
                    SolnetorSoftwareWakeup.this.mWakeupListener.onError(1);
                }
            }
        }
    };
    /**
     * Set by startWakeup before it posts the record runnable, and cleared by stopRecord or by the
     * runnable's own cleanup; startWakeup refuses to start while it is true.
     */
    private volatile boolean isRecording = false;

    private SolnetorSoftwareWakeup() {
        // On success the engine is marked ready and applyParameters starts listening. On failure
        // isInit stays false, and error 100610 triggers another initEngine call with the current
        // wake word type.
        this.mInitListener = new IInitListener() {
            @Override
            public void onInit(SpeechException se) {
                TormeVanLog.logInfo("SolnetorSoftwareWakeup", "IInitListener se = " + se + ", mVoiceWakeuperExt:" + SolnetorSoftwareWakeup.this.mWakeupExt);
                // A null mWakeupExt is treated as a failure even without an exception, so
                // applyParameters is reached only with an engine.
                if (se != null || SolnetorSoftwareWakeup.this.mWakeupExt == null) {
                    if (se != null && se.getErrorCode() == 100610) {
                        SolnetorSoftwareWakeup.this.initEngine(WakeupConfigManager.getWakeupWordType());
                    }
                    SolnetorSoftwareWakeup.this.isInit = false;
                    return;
                }
                SolnetorSoftwareWakeup.this.isInit = true;
                SolnetorSoftwareWakeup.this.applyParameters(WakeupConfigManager.getWakeupWordType());
            }
        };
        // Only onError and onResult act here. Results go to procResult, and error 25107 re-runs
        // initEngine before the listener receives error 4.
        this.mIvwListener = new IIvwListener() {
            @Override
            public void onVolume(int volume) {
            }

            @Override
            public void onRecordEnd() {
                TormeVanLog.logDebug("SolnetorSoftwareWakeup", "onRecordEnd !");
            }

            @Override
            public void onRecordStart() {
                TormeVanLog.logDebug("SolnetorSoftwareWakeup", "onRecordStart !");
            }

            @Override
            public void onError(SpeechException e) {
                TormeVanLog.logInfo("SolnetorSoftwareWakeup", "onError SpeechException = " + e);
                if (e != null && e.getErrorCode() == 25107) {
                    SolnetorSoftwareWakeup.this.initEngine(WakeupConfigManager.getWakeupWordType());
                }
                if (SolnetorSoftwareWakeup.this.mWakeupListener != null) {
                    SolnetorSoftwareWakeup.this.mWakeupListener.onError(4);
                }
            }

            @Override
            public void onResult(String result, boolean isLast, Bundle bundle) {
                SolnetorSoftwareWakeup.this.procResult(result, bundle);
            }

            @Override
            public void onEvent(int eventType, int isLast, int arg2, Bundle obj) {
            }

            @Override
            public void onEnd() {
                TormeVanLog.logInfo("SolnetorSoftwareWakeup", "onEnd, mDection : " + SolnetorSoftwareWakeup.this.mDection);
            }
        };
        this.mAudioFeatureCallback = null;
        // Tracks whether any playback is active while the engine is listening, and schedules
        // applyInterruptScene when that state differs from the value last sent.
        this.mPlaybackCallback = new AudioManager.AudioPlaybackCallback() {
            @Override
            public void onPlaybackConfigChanged(List<AudioPlaybackConfiguration> configs) {
                super.onPlaybackConfigChanged(configs);
                if (SolnetorSoftwareWakeup.this.mWakeupExt != null && SolnetorSoftwareWakeup.this.mWakeupExt.isListening()) {
                    if (configs != null) {
                        Iterator<AudioPlaybackConfiguration> it = configs.iterator();
                        // The loop stops at the first active configuration, leaving mIsAudioPlay
                        // true; if none is active, the last inactive one leaves it false. An empty
                        // list skips the loop and keeps the previous value.
                        while (true) {
                            if (!it.hasNext()) {
                                break;
                            } else if (it.next().isActive()) {
                                SolnetorSoftwareWakeup.this.mIsAudioPlay = true;
                                break;
                            } else {
                                SolnetorSoftwareWakeup.this.mIsAudioPlay = false;
                            }
                        }
                    } else {
                        TormeVanLog.logWarn("SolnetorSoftwareWakeup", "audioPlaybackCallback config is null");
                        SolnetorSoftwareWakeup.this.mIsAudioPlay = false;
                    }
                    TormeVanLog.logDebug("SolnetorSoftwareWakeup", "audioPlaybackCallback isAudioPlay = " + SolnetorSoftwareWakeup.this.mIsAudioPlay + ", isBargeIn = " + SolnetorSoftwareWakeup.this.mBargeIn);
                    // Cancelling first turns this into a debounce: a flip and flip-back within
                    // 3000 ms ends with nothing posted, and repeated flips keep pushing the update
                    // back.
                    AsyncHandlerUtils.cancel(SolnetorSoftwareWakeup.this.mSceneRunnable);
                    if (SolnetorSoftwareWakeup.this.mIsAudioPlay != SolnetorSoftwareWakeup.this.mBargeIn) {
                        AsyncHandlerUtils.postDelayed(SolnetorSoftwareWakeup.this.mSceneRunnable, 3000);
                    }
                }
            }
        };
        this.mAudioManager = (AudioManager) TormeVanApp.getAppContext().getSystemService("audio");
        this.mAudioManager.registerAudioPlaybackCallback(this.mPlaybackCallback, null);
        this.mAudioFeatures = new AudioFeatures(TormeVanApp.getAppContext(), "get_mode", null);
        // The initial interrupt scene is on when music is active, the phone is ringing or an alarm
        // is on. mIsAudioPlay starts equal to it, so no update is pending.
        this.mBargeIn = SpecialStateUtil.isMusicActive2(TormeVanApp.getAppContext()) || SpecialStateUtil.isPhoneRinging(TormeVanApp.getAppContext()) || AlarmUtils.isAlarmOn();
        this.mIsAudioPlay = this.mBargeIn;
        // Two threads are used. Recording runs on "solnetor_soft"; control messages run on
        // "solnetor_soft_sub", so a blocking read loop cannot delay stop or release messages.
        this.mRecordThread = new HandlerThread("solnetor_soft");
        this.mRecordThread.start();
        this.mRecordhandler = new Handler(this.mRecordThread.getLooper());
        this.mSubThread = new HandlerThread("solnetor_soft_sub");
        this.mSubThread.start();
        this.mSubHandler = new WakeupHandler(this.mSubThread.getLooper());
    }

    /**
     * Called on each start after initWakeup. With no engine it creates and initializes one and
     * returns early without resetting the previous result. Otherwise it clears the score and
     * result, so stale values from an earlier detection are not reported.
     */
    private void checkWakeuper() {
        if (this.mWakeupExt == null) {
            TormeVanLog.logInfo("SolnetorSoftwareWakeup", "checkWakeuperExt null");
            this.isInit = false;
            initWakeup();
            return;
        }
        this.mWakeupScore = 0;
        this.mWakeupResult = false;
    }

    /**
     * Runs on the "solnetor_soft_sub" thread. Codes: 1 starts a session, 2 stops recording and
     * posts the result callback, 3 stops and releases the engine, 4 does the same as 3 and then
     * restarts the wakeup service, 5 only restarts the service.
     */
    private class WakeupHandler extends Handler {
        public WakeupHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            int i = msg.what;
            if (i == 1) {
                SolnetorSoftwareWakeup.this.startWakeup((RecognizeListener) msg.obj);
            } else if (i == 2) {
                // Stopping first lets the record loop end, and the result runnable then queues
                // behind that session's cleanup on the record thread.
                SolnetorSoftwareWakeup.this.stopRecord();
                if (SolnetorSoftwareWakeup.this.mRecordhandler != null) {
                    SolnetorSoftwareWakeup.this.mRecordhandler.removeCallbacks(SolnetorSoftwareWakeup.this.resultRunnable);
                    SolnetorSoftwareWakeup.this.mRecordhandler.post(SolnetorSoftwareWakeup.this.resultRunnable);
                }
            } else if (i == 3) {
                SolnetorSoftwareWakeup.this.stopRecord();
                SolnetorSoftwareWakeup.this.releaseWakeup();
            } else if (i == 4) {
                SolnetorSoftwareWakeup.this.stopRecord();
                SolnetorSoftwareWakeup.this.releaseWakeup();
                WakeupConfigManager.startWakeupService();
            } else if (i == 5) {
                TormeVanLog.logDebug("SolnetorSoftwareWakeup", "MSG_RESTART_WAKEUP_DUE_TO_RECORD_FAIL");
                WakeupConfigManager.startWakeupService();
            }
        }
    }

    /**
     * The name is a timestamp to the second followed by the wake word type, for example ending in
     * _1.pcm for type 1. Sessions started within the same second with the same type produce the
     * same name.
     */
    private String createDumpFileName() {
        return new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.CHINA).format(new Date(System.currentTimeMillis())) + "_" + WakeupConfigManager.getWakeupWordType() + ".pcm";
    }

    /**
     * Uses double-checked locking; because sInstance is volatile, threads that skip the lock still
     * see the fully constructed object.
     */
    public static SolnetorSoftwareWakeup getInstance() {
        if (sInstance == null) {
            synchronized (SolnetorSoftwareWakeup.class) {
                if (sInstance == null) {
                    sInstance = new SolnetorSoftwareWakeup();
                }
            }
        }
        return sInstance;
    }

    /**
     * A small state machine over one AudioRecord. It is NO_READY after creation or release, READY
     * after a successful initRecorder, START while recording and STOP after stopRecording; calls
     * made in the wrong state are logged and skipped.
     */
    static class WakeupRecorder {
        private static volatile WakeupRecorder INSTANCE = null;
        private AudioRecord audioRecord;
        /**
         * The minimum buffer size for 16000 Hz with the given channel mask and encoding, computed
         * once per instance. It is both the AudioRecord buffer size and the size requested on
         * every read.
         */
        private int bufferSize = AudioRecord.getMinBufferSize(16000, 12, 2);
        private Status status = Status.STATUS_NO_READY;

        private WakeupRecorder() {
        }

        /**
         * Lazily creates the shared recorder. The instance outlives release and is reused, with
         * its AudioRecord rebuilt by initRecorder.
         */
        public static WakeupRecorder getInstance() {
            if (INSTANCE == null) {
                INSTANCE = new WakeupRecorder();
            }
            return INSTANCE;
        }

        public enum Status {
            STATUS_NO_READY,
            STATUS_READY,
            STATUS_START,
            STATUS_STOP
        }

        private int getBufferSize() {
            return this.bufferSize;
        }

        /**
         * Builds the AudioRecord, setting the attributes' capture preset through reflection. A
         * failure is logged and leaves a released recorder in NO_READY, so startRecord then skips
         * and the record loop reads nothing.
         */
        public void initRecorder() {
            TormeVanLog.logDebug("SolnetorSoftwareWakeup", "initRecorder");
            try {
                AudioRecord.Builder builder = new AudioRecord.Builder();
                AudioFormat.Builder formatBuilder = new AudioFormat.Builder();
                formatBuilder.setSampleRate(16000);
                formatBuilder.setEncoding(2);
                formatBuilder.setChannelMask(12);
                builder.setAudioFormat(formatBuilder.build());
                builder.setBufferSizeInBytes(this.bufferSize);
                AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
                // setInternalCapturePreset is a hidden API, so it is invoked reflectively
                Method method = attrBuilder.getClass().getDeclaredMethod("setInternalCapturePreset", Integer.TYPE);
                method.setAccessible(true);
                method.invoke(attrBuilder, 1);
                builder.setAudioAttributes(attrBuilder.build());
                this.audioRecord = builder.build();
                this.status = Status.STATUS_READY;
            } catch (Exception e) {
                TormeVanLog.logErrorWithThrowable("SolnetorSoftwareWakeup", "initRecorder exception", e);
            }
        }

        public boolean isStarted() {
            return this.status == Status.STATUS_START;
        }

        /**
         * Returns the byte count from AudioRecord.read, capped at bufferSize, or -1 without
         * reading when not started.
         */
        public int read(byte[] audioData) {
            if (Status.STATUS_START != this.status) {
                TormeVanLog.logWarn("SolnetorSoftwareWakeup", "record status wrong! status = " + this.status);
                return -1;
            }
            return this.audioRecord.read(audioData, 0, this.bufferSize);
        }

        /**
         * Works in any state and ends in NO_READY, so initRecorder must run before the next
         * startRecord.
         */
        public void release() {
            AudioRecord record = this.audioRecord;
            if (record != null) {
                record.release();
                this.audioRecord = null;
            }
            this.status = Status.STATUS_NO_READY;
        }

        /**
         * Allowed from READY or STOP. NO_READY has no AudioRecord, and START is already recording.
         */
        public void startRecord() {
            Status currentStatus = this.status;
            if (currentStatus == Status.STATUS_NO_READY || currentStatus == Status.STATUS_START) {
                TormeVanLog.logWarn("SolnetorSoftwareWakeup", "startRecord status wrong! status = " + this.status);
                return;
            }
            this.audioRecord.startRecording();
            this.status = Status.STATUS_START;
        }

        /**
         * Acts only in START or STOP, and ends in STOP.
         */
        public void stopRecording() {
            Status currentStatus = this.status;
            if (currentStatus == Status.STATUS_NO_READY || currentStatus == Status.STATUS_READY) {
                TormeVanLog.logWarn("SolnetorSoftwareWakeup", "record status wrong! status = " + this.status);
                return;
            }
            this.audioRecord.stop();
            this.status = Status.STATUS_STOP;
        }
    }

    /**
     * Runs from onInit after a successful engine init. It sets the session parameters and then
     * starts listening with mIvwListener, so listening begins only once init has succeeded.
     */
    private void applyParameters(int wakeupWordType) {
        synchronized (this.mLock) {
            if (this.mWakeupExt != null) {
                this.mWakeupExt.setParameter("audio_source", "-1");
                this.mWakeupExt.setParameter("is_use_cae", "true");
                this.mWakeupExt.setParameter("keep_alive", "false");
                this.mWakeupExt.setParameter("is_ivw_second_verify", "false");
                this.mWakeupExt.setParameter("is_agc_enable", "true");
                this.mWakeupExt.setParameter("engine_type", "wake");
                // Word type 0 selects the first value list, and every other type selects the
                // second.
                this.mWakeupExt.setParameter("wake_cm", wakeupWordType == 0 ? "1112;1088" : "1256;1288;1150;1200");
                TormeVanLog.logDebug("SolnetorSoftwareWakeup", "handleCheck setParameter " + this.mBargeIn);
                // Sent as the string true or false taken from the current mBargeIn.
                this.mWakeupExt.setParameter("interrupt_wake_up_scene", "" + this.mBargeIn);
                if (WakeupConfigManager.isSoftWakeupEnhanceTest()) {
                    this.mWakeupExt.setParameter("is_log_audio", "true");
                    // The string form of Integer.MAX_VALUE.
                    this.mWakeupExt.setParameter("audio_log_max_count", "2147483647");
                }
                this.mWakeupExt.setParameter("is_output_wakeup_audio", "true");
                this.mWakeupExt.setParameter("is_request_audio_focus", "false");
                this.mWakeupExt.startListening(this.mIvwListener);
                TormeVanLog.logDebug("SolnetorSoftwareWakeup", "startListening type : " + wakeupWordType);
            }
        }
    }

    /**
     * Publishes the detection verdict to WakeupChecker and queues message 2. Removing a pending 2
     * first keeps several results in a row from producing several stops.
     */
    private void handleResult() {
        TormeVanLog.logDebug("SolnetorSoftwareWakeup", "handleResult");
        this.mDection = false;
        if (this.mWakeupResult) {
            WakeupChecker.keywordCheck = 1;
        } else {
            WakeupChecker.keywordCheck = 0;
        }
        WakeupHandler wakeupHandler = this.mSubHandler;
        if (wakeupHandler != null) {
            wakeupHandler.removeMessages(2);
            this.mSubHandler.sendEmptyMessage(2);
        }
    }

    /**
     * Requests engine initialization with VAD and wake models loaded from assets, and the outcome
     * arrives in mInitListener. It does nothing when there is no engine, so createWakeuper must
     * have run first.
     */
    private void initEngine(int wakeupWordType) {
        synchronized (this.mLock) {
            if (this.mWakeupExt != null) {
                Bundle initParams = new Bundle();
                initParams.putString("vad_model_res_type", "assets");
                initParams.putString("vad_model_res_path", "asr/mvad_16k_hiwakeup_encrypt.jet");
                initParams.putString("wake_model_res_type", "assets");
                this.mWakeupExt.setParameter("engine_type", "wake");
                // Word type 1 selects the first pair of models, and any other type selects the
                // second; each value holds two asset paths separated by a semicolon.
                initParams.putString("wake_model_res_path", wakeupWordType == 1 ? "ivw/vivo-hijovi-highwake-verify-20220705-606-low.jet;ivw/vivo-jovi-highwakelpc-20220113.jet" : "ivw/vivo-xvxv-highwake-verify-20220705-606-low.jet;ivw/vivo-xvxv-highwakelpc-20220113.jet");
                initParams.putString("vpr_enroll_name", "");
                this.mWakeupExt.initEngine(initParams, this.mInitListener);
                TormeVanLog.logDebug("SolnetorSoftwareWakeup", "initEngine type:" + wakeupWordType);
            }
        }
    }

    /**
     * Points the SDK's work directory at dump_hi under the storage root, creating it if needed,
     * before creating the engine instance. The SDK log level depends on TormeVanLog.isDebug().
     */
    private void createWakeuper() {
        String workDir = PathUtils.getStorageRoot() + File.separator + "dump_hi";
        File fileDd = new File(workDir);
        if (!fileDd.exists()) {
            fileDd.mkdirs();
        }
        Config.setParam("log_lvl", TormeVanLog.isDebug() ? "0" : "5");
        Config.setParam("work_dir_path", workDir + "");
        synchronized (this.mLock) {
            this.mWakeupExt = VoiceWakeuperExt.createInstance(TormeVanApp.getAppContext());
            TormeVanLog.logDebug("SolnetorSoftwareWakeup", "initWakeuper mVoiceWakeuperExt : " + this.mWakeupExt);
        }
    }

    /**
     * Pushes the debounced playback state to the engine and records it in mBargeIn. If listening
     * stopped in the meantime nothing changes, and the next applyParameters sends the old
     * mBargeIn.
     */
    private void applyInterruptScene() {
        synchronized (this.mLock) {
            if (this.mWakeupExt != null && this.mWakeupExt.isListening()) {
                this.mBargeIn = this.mIsAudioPlay;
                TormeVanLog.logDebug("SolnetorSoftwareWakeup", "audioPlaybackCallback setParameter " + this.mIsAudioPlay);
                this.mWakeupExt.setParameter("interrupt_wake_up_scene", "" + this.mIsAudioPlay);
            }
        }
    }

    // Splits the stereo buffer and re-interleaves it as four channels before feeding the engine
    private byte[] processAudio(byte[] audioData) {
        // Worked example with two frames of 2-byte samples. Input L0 L0 R0 R0 L1 L1 R1 R1 becomes
        // L0 L0 R0 R0 0 0 0 0 L1 L1 R1 R1 0 0 0 0, twice the input length.
        int size = audioData.length;
        byte[][] dataArrays = splitChannel(2, audioData, audioData.length);
        int dataLen = dataArrays[0].length;
        // Rows 2 and 3 stay zero-filled from Array.newInstance, so the two extra channels carry
        // silence.
        byte[][] keepLeftData = (byte[][]) Array.newInstance(byte.class, 4, dataLen);
        for (int i = 0; 2 > i; i++) {
            keepLeftData[i] = dataArrays[i];
        }
        byte[] newData = spliceChannel(keepLeftData, dataLen);
        // Feeds the engine in slices of at most 1024000000 bytes. A record buffer is far smaller,
        // so each buffer becomes a single writeAudio call.
        for (int offset = 0; newData.length > offset; offset += 1024000000) {
            int writeSize = newData.length - offset;
            if (1024000000 < writeSize) {
                writeSize = 1024000000;
            }
            this.mWakeupExt.writeAudio(newData, offset, writeSize);
        }
        return newData;
    }

    /**
     * Parses the engine's XML result and dispatches each result element on its focus text: wake
     * updates the verdict, score and captured audio, while lpc is only logged. handleResult runs
     * only if the whole parse succeeds; malformed XML or a missing tag throws and is logged, and
     * no stop message is sent for that result.
     */
    private void procResult(String result, Bundle bundle) {
        InputStream inputStream = null;
        try {
            byte[] bytes = result.getBytes(StandardCharsets.UTF_8);
            inputStream = new ByteArrayInputStream(bytes);
            Element element = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inputStream).getDocumentElement();
            NodeList list = element.getElementsByTagName("result");
            int totalResults = list.getLength();
            for (int i = 0; totalResults > i; i++) {
                Element resultElement = (Element) list.item(i);
                String lastFlag = resultElement.getElementsByTagName("focus").item(0).getFirstChild().getNodeValue();
                if ("wake".equals(lastFlag)) {
                    Element objects = (Element) resultElement.getElementsByTagName("object").item(0);
                    // The status read here is the first status element in the whole document, not
                    // one inside this result.
                    this.mWakeupResult = "success".equals(element.getElementsByTagName("status").item(0).getFirstChild().getNodeValue());
                    String score = objects.getElementsByTagName("score").item(0).getFirstChild().getNodeValue();
                    TormeVanLog.logInfo("SolnetorSoftwareWakeup", "procResult | mSuccess = " + this.mWakeupResult + ", score = " + score);
                    try {
                        // Float scores are truncated toward zero, so 1234.7 becomes 1234 and -3.5
                        // becomes -3. An unparsable score sets mWakeupScore to 0, leaves
                        // WakeupChecker.keywordScore unchanged and keeps the verdict.
                        this.mWakeupScore = (int) Float.parseFloat(score);
                        WakeupChecker.keywordScore = this.mWakeupScore;
                    } catch (Exception e) {
                        TormeVanLog.logError("SolnetorSoftwareWakeup", "secondStageKwScore parse error");
                        this.mWakeupScore = 0;
                    }
                    byte[] rawAudio = bundle.getByteArray("key_raw_audio");
                    byte[] ivwAudio = bundle.getByteArray("key_ivw_audio");
                    WakeupChecker.wakeupData = rawAudio;
                    WakeupChecker.ivwData = ivwAudio;
                    TormeVanLog.logDebug("SolnetorSoftwareWakeup", "rawAudio = " + rawAudio + ", ivwAudio = " + ivwAudio);
                } else if ("lpc".equals(lastFlag)) {
                    Element objects = (Element) resultElement.getElementsByTagName("object").item(0);
                    String bos = objects.getElementsByTagName("bos").item(0).getFirstChild().getNodeValue();
                    String eos = objects.getElementsByTagName("eos").item(0).getFirstChild().getNodeValue();
                    String score = objects.getElementsByTagName("score").item(0).getFirstChild().getNodeValue();
                    TormeVanLog.logDebug("SolnetorSoftwareWakeup", "lpc: bos = " + bos + ", eos = " + eos + ", score = " + score);
                }
            }
            handleResult();
            try {
                inputStream.close();
            } catch (Exception e2) {
                TormeVanLog.logWarn("SolnetorSoftwareWakeup", "procResult Exception: " + e2);
            }
        } catch (Throwable e3) {
            TormeVanLog.logWarn("SolnetorSoftwareWakeup", "procResult Throwable: " + e3);
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e4) {
                    TormeVanLog.logWarn("SolnetorSoftwareWakeup", "procResult Exception: " + e4);
                }
            }
        }
    }

    /**
     * Registered once, so later calls see the existing callback and do nothing. When the reported
     * mode is 0, every pending control message is dropped and message 4 follows after 1000 ms.
     */
    private void registerAudioFeatureCallback() {
        TormeVanLog.logDebug("SolnetorSoftwareWakeup", "registerAudioFeatureCallback " + this.mAudioFeatureCallback);
        if (this.mAudioFeatureCallback == null) {
            this.mAudioFeatureCallback = new AudioFeatures.AudioFeatureCallback(TormeVanApp.getAppContext(), "get_mode", new Object()) {
                @Override
                public String onCallback(String str, Object obj) {
                    int mode = new AudioFeatures.TagParameters(str).getInt("mode", -1);
                    TormeVanLog.logDebug("SolnetorSoftwareWakeup", "onCallback: " + mode + ", enhance:" + WakeupConfigManager.isWakeupEnhanceEnabled() + ", isRecording:" + SolnetorSoftwareWakeup.this.isRecording + ", screenOn:" + WakeupChecker.screenOn);
                    if (mode == 0 && SolnetorSoftwareWakeup.this.mSubHandler != null) {
                        SolnetorSoftwareWakeup.this.mSubHandler.removeCallbacksAndMessages(null);
                        SolnetorSoftwareWakeup.this.mSubHandler.sendEmptyMessageDelayed(4, 1000);
                    }
                    return super.onCallback(str, obj);
                }
            };
            AudioFeatures audioFeatures = this.mAudioFeatures;
            if (audioFeatures != null) {
                audioFeatures.registerAudioFeatureCallback(this.mAudioFeatureCallback, "get_mode", null);
            }
        }
    }

    /**
     * Interleaves the per-channel arrays two bytes at a time; channelsDataSize is the byte length
     * of each channel and must be even. The output length is channelsDataSize times the channel
     * count, so 4 channels of 4 bytes give 16.
     */
    private byte[] spliceChannel(byte[][] channelDatas, int channelsDataSize) {
        if (channelDatas == null || channelDatas.length == 0) {
            TormeVanLog.logError("SolnetorSoftwareWakeup", "spliceChannel | channelDatas is empty");
            return null;
        }
        int channelCount = channelDatas.length;
        byte[] channelsData = new byte[(channelsDataSize * channelCount)];
        int channelNum = 0;
        while (channelsDataSize > channelNum) {
            int ofs = channelNum * channelCount;
            for (int i = 0; channelCount > i; i++) {
                byte[] channel = channelDatas[i];
                channelsData[ofs] = channel[channelNum];
                channelsData[ofs + 1] = channel[channelNum + 1];
                ofs += 2;
            }
            channelNum += 2;
        }
        return channelsData;
    }

    /**
     * The inverse of spliceChannel for 2-byte samples. It returns channel arrays of
     * channelsDataSize / channel bytes each, or null when the channel count is below 1, the data
     * is empty or the size is not divisible by the count.
     */
    private byte[][] splitChannel(int channel, byte[] channelsData, int channelsDataSize) {
        if (1 > channel) {
            TormeVanLog.logError("SolnetorSoftwareWakeup", "splitChannel | invalid channelCount = " + channel);
            return null;
        } else if (channelsData == null || channelsData.length == 0) {
            TormeVanLog.logError("SolnetorSoftwareWakeup", "splitChannel | channelsData is empty");
            return null;
        } else if (channelsDataSize <= 0 || channelsDataSize % channel > 0) {
            TormeVanLog.logError("SolnetorSoftwareWakeup", "splitChannel | invalid channelsDataSize = " + channelsDataSize);
            return null;
        } else {
            int number = channelsDataSize / channel;
            byte[][] channelData = (byte[][]) Array.newInstance(byte.class, channel, number);
            // i steps one sample through each channel, while ofs walks one frame in the input. For
            // 2 channels and 8 bytes, i=0 takes bytes 0-1 and 2-3, and i=2 takes bytes 4-5 and
            // 6-7.
            for (int i = 0; number > i; i += 2) {
                int ofs = i * channel;
                for (int j = 0; channel > j; j++) {
                    byte[] file = channelData[j];
                    file[i] = channelsData[ofs];
                    file[i + 1] = channelsData[ofs + 1];
                    ofs += 2;
                }
            }
            return channelData;
        }
    }

    /**
     * Returns at once while initialized. Otherwise it creates the engine only if none exists and
     * then starts init; isInit stays false until onInit succeeds.
     */
    public void initWakeup() {
        TormeVanLog.logDebug("SolnetorSoftwareWakeup", "initWakeup isInit = " + this.isInit);
        if (this.isInit) {
            TormeVanLog.logWarn("SolnetorSoftwareWakeup", "isInit is true!");
            return;
        }
        int wakeupWordType = WakeupConfigManager.getWakeupWordType();
        if (this.mWakeupExt == null) {
            createWakeuper();
        }
        initEngine(wakeupWordType);
    }

    /**
     * Cancels and destroys the engine only when it has finished init; an engine still initializing
     * is kept and reused by the next initWakeup. isInit and the read error code are cleared either
     * way.
     */
    public void releaseWakeup() {
        TormeVanLog.logDebug("SolnetorSoftwareWakeup", "releaseWakeup isInit = " + this.isInit);
        synchronized (this.mLock) {
            if (this.mWakeupExt != null && this.isInit) {
                this.mWakeupExt.cancel();
                this.mWakeupExt.destroy();
                this.mWakeupExt = null;
            }
        }
        this.isInit = false;
        sAudioDataErrorCode = 0;
    }

    /**
     * Skipped during super power saving unless errors there are ignored. Otherwise every pending
     * control message is dropped and a start for this listener follows after 1000 ms, so calls
     * within that second keep only the last listener.
     */
    public void startSoftWakeup(RecognizeListener listener) {
        if (WakeupConfigManager.isIgnoreErrSps() || !WakeupConfigManager.isSuperSavePower()) {
            Handler handler = this.mSubHandler;
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                this.mSubHandler.sendMessageDelayed(Message.obtain(this.mSubHandler, 1, listener), 1000);
                return;
            }
            return;
        }
        TormeVanLog.logDebug("SolnetorSoftwareWakeup", "startSoftWakeup return in SuperSavePower");
    }

    /**
     * Reached through message 1 on the control thread. Because it is synchronized on this
     * instance, two concurrent starts cannot both pass the isRecording check.
     */
    public synchronized void startWakeup(RecognizeListener listener) {
        TormeVanLog.logDebug("SolnetorSoftwareWakeup", "startWakeup isInit = " + this.isInit + ", isRecording = " + this.isRecording);
        if (this.isRecording) {
            TormeVanLog.logWarn("SolnetorSoftwareWakeup", "isRecording now");
            return;
        }
        if (!this.isInit) {
            initWakeup();
        }
        this.mWakeupListener = listener;
        checkWakeuper();
        sAudioDataErrorCode = 0;
        if (this.mRecordhandler != null) {
            // Set before posting so the runnable's loop sees it on entry. Removing an already
            // queued runnable keeps at most one session waiting in the queue.
            this.isRecording = true;
            this.mRecordhandler.removeCallbacks(this.mRecordRunnable);
            this.mRecordhandler.post(this.mRecordRunnable);
        }
        // The playback-mode callback is registered on the first start only.
        registerAudioFeatureCallback();
    }

    /**
     * Stopping is cooperative: a running session finishes its current read and then does its own
     * cleanup. Only a session not yet started is removed from the queue.
     */
    public void stopRecord() {
        TormeVanLog.logDebug("SolnetorSoftwareWakeup", "stopRecord isInit = " + this.isInit);
        this.isRecording = false;
        Handler handler = this.mRecordhandler;
        if (handler != null) {
            handler.removeCallbacks(this.mRecordRunnable);
        }
    }

    /**
     * Called by the record thread when a session ends. It drops all pending control messages,
     * including a queued start, and queues message 3 when an engine exists.
     */
    public void stopReleaseWakeup() {
        TormeVanLog.logInfo("SolnetorSoftwareWakeup", "stopReleaseWakeup isInited:" + this.isInit + ", mVoiceWakeuperExt:" + this.mWakeupExt + ", sAudioDataSizeZero:" + sAudioDataSizeZero);
        sAudioDataSizeZero = false;
        WakeupHandler wakeupHandler = this.mSubHandler;
        if (wakeupHandler != null && this.mWakeupExt != null) {
            wakeupHandler.removeCallbacksAndMessages(null);
            this.mSubHandler.sendEmptyMessage(3);
        }
    }
}
