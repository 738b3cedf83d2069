/*
 * Wraps a VoiceWakeuper from SpeechFactory as a wake unit. loadConfig fills the engine mode and
 * the threshold, word and upload settings from SpeechConfig2, and start sends them to the wakeuper
 * and begins listening with the listener field. writeAudio feeds external audio in and stores the
 * tag, frame size, channel count and timestamp of the latest write. The listener passes errors,
 * the first result text and recorded audio, paired with that stored metadata, to the WakeCallback.
 * loadConfig should come before start, since start sends the fields it fills.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.os.Bundle;

import com.solnetor.hpr.base.speech.factory.SpeechFactory;
import com.solnetor.yd.speech.ViaAsrResult;

import java.util.List;

import org.json.JSONObject;

public class IvwWakeUnit extends AbstractWakeUnit {
    /**
     * Created in the constructor; destroy releases it through the factory rather than through this
     * reference.
     */
    public VoiceWakeuper voiceWakeuper;
    public String engineMode;//唤醒引擎模式
    public IvwWakeUnit.WakeCallback callback;
    public String threshold;
    public String ivwWordText;//自定义唤醒词
    public String uploadEnable;
    public String ivwChar;
    /**
     * This field and the three after it are overwritten on every started writeAudio and read by
     * the listener for audio events.
     */
    public String textTag;
    public int frameSize;
    public int channels;
    public int timestamp;
    /**
     * Every handler calls callback without a null check, so setCallback must be called before
     * start.
     */
    public final AsrListener listener = new AsrListener() {
        @Override
        public void onError(SpeechException2 exception2) {
            int errorCode = exception2.getErrorCode();
            String desc = exception2.getDescription();
            callback.onError(errorCode, desc);
        }

        @Override
        public void onVolume(int volume) {}

        @Override
        public void onResult(List<ViaAsrResult> list, boolean isLast, Bundle extras) {
            // Only the first result's text is forwarded; isLast and extras are ignored, and an
            // empty list throws.
            ViaAsrResult result = list.get(0);
            callback.onResult(result.text);
        }

        @Override
        public void onEvent(int event, int arg1, int arg2, Bundle extras) {
            // 10002: recorded audio data
            if(event == 10002) {
                byte[] data = extras.getByteArray("audio_data");
                // The audio is paired with the metadata last stored by writeAudio, not with the
                // write that produced it.
                callback.onAudio(data, textTag, frameSize, channels, timestamp);
            }
        }

        @Override
        public void onRecordStart() {}

        @Override
        public void onRecordEnd() {}

        @Override
        public void onEnd() {}
    };

    public IvwWakeUnit(UnitConfig config) {
        super("AiuiWrap_IvwUnit", config);
        this.voiceWakeuper = SpeechFactory.createVoiceWakeuper(AppHolder.getContext());
    }

    @Override
    public void start(String data) throws AiuiException {
        if(this.started) {
            if (3 >= SpeechLog.getLogLevel()) {
                SpeechLog.debug("AiuiWrap_IvwUnit", "already started");
            }
        } else {
            this.voiceWakeuper.setParam("wake_cm", this.threshold);
            this.voiceWakeuper.setParam("ivw_word_text", this.ivwWordText);
            this.voiceWakeuper.setParam("ivwoptm_upload_enable", this.uploadEnable);
            this.voiceWakeuper.setParam("ivwoptm_ischar", this.ivwChar);
            this.voiceWakeuper.setParam("audio_source", "-1");
            this.voiceWakeuper.setParam("ext_recorder_samplerate", "16000");
            // "" + boolean yields "true" or "false"; with the default mode "ivw" from loadConfig
            // this sends "false".
            this.voiceWakeuper.setParam("is_use_cae", "" + "cae".equals(this.engineMode));
            this.voiceWakeuper.setParam("wake_mode", "wake_recog");
            this.voiceWakeuper.setParam("wake_recog_mode", "one_shot");
            this.voiceWakeuper.setParam("rst", "json");
           // Wakeup parameters go in a separate ParamMap, applied through setWakeupParams rather
           // than setParam.
           ParamMap params = new ParamMap();
            params.put("engine_type", "0");
            params.put("is_record_output_audio_data", "true");
            this.voiceWakeuper.setWakeupParams(params);
            this.voiceWakeuper.startListening(this.listener);
            this.started = true;
            if (3 >= SpeechLog.getLogLevel()) {
                SpeechLog.debug("AiuiWrap_IvwUnit", "started");
            }
            super.start(data);
        }
    }

    @Override
    public void stop() {
        if(!this.started) {
            if (3 >= SpeechLog.getLogLevel()) {
                SpeechLog.debug("AiuiWrap_IvwUnit", "already stopped");
            }
        } else {
            this.voiceWakeuper.stopListening(false);
            this.started = false;
            if (3 >= SpeechLog.getLogLevel()) {
                SpeechLog.debug("AiuiWrap_IvwUnit", "stopped");
            }
            super.stop();
        }
    }

    public boolean isAvailable() {
        return true;
    }

    /**
     * If the "ivw" object is missing, the four fields keep their earlier values, which are null if
     * never loaded; optString gives "" for keys that are absent.
     */
    public void loadConfig() {
        this.engineMode = SpeechConfig2.getString("speech", "wakeup_mode", "ivw");
        JSONObject config = SpeechConfig2.getObject("ivw");
        if(config != null) {
            this.threshold = config.optString("threshold");
            this.ivwWordText = config.optString("ivw_word_text");
            this.uploadEnable = config.optString("ivwoptm_upload_enable");
            this.ivwChar = config.optString("ivwoptm_ischar");
        }

    }

    public void setCallback(IvwWakeUnit.WakeCallback callback) {
        this.callback = callback;
    }

    /**
     * While stopped, the audio is dropped with a warning and the metadata is left as it was. A
     * nonzero write result is logged, but the metadata is still stored, and the whole array is
     * always written.
     */
    public void writeAudio(byte[] data, String tag, int frameSize, int channel, int timestamp) {
        if(!this.started) {
            SpeechLog.warn("AiuiWrap_IvwUnit", "writeAudio | stopped");
        } else {
            int errorCode = this.voiceWakeuper.writeAudio(data, 0, data.length);
            if(errorCode != 0) {
                SpeechLog.warn("AiuiWrap_IvwUnit", "writeAudio | errorCode = " + errorCode);
            }

            this.textTag = tag;
            this.frameSize = frameSize;
            this.channels = channel;
            this.timestamp = timestamp;
        }
    }

    /**
     * Neither stops listening nor resets started.
     */
    public void destroy() {
        SpeechFactory.destroyVoiceWakeuper();
    }

    public interface WakeCallback {
        void onError(int errorCode, String description);

        void onAudio(byte[] data, String tag, int frameSize, int channels, int timestamp);

        void onResult(String result);
    }
}
