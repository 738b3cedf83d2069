/*
 * Maps each StorageInterface call to one SharedPreferences read or a single-key edit. Writes use
 * apply, so the new value is visible to reads at once while the disk write happens in the
 * background with no success result.
 */
package com.solnetor.speechsdk.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * StorageInterface kept in the app's SharedPreferences file of the given name.
 */
public class PreferenceStoreImpl implements StorageInterface {
    private final SharedPreferences prefs;

    public PreferenceStoreImpl(Context context, String prefFile) {
        prefs = context.getSharedPreferences(prefFile, Context.MODE_PRIVATE);
    }

    @Override
    public String getString(String key) {
        // Null when the key is absent.
        return prefs.getString(key, null);
    }

    @Override
    public boolean getBoolean(String key, boolean defaultVal) {
        return prefs.getBoolean(key, defaultVal);
    }

    @Override
    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    @Override
    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    @Override
    public void putStringSet(String key, Set<String> value) {
        prefs.edit().putStringSet(key, value).apply();
    }

    @Override
    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    @Override
    public Set<String> getStringSet(String key) {
        // Null when the key is absent, like getString.
        return prefs.getStringSet(key, null);
    }
}
