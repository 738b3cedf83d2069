/*
 * Records the timing of one recognition session as millisecond offsets from the moment
 * startSession is called, and serializes them to a JSON string. Every int milestone starts at -1,
 * meaning not recorded, and putInt skips negative values, so toJson emits only milestones that
 * were marked. startSession must run before the mark methods, since until then startTime is 0 and
 * each offset would be the raw time since boot. Some markers keep only the first time they fire,
 * others overwrite on every call. The two audio-wait lists share the audioWaitTimes monitor for
 * adding and reading.
 */
package com.solnetor.speechsdk.core;

import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionInfo {
    public int appStartOffset;
    public int appStopOffset;
    /**
     * Parallel to audioWaitTimes: entry i of each list comes from the same markVadAudioPoint call,
     * and both are guarded by the audioWaitTimes monitor.
     */
    public ArrayList<Integer> audioWaitLevels;
    public ArrayList<Integer> audioWaitTimes;
    public String callerAppId;
    public String clientVersion;
    public String engineId;
    public int firstAudioOffset;
    public int firstResultOffset;
    public int lastAudioOffset;
    public int lastResultOffset;
    public int recCloseOffset;
    public int recOpenOffset;
    public int recReadyOffset;
    public int recStartOffset;
    /**
     * Starts at 0 rather than -1 and is written as a string, so it always appears in the JSON.
     */
    public int recUserStop;
    public String sessionId;
    /**
     * Base for every offset, taken from SystemClock.elapsedRealtime so wall-clock changes do not
     * shift the offsets.
     */
    public long startTime;
    public String startDate;
    public int type;
    public int uiFirstResultOffset;
    public int uiLastResultOffset;
    public int vadEndPoint;
    public int vadFirstAudioOffset;
    /**
     * Not set in the constructor, so it defaults to 0, which putInt writes because only negatives
     * are skipped.
     */
    public int vadQuality;
    public int vadBeginPoint;
    public int vadLastAudioOffset;
    public int vadSpeechEndOffset;
    public int vadSpeechStartOffset;
    public int vadStartPoint;

    public SessionInfo(int type) {
        this.callerAppId = null;
        this.clientVersion = null;
        this.sessionId = null;
        this.engineId = null;
        this.audioWaitTimes = new ArrayList<>();
        this.audioWaitLevels = new ArrayList<>();
        this.appStartOffset = -1;
        this.appStopOffset = -1;
        this.firstAudioOffset = -1;
        this.lastAudioOffset = -1;
        this.firstResultOffset = -1;
        this.lastResultOffset = -1;
        this.recOpenOffset = -1;
        this.recReadyOffset = -1;
        this.recStartOffset = -1;
        this.recCloseOffset = -1;
        this.recUserStop = 0;
        this.vadFirstAudioOffset = -1;
        this.vadLastAudioOffset = -1;
        this.vadSpeechStartOffset = -1;
        this.vadSpeechEndOffset = -1;
        this.uiFirstResultOffset = -1;
        this.uiLastResultOffset = -1;
        this.vadBeginPoint = -1;
        this.vadStartPoint = -1;
        this.vadEndPoint = -1;
        this.type = type;
    }

    public void setClientVersion(String version) {
        this.clientVersion = version;
    }

    public String toJson() {
        JSONObject json = new JSONObject();
        putString(json, "app_caller_appid", this.callerAppId);
        putString(json, "app_cver", this.clientVersion);
        putInt(json, "app_ssb", this.appStartOffset);
        // startDate stays null until startSession runs, and putString then leaves the key out.
        putString(json, "app_start", startDate);
        putInt(json, "app_stop", this.appStopOffset);
        putInt(json, "app_fau", this.firstAudioOffset);
        putInt(json, "app_lau", this.lastAudioOffset);
        putInt(json, "app_frs", this.firstResultOffset);
        putInt(json, "app_lrs", this.lastResultOffset);
        putInt(json, "rec_open", this.recOpenOffset);
        putInt(json, "rec_ready", this.recReadyOffset);
        putInt(json, "rec_start", this.recStartOffset);
        putInt(json, "rec_close", this.recCloseOffset);
        // Concatenation turns the int into a string such as "0" or "1", bypassing the negative
        // check in putInt.
        putString(json, "rec_ustop", "" + this.recUserStop);
        putInt(json, "vad_fau", this.vadFirstAudioOffset);
        putInt(json, "vad_lau", this.vadLastAudioOffset);
        putInt(json, "vad_fos", this.vadSpeechStartOffset);
        putInt(json, "vad_eos", this.vadSpeechEndOffset);
        // Both lists are read under the same lock markVadAudioPoint holds while appending, so they
        // stay the same length and iteration cannot meet a concurrent add.
        synchronized (this.audioWaitTimes) {
            putIntList(json, "vad_auwt", this.audioWaitTimes);
            putIntList(json, "vad_auwl", this.audioWaitLevels);
        }
        putInt(json, "ui_frs", this.uiFirstResultOffset);
        putInt(json, "ui_lrs", this.uiLastResultOffset);
        putInt(json, "vad_vpos", this.vadBeginPoint);
        putInt(json, "vad_spos", this.vadStartPoint);
        putInt(json, "vad_epos", this.vadEndPoint);
        putInt(json, "vad_qlvl", this.vadQuality);
        return json.toString();
    }

    public String getEngineId() {
        return this.engineId;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public int getType() {
        return this.type;
    }

    public void markVadStart() {
        if (this.firstAudioOffset < 0) {
            // Offset in ms: with startTime 10000 and elapsedRealtime 10350 this stores 350; only
            // the first call takes effect.
            this.firstAudioOffset = (int) (SystemClock.elapsedRealtime() - this.startTime);
        }
    }

    public void markVadEnd() {
        // Overwritten on each call, so it holds the latest end mark.
        this.lastAudioOffset = (int) (SystemClock.elapsedRealtime() - this.startTime);
    }

    /**
     * Keeps the earliest result time and the latest one: calls at 500 and 800 ms leave
     * firstResultOffset 500 and lastResultOffset 800.
     */
    public void markFirstResult() {
        int currentOffset = (int) (SystemClock.elapsedRealtime() - this.startTime);
        if (this.firstResultOffset < 0) {
            this.firstResultOffset = currentOffset;
        }
        this.lastResultOffset = currentOffset;
    }

    /**
     * Like markFirstResult but leaves lastResultOffset untouched.
     */
    public void markFirstResultSafe() {
        int currentOffset = (int) (SystemClock.elapsedRealtime() - this.startTime);
        if (this.firstResultOffset < 0) {
            this.firstResultOffset = currentOffset;
        }
    }

    public void markSessionEnd() {
        this.recCloseOffset = (int) (SystemClock.elapsedRealtime() - this.startTime);
    }

    /**
     * Only the first record start is kept; later calls do nothing.
     */
    public void markRecordStart() {
        if (this.recStartOffset < 0) {
            this.recStartOffset = (int) (SystemClock.elapsedRealtime() - this.startTime);
        }
    }

    /**
     * Open and ready are overwritten on each call, unlike markRecordStart.
     */
    public void markRecordOpen() {
        this.recOpenOffset = (int) (SystemClock.elapsedRealtime() - this.startTime);
    }

    public void markRecordReady() {
        this.recReadyOffset = (int) (SystemClock.elapsedRealtime() - this.startTime);
    }

    public void setRecUserStop(int recUserStop) {
        this.recUserStop = recUserStop;
    }

    public void markStart() {
        this.appStartOffset = (int) (SystemClock.elapsedRealtime() - this.startTime);
    }

    public void startSession() {
        this.startTime = SystemClock.elapsedRealtime();
        this.startDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss SSS", Locale.getDefault()).format(new Date());
    }

    public void markStop() {
        this.appStopOffset = (int) (SystemClock.elapsedRealtime() - this.startTime);
    }

    public void markUiFirstResult() {
        if (this.uiFirstResultOffset < 0) {
            this.uiFirstResultOffset = (int) (SystemClock.elapsedRealtime() - this.startTime);
        }
    }

    /**
     * If markUiFirstResult was never called, the first UI result is taken to be this last one, so
     * both offsets match.
     */
    public void markUiLastResult() {
        this.uiLastResultOffset = (int) (SystemClock.elapsedRealtime() - this.startTime);
        if (this.uiFirstResultOffset < 0) {
            this.uiFirstResultOffset = this.uiLastResultOffset;
        }
    }

    /**
     * Each call moves vadLastAudioOffset forward while vadFirstAudioOffset keeps the first call's
     * offset.
     */
    public void markVadFirstAudio(int points) {
        int currentOffset = (int) (SystemClock.elapsedRealtime() - this.startTime);
        if (this.vadFirstAudioOffset < 0) {
            this.vadFirstAudioOffset = currentOffset;
        }
        this.vadLastAudioOffset = currentOffset;
    }

    /**
     * Adds one time and one level per call, then sets the speech start offset on the first call
     * only and the speech end offset on every call.
     */
    public void markVadAudioPoint(int level) {
        int currentOffset = (int) (SystemClock.elapsedRealtime() - this.startTime);
        synchronized (this.audioWaitTimes) {
            this.audioWaitTimes.add(Integer.valueOf(currentOffset));
            this.audioWaitLevels.add(Integer.valueOf(level));
        }
        if (this.vadSpeechStartOffset < 0) {
            this.vadSpeechStartOffset = currentOffset;
        }
        this.vadSpeechEndOffset = currentOffset;
    }

    /**
     * Drops values below 0, which hides every milestone still at its -1 default.
     */
    public final void putInt(JSONObject json, String key, int value) {
        if (json != null && key != null && value >= 0) {
            try {
                json.put(key, value);
            } catch (JSONException e) {
                Logger2.error("MscSessionInfo", "", e);
            }
        }
    }

    public final void putString(JSONObject json, String key, String value) {
        if (json != null && key != null && value != null) {
            try {
                json.put(key, value);
            } catch (JSONException e) {
                Logger2.error("MscSessionInfo", "", e);
            }
        }
    }

    /**
     * An empty list adds no key at all rather than an empty array.
     */
    public final void putIntList(JSONObject json, String key, ArrayList<Integer> list) {
        if (json != null && key != null && list != null) {
            try {
                if (list.size() > 0) {
                    JSONArray array = new JSONArray();
                    Iterator<Integer> it = list.iterator();
                    while (it.hasNext()) {
                        array.put(it.next().intValue());
                    }
                    json.put(key, array);
                }
            } catch (JSONException e) {
                Logger2.error("MscSessionInfo", "", e);
            }
        }
    }

    public void setCallerAppId(String callerAppId) {
        this.callerAppId = callerAppId;
    }

    public void setEngineId(String engineId) {
        this.engineId = engineId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
