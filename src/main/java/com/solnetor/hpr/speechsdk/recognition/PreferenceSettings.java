/*
 * Stores settings in a named SharedPreferences file opened with MODE_MULTI_PROCESS, behind the
 * PrefStore interface. A read falls back to its default, and a write is dropped, when the
 * underlying call throws; the exception is logged rather than passed on. Each write uses a fresh
 * Editor and a synchronous commit.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

public final class PreferenceSettings implements PrefStore {

    /**
     * Set once by the constructor and public, so callers can also reach the raw preferences.
     */
    public SharedPreferences prefs = null;

    /**
     * 参数构造器。
     *
     * @param context
     *            应用程序上下文
     * @param preferences
     *            持久化参数存放的XML文件名
     */
    public PreferenceSettings(final Context context, final String preferences) {
        prefs = context.getSharedPreferences(preferences,
                Context.MODE_MULTI_PROCESS);
    }

    @Override
    public boolean getBoolean2(final String key, final boolean defValue) {
        boolean result = defValue;
        try {
            result = prefs.getBoolean(key, defValue);
        } catch (final Exception e) {
            SpeechLog.errorThrowable("SettingsImpl", "getBoolean()", e);
        }
        return result;
    }

    @Override
    public String getString2(final String key) {
        // Returns null when the key is absent or the read fails.
        return getStringOrDefault(key, null);
    }

    @Override
    public void putBoolean(final String key, final boolean value) {
        try {
            final Editor editor = prefs.edit();
            editor.putBoolean(key, value);
            // commit writes synchronously, so this call blocks until the value is stored.
            editor.commit();
        } catch (final Exception e) {
            SpeechLog.errorThrowable("SettingsImpl", "setSetting(" + key + ", "
                    + value + ")", e);
        }
    }


    @Override
    public void putStringSet(final String key, final Set<String> value) {
        try {
            final Editor editor = prefs.edit();
            editor.putStringSet(key, value);
            editor.commit();
        } catch (final Exception e) {
            SpeechLog.errorThrowable("SettingsImpl", "setSetting(" + key + ", "
                    + value + ")", e);
        }
    }

    @Override
    public void putString(final String key, String value) {
        if (value != null) {
            // NUL characters are stripped before storing. A null value is passed on as is, which
            // SharedPreferences treats as removing the key.
            value = value.replace("\0", "");
        }

        try {
            final Editor editor = prefs.edit();

            editor.putString(key, value);
            editor.commit();
        } catch (final Exception e) {
            SpeechLog.errorThrowable("SettingsImpl", "setSetting(" + key + ", "
                    + value + ")", e);
        }
    }

    @Override
    public void remove(final String key) {
        try {
            // A null or empty key is ignored rather than sent to the editor.
            if (!TextUtils.isEmpty(key)) {
                final Editor editor = prefs.edit();
                editor.remove(key);
                editor.commit();
            }
        } catch (final Exception e) {
            SpeechLog.errorThrowable("SettingsImpl", "removeSetting(" + key + ")",
                    e);
        }
    }

    @Override
    public Set<String> getStringSet2(final String key) {
        return getStringSetOrDefault(key, null);
    }

    /**
     * Returns defValue when the key is missing or the read throws, for example when the stored
     * value is not a String.
     */
    public String getStringOrDefault(final String key, final String defValue) {
        String result = defValue;
        try {
            result = prefs.getString(key, defValue);
        } catch (final Exception e) {
            SpeechLog.errorThrowable("SettingsImpl", "getString()", e);
        }
        return result;
    }


    public Set<String> getStringSetOrDefault(final String key, final Set<String> defValues) {
        Set<String> result = defValues;
        try {
            result = prefs.getStringSet(key, defValues);
            if (result != null) {
                // Copies the set, because the set SharedPreferences returns must not be modified
                // by callers. A null result stays null.
                result = new HashSet<String>(result);
            }
        } catch (final Exception e) {
            SpeechLog.errorThrowable("SettingsImpl", "getStringSet()", e);
        }

        return result;
    }
}
