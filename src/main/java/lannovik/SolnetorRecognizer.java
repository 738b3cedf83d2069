/*
 * Adapts a voice wakeup engine to the BaseRecognizer interface in two modes: voiceprint
 * enrollment, and wake detection that checks both the keyword and the voiceprint. setParams and
 * updateParams set the mode flags, (re)initialise the engine through initEngine and start
 * listening with a mode-specific parameter set. feedData then pushes PCM through feedAudio in
 * bounded chunks. The engine reports back through ivwListener, whose XML results procResult
 * parses. Detection outcomes go out once through notifyResult, which sets the shared WakeupChecker
 * fields and calls the ModelCallback; enrollment outcomes go to the TextCallback given to
 * recognizeWords.
 */
package lannovik;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.vivo.tormevan.R;
import com.vivo.tormevan.app.TormeVanApp;
import com.solnetor.speechsdk.Config;
import com.solnetor.speechsdk.IInitListener;
import com.solnetor.speechsdk.IIvwListener;
import com.solnetor.speechsdk.SpeechException;
import com.solnetor.speechsdk.VoiceWakeuperExt;
import com.solnetor.yd.ivw.IVWConfig;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import app.wakeup.WakeupConfigManager;

import app.listener.ModelCallback;
import app.listener.TextCallback;

import app.util.AsyncHandlerUtils;
import app.util.AudioUtils;
import app.util.VoiceTrainUtil;
import app.util.TormeVanLog;
import app.util.PathUtils;
import app.util.TormeVanUtils;

import app.voice.WakeupChecker;

import voice.recognizer.BaseRecognizer;

public class SolnetorRecognizer extends BaseRecognizer {
    private static final String TAG = "SolnetorRecognizer";
    /**
     * Engine handle created in initData and set to null by release; feedData and updateParams both
     * rebuild it through initData when it is null.
     */
    private VoiceWakeuperExt wakeuper = null;
    /**
     * True while enrolling; this routes feedData, procResult and the listener callbacks into
     * enrollment handling instead of detection.
     */
    private boolean isEnroll = false;
    /**
     * Background enrollment (setParams or updateParams type 1) ends listening after every fed
     * buffer.
     */
    private boolean isBgEnroll = false;
    /**
     * Voiceprint name the engine was last initialised with; initEngine compares against it to skip
     * a redundant re-init, and a failed init sets it back to null.
     */
    private String enrollName;
    private int vprScore = 0;
    /**
     * wakeVerified is the combined keyword and voiceprint verdict from procResult. isDetecting
     * marks a detection buffer that has not been reported yet, so procResult and onEnd do not both
     * report it.
     */
    private boolean wakeVerified, isDetecting = false;
    /**
     * 1 when the keyword failed and 3 when only the voiceprint failed; feedData presets it to 1
     * before each detection buffer.
     */
    private int rejectReason;
    private boolean isVprSelfAdapt = true;

    /**
     * Loads the per-word-type model path arrays before initData, because initEngine indexes all
     * three by word type, so every type passed in must be a valid index in each array.
     */
    public SolnetorRecognizer(Context context) {
        super(context);
        wakeModelPaths = context.getResources().getStringArray(R.array.wakeupModelPaths);
        vprModelPaths = context.getResources().getStringArray(R.array.vprModelPaths);
        caeModelPaths = context.getResources().getStringArray(R.array.caeModelPaths);
        initData();
    }

    /**
     * Clears isDetecting first, so whichever of procResult or onEnd runs second finds nothing left
     * to report.
     */
    private void notifyResult() {
        isDetecting = false;
        if (this.callback != null) {
            if (wakeVerified) {
                WakeupChecker.keywordCheck = 1;
                WakeupChecker.voiceprintCheck = 1;
                callback.onResult(WakeupConfigManager.getDefaultWakeupWord(TormeVanApp.getAppContext()), vprScore);
            } else {
                // Reason 1 clears both checks; reason 3 marks the keyword as passed and only the
                // voiceprint as failed.
                if (rejectReason == 1) {
                    WakeupChecker.keywordCheck = 0;
                    WakeupChecker.voiceprintCheck = 0;
                } else {
                    WakeupChecker.keywordCheck = 1;
                    WakeupChecker.voiceprintCheck = 0;
                }
                callback.onError(rejectReason);
            }
        }
    }

    /**
     * Channel count of the layout sent to the engine in the non-append path; only two real
     * channels are filled.
     */
    private static final int channelCount = 4;

    private static final String TRUE = "true";
    public String[] wakeModelPaths;
    public String[] vprModelPaths;
    public String[] caeModelPaths;

    /**
     * Global Config parameters are set before createInstance so the new engine picks up the
     * working directory under the app base path, which is created here if absent.
     */
    private void initData() {
        String path = PathUtils.getBasePath();

        if(!new File(path).exists()) {
            new File(path).mkdirs();
        }
        Config.setParam("log_lvl", "0");
        Config.setParam("work_dir_path", "" + path);
        wakeuper = VoiceWakeuperExt.createInstance(TormeVanApp.getAppContext());
        // Voiceprint self-adaptation is enabled unless the global setting exists and is not 1; a
        // missing setting defaults to enabled.
        isVprSelfAdapt = Settings.Global.getInt(TormeVanApp.getAppContext().getContentResolver(),
                "tormevan_is_vpr_self_adapter", 1) == 1;
        TormeVanLog.logDebug(TAG, "initData mVoiceWakeuperExt : " + wakeuper);
    }

    /**
     * Re-inits only when vprName is null or empty, or differs from enrollName. A null name always
     * re-inits, which drops any enrolled voiceprint binding. enrollName is updated before the
     * asynchronous init, and initListener resets it to null on failure.
     */
    private void initEngine(String vprName, int wakeupWord) {
        TormeVanLog.logDebug(TAG, "initEngine type : " + wakeupWord + " , name : " + vprName +
                " , mName: " + enrollName + ", mIsEnroll: " + isEnroll + ", mIsBgEnroll: " + isBgEnroll);
        if (TextUtils.isEmpty(vprName) || !vprName.equals(enrollName)) {
            Bundle p = new Bundle();

            // Add for vad model
            p.putString("vad_model_res_type", "assets");
            p.putString("vad_model_res_path", "asr/mvad_16k_encrypt.jet");

            p.putString("wake_model_res_type", "assets");
            p.putString("wake_model_res_path", wakeModelPaths[wakeupWord]);

            p.putString("vpr_model_res_type", "assets");
            p.putString("vpr_model_res_path", vprModelPaths[wakeupWord]);
            p.putString("vpr_enroll_name", vprName);

            p.putString("cae_td_model_res_type", "assets");
            p.putString("cae_td_model_res_path", caeModelPaths[wakeupWord]);
            enrollName = vprName;

            // Enrollment loads only the voiceprint engine; detection needs both the wake and
            // voiceprint engines.
            wakeuper.setParameter("engine_type", (isEnroll || isBgEnroll) ? "vpr" : "wake;vpr");
            wakeuper.initEngine(p, initListener);
        }
    }

    /**
     * Set in procResult for two enrollment error codes and cleared 1500 ms later; while set,
     * enrollment audio is dropped. It is volatile so the delayed task's write is seen by threads
     * calling feedData.
     */
    private volatile boolean isWriteBlocked = false;
    private void unblockEnroll() {
        isWriteBlocked = false;
    }
    /**
     * Largest number of bytes per writeAudio call. A 300000-byte buffer goes out as 128000, 128000
     * and 44000.
     */
    private static final int chunkSize = 128000;

    /**
     * Returns the audio actually written to the engine, which may be amplified or re-laid out as
     * four channels.
     */
    private byte[] feedAudio(final byte[] buffer) {
        short maxPowerMagnitude = 0;
        byte[] outAudio;
        int bufferSize = buffer.length;
        // Append-enabled detection normalises loudness instead of re-laying channels. With a peak
        // of 5000, the gain is 20000 / 5000 = 4. A peak of 25000 gives 0, raised to 1. A peak of 0
        // also leaves the gain at 1.
        if (!isEnroll && WakeupChecker.appendEnabled) {
            short maxMinp = maxAmplitude(buffer, bufferSize);
            outAudio = amplify(buffer, bufferSize, maxMinp > 0 ? Math.max(1, 20000 / maxMinp) : 1);
            int start = 0;
            while (bufferSize > start) {
                int feedSize = chunkSize < (bufferSize - start) ? chunkSize : (bufferSize - start);
                wakuppeAudio(outAudio, start);
                start += feedSize;
            }
            return outAudio;
        }

        // Without append, detection reports the buffer's peak to the engine as cae_max_power
        // before any audio is written.
        if (!isEnroll) {
            maxPowerMagnitude = maxAmplitude(buffer, bufferSize);
            String sMaxPowerMagnitude = "" + maxPowerMagnitude;
            int errorCode = wakeuper.setParameter("cae_max_power", sMaxPowerMagnitude);
            TormeVanLog.logDebug(TAG, "mVoiceWakeuperExt.setParameter errorCode: " + errorCode +
                                        ", maxPower: " + maxPowerMagnitude);
        }
        int col = 2; // 声道数
        byte[][] tmpByteBuffer = AudioUtils.splitChannel(col, buffer, buffer.length);
        // The rows are allocated zero-filled, so the two channels not copied below stay silent,
        // and each row matches the split channel length.
        byte[][] channelBuffer  = new byte[channelCount][tmpByteBuffer[0].length];
        for (int i = 0; col > i; i++) {// copy channel 0 and channel 1's data, channel 2 and 3 are empty
            channelBuffer[i] = tmpByteBuffer[i];
        }
        outAudio = AudioUtils.spliceChannel(channelBuffer, channelBuffer[0].length);// make 4 channels
        bufferSize = outAudio.length;
        int start = 0;
        while(bufferSize > start) {
            int left = bufferSize - start;
            int feedSize = chunkSize < left ? chunkSize : left;
            wakuppeAudio(outAudio, start);
            start += feedSize;
        }
        return outAudio;
    }

    /**
     * Writes at most one chunk starting at start; the callers' loops advance by the same size, so
     * the whole buffer is covered exactly once.
     */
    private void wakuppeAudio(byte[] outAudio, int start) {
        int left = outAudio.length - start;
        int feedSize = chunkSize < left ? chunkSize : left;
        wakeuper.writeAudio(outAudio, start, feedSize);
    }

    /**
     * Expects UTF-8 XML from the engine. Any missing element or parse failure throws and is only
     * logged. In detection, that leaves wakeVerified false and rejectReason at feedData's preset
     * of 1, which onEnd then reports.
     */
    private void procResult(String resultString, Bundle mBundle) {
        InputStream in = null;
        try {
            byte[] resultByte = resultString.getBytes("utf-8");
            in = new ByteArrayInputStream(resultByte);

            //parse result
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document xmldoc = db.parse(in);
            Element root = xmldoc.getDocumentElement();

            // Detection results may hold several result elements, each tagged wake or vpr by its
            // focus text; the keyword and voiceprint flags are combined only after all of them are
            // read.
            if (!isEnroll) {
                NodeList resultNodes = root.getElementsByTagName("result");
                int resultNum = resultNodes.getLength();
                boolean kwResult = false, vprResult = false;
                for (int i = 0; resultNum > i; i++) {
                    Element result_id = (Element) resultNodes.item(i);
                    String focus_type = ((Element) result_id.getElementsByTagName("focus").item(0)).getFirstChild().getNodeValue();

                    if ("wake".equals(focus_type)) {
                        Element ivwObject = (Element) result_id.getElementsByTagName("object").item(0);
                        String status = ((Element) ivwObject.getElementsByTagName("status").item(0)).getFirstChild().getNodeValue();
                        if ("success".equals(status)) {
                            kwResult = true;
                            // The score may be fractional and is truncated toward zero. An
                            // unparsable score leaves the previous keywordScore in place.
                            String scoreStr = ((Element) ivwObject.getElementsByTagName("score").item(0)).getFirstChild().getNodeValue();
                            try {
                                WakeupChecker.keywordScore = (int)Float.parseFloat(scoreStr);
                            } catch (Exception e) {
                            }
                        } else {
                            Element idVal = (Element) ivwObject.getElementsByTagName("id").item(0);
                            String id = idVal.getFirstChild().getNodeValue();
                            String scoreStr = ((Element) ivwObject.getElementsByTagName("score").item(0)).getFirstChild().getNodeValue();
                            TormeVanLog.logDebug(TAG, "id: " + id + ", score: " + scoreStr);
                        }
                        // bos and eos are read only for logging, but a missing element still
                        // aborts the whole parse.
                        String bos = ((Element) ivwObject.getElementsByTagName("bos").item(0)).getFirstChild().getNodeValue();
                        String eos = ((Element) ivwObject.getElementsByTagName("eos").item(0)).getFirstChild().getNodeValue();
                        TormeVanLog.logDebug(TAG, "bos: " + bos + ", eos: " + eos);
                    } else if ("vpr".equals(focus_type)) {
                        NodeList vprObjectNodes = result_id.getElementsByTagName("object");
                        if (vprObjectNodes.getLength() > 0) {
                            Element vprObject = (Element) vprObjectNodes.item(0);
                            String status = ((Element) vprObject.getElementsByTagName("status").item(0)).getFirstChild().getNodeValue();
                            if ("success".equals(status)) {
                                vprResult = true;
                            }
                            Element vprVid = (Element) vprObject.getElementsByTagName("vid").item(0);
                            String scoreStr = ((Element) vprVid.getElementsByTagName("score").item(0)).getFirstChild().getNodeValue();
                            try {
                                vprScore = (int)Float.parseFloat(scoreStr);
                                WakeupChecker.voiceprintScore = vprScore;
                            } catch (Exception e) {
                            }
                            // The is_self_adapt_active value is read from the vid element, and it
                            // decides whether WakeupChecker saves appended audio.
                            scoreStr = ((Element) vprVid.getElementsByTagName("is_self_adapt_active").item(0)).getFirstChild().getNodeValue();
                            try {
                                boolean selfAdaptActive = Boolean.parseBoolean(scoreStr);
                                TormeVanLog.logInfo(TAG, "mIsSelfAdaptActive : " + selfAdaptActive);
                                WakeupChecker.needSaveAppend = selfAdaptActive;
                            } catch (Exception e) {
                            }
                        } else {
                            rejectReason = 3;
                        }
                    }
                }
                TormeVanLog.logInfo(TAG, "kwResult: " + kwResult + ", vprResult: " + vprResult);
                // Both flags true verifies the wake. A keyword-only success is reason 3. Every
                // other case, including a lone voiceprint success, is reason 1.
                if (kwResult && vprResult) {
                    wakeVerified = true;
                } else if (kwResult) {
                    wakeVerified = false;
                    rejectReason = 3;
                } else {
                    wakeVerified = false;
                    rejectReason = 1;
                }
                // Reports only if feedData's detection buffer is still pending; otherwise onEnd
                // has already reported it.
                if (isDetecting) {
                    notifyResult();
                }
                return;
            }

            // In enrollment, a success status becomes a partial result with code 108 and anything
            // else a final result. The final code comes from error_code, with codes not listed
            // below mapped to 106.
            Element vprStatus = (Element) root.getElementsByTagName("status").item(0);
            String status = vprStatus.getFirstChild().getNodeValue();
            if ("success".equals(status)) {
                if (resultListener != null) {
                    resultListener.onPartial(108, status);
                }
                return;
            }

            Element element = (Element) root.getElementsByTagName("error_code").item(0);
            String errorCode = element.getFirstChild().getNodeValue();

            if (resultListener != null) {
                if (errorCode.equals("100603") || errorCode.equals("100604")) {
                    // Only the first of these errors arms the 1500 ms block; repeats during the
                    // block do not extend it.
                    if (!isWriteBlocked) {
                        TormeVanLog.logDebug(TAG, "errorCode: " + errorCode + ", block enroll write audio for " + 1500);
                        isWriteBlocked = true;
                        AsyncHandlerUtils.postDelayed(this::unblockEnroll, 1500);
                    }
                }
                switch (errorCode) {
                    case "100602":
                        resultListener.onFinal(105, status);
                        break;
                    case "100603":
                        resultListener.onFinal(112, status);
                        break;
                    case "100604":
                        resultListener.onFinal(111, status);
                        break;
                    case "100605":
                        resultListener.onFinal(113, status);
                        break;
                    case "100606":
                        resultListener.onFinal(114, status);
                        break;
                    case "100612":
                        resultListener.onFinal(107, status);
                        break;
                    default:
                        resultListener.onFinal(106, status);
                        break;
                }
            }
        } catch (Throwable e) {
            TormeVanLog.logWarn(TAG, "procResult Throwable: " + e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    TormeVanLog.logWarn(TAG, "procResult Exception: " + e);
                }
            }
        }
    }

    // 参数input 输入pcm数据  inputSize 输入的数据大小  param 放大倍数
    public static byte[] amplify(byte[] input, int inputSize, float param) {
        TormeVanLog.logDebug(TAG, "amp gain: " + param);
        int size = inputSize / 2;
        if (inputSize % 2 > 0) {
            size += 1;
        }
        short[] input_tmp = new short[size];
        ByteBuffer.wrap(input, 0, inputSize).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(input_tmp);
        short[] out = new short[size];
        for (int i = 0; size > i; i++) {
            float temp = (float) input_tmp[i] * param;
            if (Short.MAX_VALUE > temp) {
                if (Short.MIN_VALUE > temp) {
                    temp = Short.MIN_VALUE;
                }
            } else {
                temp = Short.MAX_VALUE;
            }
            out[i] = (short)temp;
        }
        byte[] outbuffer = new byte[size * 2];
        ByteBuffer.wrap(outbuffer).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(out);
        return outbuffer;
    }

    /**
     * Peak absolute 16-bit sample, skipping the first 2560 samples. Buffers no longer than 5120
     * bytes give 0, which makes feedAudio use a gain of 1.
     */
    private short maxAmplitude(byte[] input, int inputSize) {
        int size = inputSize / 2;
        if (inputSize % 2 > 0) {
            size += 1;
        }
        short[] inputTmp = new short[size];
        ByteBuffer.wrap(input).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(inputTmp);
        short buffTmp = 0;
        short maxminp = 0;
        for (int begin = 1280 * 2; size > begin; begin++) {
            buffTmp = (short)Math.abs(inputTmp[begin]);
            if (maxminp < buffTmp) {
                maxminp = buffTmp;
            }
        }
        return maxminp;
    }

    /**
     * Every parameter must be set before startListening. vpr_enroll_name is the word type as a
     * string, matching the name setParams type 2 uses for initEngine. Append-enabled audio turns
     * off CAE and uses the IVWConfig thresholds with double confirmation; otherwise CAE is on with
     * fixed thresholds.
     */
    private void startWake(int wordType) {
        TormeVanLog.logDebug(TAG, "handleCheck, type = " + wordType +
                ", aesChannelConfig = " + WakeupChecker.appendEnabled +
                ", mIsVprSelfAdapt = " + isVprSelfAdapt);
        // set param
        wakeuper.setParameter("audio_source", "-1");

        if (WakeupChecker.appendEnabled) {
            wakeuper.setParameter("is_use_cae", "false");
            wakeuper.setParameter("is_use_double_cm", "true");
            wakeuper.setParameter("wake_cm", wordType == 0 ? IVWConfig.WAKE_LOW_CM_IVW_XVXV : IVWConfig.WAKE_LOW_CM_IVW_HIJOVI);
        } else {
            wakeuper.setParameter("is_use_cae", "true");
            wakeuper.setParameter("is_use_double_cm", "false");
            wakeuper.setParameter("wake_cm", wordType == 0 ? "1338;1319" : "1537;1540;1438;1460");
        }

        wakeuper.setParameter("keep_alive", "false");
        wakeuper.setParameter("vpr_cm", wordType == 0 ? "0.48" : "0.3");
        wakeuper.setParameter("engine_type", "wake;vpr");

        wakeuper.setParameter("vpr_mode", "verify");

        wakeuper.setParameter("is_vpr_self_adapt", isVprSelfAdapt ? TRUE : "false");
        wakeuper.setParameter("vpr_self_adapt_active_time_interval_min", "1440");
        wakeuper.setParameter("vpr_enroll_name", "" + wordType);

        wakeuper.setParameter("is_request_audio_focus", "false");
        wakeuper.setParameter("is_agc_enable", "false");
        // set Param for test
        wakeuper.setParameter("is_vpr_self_adapt_debug", TormeVanUtils.getAutoTest() + "");
        wakeuper.startListening(ivwListener);
    }

    /**
     * Configures voiceprint-only enrollment with CAE and AGC on, volume and SNR checks, and
     * per-word-type minimum durations, then starts listening. The thresholds for each word type
     * are the same values startWake uses without append.
     */
    private void startEnroll(int wordType) {
        // set param
        wakeuper.setParameter("audio_source", "-1");

        wakeuper.setParameter("is_use_cae", TRUE);
        wakeuper.setParameter("engine_type", "vpr");

        wakeuper.setParameter("vpr_mode", "enroll");
        wakeuper.setParameter("vpr_enroll_name", "" + wordType);

        wakeuper.setParameter("wake_cm", wordType == 0 ? "1338;1319" : "1537;1540;1438;1460");
        wakeuper.setParameter("vpr_cm", wordType == 0 ? "0.48" : "0.3");
        wakeuper.setParameter("vpr_enroll_min_time", wordType == 0 ? "700" : "580");
        wakeuper.setParameter("vpr_enroll_max_time", "1800");

        wakeuper.setParameter("is_request_audio_focus", "false");
        wakeuper.setParameter("is_agc_enable", TRUE);
        wakeuper.setParameter("is_check_enroll_vol", TRUE);
        wakeuper.setParameter("enroll_vol_cm", "20");
        wakeuper.setParameter("key_enroll_snr_quite_background_threshold", "40");
        // set param_end

        wakeuper.startListening(ivwListener);
    }

    @Override
    public void feedData(byte[] data) {
        if (wakeuper != null) {
            if (data != null && data.length > 0) {
                try {
                    if (isEnroll) {
                        if (!isWriteBlocked) {
                            feedAudio(data);
                        }
                        if (isBgEnroll) {
                            wakeuper.endListening();
                        }
                        return;
                    } else {
                        isDetecting = true;
                        rejectReason = 1;
                        feedAudio(data);
                        wakeuper.endListening();
                    }
                } catch (Throwable e) {
                    TormeVanLog.logInfo(TAG, "feedAudioData throwable : " + e);
                    if (this.callback != null && !isEnroll) {
                        callback.onError(4);
                    }
                }
            }
        } else {
            // A released or failed engine is recreated, but this buffer is dropped and reported as
            // an init failure.
            initData();
            if (this.resultListener != null) {
                resultListener.onFinal(-2147483548, "init fail!");
            }
            if (this.callback != null && !isEnroll) {
                callback.onError(4);
            }
        }
    }

    @Override
    public void setResultCallback(ModelCallback callback) {
        this.callback = callback;
    }

    @Override
    public void start() {
        super.start();
    }

    /**
     * On failure, enrollName is cleared so the next initEngine call always retries. For code
     * 100610 it also re-inits with no voiceprint name and starts second training; that re-init's
     * own callback will clear enrollName again.
     */
    private final IInitListener initListener = new IInitListener() {
        @Override
        public void onInit(SpeechException se) {
            TormeVanLog.logInfo(TAG, "IInitListener se = " + se);
            if (null == se) {
                SolnetorRecognizer.this.running = true;
            } else {
                if (se.getErrorCode() == 100610) {
                    initEngine(null, WakeupConfigManager.getWakeupWordType());
                    VoiceTrainUtil.getInstance();
                    VoiceTrainUtil.startSecondTraining(1);
                }
                SolnetorRecognizer.this.running = false;
                enrollName = null;
            }
        }
    };

    @Override
    public void setParams(int initType, int wordType) {
        if (wakeuper == null) {
            TormeVanLog.logInfo(TAG, "stopEngine fail: " + wakeuper);
            return;
        }
        TormeVanLog.logDebug(TAG, "initEngine initType : " + initType +
                " , wordType : " + wordType + " , mName : " + enrollName);

        // 0 and 1 enroll (1 in background), 2 recognizes, anything else cancels
        switch (initType) {
            case 0:
            case 1:
                isEnroll = true;
                isBgEnroll = (1 == initType);
                initEngine(null, wordType);
                break;
            case 2:
                isEnroll = false;
                isBgEnroll = false;
                initEngine(wordType + "", wordType);
                break;
            default:
                isEnroll = false;
                isBgEnroll = false;
                wakeuper.cancel();
                break;
        }
    }

    @Override
    public void updateParams(int processType, int wordType) {
        if (wakeuper == null) {
            TormeVanLog.logInfo(TAG, "startEngine fail: " + wakeuper);
            if (this.resultListener != null) {
                resultListener.onFinal(-2147483548, "init fail!");
            }
            initData();
            return;
        }
        vprScore = 0;
        wakeVerified = false;
        TormeVanLog.logDebug(TAG, "startEngine initType : " + processType +
                            ", wordType : " + wordType + ", mName: " + enrollName);

        switch (processType) {
            case 0:
            case 1:
                isEnroll = true;
                isBgEnroll = (1 == processType);
                if (!TextUtils.isEmpty(this.enrollName)) {
                    initEngine(null, wordType);
                }
                startEnroll(wordType);
                break;
            default:
                isEnroll = false;
                isBgEnroll = false;
                if (TextUtils.isEmpty(this.enrollName)) {
                    initEngine(wordType + "", wordType);
                }
                startWake(wordType);
                break;
        }

        if (this.callback != null) {
            this.callback.onReady();
        }
    }

    @Override
    public void recognizeWords(String[] strings, TextCallback resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public void release() {
        super.release();
        if (null != wakeuper) {
            wakeuper.cancel();
            wakeuper.destroy();
            wakeuper = null;
        }
    }

    private final IIvwListener ivwListener = new IIvwListener() {
        @Override
        public void onResult(String resultString, boolean isLast, Bundle mBundle) {
            TormeVanLog.logDebug(TAG, "onResult | result = " + resultString + ", isLast = " + isLast);
            procResult(resultString, mBundle);
        }

        @Override
        public void onError(SpeechException Exception) {
            TormeVanLog.logInfo(TAG, "onError SpeechException = " + Exception);
            if (SolnetorRecognizer.this.resultListener != null && Exception != null) {
                resultListener.onFinal(Exception.getErrorCode(), Exception.getErrorDescription());
            }

            if (SolnetorRecognizer.this.callback != null && !isEnroll) {
                callback.onError(4);
            }

            if (!isEnroll && Exception != null && Exception.getErrorCode() == 25107) {
                int type = WakeupConfigManager.getWakeupWordType();
                initEngine(WakeupConfigManager.hasVoiceprint() ? "" + type : null, type);
            }
        }

        @Override
        public void onEnd() {
            TormeVanLog.logInfo(TAG, "onEnd mIsEnroll = " + isEnroll + " , mDection : " + isDetecting);
            if (!isEnroll && isDetecting) {
                notifyResult();
            }
        }

        @Override
        public void onEvent(int eventType, int isLast, int arg2, Bundle bundle) {

        }

        @Override
        public void onVolume(int volume) {
        }

        @Override
        public void onRecordStart() {
            TormeVanLog.logDebug(TAG, "onRecordStart !");
        }

        @Override
        public void onRecordEnd() {
            TormeVanLog.logDebug(TAG, "onRecordEnd !");
        }
    };

}
