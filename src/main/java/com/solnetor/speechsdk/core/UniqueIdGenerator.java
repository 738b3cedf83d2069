/*
 * Builds identifiers. nextId keeps a counter for each prefix under counterLock, while makeId,
 * getLastId and clearLastId share the most recently made id under a separate idLock.
 */
package com.solnetor.speechsdk.core;

import android.content.Context;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class UniqueIdGenerator {
    public static Map<String, Long> idCounters = new HashMap();
    public static String lastId = "";
    public static Object counterLock = new Object();
    public static Object idLock = new Object();

    public static String nextId(String prefix) {
        synchronized(counterLock) {
            long counter = 1L;
            if (idCounters.containsKey(prefix)) {
                // The counter wraps at 16 bits: after "rec-65535" the next call gives "rec-0". A
                // new prefix starts at "rec-1".
                counter = (idCounters.get(prefix) + 1L & 65535L);
            }

            idCounters.put(prefix, counter);
            return String.format(Locale.ENGLISH, "%s-%d", prefix, counter);
        }
    }

    public static String getLastId() {
        synchronized(idLock) {
            return lastId;
        }
    }

    public static void clearLastId() {
        synchronized(idLock) {
            lastId = "";
        }
    }

    public static String makeId(Context context, long millis, String desc) {
        synchronized(idLock) {
            // Concatenates with no separator, so 1000 and "abc" give "1000abc", and stores the
            // result for getLastId.
            String id = UniqueIdGenerator.lastId = millis + desc;
            return id;
        }
    }
}
