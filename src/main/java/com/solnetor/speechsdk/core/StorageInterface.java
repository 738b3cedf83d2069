/*
 * Stores and reads strings, booleans and string sets by key. getBoolean falls back to the given
 * default value.
 */
package com.solnetor.speechsdk.core;

import java.util.Set;

public interface StorageInterface {
    String getString(String key);

    boolean getBoolean(String key, boolean defaultVal);

    void putString(String key, String value);

    void putBoolean(String key, boolean value);

    void putStringSet(String key, Set<String> value);

    void remove(String key);

    Set<String> getStringSet(String key);
}
