/*
 * Each wake goes through onWakeup in a fixed order: parse the first rlt entry, map the native
 * instance to a segment, cut and save that segment's audio, then either hand the result to
 * enrollment or verify and deliver it. The accessor's vprResult field is the handoff between the
 * two callbacks: onResult only writes onto a result while vprResult holds it, so a verdict that
 * arrives while it is null is dropped.
 */
package com.solnetor.hpr.speechsdk.recognition;

import org.json.JSONObject;

/**
 * The native callbacks of the wake accessor. A wake reported by the wake engine,
 * {"rlt":[{"iresIndex":id,"ncm":score,"ibos":ms,"ieos":ms}]}, becomes a wake result (in
 * secondaryParams: keyword id, score, begin and end in ms, and the wake audio when it is output);
 * during enrollment it is kept for the enrollment, otherwise it goes to the accessor's
 * WakeupCallback, after the voiceprint check when a voiceprint engine is in use. The voiceprint
 * engine's verdict is put on the wake result being checked.
 */
public class VprWakeupCallbackImpl implements IvwEngineAccessor.VprWakeupCallback {
    private final IvwEngineAccessor accessor;

    public VprWakeupCallbackImpl(IvwEngineAccessor accessor) {
        this.accessor = accessor;
    }

    /**
     * The instance the wake came from: its index among the accessor's wake instances, 0 when
     * unknown.
     */
    private int segmentOf(Object inst) {
        // Example: wakeInstAddrs {100, 200} and inst 200L give segment 1; a non-Long inst, a
        // missing table or an unmatched address gives 0.
        long[] addrs = accessor.wakeInstAddrs;
        if (addrs != null && inst instanceof Long) {
            for (int i = 0; i < addrs.length; i++) {
                if (addrs[i] == (Long) inst) {
                    return i;
                }
            }
        }
        return 0;
    }

    @Override
    public int onWakeup(Object inst, String info) {
        SpeechLog.info("Ivw6p0Accessor", "onWakeup | inst = " + inst + ", info = " + info);
        try {
            // Only the first rlt entry is used. A missing rlt or ncm throws and ends in the catch;
            // a missing iresIndex or ibos becomes 0.
            JSONObject rlt = new JSONObject(info).getJSONArray("rlt").getJSONObject(0);
            int segment = segmentOf(inst);
            VerifyResult result = new VerifyResult();
            VerifyResult.AudioBuffer wake = new VerifyResult.AudioBuffer();
            wake.enabled = true;
            wake.rank = segment;
            wake.startPos = rlt.optInt("iresIndex", 0);
            wake.endPos = rlt.getInt("ncm");
            wake.startTime = rlt.optLong("ibos", 0L);
            // A missing ieos falls back to the begin time, which gives an empty range.
            wake.endTime = rlt.optLong("ieos", wake.startTime);
            AudioSink4[] buffers = accessor.audioBuffers;
            if (buffers != null && segment < buffers.length && buffers[segment] != null) {
                wake.bufA = accessor.extractAudioRange(buffers[segment], wake.startTime, wake.endTime, true);
                // The wake audio is saved before the outputWakeupAudio check, so it is written
                // even when it is then dropped from the result.
                accessor.writeWakeupAudioFile(wake.bufA);
                if (!accessor.outputWakeupAudio) {
                    wake.bufA = null;
                }
            }
            result.secondaryParams = wake;
            synchronized (this) {
                if (accessor.enrollAudioBuf != null) {
                    // Enrollment reads it in readResult.
                    accessor.vprResult = result;
                    return 0;
                }
            }
            // The stop of this session reports no second, failed result.
            accessor.resultSuppressed = true;
            // vprResult is set only around verifyWakeSegment, so a verdict delivered to onResult
            // during that call lands on this result.
            if (accessor.vprEngine != null) {
                accessor.vprResult = result;
                accessor.verifyWakeSegment(segment);
                accessor.vprResult = null;
            }
            WakeupCallback callback = accessor.wakeCallback;
            if (callback != null) {
                callback.onError(result);
            }
            return 0;
        } catch (Throwable e) {
            SpeechLog.errorThrowable("Ivw6p0Accessor", "", e);
            // The native side gets 10001 for any failure here and 0 otherwise.
            return 10001;
        }
    }

    @Override
    public int onResult(int status, VerifyResult verifyResult) {
        // The status argument is not used; only stateInfo is copied.
        VerifyResult current = accessor.vprResult;
        if (current != null && verifyResult != null) {
            current.stateInfo = verifyResult.stateInfo;
        }
        return 0;
    }
}
