/*
 * Wraps a voice wakeuper as a session unit that is fed audio from outside and reports wakeup
 * results, errors and echoed audio to one IvwCallback. loadConfig reads the wakeup mode and ivw
 * settings, onInput pushes them into the wakeuper and starts listening, writeAudio feeds frames
 * while ready, and onReset stops it. The ready flag makes start and stop idempotent and gates
 * writeAudio. setListener must be called before events arrive, because the listener calls callback
 * without a null check.
 */
package com.solnetor.speechsdk.core;

import android.os.Bundle;

import com.solnetor.base.speech.factory.SpeechFactory;
import com.solnetor.yd.speech.ViaAsrResult;

import java.util.List;

import org.json.JSONObject;

/**
 * 初始化语音唤醒，AIUI从语音唤醒引擎中读取数据
 *
 */
public class AiuiIvwUnit extends SessionBase {
    /**
     * Created once in the constructor from the factory; destroyWakeuper tears down through the
     * factory rather than through this reference.
     */
    public VoiceWakeuper voiceWakeuper;

    public interface IvwCallback {
        void onResult(String result);

        void onError(int errorCode, String errorMsg);

        void onAudio(byte[] data, String path, int totalLen, int audLen, int audStatus);
    }

    public IvwCallback callback;

    /**
     * Metadata of the most recent writeAudio call, echoed back with each audio event so the
     * receiver can tag returned audio; values are overwritten on every call, not queued.
     */
    public String audioTag;
    public int audioSeq;
    public int audioFlag;
    public int audioState;

    /**
     * Copied from the ivw config by loadConfig and passed to the wakeuper in onInput; they stay
     * null if loadConfig never found an ivw object.
     */
    public String threshold;
    public String ivwWordText;
    public String ivwoptmUploadEnable;
    public String ivwoptmIsChar;

    public String wakeupMode;

    public AiuiIvwUnit(SpeechModule module) {
        super("AiuiWrap_IvwUnit", module);
        voiceWakeuper = SpeechFactory.createVoiceWakeuper(AppContext.getContext());
    }

    public final SpeechListener2 speechListener = new SpeechListener2() {
        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle bundle) {
            switch (eventType) {
                // Audio arrives under audio_data; the tag, sequence, flag and state sent with it
                // come from the last writeAudio call, not from this event.
                case 10002:// 返回音频数据
                    byte[] audio = bundle.getByteArray("audio_data");
                    callback.onAudio(audio, audioTag, audioSeq, audioFlag, audioState);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onRecordStart() {
        }

        @Override
        public void onResult(List<ViaAsrResult> list, boolean last, Bundle bundle) {
            // Only the first result in the list is forwarded; the last flag and the bundle are not
            // used.
            ViaAsrResult result = list.get(0);
            callback.onResult(result.resultString);
        }

        @Override
        public void onVolume(int volume) {
        }

        @Override
        public void onEnd() {
        }

        @Override
        public void onRecordEnd() {
        }

        @Override
        public void onError(SpeechException2 se) {
            int errorCode = se.getErrorCode();
            String errorMsg = se.getDescription();
            callback.onError(errorCode, errorMsg);
        }
    };

    public void destroyWakeuper() {
        SpeechFactory.destroyVoiceWakeuper();
    }

    public boolean isEnabled() {
        return true;
    }

    public void loadConfig() {
        // 使用的唤醒引擎
        wakeupMode = ConfigUtil.getString("speech", "wakeup_mode", "ivw");
        // optString yields an empty string for an absent key, so a partial config sets those
        // fields to empty rather than leaving them unchanged.
        JSONObject config = ConfigUtil.getJsonObject("ivw");
        if (null != config) {
            threshold = config.optString("threshold");
            ivwWordText = config.optString("ivw_word_text");
            ivwoptmUploadEnable = config.optString("ivwoptm_upload_enable");
            ivwoptmIsChar = config.optString("ivwoptm_ischar");
        }
    }

    public void setListener(IvwCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onInput(String data) throws AiuiWrapException {
        // A second onInput while started only logs and returns, so the wakeuper is never started
        // twice and super.onInput is skipped.
        if (ready) {
            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug("AiuiWrap_IvwUnit", "already started");
            }
            return;
        }

        voiceWakeuper.setParam("wake_cm", threshold);
        voiceWakeuper.setParam("ivw_word_text", ivwWordText);
        voiceWakeuper.setParam("ivwoptm_upload_enable", ivwoptmUploadEnable);
        voiceWakeuper.setParam("ivwoptm_ischar", ivwoptmIsChar);

        voiceWakeuper.setParam("audio_source", "-1");// 录音来源
        voiceWakeuper.setParam("ext_recorder_samplerate", "16000");// 采样率
        // Sends the string true only when wakeupMode is exactly cae; the default ivw, or any other
        // value, gives false.
        voiceWakeuper.setParam("is_use_cae", "" + "cae".equals(wakeupMode));
        voiceWakeuper.setParam("wake_mode", "wake_recog");
        voiceWakeuper.setParam("wake_recog_mode", "one_shot");
        voiceWakeuper.setParam("rst", "json");
        ParamMap paramMap = new ParamMap();
        paramMap.put("engine_type", "0");
        paramMap.put("is_record_output_audio_data", "true");
        voiceWakeuper.setWakeupParams(paramMap);
        voiceWakeuper.startListening(speechListener);

        // ready is set only after startListening returns, so writeAudio calls made before then are
        // dropped.
        ready = true;
        if (3 >= Logger2.getLogLevel()) {
            Logger2.debug("AiuiWrap_IvwUnit", "started");
        }
        super.onInput(data);
    }

    @Override
    public void onReset() {
        if (!ready) {
            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug("AiuiWrap_IvwUnit", "already stopped");
            }
            return;
        }

        // 停止语音唤醒
        voiceWakeuper.setWorking(false);

        ready = false;
        if (3 >= Logger2.getLogLevel()) {
            Logger2.debug("AiuiWrap_IvwUnit", "stopped");
        }

        super.onReset();
    }

    public void writeAudio(byte[] data, String audioTag, int audioSeq, int audioFlag, int audioStatus) {
        if (!ready) {
            Logger2.warn("AiuiWrap_IvwUnit", "writeAudio | stopped");
            return;
        }

        // Writes the whole array from offset 0; a nonzero code is only logged, and the metadata
        // below is stored either way.
        int errorCode = this.voiceWakeuper.writeAudio(data, 0, data.length);
        if (0 != errorCode) {
            Logger2.warn("AiuiWrap_IvwUnit", "writeAudio | errorCode = " + errorCode);
        }

        this.audioTag = audioTag;
        this.audioSeq = audioSeq;
        this.audioFlag = audioFlag;
        this.audioState = audioStatus;
    }
}
