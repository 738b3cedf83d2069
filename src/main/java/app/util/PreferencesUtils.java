/*
 * Wraps SharedPreferences so callers can read and write single values of any supported type by
 * key, choosing the typed getter or putter from the runtime class of the default or value. The
 * short forms getPreference, putPreference and putPreferenceAndCommit use one fixed preferences
 * file, while the longer forms take the file name. Every write goes through the private
 * putPreferenceValue helper and then either apply, which returns at once and persists in the
 * background, or commit, which writes synchronously and reports success.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class PreferencesUtils {
    public static Object getPreference(Context context, String key, Object defValue) {
        return getPreferenceValue(context, "com.vivo.tormevan_preferences", key, defValue);
    }

    /**
     * The default's class picks the getter, so a key must be read with a default of the type it
     * was stored as; reading an Integer-stored key with a Long default makes SharedPreferences
     * throw ClassCastException. A null default or an unsupported type skips the read and returns
     * the default itself.
     */
    public static Object getPreferenceValue(
            Context context, String preferencesName, String key, Object defValue) {
        SharedPreferences sp =
                context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        Object value = defValue;
        if (defValue instanceof String) {
            value = sp.getString(key, (String) defValue);
        } else if (defValue instanceof Integer) {
            value = sp.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Boolean) {
            value = sp.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Float) {
            value = sp.getFloat(key, (Float) defValue);
        } else if (defValue instanceof Long) {
            value = sp.getLong(key, (Long) defValue);
        } else if (defValue instanceof Set<?>) {
            value = sp.getStringSet(key, (Set<String>) defValue);
        }
        return value;
    }

    /**
     * Mirrors the read dispatch; any other non-null type falls through to its toString text, so it
     * reads back only with a String default.
     */
    private static void putPreferenceValue(String key, Object value, SharedPreferences.Editor editor) {
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Set) {
            editor.putStringSet(key, (Set<String>) value);
        } else {
            editor.putString(key, value.toString());
        }
    }

    public static void putPreference(Context context, String key, Object value) {
        String preferencesName = "com.vivo.tormevan_preferences";
        putPreferenceAndApply(context, preferencesName, key, value);
    }

    public static void putPreferenceAndApply(Context context, String preferencesName, String key, Object value) {
        SharedPreferences sp = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        putPreferenceValue(key, value, editor);
        // apply updates the in-memory copy immediately, so a following getPreference sees the
        // value before it reaches disk.
        editor.apply();
    }

    public static boolean putPreferenceAndCommit(Context context, String key, Object value) {
        String preferencesName = "com.vivo.tormevan_preferences";
        return putPreferenceValueAndCommit(context, preferencesName, key, value);
    }

    public static boolean putPreferenceValueAndCommit(Context context, String preferencesName, String key, Object value) {
        SharedPreferences sp = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        putPreferenceValue(key, value, editor);
        // Returns true only if the write reached storage.
        return editor.commit();
    }

}
