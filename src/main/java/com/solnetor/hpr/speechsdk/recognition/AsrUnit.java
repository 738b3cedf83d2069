/*
 * Feeds streamed audio into a local speech recognizer and forwards its results and errors to the
 * core's result scheduler. A session starts with start2, after which each AudioData passed to
 * writeAudio is posted to a single HandlerThread. There AsrHandler starts recognition on a first
 * chunk (type 1), writes every chunk, and on an end chunk (type 4) ends the audio and blocks until
 * the listener reports onEnd. stop() clears unitStarted and posts an engine stop, and destroy()
 * also posts a quit message and waits on lock for it. The listener turns each partial result into
 * an intent JSON bundle tagged with the current sessionId and streamId.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.solnetor.yd.speech.ViaAsrResult;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AsrUnit extends AbstractWakeUnit
{
    /**
     * Monitor that guards changes to unitStarted, and on which destroy waits until quitThread
     * notifies it.
     */
    public Object lock = new Object();
    /**
     * Set when a first chunk starts recognition and cleared when an end chunk is handled, so an
     * end chunk with no preceding first chunk neither calls endAudio nor waits for onEnd.
     */
    public boolean pendingStop = false;
    public String sessionId = "";
    /**
     * Taken from the first chunk's stream_id parameter, sent with every result and error, and used
     * to name the audio log file.
     */
    public String streamId = "";
    /**
     * Loaded from the asr threshold setting in loadConfig and passed to the recognizer as
     * mixed_threshold.
     */
    public String mixedThreshold = "0";
    public HandlerThread workThread;
    /**
     * Created anew on each start2 on workThread's looper, so it stays null until the first start.
     */
    public AsrHandler workHandler;
    /**
     * Volatile because it is set on the handler thread before recognition starts, cleared by the
     * listener's onEnd, and polled by the end-chunk branch.
     */
    public volatile boolean waitingEnd = true;
    
    public final SpeechResultListener asrListener = new SpeechResultListener()
    {
        public void onEnd()
        {
            AsrUnit.this.waitingEnd = false;
        }
        
        public void onError(SpeechException2 error)
        {
            // Codes 20005 and 23008 are not reported as errors; they produce a result built by
            // ResultUtil instead, while every other code goes to onError.
            if ((20005 != error.getErrorCode()) && (20005 != error.getErrorCode()) && (23008 != error.getErrorCode()))
            {
                AsrUnit.this.onError(error.getErrorCode(), error.getDescription());
            }
            else
            {
                long l = System.currentTimeMillis();
                // Passes true, the same flag onPartialResult passes with its last partial result.
                String resultText = ResultUtil.buildResultJson(true);
                JSONObject localJSONObject = ResultUtil.buildIntentJson();
                Bundle localBundle = new Bundle();
                try
                {
                    // Key "0" carries the UTF-8 intent JSON, the same layout onPartialResult
                    // produces.
                    localBundle.putByteArray("0", localJSONObject.toString().getBytes("utf-8"));
                }
                catch (UnsupportedEncodingException localUnsupportedEncodingException)
                {
                    SpeechLog.errorThrowable("AiuiWrap_AsrUnit", "", localUnsupportedEncodingException);
                }
                AsrUnit.this.sendResult(resultText, localBundle, l);
            }
            SpeechLog.error("AiuiWrap_AsrUnit", "error=" + error.getErrorCode());
        }
        
        public void onEvent(int eventType, int arg1, int arg2, Bundle info)
        {
        }
        
        public void onPartialResult(List<ViaAsrResult> results, boolean isLast)
        {
            // The timestamp is taken when the callback arrives and is handed to the scheduler with
            // the result.
            long l = System.currentTimeMillis();
            Bundle localBundle = new Bundle();
            try
            {
                // Only the first result is used; an empty list throws here, and the catch below
                // reports it as error 20999.
                ViaAsrResult localViaAsrResult = results.get(0);
                if (3 >= SpeechLog.getLogLevel()) {
                    SpeechLog.debug("asr_result", localViaAsrResult.text);
                }
                // The recognizer text must be a JSON object; for text {"w":"x"} the bundle holds
                // {"intent":{"w":"x","rc":0}}.
                JSONObject localJSONObject1 = new JSONObject(localViaAsrResult.text);
                JSONObject localJSONObject2 = new JSONObject();
                localJSONObject1.put("rc", 0);
                localJSONObject2.put("intent", localJSONObject1);
                localBundle.putByteArray("0", localJSONObject2.toString().getBytes("utf-8"));
            }
            catch (Throwable localThrowable)
            {
                SpeechLog.errorThrowable("AiuiWrap_AsrUnit", "", localThrowable);
                // Any parse or encoding failure reports 20999 and returns, so no result is sent
                // for this callback.
                AsrUnit.this.onError(20999, localThrowable.getMessage());
                return;
            }
            String resultText = ResultUtil.buildResultJson(isLast);
            AsrUnit.this.sendResult(resultText, localBundle, l);
        }

        public void onFinalResult(List<ViaAsrResult> arg1, SpeechException2 arg2) {
        }

        public void onSpeechStart() {
        }

        public void onRecordStart() {
        }

        public void onRecordEnd() {
        }

        public void onSpeechEnd() {
        }

        public void onResultList(List<ViaAsrResult> arg1, SpeechException2 arg2) {
        }

        public void onSentence(String arg1, SpeechException2 arg2, int arg3) {
        }

        @Override
        public void onVolume(int volume) {

        }
    };
    
    public AsrUnit(UnitConfig config)
    {
        super("AiuiWrap_AsrUnit", config);
        // onInit is an empty hook that runs before the worker thread is started.
        onInit();
        this.workThread = new HandlerThread("AIUI:ASR-HandlerThread");
        // Only the thread starts here; its handler is created in start2.
        this.workThread.start();
    }

    public void destroy()
    {
        // When the unit is running, stop() posts the engine stop ahead of the quit message below,
        // so the handler thread processes them in that order.
        stop();
        synchronized (this.lock)
        {
            if (this.workHandler == null)
            {
                // If no handler was ever created, nothing can be queued, so the thread is quit
                // directly.
                quitThread();
            }
            else
            {
                Message.obtain(this.workHandler, 5).sendToTarget();
                try
                {
                    // wait releases lock, so quitThread on the handler thread can enter it and
                    // notify; after 5000 ms destroy goes on even without the notify.
                    this.lock.wait(5000L);
                }
                catch (InterruptedException e)
                {
                    SpeechLog.errorThrowable("AiuiWrap_AsrUnit", "", e);
                }
            }
        }
        if (3 >= SpeechLog.getLogLevel()) {
            SpeechLog.debug("AiuiWrap_AsrUnit", "destroy | end");
        }
    }
    
    public final void loadConfig()
    {
        SpeechConfig2.getString("asr", "res_path", "");
        this.mixedThreshold = SpeechConfig2.getString("asr", "threshold", "0");
    }
    
    public final void sendResult(String resultText, Bundle data,long paramLong)
    {
        // Results go to the core's scheduler tagged with the current session and stream; JSON or
        // encoding failures there are only logged.
        AiuiResultScheduler localAiuiResultScheduler = this.appHolder.getCore().getResultScheduler();
        try
        {
            localAiuiResultScheduler.onResult("", resultText, data, "", this.sessionId, this.streamId, paramLong);
        }
        catch (JSONException e)
        {
            SpeechLog.errorThrowable("AiuiWrap_AsrUnit", "", e);
        }
        catch (UnsupportedEncodingException e)
        {
            SpeechLog.errorThrowable("AiuiWrap_AsrUnit", "", e);
        }
    }
    
    public final void quitThread()
    {
        // quit stops the looper, and notify wakes destroy, which waits on the same monitor.
        this.workThread.quit();
        synchronized (this.lock)
        {
            this.lock.notify();
        }
    }
    
    public void onInit() {}
    
    public void writeAudio(AudioData audioData)
    {
        // Audio arriving before start2 or after stop is dropped with a warning.
        if (!this.unitStarted)
        {
            SpeechLog.warn("AiuiWrap_AsrUnit", "writeAudio | IsUnitStarted: false");
        }
        else
        {
            // Message what 3 carries audio; how it is handled depends on audioData.type.
            Message.obtain(this.workHandler, 3, audioData).sendToTarget();
        }
    }
    
    @Override
    public void onError(int error, String msg)
    {
        // Every error gets the [engine_type=local] prefix and is reported under the asr type with
        // the current session and stream IDs.
        String description = "[engine_type=local]" + msg;
        AiuiResultScheduler localAiuiResultScheduler = this.appHolder.getCore().getResultScheduler();
        localAiuiResultScheduler.onError(this.sessionId, this.streamId, "", "asr", error, description);
    }
    
    @Override
    public void start2(String sessionId)
            throws AiuiException
    {
        // A second start while running is ignored and keeps the current session.
        if (this.unitStarted)
        {
            SpeechLog.warn("AiuiWrap_AsrUnit", "start | IsUnitStarted: true");
        }
        else
        {
            loadConfig();
            this.workHandler = new AsrHandler(this.workThread.getLooper());
            this.sessionId = sessionId;
            synchronized (this.lock)
            {
                // unitStarted changes under lock so the handler's check before startRecognizing
                // cannot interleave with stop().
                this.unitStarted = true;
            }
            // Cleared so an end chunk cannot end recognition before this session's first chunk
            // arrives.
            this.pendingStop = false;
            if (3 >= SpeechLog.getLogLevel()) {
                SpeechLog.debug("AiuiWrap_AsrUnit", "AsrUnit started");
            }
            super.start2(sessionId);
        }
    }
    
    @Override
    public void stop()
    {
        if (!this.unitStarted)
        {
            SpeechLog.warn("AiuiWrap_AsrUnit", "stop | IsUnitStarted: false");
        }
        else
        {
            synchronized (this.lock)
            {
                this.unitStarted = false;
            }
            if (this.workHandler != null)
            {
                // Queued audio messages are discarded, including any queued end chunk, then
                // message 4 asks the engine to stop.
                this.workHandler.removeMessages(3);
                Message.obtain(this.workHandler, 4).sendToTarget();
            }
            if (3 >= SpeechLog.getLogLevel()) {
                SpeechLog.debug("AiuiWrap_AsrUnit", "AsrUnit stopped");
            }
        }
    }
    
    public class AsrHandler
            extends Handler
    {
        public AsrHandler(Looper paramLooper)
        {
            super(paramLooper);
        }
        
        public final void startRecognizing()
        {
            // Parameters are set again on every start; the audio log path uses streamId, which the
            // first-chunk branch sets just before calling here.
            String scene = SpeechConfig2.getString("asr", "scene", "");
            String buildPath = SpeechConfig2.getString("asr", "build_path", "");
            AsrUnit.this.params.setParameter("ext_recorder_samplerate", "16000");
            AsrUnit.this.params.setParameter("engine_type", "1");
            AsrUnit.this.params.setParameter("rst", "json");
            AsrUnit.this.params.setParameter("caller_pkg", buildPath);
            AsrUnit.this.params.setParameter("local_scene", scene);
            AsrUnit.this.params.setParameter("vad_enable", "0");
            AsrUnit.this.params.setParameter("vad_time_out", "60000");
            AsrUnit.this.params.setParameter("audio_source", "-1");
            AsrUnit.this.params.setParameter("mixed_threshold", AsrUnit.this.mixedThreshold);
            AsrUnit.this.params.setParameter("request_audio_focus", "0");
            if (FileLogWriter.isEnabled())
            {
                AsrUnit.this.params.setParameter("is_log_audio", "true");
                AsrUnit.this.params.setParameter("audio_log_path", FileLogWriter.getLogDir() + "asr-audio/" + AsrUnit.this.streamId + ".pcm");
            }
            // Reset before startRecognize so that this run's onEnd is what releases the end-chunk
            // wait.
            AsrUnit.this.waitingEnd = true;
            AsrUnit.this.params.startRecognize(AsrUnit.this.asrListener);
            if (3 >= SpeechLog.getLogLevel()) {
                SpeechLog.debug("AiuiWrap_AsrUnit", "start recognizing.");
            }
        }

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            default:
                break;
            case 3:
                AudioData audioData = (AudioData) msg.obj;
                switch (audioData.type)
                {
                case 1:
                    AsrUnit.this.pendingStop = true;
                    String str = audioData.params.get("stream_id");
                    // Adopts the chunk's stream_id; with a current streamId "a" and a chunk
                    // carrying "b", streamId becomes "b".
                    if ((TextUtils.isEmpty(AsrUnit.this.streamId)) || (!AsrUnit.this.streamId.equals(str))) {
                        AsrUnit.this.streamId = str;
                    }
                    // If stop() has already cleared unitStarted, recognition is not started;
                    // otherwise the message 4 that stop posts afterwards stops it.
                    synchronized (AsrUnit.this.lock)
                    {
                        if (AsrUnit.this.unitStarted) {
                            startRecognizing();
                        }
                    }
                    // the first chunk is written like any other audio chunk
                case 2:
                    // Chunks are written only while the recognizer reports it is recognizing, so
                    // audio is dropped if no recognition is running.
                    if (AsrUnit.this.params.isRecognizing()) {
                        AsrUnit.this.params.writeAudio(audioData.data, 0, audioData.size());
                    }
                    break;
                case 4:
                    // Only an end chunk that follows a first chunk ends the audio. The loop then
                    // polls every 30 ms until onEnd clears waitingEnd, blocking this thread so
                    // later messages run after recognition has finished. An interrupt is logged
                    // and polling continues.
                    if (AsrUnit.this.pendingStop) {
                        AsrUnit.this.pendingStop = false;
                        if (AsrUnit.this.params != null)
                        {
                            AsrUnit.this.params.endAudio();
                        }
                        while (AsrUnit.this.waitingEnd) {
                            try
                            {
                                Thread.sleep(30L);
                            }
                            catch (InterruptedException localInterruptedException)
                            {
                                SpeechLog.errorThrowable("AiuiWrap_AsrUnit", "", localInterruptedException);
                            }
                        }
                    }
                    break;
                default:
                    break;
                }
                break;
            case 4:
                // Outer message 4 comes from stop() and stops the engine.
                if (AsrUnit.this.params != null) {
                    AsrUnit.this.params.stop(false);
                }
                break;
            case 5:
                // Message 5 comes from destroy; quitThread also wakes the waiting destroy.
                AsrUnit.this.quitThread();
                break;
            }
        }
    }
}
