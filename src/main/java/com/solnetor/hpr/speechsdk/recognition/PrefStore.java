/*
 * Key-value preference storage for string, boolean and string-set values, with removal by key;
 * getBoolean2 also takes a default.
 */
package com.solnetor.hpr.speechsdk.recognition;

import java.util.Set;

public interface PrefStore {
    void putString(String key, String value);

    String getString2(String key);

    boolean getBoolean2(String key, boolean defValue);

    void putStringSet(String key, Set<String> values);

    Set<String> getStringSet2(String key);

    void putBoolean(String key, boolean value);

    void remove(String key);
}
