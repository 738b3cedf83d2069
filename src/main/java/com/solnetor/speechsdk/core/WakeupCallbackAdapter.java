/*
 * Turns the wake engine's JSON into a VoiceConfig and hands it on. The accessor's currentWakeRes
 * is the slot shared by this adapter, the enroll path and the voiceprint verdict. onWakeup writes
 * that slot under this adapter's lock, while onEngineResult reads it without the lock to attach
 * the verdict's prosody.
 */
package com.solnetor.speechsdk.core;

import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives the results of the wake and voiceprint engines for an IvwAccessor.
 *
 * <p>onWakeup is called by the wake engine on the thread of the wake instance that spotted a
 * keyword, with {"rlt":[{"iresIndex":id,"ncm":score,"istart":bosMs,"iend":eosMs,"keyword":text}]}
 * (times since that instance started). The wake becomes the accessor's current result: while
 * enrolling, the enroll path picks it up from there (one wake a round: a later one is dropped
 * while one is pending); otherwise the voiceprint of the wake audio is
 * verified first when the engine type includes it, and the result is then reported to the
 * accessor's listener. onEngineResult receives the voiceprint verdict of that verification.</p>
 */
public class WakeupCallbackAdapter implements IvwAccessor.WakeupListener {
    private static final String TAG = "WakeupCallbackAdapter";
    private final IvwAccessor accessor;

    public WakeupCallbackAdapter(IvwAccessor accessor) {
        this.accessor = accessor;
    }

    @Override
    public int onWakeup(Object param, String jsonString) {
        Logger2.info(TAG, "onWakeup | " + jsonString);
        VoiceConfig result = new VoiceConfig();
        try {
            JSONArray rlt = new JSONObject(jsonString).getJSONArray("rlt");
            // Only the first entry of rlt is used. An empty array throws here, and the wake is
            // dropped with 0 returned.
            JSONObject best = rlt.getJSONObject(0);
            result.fallbackModel = new VoiceConfig.ModelEntry();
            result.fallbackModel.enabled = true;
            result.fallbackModel.type = best.getInt("iresIndex");
            result.fallbackModel.id = best.getInt("ncm");
            result.fallbackModel.offset = best.getLong("istart");
            result.fallbackModel.length = best.getLong("iend");
            result.fallbackModel.name = best.optString("keyword", "");
        } catch (Exception e) {
            // A parse failure returns before anything is assigned, so a malformed report never
            // replaces a pending wake.
            Logger2.error(TAG, "", e);
            return 0;
        }
        // While enrolling, a wake already pending is the round's result: the accessor closes the
        // round holding this listener's lock and waits for the wake threads to stop, so a later
        // word reported on a wake thread (at that stop's flush too) is dropped, not waited in.
        if (accessor.enrollAudioBuf != null && accessor.currentWakeRes != null) {
            return 0;
        }
        synchronized (this) {
            accessor.currentWakeRes = result;
            // While enrolling, or when there is no listener, the wake stays in currentWakeRes for
            // the enroll path to take, and nothing is reported.
            if (accessor.enrollAudioBuf != null || accessor.enrollCallback == null) {
                return 0;
            }
            // The verification runs on the calling wake thread with this adapter's lock held, so a
            // second wake waits until this verdict and report are done.
            if (accessor.isVprEnabled(accessor.engineType) && accessor.vprEngine != null) {
                try {
                    accessor.runVprVerify(currentIndex());
                } catch (SpeechException2 e) {
                    Logger2.error(TAG, "", e);
                }
            }
            // currentWakeRes still points at result during runVprVerify, so a verdict delivered
            // through onEngineResult in the meantime lands on result before the slot is cleared.
            accessor.currentWakeRes = null;
            accessor.enrollCallback.onEvent(result);
        }
        return 0;
    }

    @Override
    public int onEngineResult(int result, VoiceConfig voiceConfig) {
        // Reads the slot without the lock. When no wake is pending, or the verdict has no config,
        // nothing changes.
        VoiceConfig wake = accessor.currentWakeRes;
        if (wake != null && voiceConfig != null) {
            wake.prosody = voiceConfig.prosody;
        }
        return 0;
    }

    /** The wake instance whose thread is calling, 0 when called from elsewhere. */
    private int currentIndex() {
        IvwAccessor.WakeHandler[] handlers = accessor.wakeHandlers;
        if (handlers != null) {
            for (int i = 0; i < handlers.length; i++) {
                // Matches on the calling thread's Looper, so a thread without one, or one that
                // belongs to no wake handler, falls back to index 0.
                if (handlers[i] != null && handlers[i].getLooper() == Looper.myLooper()) {
                    return i;
                }
            }
        }
        return 0;
    }
}
