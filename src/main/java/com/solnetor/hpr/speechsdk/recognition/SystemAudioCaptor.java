/*
 * Records audio for one session from either the microphone or a PCM file, chosen by the params
 * passed to createRecorder. start builds and starts the recorder and then sets the inherited
 * running flag; stop halts the recorder and clears the flag. The inner recordCallback copies each
 * chunk into a new array and passes it to the inherited callback together with the params from the
 * last createRecorder. Recorder errors are passed to callback.onError.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.text.TextUtils;

/**
 * 单音频录制
 * 使用：
 * 先使用调用 start 方法创建, 再调用 stop 停止。
 *
 */
public class SystemAudioCaptor extends DeviceUtils {
    private static final String TAG = "SystemAudioCaptor";
    public AudioRecorder recorder;
    public ParamMap params;

    public SystemAudioCaptor(AudioCallback callback) {
        super(callback);
    }

    @Override
    public int start(ParamMap params) {
        if (isRunning()) {
            if (3 >= SpeechLog.getLogLevel()) {
                SpeechLog.debug("SystemAudioCaptor", "SingleAudioCaptor was already started.");
            }

            // A repeated start returns 0 and ignores the new params, leaving the current recorder
            // running.
            return 0;
        } else {
            try {
                createRecorder(params);
                recorder.start();
                // running is set only after recorder.start succeeds, so a failed start leaves the
                // captor stopped.
                running = true;
                if (callback != null) {
                    callback.onEnd();
                }

                if (3 >= SpeechLog.getLogLevel()) {
                    SpeechLog.debug("SystemAudioCaptor", "SingleAudioCaptor started.");
                }

                return 0;
            } catch (SpeechException2 speechException) {
                SpeechLog.errorThrowable("SystemAudioCaptor", "", speechException);
                // SpeechException2 error codes are passed back to the caller; any other throwable
                // becomes the fixed code 20006.
                return speechException.getErrorCode();
            } catch (Throwable throwable) {
                SpeechLog.errorThrowable("SystemAudioCaptor", "", throwable);
                return 20006;
            }
        }
    }

    @Override
    public void stop(boolean error) {
        if (!isRunning()) {
            return;
        }

        if (recorder != null) {
            recorder.stop();
            // running is cleared only when a recorder exists.
            running = false;

            if (callback != null) {
                callback.onStatusChanged(error);
            }

            if (3 >= SpeechLog.getLogLevel()) {
                SpeechLog.debug("SystemAudioCaptor", "SingleAudioCaptor stopped.");
            }

        }
    }

    /**
     * 创建 Recorder
     */
    public final void createRecorder(ParamMap params) {
        // The defaults are 16000 for sample rate, 1 for audio_source and 40 for record_read_rate.
        int sampleRate = params.getInt("sample_rate", 16000); // 采样率
        String sourcePcmPath = params.get("source_pcm_path"); // 音频文件输入

        // A missing or empty source_pcm_path selects the microphone; otherwise the file at that
        // path is read.
        if (TextUtils.isEmpty(sourcePcmPath)) {
            int source = params.getInt("audio_source", 1); //audio_source 设备标识
            recorder = new MicRecorder(sampleRate, source);
        } else { // 文件录制
            if (3 >= SpeechLog.getLogLevel()) {
                SpeechLog.debug("SystemAudioCaptor", "sourcePcmPath = " + sourcePcmPath);
            }

            int readRate = params.getInt("record_read_rate", 40);
            recorder = new FileRecorder(sampleRate, readRate, sourcePcmPath);
        }

        recorder.setListener(recordCallback);
        SpeechLog.info("SystemAudioCaptor", "create recorder ok, sampleRate = " + sampleRate);
        // ParamMap are stored last, so audio callbacks read the params of the most recent
        // createRecorder.
        this.params = params;
    }

    /**
     * 音频录制的回调
     */
    public final AudioSink3 recordCallback = new AudioSink3() {
        @Override
        public void onAudio(byte[] audio, int offset, int size, long timeMS) {
            if (callback != null) {
                // Copies the size bytes starting at offset into an array of exactly that length,
                // so the callback gets an array separate from the recorder's buffer.
                byte[] pcm = new byte[size];
                System.arraycopy(audio, offset, pcm, 0, size);
                callback.onAudio(pcm, size, params);
            }
        }

        @Override
        public void onStatus(int error) {
            if (callback != null) {
                callback.onError(error, "record error");
            }

            SpeechLog.error(TAG, "SingleAudioCaptor error = " + error);
        }
    };
}
