/*
 * Runs keyword wake-up on the native LPC engine and captures the audio around each wake-up.
 * setListener registers the native callback, start stores the config, and getFormat loads the
 * model resources and starts the engine. readData cuts input into 1280-byte chunks, and writeAudio
 * keeps each chunk in a ring buffer and feeds the first of four interleaved channels to the
 * engine. When the engine reports a wake-up, onWakeup records its position in milliseconds and
 * fetchWakeAudio cuts that span from the buffer. If too little audio has arrived yet, the pending
 * wakeInfo is retried on each later chunk. getCount stops the engine and getStatus destroys it.
 */
package com.solnetor.speechsdk.core;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.solnetor.yd.ivw.LPC;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LpcWakeAccessor implements SpeechService {

    public String modelInfo = "";   // 模型信息
    /**
     * Model blobs that loadModel extracts and passes to JniCreate; if either one is not found,
     * loading fails with 25107.
     */
    public byte[] mlpRes = null;
    public byte[] fillerRes = null;
    /**
     * Created by loadModel. mainBuffer holds recent raw input, and extendBuffer collects the input
     * that arrives while a wake-up waits for enough trailing audio.
     */
    public CircularBuffer mainBuffer = null;
    public CircularBuffer extendBuffer = null;
    /**
     * Non-null while a wake-up has been reported but not yet delivered to wakeListener.
     */
    public VoiceConfig wakeInfo = null;
    public SpeechSessionListener wakeListener;
    /**
     * Counts engine writes since the last wake-up, stop, destroy or rollover; onWakeup treats each
     * write as 10 ms.
     */
    public long frameCount = 0L;
    public ParamMap config;

    /**
     * Translates native engine status codes into the codes returned to callers; mapErrorCode
     * handles codes missing from this map.
     */
    public final Map<Integer, Integer> errorCodeMap = new HashMap<Integer, Integer>() {
        {
            put(0, 0);
            put(101, 25107);
        }
    };

    /**
     * Set by onWakeup so that the next writeSamples restarts the engine before feeding it.
     */
    public boolean needReset = false;

    public LPC.LpcWakeupCallback wakeupCallback = new LPC.LpcWakeupCallback() {

        @Override
        public int onWakeup(Object obj, String lpcParam) {

            Logger2.info("Ivw6p0LPCAccessor", "onWakeup | totalFrame = " + frameCount + "      lpcParam = " + lpcParam);

            try {

                // Set before parsing, so a malformed payload still makes the next write restart
                // the engine.
                needReset = true;
                // 解析回调结果
                JSONObject jObject = new JSONObject(lpcParam);
                JSONArray rlt = jObject.getJSONArray("rlt");
                // Only the first entry of the rlt array is used: ncm becomes the model id, and
                // iduration, in frames, sets how far back the wake word began.
                JSONObject item = rlt.getJSONObject(0);
                int ncm = item.getInt("ncm");
                item.getInt("istart");
                int iduration = item.getInt("iduration");

                // 唤醒音频信息的初始化
                wakeInfo = new VoiceConfig();
                wakeInfo.voiceModel = new VoiceConfig.ModelEntry();
                wakeInfo.voiceModel.type = 0;
                wakeInfo.voiceModel.id = ncm;
                // Example: with frameCount 150 and iduration 60, offset is (150 - 60) * 10 = 900
                // ms and length is 150 * 10 = 1500 ms.
                wakeInfo.voiceModel.offset = (frameCount - iduration) * 10L;   //单位为毫秒
                wakeInfo.voiceModel.length = frameCount * 10L;   //单位为毫秒

                // Counting restarts here, so the next wake-up's positions are measured from this
                // point.
                frameCount = 0;

                Logger2.warn("Ivw6p0LPCAccessor", "onWakeup | totalFrame = " + frameCount);

                // 唤醒音频已可取出时，交给外部监听器并清空主缓冲
                if (fetchWakeAudio()) {

                    if (3 >= Logger2.getLogLevel()) {
                        Logger2.warn("Ivw6p0LPCAccessor", "onWakeup | extendAudio ");
                    }

                    wakeListener.onEvent(wakeInfo);
                    wakeInfo = null;
                    mainBuffer.reset();

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Returns 0 whether or not parsing succeeded; exceptions are only printed.
            return 0;
        }
    };

    /**
     * 把解析出来的整个音频数据缓存
     */
    public final int writeAudio(final byte[] audioBuffer, int size) {

        try {

            // Keeps only the first of four interleaved channels for the engine; a 1280-byte chunk
            // yields 320 bytes.
            byte[] lpcaudionData = splitChannel(4, audioBuffer, size);
            int lpcaudionSize = lpcaudionData.length;

            // mainBuffer is null until loadModel succeeds; until then the audio still goes to the
            // engine but is not buffered.
            final CircularBuffer nowMainBuffer = mainBuffer;
            if (nowMainBuffer != null) {
                synchronized (nowMainBuffer) {

                    // The full multichannel chunk is stored here, not the single channel that is
                    // passed to the engine.
                    mainBuffer.write(audioBuffer, size);

                    /**
                     * 用于存放触发唤醒的时候最后的音频数据的缓冲，用于补充MainBuffer
                     * 因为在唤醒成功后会被清空，所以会有延迟，因此需要把最后的数据补充进MainBuffer
                     */
                    if (this.wakeInfo != null) {

                        if (3 >= Logger2.getLogLevel()) {
                            Logger2.debug("Ivw6p0LPCAccessor", "processData | offer extend audio buf");
                        }

                        extendBuffer.write(audioBuffer, size);

                        // 唤醒音频就绪后交给外部监听器，并把ExtendBuffer的数据补回MainBuffer
                        if (fetchWakeAudio()) {
                            wakeListener.onEvent(wakeInfo);
                            wakeInfo = null;
                            mainBuffer.reset();

                            int extendBufferSize = extendBuffer.getSize();
                            if (3 >= Logger2.getLogLevel()) {
                                Logger2.warn("Ivw6p0LPCAccessor", "processData | add extend audio buffer to lpc audio buffer ");
                            }

                            byte[] dataInExtendBuffer = extendBuffer.read(extendBufferSize);
                            mainBuffer.write(dataInExtendBuffer, extendBufferSize);

                            extendBuffer.reset();

                        }
                    }

                }
            }

            //解析音频数据
            final int ivwStatus = writeSamples(lpcaudionData, lpcaudionSize);
            // A nonzero mapped status is returned at once; exceptions anywhere in this method are
            // printed and 0 is returned.
            int errorCode = mapErrorCode(ivwStatus);
            if (0 != errorCode) {
                Logger2.error("Ivw6p0LPCAccessor", "Ivw6p0LPC JniInstWrite fail, errorCode = " + errorCode + ", status = " + ivwStatus);
                return errorCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * 获取唤醒音频数据
     */
    public final boolean fetchWakeAudio() {

        // Going by these formulas, positions are milliseconds of buffered input. totalMs is the
        // end of everything written, and availableBeginMs is the oldest position still held once
        // the ring has wrapped.
        long totalMs = mainBuffer.getTotalSize() / mainBuffer.getBytesPerMs();

        long availableBeginMs = 0;
        if (mainBuffer.getTotalSize() <= mainBuffer.getMaxSize()) {
            availableBeginMs = 0;
        } else {
            availableBeginMs = (mainBuffer.getTotalSize() - mainBuffer.getSize())
                    / mainBuffer.getBytesPerMs();
        }

        // The clip runs from 200 ms before the wake word to 120 ms past the wake point. Example:
        // offset 900 and length 1500 give 700 to 1620 ms, with the start raised to
        // availableBeginMs if that audio has been overwritten.
        long extendBeginMs = Math.max(wakeInfo.voiceModel.offset - 200L, availableBeginMs);
        long extendEndMs = wakeInfo.voiceModel.length + 120L;

        long wakeBeginMs = wakeInfo.voiceModel.offset;

        Logger2.info("Ivw6p0LPCAccessor",
                String.format("current wakeBeginMs %d, wakeEndMs %d, availableBeginMs: %d, availableEndMs: %d, extendBeginMs: %d, extendEndMs: %d ",
                        wakeBeginMs,
                        wakeInfo.voiceModel.length,
                        availableBeginMs,
                        totalMs,
                        extendBeginMs,
                        extendEndMs));

        /**
         * 这里是丢弃没意义的结果
         */
        if (extendEndMs <= availableBeginMs) {
            Logger2.warn("Ivw6p0LPCAccessor", "extendMs <= availableBeginMs return null");
            // Returns true without setting audio, so the caller still delivers wakeInfo and clears
            // it instead of waiting for audio that is already gone.
            return true;
        }

        // False means the buffer does not yet reach extendEndMs. The clip read below is then cut
        // at totalMs, and the caller keeps wakeInfo pending for a later retry.
        boolean available = totalMs >= extendEndMs;

        synchronized (mainBuffer) {
            if (3 >= Logger2.getLogLevel()) {
                Logger2.warn("Ivw6p0LPCAccessor", "is can get wake audio = " + available);
            }
            byte[] buf = mainBuffer.readRange(extendBeginMs, Math.min(extendEndMs, totalMs));
            wakeInfo.voiceModel.audio = buf;
            // extraAudio holds at most the 2000 ms ending at extendEndMs. With extendEndMs 1620,
            // the start 1620 - 2000 is negative, so it becomes availableBeginMs.
            wakeInfo.voiceModel.extraAudio = mainBuffer.readRange(Math.max(availableBeginMs, extendEndMs - 2000L), Math.min(extendEndMs, totalMs));
            return available;
        }
    }

    @Override
    public boolean checkPermission(Context context) {
        // Returns LPC.loadLibrary's result for the library name that NameUtil builds from "lpc".
        return LPC.loadLibrary(context, NameUtil.appendSuffix("lpc"), false);
    }

    @Override
    public void init(AitalkEngine engine, SpeechListener2 listener, Bundle configure) {
    }

    @Override
    public void setCallback(VolumeHelper observer) {
    }

    @Override
    public int start(ParamMap config) {
        // Only stores config; the model is loaded and the engine started later, in getFormat.
        this.config = config;
        return 0;
    }

    @Override
    public int stop(ParamMap result) {
        return 0;
    }

    @Override
    public int getStatus() {

        int errorCode = 0;
        int ivwStatus;

        try {
            // Destroys the native instance and clears frameCount and both buffers, even when
            // destroy reports an error.
            ivwStatus = LPC.JniDestroy();

            errorCode = mapErrorCode(ivwStatus);
            frameCount = 0;

            if (mainBuffer != null) {
                mainBuffer.reset();
            }

            if (extendBuffer != null) {
                extendBuffer.reset();
            }

            if (errorCode != 0) {
                Logger2.error("Ivw6p0LPCAccessor", "Ivw6p0LPC JniDestroy fail, errorCode = " + ivwStatus + ", status = " + errorCode);
                return errorCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return errorCode;
    }

    @Override
    public int readData(byte[] data, int size) {

        int errorCode = 0;

        //如果获得的数据量少于1280byte,用0补全
        try {

            if (size < 80 * 16) {

                byte[] soundArray = new byte[80 * 16];
                System.arraycopy(data, 0, soundArray, 0, size);
                errorCode = writeAudio(soundArray, 80 * 16);

            } else if (size > 80 * 16) {

                // Longer input is cut into 1280-byte pieces, with the last one zero-padded. For
                // 3000 bytes, pieces start at 0, 1280 and 2560, and the last copies 440 bytes.
                // errorCode keeps only the last piece's result.
                for (int i = 0; i < size; i += 80 * 16) {
                    byte[] soundArray = new byte[80 * 16];
                    System.arraycopy(data, i, soundArray, 0, Math.min(80 * 16, size - i));
                    errorCode = writeAudio(soundArray, 80 * 16);
                }

            } else {
                errorCode = writeAudio(data, size);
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
    public int setVolume(int vol) {
        return 0;
    }


    @Override
    public void setListener(SpeechSessionListener listener) {
        // Registers the native callback only for a non-null listener and clears it otherwise.
        LPC.setCallback(listener != null ? wakeupCallback : null);
        this.wakeListener = listener;
    }

    @Override
    public byte[] getBuffer() {
        return null;
    }

    @Override
    public int getBufferSize() {
        return 0;
    }

    @Override
    public int getChannel() {
        return 0;
    }

    @Override
    public int getCount() {

        int ivwStatus;
        int errorCode = 0;

        try {

            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug("Ivw6p0LPCAccessor", "stop");
            }

            // Stops detection. A pending wake-up is delivered first, possibly with partial or no
            // audio; then both buffers are cleared and the engine is stopped. Expects loadModel to
            // have created the buffers.
            frameCount = 0;

            if (wakeInfo != null) {
                wakeListener.onEvent(wakeInfo);
                wakeInfo = null;
            }

            /**
             * 清空Buffer
             * */
            mainBuffer.reset();
            extendBuffer.reset();

            ivwStatus = LPC.JniIvwStop();
            errorCode = mapErrorCode(ivwStatus);
            if (errorCode != 0) {
                Logger2.error("Ivw6p0LPCAccessor", "stop | stop fail, errorCode = " + ivwStatus + ", status = " + errorCode);
                return errorCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return errorCode;
    }

    @Override
    public String getStringParam(String key) {
        return null;
    }

    @Override
    public int setParam(String key, String value) {
        return 0;
    }

    @Override
    public int setParamByKey(int key, String data) {
        return 0;
    }

    @Override
    public int writeData(byte[] data, int size) {
        return 0;
    }

    @Override
    public int getIntParam(String key, String value) {

        if (3 >= Logger2.getLogLevel()) {
            Logger2.error("Ivw6p0LPCAccessor", "setParam | key = " + key + ", value = " + value);
        }

        switch (key) {
            case "lpc_wake_cm":
                // A non-numeric value for lpc_wake_cm makes parseFloat throw NumberFormatException
                // out of this method; otherwise nothing is applied and 0 is returned.
                Float.parseFloat(value);
                break;
        }

        return 0;
    }

    @Override
    public int getFormat() {

        // Starts detection using the config saved by start, so start must run first; exceptions
        // are printed and 0 is returned.
        try {
            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug("Ivw6p0LPCAccessor", "start");
            }

            // The engine is started only when loadModel succeeded.
            int loadError = loadModel(config);
            if (loadError != 0) {
                return loadError;
            }

            int ivwStatus;
            int errorCode = 0;
            ivwStatus = LPC.JniIvwStart();
            errorCode = mapErrorCode(ivwStatus);
            if (errorCode != 0) {
                Logger2.error("Ivw6p0LPCAccessor", "Ivw6p0LPC JniIvwStart fail, errorCode = " + ivwStatus + ", status = " + errorCode);
                return errorCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    @Override
    public int getMode() {
        return 0;
    }

    public final String resolveResourceKey(String nameJudgeKey) {
        String keyINFOS[] = {
                "IVW_MLP",
                "IVW_FILLER",
                "IVW_KEYWORD",
                "IVW_VPR_MLP"
        };

        // Returns the first key, in array order, that appears anywhere in the name, or null for an
        // empty name or no match. "res_IVW_FILLER_1" gives "IVW_FILLER", and a name containing
        // "IVW_VPR_MLP" gives that key, which loadModel does not use.
        String result = null;
        if (TextUtils.isEmpty(nameJudgeKey))
            return result;
        for (String s : keyINFOS) {
            if (nameJudgeKey.contains(s)) {
                result = s;
                break;
            }
        }
        return result;
    }

    @Override
    public int getSampleRate() {
        return 0;
    }

    /**
     * 加载模型
     */
    public int loadModel(ParamMap config) {

        // Locks on the class, so loads from different instances cannot interleave their calls into
        // the static LPC engine.
        synchronized (LpcWakeAccessor.class) {

            int errorCode = 0;
            try {

                // 唤醒词的模型文件
                String resInfo = config.getValue("lpc_wake_model_res_info");
                // Tears down any previous native instance and clears the buffers before a new
                // instance is created.
                int status = getStatus();

                modelInfo = resInfo;
                if (!isLibraryLoaded()) {
                    Logger2.error("Ivw6p0LPCAccessor", "create | jni not loaded");
                    return 21002;
                }

                // 解析唤醒模型的信息
                int rs = 0;
                IvwResource ws = new IvwResource();
                ws.clearInfo("606");
                rs = ws.setResInfo(modelInfo);

                if (rs != 0) {
                    Logger2.error("Ivw6p0LPCAccessor", "create | wake setRes errorCode = " + rs);
                    return rs;
                }

                List<FoResource.ResItem> resList = ws.getItems();
                if (resList == null || resList.isEmpty()) {
                    Logger2.error("Ivw6p0LPCAccessor", "create | resList empty");
                    return 25107;
                }

                // Resource items are matched by name; when a key repeats, the later item wins,
                // because each match overwrites the field.
                for (int i = 0; i < resList.size(); ++i) {
                    FoResource.ResItem resItem = resList.get(i);
                    if (3 >= Logger2.getLogLevel()) {
                        Logger2.debug("Ivw6p0LPCAccessor", "item name = " + resItem.name);
                    }
                    String nameJudgeKey = resolveResourceKey(resItem.name);
                    if ("IVW_MLP".equals(nameJudgeKey)) {
                        mlpRes = ws.readFile(resItem.id, 0, resItem.length);
                    }

                    if ("IVW_FILLER".equals(nameJudgeKey)) {
                        fillerRes = ws.readFile(resItem.id, 0, resItem.length);
                    }
                }

                if (null == mlpRes) {
                    Logger2.error("Ivw6p0LPCAccessor", "create | mlpRes empty");
                    return 25107;
                }
                if (null == fillerRes) {
                    Logger2.error("Ivw6p0LPCAccessor", "create | fillerRes empty");
                    return 25107;
                }

                // 将唤醒模型送入引擎
                int ivwStatus = LPC.JniCreate(mlpRes, fillerRes);
                errorCode = mapErrorCode(ivwStatus);
                if (errorCode != 0) {
                    Logger2.error("Ivw6p0LPCAccessor", "JniCreate, errorCode = " + errorCode + ", status = " + ivwStatus);
                    return errorCode;
                }

                Logger2.info("Ivw6p0LPCAccessor", "create  | JniGetVersion version = " + LPC.JniGetVersion());

                // The buffers are replaced only after JniCreate succeeds; earlier failures leave
                // the old buffers, already reset above.
                mainBuffer = new CircularBuffer(5000, 16000, 4);
                extendBuffer = new CircularBuffer(500, 16000, 4);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return errorCode;
        }
    }

    public final int mapErrorCode(int errorCode) {
        // Example: 0 stays 0, 101 becomes 25107, and any other code, such as 7, becomes 20999.
        if (errorCode == 0) {
            return 0;
        }

        Integer mapError = errorCodeMap.get(errorCode);
        if (mapError == null) {
            return 20999;
        }

        return mapError;
    }

    /**
     * 将多声道数据分离
     */
    public byte[] splitChannel(int channelCount, byte[] channelsData, int channelsDataSize) {

        if (1 > channelCount) {
            Log.e("Ivw6p0LPCAccessor", "splitChannel | invalid channelCount = " + channelCount);
            return null;
        }

        if (null == channelsData || 0 == channelsData.length) {
            Log.e("Ivw6p0LPCAccessor", "splitChannel | channelsData is empty");
            return null;
        }

        // Rejects a size that is not positive or not a multiple of channelCount, returning null
        // like the checks above.
        if (0 >= channelsDataSize || 0 < (channelsDataSize % channelCount)) {
            Log.e("Ivw6p0LPCAccessor", "splitChannel | invalid channelsDataSize = " + channelsDataSize);
            return null;
        }

        // Treats the data as 16-bit samples interleaved by channel. For 4 channels and 1280 bytes,
        // each channel has 320 bytes, and the loop copies bytes 0-1, 8-9, 16-17 and so on, which
        // is channel 0. An odd per-channel size drops its last byte.
        int singleChannelDataSize = channelsDataSize / channelCount;
        int singleChannelDataSegmentSize = 0 != singleChannelDataSize % 2 ? singleChannelDataSize - 1 : singleChannelDataSize;
        byte[] singleChannelData = new byte[singleChannelDataSegmentSize];

        for (int i = 0; i < singleChannelDataSegmentSize; i += 2) {
            int k = i * channelCount;
            singleChannelData[i + 0] = (byte) channelsData[k + 0];  //低八位L
            singleChannelData[i + 1] = (byte) channelsData[k + 1];  //高八位H
        }

        return singleChannelData;
    }

    public final int writeSamples(byte[] data, int size) {
        if (needReset) {
            needReset = false;
            resetEngine();
        }
        // Resets the count and the engine just below Long.MAX_VALUE, so frameCount cannot
        // overflow.
        if (frameCount > 9223372036854775800L) {
            frameCount = 0;
            resetEngine();
        }
        ++frameCount;
        // Each call counts as one frame, which onWakeup converts to 10 ms; with readData's
        // 1280-byte chunks, each frame is 320 bytes of one channel.
        return LPC.JniIvwWrite(data, size);
    }

    public final void resetEngine() {
        if (3 >= Logger2.getLogLevel()) {
            Logger2.warn("Ivw6p0LPCAccessor", "onWakeup | start reset lpc");
        }
        // Stops and then starts the engine, ignoring both status codes; called after a wake-up and
        // on frame-counter rollover.
        LPC.JniIvwStop();
        LPC.JniIvwStart();

        if (3 >= Logger2.getLogLevel()) {
            Logger2.warn("Ivw6p0LPCAccessor", "onWakeup | already reset lpc");
        }
    }

    public boolean isLibraryLoaded() {
        return LPC.isJniLoaded();
    }
}
