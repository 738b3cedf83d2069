/*
 * Wraps the native LPC wake-word engine behind SpeechEngine3. startRecognition stores the config,
 * getProgress loads the MLP and filler models into the engine and starts it, writeAudio feeds
 * 4-channel 16-bit audio, and getErrorCode stops the engine. Each 1280-byte chunk is kept whole in
 * a rolling wake buffer, and only its first channel goes to the engine. When the engine reports a
 * wakeup, onWakeup turns the frame count into a time window. The matching audio is cut from the
 * buffer and passed with the result to wakeCallback.onError, either at once or after enough later
 * chunks arrive. The shared state is pendingResult, needsReset, frameCount and the two buffers,
 * which are guarded by wakeBuffer's lock.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.solnetor.hpr.yd.ivw.LPC;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LpcWakeEngine implements SpeechEngine3 {

    /**
     * Set through setListener; onWakeup, writeChunk and getErrorCode deliver finished results to
     * it.
     */
    public WakeupCallback wakeCallback;
    /**
     * Holds recent raw multichannel input so audio from before the wakeup can still be cut out; it
     * stays null until createEngine succeeds.
     */
    public AudioSink4 wakeBuffer = null;
    /**
     * Collects chunks written while a result is pending; after delivery they are copied into the
     * freshly reset wakeBuffer so that audio is kept.
     */
    public AudioSink4 extendBuffer = null;
    public ParamMap engineConfig;
    /**
     * Maps native statuses to SDK codes for mapErrorCode; statuses missing from this table become
     * 20999 there.
     */
    public final Map<Integer, Integer> errorCodes = new HashMap<Integer, Integer>() {{
        put(0, 0);
        put(101, 25107);
    }};

    /**
     * Holds a wakeup still waiting for enough trailing audio; while it is non-null, writeChunk
     * retries extractWakeAudio on each chunk.
     */
    public VerifyResult pendingResult = null;
    /**
     * Set by onWakeup; the next writeToEngine clears it and calls resetEngine before writing.
     */
    public boolean needsReset = false;

    /**
     * Registered with LPC by setListener; parses the JSON wake report into pendingResult.
     */
    public LPC.WakeupCallback wakeupListener = new LPC.WakeupCallback() {
        @Override
        public int onWakeup(Object source, String lpcParam) {
            SpeechLog.info("Ivw6p0LPCAccessor", "onWakeup | totalFrame = " + frameCount + "      lpcParam = " + lpcParam);

            try {
                needsReset = true;

                // Only the first entry of the rlt array is used; a missing key makes getInt throw,
                // the catch below logs it, and no result is built.
                JSONObject result = (new JSONObject(lpcParam)).getJSONArray("rlt").getJSONObject(0);
                int confidence = result.getInt("ncm");
                result.getInt("istart");
                int beginSample = result.getInt("iduration");

                pendingResult = new VerifyResult();
                pendingResult.primaryParams = new VerifyResult.AudioBuffer();
                pendingResult.primaryParams.startPos = 0;
                // endPos carries the ncm score, not a position.
                pendingResult.primaryParams.endPos = confidence;
                // Frames are converted at 10 ms each: frameCount 300 and iduration 80 give
                // startTime 2200 and endTime 3000.
                pendingResult.primaryParams.startTime = Long.valueOf(frameCount - beginSample) * 10;
                pendingResult.primaryParams.endTime = Long.valueOf(frameCount) * 10;
                // Restarts the count, so later timestamps run from this wakeup.
                frameCount = 0;
                SpeechLog.warn("Ivw6p0LPCAccessor", "onWakeup | totalFrame = " + frameCount);

                // Delivers now if the buffer already reaches 120 ms past endTime; otherwise
                // pendingResult stays set and writeChunk finishes it.
                if (extractWakeAudio()) {

                    if (SpeechLog.getLogLevel() <= 3) {
                        SpeechLog.warn("Ivw6p0LPCAccessor", "onWakeup | extendAudio ");
                    }

                    wakeCallback.onError(pendingResult);
                    pendingResult = null;
                    wakeBuffer.reset();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return 0;
        }
    };

    /**
     * Model bytes read from the resource in createEngine and handed to LPC.JniCreate.
     */
    public byte[] mlpModel = null;
    public byte[] fillerModel = null;
    public String resInfo = "";
    /**
     * Counts writeToEngine calls since the last reset; onWakeup derives its times from it.
     */
    public long frameCount = 0L;


    /**
     * Cuts the wake window out of wakeBuffer into pendingResult and returns whether the buffer
     * already reaches the window's end.
     */
    public final boolean extractWakeAudio() {
        // Buffer positions are in ms: the total bytes written and the oldest byte still held are
        // both divided by bytes per ms.
        long totalBufferMs = wakeBuffer.getTotalSize() / wakeBuffer.getBytesPerMs();
        long bufferCurrentPos = 0L;
        // The start has been overwritten only once more than the capacity has been written; until
        // then the available range starts at 0.
        if (wakeBuffer.getTotalSize() > wakeBuffer.getCapacity()) {
            bufferCurrentPos = (wakeBuffer.getTotalSize() - wakeBuffer.getSize()) / wakeBuffer.getBytesPerMs();
        }


        // The window runs from 200 ms before the wake start to 120 ms after its end, clipped to
        // the audio still held. Example: startTime 2200, endTime 3000, 3050 ms written and nothing
        // overwritten give startMs 2000 and endMs 3120.
        long startMs = Math.max(pendingResult.primaryParams.startTime - 200L, bufferCurrentPos);
        long endMs = pendingResult.primaryParams.endTime + 120L;
        SpeechLog.info("Ivw6p0LPCAccessor", String.format("current wakeBeginMs %d, wakeEndMs %d, availableBeginMs: %d, availableEndMs: %d, extendBeginMs: %d, extendEndMs: %d ", pendingResult.primaryParams.startTime, pendingResult.primaryParams.endTime, bufferCurrentPos, totalBufferMs, startMs, endMs));

        // The whole window has already been overwritten, so the method reports done and the caller
        // delivers the result without audio buffers.
        if (endMs <= bufferCurrentPos) {
            SpeechLog.warn("Ivw6p0LPCAccessor", "extendMs <= availableBeginMs return null");
            return true;
        }


        // In the example 3050 < 3120, so this is false: the partial audio is read now and read
        // again on later chunks.
        boolean needProcess = totalBufferMs >= endMs;
        synchronized (wakeBuffer) {

            if (SpeechLog.getLogLevel() <= 3) {
                SpeechLog.warn("Ivw6p0LPCAccessor", "is can get wake audio = " + needProcess);
            }
            // Reading stops at what has been written, so a partial window comes back when
            // needProcess is false.
            long readEndTime = Math.min(endMs, totalBufferMs);
            pendingResult.primaryParams.bufA = wakeBuffer.readRange(startMs, readEndTime);
            // bufB covers at most the last 2000 ms ending at the same point, which is 1120 to 3050
            // in the example.
            pendingResult.primaryParams.bufB = wakeBuffer.readRange(Math.max(bufferCurrentPos, endMs - 2000L), readEndTime);
        }

        return needProcess;
    }

    /**
     * Reduces a resource item name to one of four tags by substring, checked in this order; an
     * empty or unmatched name gives null.
     */
    public final String mapModelName(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        } else {
            return name.contains("IVW_MLP") ? "IVW_MLP" : (name.contains("IVW_FILLER") ? "IVW_FILLER" : (name.contains("IVW_KEYWORD") ? "IVW_KEYWORD" : (name.contains("IVW_VPR_MLP") ? "IVW_VPR_MLP" : null)));
        }
    }

    /**
     * Example: 101 gives 25107, and 7 gives 20999.
     */
    public final int mapErrorCode(int code) {
        if (code == 0) {
            return 0;
        }
        Integer errorCode = errorCodes.get(code);
        return errorCode == null ? 20999 : errorCode;
    }

    /**
     * Locks on the class because every LPC call here is static.
     */
    public int createEngine(ParamMap params) {
        synchronized (LpcWakeEngine.class) {
            int errorCode = 0;
            try {


                String resInfo = params.get("lpc_wake_model_res_info");

                // Destroys any earlier native instance and clears the buffers and frameCount
                // before a new one is created.
                getState();
                this.resInfo = resInfo;
                if (isJniLoaded()) {
                    IvwResource resource = new IvwResource();
                    resource.setSource("606");

                    // A non-zero open status is returned unmapped.
                    errorCode = resource.open(resInfo);
                    if (errorCode != 0) {
                        SpeechLog.error("Ivw6p0LPCAccessor", "create | wake setRes errorCode = " + errorCode);
                        return errorCode;
                    }
                    List<AitalkModel.ResItem> resList = resource.getFileItems();
                    if (resList != null && !resList.isEmpty()) {

                        // Scans all items; if a tag repeats, the later item's bytes win.
                        for (int i = 0; i < resList.size(); ++i) {
                            AitalkModel.ResItem item = resList.get(i);

                            if (SpeechLog.getLogLevel() <= 3) {
                                SpeechLog.debug("Ivw6p0LPCAccessor", "item name = " + item.name);
                            }

                            String name = mapModelName(item.name);
                            if ("IVW_MLP".equals(name)) {
                                mlpModel = resource.readFile(item.id, 0, item.length);
                            }

                            if ("IVW_FILLER".equals(name)) {
                                fillerModel = resource.readFile(item.id, 0, item.length);
                            }
                        }

                        // Both models are required; a missing one fails with 25107 before
                        // JniCreate is called.
                        if (mlpModel == null) {
                            SpeechLog.error("Ivw6p0LPCAccessor", "create | mlpRes empty");
                            return 25107;
                        } else if (fillerModel == null) {
                            SpeechLog.error("Ivw6p0LPCAccessor", "create | fillerRes empty");
                            return 25107;
                        } else {
                            // The native status is mapped, so 101 becomes 25107.
                            int recode = LPC.JniCreate(this.mlpModel, this.fillerModel);
                            errorCode = this.mapErrorCode(recode);
                            if (errorCode != 0) {
                                SpeechLog.error("Ivw6p0LPCAccessor", "JniCreate, errorCode = " + errorCode + ", status = " + recode);
                                return errorCode;
                            } else {
                                SpeechLog.info("Ivw6p0LPCAccessor", "create  | JniGetVersion version = " + LPC.JniGetVersion());
                                // The buffers are rebuilt only after JniCreate succeeds, replacing
                                // any from an earlier call.
                                wakeBuffer = new AudioSink4(5000, 16000, 4);
                                extendBuffer = new AudioSink4(500, 16000, 4);
                            }
                        }
                    } else {
                        SpeechLog.error("Ivw6p0LPCAccessor", "create | resList empty");
                        errorCode = 25107;
                    }
                } else {
                    SpeechLog.error("Ivw6p0LPCAccessor", "create | jni not loaded");
                    errorCode = 21002;
                }
            } catch (Exception e) {
                // The exception is logged, and whatever code was set so far is returned.
                e.printStackTrace();
            }

            return errorCode;
        }
    }

    @Override
    public void setListener(WakeupCallback listener) {
        // Null clears the native callback, so onWakeup no longer runs.
        if (listener != null)
            LPC.setCallback(wakeupListener);
        else
            LPC.setCallback(null);
        this.wakeCallback = listener;

    }

    public boolean isJniLoaded() {
        return LPC.isJniLoaded();
    }

    @Override
    public boolean isAvailable(Context context) {
        // Reports whether the native library that LibNames names for lpc could be loaded.
        return LPC.loadLibrary(context, LibNames.getLibName("lpc"), false);
    }

    /**
     * Stores the raw chunk for wake audio, sends its first channel to the engine, and returns the
     * mapped engine status.
     */
    public final int writeChunk(byte[] chunk, int chunkSize) {
        int errorCode=0;
        try {

            // With 4 channels, a 1280-byte chunk becomes 320 bytes of mono audio.
            byte[] newAudioData = splitChannel(4, chunk, chunkSize);
            int newDataSize = newAudioData.length;


            if (wakeBuffer != null) {
                // This is the same lock extractWakeAudio takes; Java monitors are reentrant, so
                // the nested lock there does not block.
                synchronized (wakeBuffer) {
                    wakeBuffer.write(chunk, chunkSize);
                    // While a wakeup waits for trailing audio, each new chunk also goes to
                    // extendBuffer and extraction is retried.
                    if (pendingResult != null) {

                        if (SpeechLog.getLogLevel() <= 3) {
                            SpeechLog.debug("Ivw6p0LPCAccessor", "processData | offer extend audio buf");
                        }
                        extendBuffer.write(chunk, chunkSize);

                        if (extractWakeAudio()) {
                            wakeCallback.onError(pendingResult);
                            pendingResult = null;
                            // After delivery the buffer restarts and is seeded below with the
                            // chunks kept since the wakeup.
                            wakeBuffer.reset();
                            int extendSize = extendBuffer.getSize();
                            if (SpeechLog.getLogLevel() <= 3) {
                                SpeechLog.warn("Ivw6p0LPCAccessor", "processData | add extend audio buffer to lpc audio buffer ");
                            }
                            wakeBuffer.write(extendBuffer.read(extendSize), extendSize);
                            extendBuffer.reset();
                        }
                    }
                }
            }

            errorCode = writeToEngine(newAudioData,newDataSize);
            int code = this.mapErrorCode(errorCode);
            if (code != 0) {
                SpeechLog.error("Ivw6p0LPCAccessor", "Ivw6p0LPC JniInstWrite fail, errorCode = " + code + ", status = " + errorCode);
                return code;
            } else {
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Restarts the native session by stopping and then starting it; it is called only from
     * writeToEngine, after a wakeup or before frameCount overflows.
     */
    public final void resetEngine() {

        if (SpeechLog.getLogLevel() <= 3) {
            SpeechLog.warn("Ivw6p0LPCAccessor", "onWakeup | start reset lpc");
        }
        LPC.JniIvwStop();
        LPC.JniIvwStart();
        if (SpeechLog.getLogLevel() <= 3) {
            SpeechLog.warn("Ivw6p0LPCAccessor", "onWakeup | already reset lpc");
        }
    }


    // Feeds the engine in 1280-byte chunks; shorter input is zero-padded.
    @Override
    public int writeAudio(byte[] audioData, int audioDataSize) {
        // Only the last writeChunk's code is returned; earlier codes are overwritten.
        int errorCode = 0;
        int bytesPerChunk = 1280;

        try {
            int processedBytes;
            // Input under 1280 bytes, including 0, is sent as one zero-padded full chunk, so every
            // write is 1280 bytes.
            if (audioDataSize < bytesPerChunk) {
                byte[] paddedData = new byte[bytesPerChunk];
                System.arraycopy(audioData, 0, paddedData, 0, audioDataSize);
                errorCode = writeChunk(paddedData, bytesPerChunk);
            } else if (audioDataSize > bytesPerChunk) {
                processedBytes = 0;

                // The tail is zero-padded because each new chunk starts zeroed: 3000 bytes become
                // chunks of 1280, 1280 and 440 plus 840 zeros, which is three writes.
                for (; processedBytes < audioDataSize; processedBytes += bytesPerChunk) {
                    byte[] chunk = new byte[bytesPerChunk];
                    int bytesToCopy = Math.min(bytesPerChunk, audioDataSize - processedBytes);
                    System.arraycopy(audioData, processedBytes, chunk, 0, bytesToCopy);
                    errorCode = writeChunk(chunk, bytesPerChunk);
                }
            } else {
                errorCode = writeChunk(audioData, audioDataSize);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return errorCode;
    }

    // Extracts the first channel of interleaved 16-bit audio.
    public byte[] splitChannel(int channels, byte[] buffer, int nread) {
        String message;
        if (1 > channels) {
            message = "splitChannel | invalid channelCount = " + channels;
            Log.e("Ivw6p0LPCAccessor", message);
            return null;
        } else if (buffer != null && buffer.length != 0) {
            // nread must be positive and a multiple of channels; otherwise null is returned.
            if (nread > 0 && nread % channels <= 0) {
                int size = nread / channels;
                // The output is trimmed to whole 16-bit samples.
                if (size % 2 != 0) {
                    --size;
                }

                byte[] data = new byte[size];

                // Output bytes i and i+1 take input bytes i*channels and i*channels+1: with 4
                // channels, sample 1 comes from bytes 8 and 9, the start of the second 8-byte
                // frame.
                for (int i = 0; size > i; i += 2) {
                    data[i] = (byte) buffer[i * channels];
                    data[i + 1] = (byte) buffer[i * channels + 1];
                }

                return data;
            } else {
                message = "splitChannel | invalid channelsDataSize = " + nread;
                Log.e("Ivw6p0LPCAccessor", message);
                return null;
            }
        } else {
            message = "splitChannel | channelsData is empty";
            Log.e("Ivw6p0LPCAccessor", message);
            return null;
        }
    }

    /**
     * Applies any pending reset before writing, then counts the write as one frame.
     */
    public final int writeToEngine(byte[] audioData, int nread) {
        if (needsReset) {
            needsReset = false;
            resetEngine();
        }

        // Restart the frame counter and the engine before the counter overflows.
        if (frameCount > 9223372036854775800L) {
            frameCount = 0;
            resetEngine();
        }
        ++frameCount;
        return LPC.JniIvwWrite(audioData, nread);
    }

    @Override
    public int setRecordParam(int sampleRate, String channel) {
        return 0;
    }

    @Override
    public int updateParams(ParamMap params) {
        return 0;
    }

    @Override
    public String getParam(String key) {
        return null;
    }

    @Override
    public int setOption(String key, String value) {
        return 0;
    }

    @Override
    public int setParam(String key, String value) {

        if (SpeechLog.getLogLevel() <= 3) {
            SpeechLog.error("Ivw6p0LPCAccessor", "setParam | key = " + key + ", value = " + value);
        }

        // Only lpc_wake_cm is checked, and only that it is numeric: a non-numeric value makes
        // parseFloat throw out of this method. Any other key returns 0.
        switch (key) {
            case "lpc_wake_cm":
                Float.parseFloat(value);
                break;
            default:
        }

        return 0;
    }

    @Override
    public int setLogLevel(int level) {

        return 0;
    }

    @Override
    public int getState() {

        // Destroys the native engine, maps its status, and resets frameCount and both buffers;
        // createEngine calls this first.
        int errorCode = 0;
        try {
            int status = LPC.JniDestroy();

            errorCode = this.mapErrorCode(status);
            frameCount = 0;
            if (wakeBuffer != null) {
                wakeBuffer.reset();
            }
            if (extendBuffer != null) {
                extendBuffer.reset();
            }
            if (errorCode != 0) {
                SpeechLog.error("Ivw6p0LPCAccessor", "Ivw6p0LPC JniDestroy fail, errorCode = " + status + ", status = " + errorCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return errorCode;
    }

    @Override
    public int getErrorCode() {
        // Stops the session: delivers any pending wakeup with whatever audio extractWakeAudio last
        // read into it, clears the buffers and frameCount, then stops the native engine.
        int errorCode = 0;
        try {

            if (SpeechLog.getLogLevel() <= 3) {
                SpeechLog.debug("Ivw6p0LPCAccessor", "stop");
            }
            this.frameCount = 0L;
            if (pendingResult != null) {
                wakeCallback.onError(pendingResult);
                pendingResult = null;
            }
            // Expects createEngine to have built both buffers.
            wakeBuffer.reset();
            extendBuffer.reset();
            int status = LPC.JniIvwStop();
            errorCode = this.mapErrorCode(status);
            if (errorCode != 0) {
                SpeechLog.error("Ivw6p0LPCAccessor", "stop | stop fail, errorCode = " + status + ", status = " + errorCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return errorCode;
    }

    @Override
    public String getVersion() {
        return LPC.JniGetVersion();
    }

    @Override
    public void init(EngineApi engineApi, AsrListener mListener, Bundle mParams) {
    }

    @Override
    public int getSessionId() {
        return 0;
    }

    @Override
    public int startRecognition(ParamMap params) {
        // Only stores the params; getProgress later builds the engine from this config.
        engineConfig = params;
        return 0;
    }

    @Override
    public int getBufferSize() {
        return 0;
    }

    @Override
    public int getProgress() {
        // Starts recognition by rebuilding the engine from the config saved by startRecognition
        // and then starting the native session; a create failure returns its code without
        // starting.
        int errorCode = 0;
        try {
            if (SpeechLog.getLogLevel() <= 3) {
                SpeechLog.debug("Ivw6p0LPCAccessor", "start");
            }
            errorCode = createEngine(engineConfig);
            if (errorCode != 0) {
                return errorCode;
            }

            int code = LPC.JniIvwStart();
            errorCode = this.mapErrorCode(code);
            if (errorCode != 0) {
                SpeechLog.error("Ivw6p0LPCAccessor", "Ivw6p0LPC JniIvwStart fail, errorCode = " + code + ", status = " + errorCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return errorCode;
    }

    @Override
    public int getResultCount() {

        return 0;
    }

    @Override
    public int readResult(byte[] buffer, int offset) {
        return 0;
    }

    @Override
    public byte[] getResultBytes() {
        return null;
    }

    @Override
    public int getLastError() {
        return 0;
    }
}
