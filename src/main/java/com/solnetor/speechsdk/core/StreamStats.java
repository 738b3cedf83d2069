/*
 * Keeps per-dialog statistics in memory as a two-level map: each wake id maps to its own map of
 * record ids to Record objects, which hold a score, boolean flags, text, named event lists and
 * start and end times. A wake id's group must first be created by addDialog or addRecord. Every
 * getter and setter walks wakeId, then recordId, and returns a default (0, null, false or an empty
 * string) or does nothing when either level is missing. addDialog and addRecord also remember the
 * latest ids in wakeId and recordId, which hasNoEvents reads, and one shared instance is reached
 * through getInstance.
 */
package com.solnetor.speechsdk.core;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StreamStats {
    /**
     * The outer map is a ConcurrentHashMap, but each inner per-wake map is a plain HashMap created
     * in addDialog or addRecord.
     */
    public Map<String, Map<String, Record>> records;
    /**
     * The last wake id whose group was newly created by addDialog or addRecord; it is empty again
     * after clearAll and is read by hasNoEvents.
     */
    public String wakeId;
    /**
     * The last record id passed to addRecord; it stays set even after that record is removed.
     */
    public String recordId;
    /**
     * Volatile so that a thread passing the unlocked null test in getInstance sees a fully
     * constructed object.
     */
    public static volatile StreamStats instance;
    /**
     * Emptied by clearPending and reset; no method in this class adds to it.
     */
    public Map<String, Record> pendingRecords;

    public StreamStats() {
        records = new ConcurrentHashMap<>();
        wakeId = "";
        recordId = "";
        pendingRecords = new ConcurrentHashMap<>();
    }

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * second test inside the lock stops two threads that both saw null from each creating an
     * instance.
     */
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

    /**
     * Returns 0 for an empty wake id, a missing group or a missing record, so a result of 0 can't
     * be told apart from a stored score of 0.
     */
    public float getScore(String wakeId, String recordId) {
        if (TextUtils.isEmpty(wakeId)) return 0;
        Map<String, Record> records = this.records.get(wakeId);
        if(records == null) return 0;
        Record record = records.get(recordId);
        if(record == null) return 0;
        return record.score;
    }

    public void setScore(String wakeId, String recordId, float score) {
        if (TextUtils.isEmpty(wakeId)) return;
        Map<String, Record> records = this.records.get(wakeId);
        if(records == null) return;
        Record record = records.get(recordId);
        // Only updates an existing record; no setter here ever creates one.
        if(record != null) {
            record.score = score;
        }
    }

    /**
     * Returns a boxed Long, so null means either no such record or a record whose startTime was
     * never set, which only the four-argument Record constructor does.
     */
    public Long getStartTime(String wakeId, String recordId) {
        if (TextUtils.isEmpty(wakeId)) return null;
        Map<String, Record> records = this.records.get(wakeId);
        if(records == null) return null;
        Record record = records.get(recordId);
        if(record == null) return null;
        return record.startTime;
    }

    public Long getEndTime(String wakeId, String recordId) {
        if (TextUtils.isEmpty(wakeId)) return null;
        Map<String, Record> records = this.records.get(wakeId);
        if(records == null) return null;
        Record record = records.get(recordId);
        if(record == null) return null;
        return record.endTime;
    }

    public void setEndTime(String wakeId, String recordId, long timestamp) {
        if (TextUtils.isEmpty(wakeId)) return;
        Map<String, Record> records = this.records.get(wakeId);
        if(records == null) return;
        Record record = records.get(recordId);
        // As with the other setters, a missing record makes this a silent no-op.
        if(record != null) {
            record.endTime = timestamp;
        }
    }

    public void setFlag(String wakeId, String recordId, String key, boolean flag) {
        if (TextUtils.isEmpty(wakeId)) return;
        Map<String, Record> records = this.records.get(wakeId);
        if(records == null) return;
        Record record = records.get(recordId);
        if(record == null) return;
        // flags is created on first write, so records built with the no-arg constructor can still
        // hold flags.
        if(record.flags == null) {
            record.flags = new HashMap<>();
        }
        record.flags.put(key, flag);
    }

    public boolean getFlag(String wakeId, String recordId, String key) {
        if (TextUtils.isEmpty(wakeId)) return false;
        Map<String, Record> records = this.records.get(wakeId);
        if(records == null) return false;
        Record record = records.get(recordId);
        if(record == null) return false;
        if(record.flags == null) return false;
        Boolean result = record.flags.get(key);
        // A key that was never set reads as false, the same as a stored false.
        if(result == null) return false;
        return result;
    }

    public String getText(String wakeId, String recordId) {
        if (TextUtils.isEmpty(wakeId)) return "";
        Map<String, Record> records = this.records.get(wakeId);
        if(records == null) return "";
        Record record = records.get(recordId);
        // Can still return null when the record exists but has no text.
        if(record == null) return "";
        return record.text;
    }

    public void setText(String wakeId, String recordId, String text) {
        if (TextUtils.isEmpty(wakeId)) return;
        Map<String, Record> records = this.records.get(wakeId);
        if(records == null) return;
        Record record = records.get(recordId);
        if(record != null) {
            record.text = text;
        }
    }

    public SystemProperties2 getLastEvent(String wakeId, String recordId, String key) {
        List<SystemProperties2> events = getEvents(wakeId, recordId, key);
        // Returns null when getEvents finds no list for the key; otherwise returns the entry added
        // most recently.
        return events == null ? null : events.get(events.size() - 1);
    }

    public List<SystemProperties2> getEvents(String wakeId, String recordId, String key) {
        if (TextUtils.isEmpty(wakeId)) return null;
        Map<String, Record> records = this.records.get(wakeId);
        if(records == null) return null;
        Record record = records.get(recordId);
        if(record == null) return null;
        if(record.events != null) {
            return record.events.get(key);
        }
        return null;
    }

    public void addEvent(String wakeId, String recordId, String key, SystemProperties2 props) {
        if (TextUtils.isEmpty(wakeId)) return;
        Map<String, Record> records = this.records.get(wakeId);
        if (records == null) return;
        Record record = records.get(recordId);
        if (record == null) return;

        // Events are kept only for records given a non-null events map through the four-argument
        // constructor; for other records the event is dropped. A new list is started for a key
        // seen for the first time.
        if(record.events != null) {
            List<SystemProperties2> events = record.events.get(key);
            if(events == null) events = new ArrayList<>();
            events.add(props);
            record.events.put(key, events);
        }
    }

    public void addDialog(String wakeId) {
        if (TextUtils.isEmpty(wakeId)) {
            Logger2.error("StreamStats", "addDialog | wakeId is empty");
            return;
        }
        Map<String, Record> record = records.get(wakeId);
        // A new group is created only for an unknown id, and only then does it become the current
        // wakeId; repeating the call for a known id changes nothing.
        if(record == null) {
            record = new HashMap<>();
            records.put(wakeId, record);
            this.wakeId = wakeId;
        }
    }

    public void removeDialog(String wakeId) {
        // Leaves the wakeId field as it was, so hasNoEvents may look up the removed group
        // afterwards and return false.
        records.remove(wakeId);
    }

    public void addRecord(String wakeId, String recordId, Record record) {

        if (TextUtils.isEmpty(wakeId)) {
            Logger2.error("StreamStats", "addRecord | wakeId is empty");
            return;
        }

        Map<String, Record> records = this.records.get(wakeId);
        // Creates the group on demand, as addDialog does. Then it stores the record, replacing any
        // record with the same id, and makes recordId current.
        if(records == null) {
            records = new HashMap<>();
            this.records.put(wakeId, records);
            this.wakeId = wakeId;
        }
        records.put(recordId, record);
        this.recordId = recordId;
    }

    public void removeRecord(String wakeId, String recordId) {
        if (TextUtils.isEmpty(wakeId)) return;

        Map<String, Record> records = this.records.get(wakeId);
        if(records == null){
            return;
        }
        records.remove(recordId);
    }

    public boolean containsRecord(String wakeId, String recordId) {
        if (TextUtils.isEmpty(wakeId)) return false;
        Map<String, Record> records = this.records.get(wakeId);
        if (records == null) {
            return false;
        }
        return records.containsKey(recordId);
    }

    public String findWakeId(String recordId) {
        if (TextUtils.isEmpty(recordId)) return null;
        // Scans every group in turn; if the same record id exists in several groups, whichever one
        // the map iteration reaches first is returned.
        for (Map.Entry<String, Map<String, Record>> entry : records.entrySet()) {
            Map<String, Record> records = entry.getValue();
            if (records.containsKey(recordId)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Reads the current wakeId and recordId fields rather than taking parameters. It returns true
     * only when that record exists and has an events map that is empty; a record with no events
     * map gives false.
     */
    public boolean hasNoEvents() {
        if (TextUtils.isEmpty(wakeId)) return false;
        Map<String, Record> records = this.records.get(wakeId);
        if (records == null) {
            return false;
        }
        Record record = records.get(recordId);
        return record != null && record.events != null && record.events.size() == 0;
    }

    public void clearAll() {
        records.clear();
        wakeId = "";
        recordId = "";
    }

    public void clearPending() {
        pendingRecords.clear();
    }

    /**
     * Clears the records, the current ids and the pending records together.
     */
    public void reset(){
        clearAll();
        clearPending();
    }

    /**
     * A mutable holder whose public fields are written directly by the StreamStats setters.
     */
    public static class Record {
        public float score;
        public Map<String, Boolean> flags;
        public String text;
        public Map<String, List<SystemProperties2>> events;
        public Long startTime;
        public Long endTime;

        public Record() {

        }

        /**
         * The text argument is stored as given; setText may replace it later.
         */
        public Record(Long startTime, Long endTime, String text, Map<String, List<SystemProperties2>> events) {
            this.startTime = startTime;
            this.endTime = endTime;
            this.text = text;
            this.events = events;
        }
    }
}
