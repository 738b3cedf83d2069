/*
 * Records timing metrics for one recognition session and turns them into JSON. startSession sets
 * baseTime from the elapsed-realtime clock, and each mark method stores the milliseconds since
 * that base as an int, so startSession has to run first for the offsets to mean anything. Timings
 * hold -1 until marked, and toJsonString leaves out negative values, so only events that happened
 * appear. Some marks keep the first occurrence; others overwrite with the latest.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionInfo {
    public int ssbTime;
    public int stopTime;
    public int fauTime;
    public int lauTime;
    public int frsTime;
    public int lrsTime;
    public int sessionType;

    public int vadFauTime;//first audio
    public int vadLauTime;//last audio
    public int vadFosTime;
    public int vadEosTime;
    public int vadVposTime;
    public int vadSposTime;
    public int vadEposTime;
    public int uiFrsTime;
    public int uiLrsTime;
    /**
     * Matches vadWaitValues by index, because addVadWait appends to both lists while holding this
     * list's lock.
     */
    public ArrayList<Integer> vadWaitTimes;//vad 数据，检测的时间点
    public ArrayList<Integer> vadWaitValues;//vad 数据，检测的值
    /**
     * Elapsed-realtime milliseconds at startSession, not wall-clock time; startTimestamp holds the
     * wall-clock start.
     */
    public long baseTime;//the time the session started

    public String clientVersion;
    public String callerAppId;
    public String sessionTag;
    public String sessionKey;
    public String startTimestamp;

    public int recOpenTime;// 录音模块被打开的时间
    public int recReadyTime;//录音模块准备好的时间
    public int recStartTime;//录音模块开始录音的时间
    public int recCloseTime;// 录音模块结束录音的时间
    public int recUserStop;// 录音是否被用户停止
    /**
     * Not set in the constructor, so it starts at 0 and, being non-negative, is written to the
     * JSON.
     */
    public int qualityLevel;//会话的质量等级

    public SessionInfo(int type) {
        vadWaitTimes = new ArrayList<Integer>();
        vadWaitValues = new ArrayList<Integer>();
        ssbTime = -1;
        stopTime = -1;
        fauTime = -1;
        lauTime = -1;
        frsTime = -1;
        lrsTime = -1;
        recOpenTime = -1;
        recReadyTime = -1;
        recStartTime = -1;
        recCloseTime = -1;
        // Starts at 0, unlike the timings, and toJsonString writes it as a string whatever its
        // value.
        recUserStop = 0;
        vadFauTime = -1;
        vadLauTime = -1;
        vadFosTime = -1;
        vadEosTime = -1;
        uiFrsTime = -1;
        uiLrsTime = -1;
        vadVposTime = -1;
        vadSposTime = -1;
        vadEposTime = -1;
        clientVersion = null;
        sessionKey =null;
        sessionTag=null;
        callerAppId=null;
        startTimestamp=null;
        this.sessionType = type;
    }

    public void setClientVersion(String cver) {
        clientVersion = cver;
    }

    /**
     * Skips a null json or key and a null or empty list, so an absent list leaves no key instead
     * of an empty array.
     */
    public final void putList(JSONObject json, String key, ArrayList<Integer> list) {
        if (json == null || key == null) {
            return;
        }
        if (list == null || list.size() <= 0) {
            return;
        }
        try {
            JSONArray array = new JSONArray();
            for (int i : list) {
                array.put(i);
            }
            json.put(key, array);
        } catch (JSONException e) {
            SpeechLog.errorThrowable("MscSessionInfo", "", e);
        }
    }

    public final void putIfSet(JSONObject json, String key, int value) {
        if (json == null || key == null) {
            return;
        }
        // -1 marks a value as unset, so any negative value is left out. A value of 0, meaning the
        // mark fell in the first millisecond, is still written.
        if (value < 0) {
            return;
        }

        try {
            json.put(key, value);
        } catch (JSONException e) {
            SpeechLog.errorThrowable("MscSessionInfo", "", e);
        }
    }

    public final void putIfNotNull(JSONObject json, String key, String value) {
        if (json == null || key == null) {
            return;
        }
        if (value == null) {
            return;
        }
        try {
            json.put(key, value);
        } catch (JSONException e) {
            SpeechLog.errorThrowable("MscSessionInfo", "", e);
        }
    }

    public String toJsonString() {
        JSONObject json = new JSONObject();
        putIfNotNull(json, "app_caller_appid", callerAppId);
        putIfNotNull(json, "app_cver", clientVersion);
        putIfSet(json, "app_ssb", ssbTime);
        putIfNotNull(json, "app_start", startTimestamp);
        putIfSet(json, "app_stop", stopTime);
        putIfSet(json, "app_fau", fauTime);
        putIfSet(json, "app_lau", lauTime);
        putIfSet(json, "app_frs", frsTime);
        putIfSet(json, "app_lrs", lrsTime);
        putIfSet(json, "rec_open", recOpenTime);
        putIfSet(json, "rec_ready", recReadyTime);
        putIfSet(json, "rec_start", recStartTime);
        putIfSet(json, "rec_close", recCloseTime);
        // Turned into a string so that putIfNotNull always writes it, for example "0" at its
        // default.
        putIfNotNull(json, "rec_ustop", recUserStop + "");
        putIfSet(json, "vad_fau", vadFauTime);
        putIfSet(json, "vad_lau", vadLauTime);
        putIfSet(json, "vad_fos", vadFosTime);
        putIfSet(json, "vad_eos", vadEosTime);
        // Both lists are read under the same lock addVadWait holds, so a concurrent event cannot
        // leave them at different lengths in the output.
        synchronized (vadWaitTimes) {
            putList(json, "vad_auwt", vadWaitTimes);
            putList(json, "vad_auwl", vadWaitValues);
        }
        putIfSet(json, "ui_frs", uiFrsTime);
        putIfSet(json, "ui_lrs", uiLrsTime);
        putIfSet(json, "vad_vpos", vadVposTime);
        putIfSet(json, "vad_spos", vadSposTime);
        putIfSet(json, "vad_epos", vadEposTime);
        putIfSet(json, "vad_qlvl", qualityLevel);
        String json2String = json.toString();
        return json2String;
    }

    public String getSessionTag() {
        return sessionTag;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public int getType() {
        return sessionType;
    }

    public void markFirstAudio() {
        if (fauTime < 0) {
            // Offsets are cast to int milliseconds. For example, a baseTime of 50000 and a clock
            // of 50350 give a fauTime of 350.
            fauTime = (int) (SystemClock.elapsedRealtime() - baseTime);
        }
    }

    public void markLastAudio() {
        lauTime = (int) (SystemClock.elapsedRealtime() - baseTime);
    }

    public void markFirstResult() {

        int frsTimeTemp = (int) (SystemClock.elapsedRealtime() - baseTime);
        // Only the first call sets frsTime; later calls change nothing.
        if (frsTime < 0) {
            frsTime = frsTimeTemp;
        }
    }
    public void markLastResult() {

        int frsTimeTemp = (int) (SystemClock.elapsedRealtime() - baseTime);
        // A last result also fills the first-result time when none was marked. In a single-result
        // session both times are equal, for example both 900.
        if (frsTime < 0) {
            frsTime = frsTimeTemp;
        }
        lrsTime = frsTimeTemp;
    }

    public void markSpeechStart() {
        ssbTime = (int) (SystemClock.elapsedRealtime() - baseTime);
    }

    public void setRecUserStop(int recUstop) {
        recUserStop = recUstop;
    }

    public void markRecordOpen() {
        recOpenTime = (int) (SystemClock.elapsedRealtime() - baseTime);
    }

    public void markRecordReady() {
        recReadyTime = (int) (SystemClock.elapsedRealtime() - baseTime);
    }

    public void markRecordStart() {
        // Keeps only the first start, while open, ready and close overwrite with the latest call.
        if (recStartTime < 0) {
            recStartTime = (int) (SystemClock.elapsedRealtime() - baseTime);
        }
    }

    public void markRecordClose() {
        recCloseTime = (int) (SystemClock.elapsedRealtime() - baseTime);
    }

    public void markUiFirstResult() {
        if (uiFrsTime < 0) {
            uiFrsTime = (int) (SystemClock.elapsedRealtime() - baseTime);
        }
    }

    public void markUiLastResult() {
        uiLrsTime = (int) (SystemClock.elapsedRealtime() - baseTime);
        // When no first UI result was marked, the last one fills it too.
        if (uiFrsTime < 0) {
            uiFrsTime = uiLrsTime;
        }
    }

    public void markVadAudio(int volume) {
        int timepoint = (int) (SystemClock.elapsedRealtime() - baseTime);
        // The first call fixes vadFauTime, and every call moves vadLauTime forward.
        if (vadFauTime < 0) {
            vadFauTime = timepoint;
        }
        vadLauTime = timepoint;
    }

    public void startSession() {
        baseTime = SystemClock.elapsedRealtime();
        // The wall-clock start is formatted to millisecond precision in the device's default
        // locale and time zone.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss SSS", Locale.getDefault());
        startTimestamp = sDateFormat.format(new Date());
    }

    public void markAppStop() {
        stopTime = (int) (SystemClock.elapsedRealtime() - baseTime);
    }

    /**
     * 记录vad事件点.
     *
     * @param type vad事件的值
     */
    public void addVadWait(int type) {
        // The event time and value are stored together, and the first and latest event times are
        // tracked separately in vadFosTime and vadEosTime, outside the list lock.
        int timepoint = (int) (SystemClock.elapsedRealtime() - baseTime);
        synchronized (vadWaitTimes) {
            vadWaitTimes.add(timepoint);
            vadWaitValues.add(type);
        }
        if (vadFosTime < 0) {
            vadFosTime = timepoint;
        }
        vadEosTime = timepoint;
    }

    public void setCallerAppId(String appid) {
        callerAppId = appid;
    }

    public void setSessionTag(String sessionTag) {
        this.sessionTag = sessionTag;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }
}
