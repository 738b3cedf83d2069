/*
 * Generates identifiers from static state shared across the process. Per-key sequence numbers are
 * guarded by counterLock, and the single current session id by sessionLock.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.content.Context;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SessionIdGenerator {
    public static Map<String, Long> sequenceCounters = new HashMap<String, Long>();
    public static String sessionId = "";
    public static Object counterLock = new Object();
    public static Object sessionLock = new Object();

    public static String nextSequenceId(String key) {
        long sequence;
        synchronized (counterLock) {
            if (sequenceCounters.containsKey(key)) {
                // Counters start at 1 and wrap within 16 bits, so the id after key-65535 is key-0.
                // For example, the first two calls with asr give asr-1 and asr-2.
                sequence = (sequenceCounters.get(key) + 1) & 0xFFFF;
            } else {
                sequence = 1;
            }
            sequenceCounters.put(key, sequence);
        }
        return String.format(Locale.ENGLISH, "%s-%d", key, sequence);
    }

    public static void clearSessionId() {
        synchronized (sessionLock) {
            sessionId = "";
        }
    }

    public static String getSessionId() {
        synchronized (sessionLock) {
            return sessionId;
        }
    }

    public static String setSessionId(Context context, long startTime, String queryText) {
        synchronized (sessionLock) {
            // The id is the start time followed directly by the query text, so 1200 and "play"
            // give 1200play.
            sessionId = String.format(Locale.ENGLISH, "%d%s", startTime, queryText);
            return sessionId;
        }
    }
}
