/*
 * Stand-in for the maker's framework class android.media.AudioFeatures (part of the device's
 * framework, absent from AOSP). It keeps the registered callbacks per tag and hands them the
 * "key=value;..." strings that notify() receives, the way the framework reports audio mode
 * changes.
 */
package android.media;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AudioFeatures {
    private final List<AudioFeatureCallback> callbacks = new ArrayList<>();

    public AudioFeatures(Context context, String tag, Object extra) {
    }

    public void registerAudioFeatureCallback(AudioFeatureCallback callback, String tag, Object extra) {
        synchronized (callbacks) {
            if (!callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }
    }

    /** Delivers a parameter string to every callback registered for its tag. */
    public void notify(String tag, String parameters) {
        List<AudioFeatureCallback> targets;
        synchronized (callbacks) {
            targets = new ArrayList<>(callbacks);
        }
        for (AudioFeatureCallback callback : targets) {
            if (tag.equals(callback.tag)) {
                callback.onCallback(parameters, null);
            }
        }
    }

    public static class AudioFeatureCallback {
        final String tag;

        public AudioFeatureCallback(Context context, String tag, Object extra) {
            this.tag = tag;
        }

        public String onCallback(String parameters, Object extra) {
            return null;
        }
    }

    /** Parses "key=value" pairs separated by ';'. */
    public static class TagParameters {
        private final String parameters;

        public TagParameters(String parameters) {
            this.parameters = parameters;
        }

        public int getInt(String key, int defaultValue) {
            if (parameters == null) {
                return defaultValue;
            }
            for (String pair : parameters.split(";")) {
                int index = pair.indexOf('=');
                if (index > 0 && pair.substring(0, index).trim().equals(key)) {
                    try {
                        return Integer.parseInt(pair.substring(index + 1).trim());
                    } catch (NumberFormatException e) {
                        return defaultValue;
                    }
                }
            }
            return defaultValue;
        }
    }
}
