/*
 * Keeps a process-wide registry of wake sessions in two levels. The outer map is keyed by wakeId;
 * each inner map links a recordKey to a RecordEntry holding begin and end times, score, text,
 * result lists per namespace and boolean flags. addWake and addRecord create entries and move
 * lastWakeId and lastRecordKey, which isFinished reads. Every lookup method resolves both levels
 * and quietly returns a default (0, null, "" or false), or does nothing, when wakeId is empty or a
 * level is missing. Only the outer maps are concurrent; inner maps, result lists and flag maps are
 * plain HashMap and ArrayList.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StreamStats {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    public volatile static StreamStats instance;

    public Map<String, Map<String, RecordEntry>> wakeRecords = new ConcurrentHashMap<>();

    /**
     * lastWakeId changes only when a new wake map is created, and lastRecordKey on every
     * addRecord. Only clearWakes resets them; removeWake and removeRecord leave them pointing at
     * removed data.
     */
    public String lastWakeId = "";
    public String lastRecordKey = "";

    public Map<String, RecordEntry> globalRecords = new ConcurrentHashMap<>();

    public static StreamStats getInstance() {
        if (instance == null) {
            synchronized (StreamStats.class) {
                if (instance == null) {
                    instance = new StreamStats();
                }
            }
        }
        return instance;
    }

    // 添加WakeId
    public void addWake(String wakeId) {
        if (TextUtils.isEmpty(wakeId)) {
            SpeechLog.error("StreamStats", "addDialog | wakeId is empty");
            return;
        }

        // For a duplicate wakeId the existing map is kept and lastWakeId does not move. For
        // example, addWake("a"), then "b", then "a" again leaves lastWakeId at "b".
        if (wakeRecords.get(wakeId) == null) {
            wakeRecords.put(wakeId, new HashMap<String, RecordEntry>());
            lastWakeId = wakeId;
        }
    }

    // 添加RecordKey与对应的RecordEntry
    public void addRecord(String wakeId, String recordKey, RecordEntry entry) {
        if (TextUtils.isEmpty(wakeId)) {
            SpeechLog.error("StreamStats", "addRecord | wakeId is empty");
            return;
        }

        // Creates the wake map when it is missing, as addWake does. recordKey is not checked, and
        // an existing key has its entry replaced.
        Map<String, RecordEntry> recordMap = wakeRecords.get(wakeId);
        if (recordMap == null) {
            recordMap = new HashMap<>();
            wakeRecords.put(wakeId, recordMap);
            lastWakeId = wakeId;
        }
        recordMap.put(recordKey, entry);
        lastRecordKey = recordKey;
    }

    public void addResult(String wakeId, String recordKey, String ns, SystemProperties2 result) {
        if (TextUtils.isEmpty(wakeId)) {
            return;
        }

        Map<String, RecordEntry> recordMap = wakeRecords.get(wakeId);
        if (recordMap == null) {
            return;
        }

        RecordEntry entry = recordMap.get(recordKey);
        if (entry == null) {
            return;
        }

        // addResult never creates the results map. Results for an entry built with a null map,
        // such as one from the no-argument constructor, are silently dropped.
        Map<String, List<SystemProperties2>> results = RecordEntry.getResults(entry);
        if (results == null) {
            return;
        }

        // The first result for a namespace creates its list. For example, two calls with ns "asr"
        // leave a two-element list, and getLastResult returns the second result.
        List<SystemProperties2> lists = results.get(ns);
        if (lists == null) {
            lists = new ArrayList<>();
        }

        lists.add(result);
        results.put(ns, lists);
    }

    /**
     * Clears only the wake data; globalRecords is cleared separately by clearGlobal or reset.
     */
    public void clearWakes() {
        wakeRecords.clear();
        lastWakeId = "";
        lastRecordKey = "";
    }

    public void clearGlobal() {
        globalRecords.clear();
    }

    public void reset() {
        clearWakes();
        clearGlobal();
    }

    /**
     * Returns 0.0f when the lookup fails, which cannot be told apart from a stored score of 0.
     */
    public float getScore(String wakeId, String recordKey) {
        if (TextUtils.isEmpty(wakeId)) {
            return 0.0f;
        }

        Map<String, RecordEntry> recordMap = wakeRecords.get(wakeId);
        if (recordMap == null) {
            return 0.0f;
        }

        RecordEntry entry = recordMap.get(recordKey);
        if (entry == null) {
            return 0.0f;
        }

        return RecordEntry.getScore(entry);
    }

    /**
     * A null return can mean either a failed lookup or a begin time that was never set.
     */
    public Long getBegin(String wakeId, String recordKey) {
        if (TextUtils.isEmpty(wakeId)) {
            return null;
        }

        Map<String, RecordEntry> recordMap = wakeRecords.get(wakeId);
        if (recordMap == null) {
            return null;
        }

        RecordEntry entry = recordMap.get(recordKey);
        if (entry == null) {
            return null;
        }

        return entry.begin;
    }

    public Long getEnd(String wakeId, String recordKey) {
        if (TextUtils.isEmpty(wakeId)) {
            return null;
        }

        Map<String, RecordEntry> recordMap = wakeRecords.get(wakeId);
        if (recordMap == null) {
            return null;
        }

        RecordEntry entry = recordMap.get(recordKey);
        if (entry == null) {
            return null;
        }

        return entry.end;
    }

    /**
     * Returns the most recently added result for the namespace, or null when no list exists for
     * it.
     */
    public SystemProperties2 getLastResult(String wakeId, String recordKey, String ns) {
        List<SystemProperties2> lists = getResults(wakeId, recordKey, ns);
        if (lists == null) {
            return null;
        }

        return lists.get(lists.size() - 1);
    }

    public List<SystemProperties2> getResults(String wakeId, String recordKey, String ns) {
        if (TextUtils.isEmpty(wakeId)) {
            return null;
        }

        Map<String, RecordEntry> recordMap = wakeRecords.get(wakeId);
        if (recordMap == null) {
            return null;
        }

        RecordEntry entry = recordMap.get(recordKey);
        if (entry == null) {
            return null;
        }

        Map<String, List<SystemProperties2>> results = RecordEntry.getResults(entry);
        if (results == null) {
            return null;
        }

        return results.get(ns);
    }

    /**
     * "" is returned only when the lookup fails; stored text is returned as is, including null.
     */
    public String getText(String wakeId, String recordKey) {
        if (TextUtils.isEmpty(wakeId)) {
            return "";
        }

        Map<String, RecordEntry> recordMap = wakeRecords.get(wakeId);
        if (recordMap == null) {
            return "";
        }

        RecordEntry entry = recordMap.get(recordKey);
        if (entry == null) {
            return "";
        }

        return entry.text;
    }

    /**
     * Scans every wake session. ConcurrentHashMap has no defined iteration order, so if several
     * wakeIds hold the same recordKey, which one is returned is not fixed.
     */
    public String findWakeId(String recordKey) {
        if (TextUtils.isEmpty(recordKey)) {
            return null;
        }

        for (Map.Entry<String, Map<String, RecordEntry>> entry : wakeRecords.entrySet()) {
            if (entry.getValue().containsKey(recordKey)) {
                return entry.getKey();
            }
        }

        return null;
    }

    public boolean hasRecord(String wakeId, String recordKey) {
        if (TextUtils.isEmpty(wakeId)) {
            return false;
        }

        Map<String, RecordEntry> recordMap = wakeRecords.get(wakeId);
        if (recordMap == null) {
            return false;
        }

        return recordMap.containsKey(recordKey);
    }

    /**
     * 处理结束
     * 最后一个wakeId的最后一条记录的结果集已为空
     *
     * @return 是否已处理完毕
     */
    public boolean isFinished() {
        // Returns true only when the last added record still exists, its results map is non-null
        // and the map holds no namespaces. size() counts namespaces, so a map holding "asr" with
        // an empty list still counts as not finished.
        if (TextUtils.isEmpty(lastWakeId)) {
            return false;
        }

        Map<String, RecordEntry> recordMap = wakeRecords.get(lastWakeId);
        if (recordMap == null) {
            return false;
        }

        RecordEntry entry = recordMap.get(lastRecordKey);
        if (entry == null) {
            return false;
        }

        if (RecordEntry.getResults(entry) == null) {
            return false;
        }

        return RecordEntry.getResults(entry).size() == 0;
    }

    /**
     * A missing flag map or flag key reads as false, so every flag defaults to false.
     */
    public boolean getFlag(String wakeId, String recordKey, String flagKey) {
        if (TextUtils.isEmpty(wakeId)) {
            return false;
        }

        Map<String, RecordEntry> recordMap = wakeRecords.get(wakeId);
        if (recordMap == null) {
            return false;
        }

        RecordEntry entry = recordMap.get(recordKey);
        if (entry == null) {
            return false;
        }

        if (RecordEntry.getFlags(entry) == null) {
            return false;
        }

        Boolean flag = (Boolean) RecordEntry.getFlags(entry).get(flagKey);
        if (flag == null) {
            return false;
        }

        return flag;
    }

    public void setScore(String wakeId, String recordKey, float score) {
        if (TextUtils.isEmpty(wakeId)) {
            return;
        }

        Map<String, RecordEntry> recordMap = wakeRecords.get(wakeId);
        if (recordMap == null) {
            return;
        }

        RecordEntry entry = recordMap.get(recordKey);
        if (entry == null) {
            return;
        }

        RecordEntry.setScore(entry, score);
    }

    public void setEnd(String wakeId, String recordKey, long end) {
        if (TextUtils.isEmpty(wakeId)) {
            return;
        }

        Map<String, RecordEntry> recordMap = wakeRecords.get(wakeId);
        if (recordMap == null) {
            return;
        }

        RecordEntry entry = recordMap.get(recordKey);
        if (entry == null) {
            return;
        }

        entry.end = end;
    }

    public void setText(String wakeId, String recordKey, String text) {
        if (TextUtils.isEmpty(wakeId)) {
            return;
        }

        Map<String, RecordEntry> recordMap = wakeRecords.get(wakeId);
        if (recordMap == null) {
            return;
        }

        RecordEntry entry = recordMap.get(recordKey);
        if (entry == null) {
            return;
        }

        entry.text = text;
    }

    public void removeWake(String wakeId) {
        wakeRecords.remove(wakeId);
    }

    /**
     * Removing a record leaves its wake map in place, even when that map is now empty.
     */
    public void removeRecord(String wakeId, String recordKey) {
        if (TextUtils.isEmpty(wakeId)) {
            return;
        }

        Map<String, RecordEntry> recordMap = wakeRecords.get(wakeId);
        if (recordMap == null) {
            return;
        }

        recordMap.remove(recordKey);
    }

    /**
     * Unlike results, the flag map is created on first use, so setFlag works on any existing
     * entry.
     */
    public void setFlag(String wakeId, String recordKey, String flagKey, boolean flag) {
        if (TextUtils.isEmpty(wakeId)) {
            return;
        }

        Map<String, RecordEntry> recordMap = wakeRecords.get(wakeId);
        if (recordMap == null) {
            return;
        }

        RecordEntry entry = recordMap.get(recordKey);
        if (entry == null) {
            return;
        }

        if (RecordEntry.getFlags(entry) == null) {
            RecordEntry.setFlags(entry, new HashMap<String, Boolean>());
        }

        RecordEntry.getFlags(entry).put(flagKey, flag);
    }

    /**
     * Besides the static helpers, its fields are public and are read and written directly, for
     * example by setEnd and setText. getResults and getFlags return raw Map types.
     */
    public static class RecordEntry {
        // session开始时间
        public Long begin;

        // session结束时间
        public Long end;

        // wake分数
        public float score;

        // 文本
        public String text;

        // session结果
        public Map<String, List<SystemProperties2>> results;

        // session标志位
        public Map<String, Boolean> flags;

        /**
         * text is stored as given, and score starts at 0.
         */
        public RecordEntry(Long begin, Long end, String text, Map<String, List<SystemProperties2>> results) {
            this.begin = begin;
            this.end = end;
            this.text = text;
            this.results = results;
        }

        /**
         * Leaves every field null or 0, so addResult ignores the entry and isFinished returns
         * false for it.
         */
        public RecordEntry() {
        }

        public static Map getResults(RecordEntry entry) {
            return entry.results;
        }

        public static float getScore(RecordEntry entry) {
            return entry.score;
        }

        /**
         * Returns the score it stored.
         */
        public static float setScore(RecordEntry entry, float score) {
            entry.score = score;
            return score;
        }

        public static Map getFlags(RecordEntry entry) {
            return entry.flags;
        }

        public static Map setFlags(RecordEntry entry, Map flags) {
            entry.flags = flags;
            return flags;
        }
    }
}
