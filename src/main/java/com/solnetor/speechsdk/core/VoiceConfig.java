/*
 * Groups the settings for one voice: a primary and a fallback ModelEntry, an optional prosody
 * setting, a session settings object, raw model, parameter and table byte arrays, and a ready
 * flag. ModelEntry records where a model lives (path, offset, length), its loaded bytes and its
 * tuning values. It also holds the audio and signal measures kept for that model. Its numeric
 * settings start at -1 and its measures start at 0.
 */
package com.solnetor.speechsdk.core;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

public class VoiceConfig {
    public ModelEntry voiceModel = null;
    public ModelEntry fallbackModel = null;
    public ProsodyConfig prosody = null;
    public ParamConfig.Settings2 session = new ParamConfig.Settings2();
    public boolean ready = false;

    public byte[] modelBytes;
    public byte[] paramBytes;
    public byte[][] tableBytes;

    public static class ModelEntry {
        public boolean enabled = true;

        public String path;
        public int type = -1;
        public int id = -1;
        public long offset = -1;
        public long length = -1;
        public byte[] modelData = null;

        public String name;
        public byte[] paramData = null;
        public Map<String, Integer> params;
        public byte[] tableData = null;
        public int level = -1;
        public int scale = -1;
        public int index = -1;
        public int count = -1;
        public float weight = -1.0f;
        public int priority = -1;

        // The audio around a wake and the signal measures of that audio.
        public byte[] audio = null;
        public byte[] buffer = null;
        public byte[] lpcAudio = null;
        public byte[] cutAudio = null;
        public byte[] extraAudio = null;
        public float snr = 0f;
        public int background = 0;
        public int backgroundDb = 0;
        public int amplitude = 0;
        public int amplitudeAvg = 0;
        public int amplitudeMax = 0;
        public long duration = 0;
        public int maxEnergy = 0;
        public int minEnergy = 0;
        public int averageEnergy = 0;

        /**
         * Sorts the parameter names and joins their values with commas, so the output does not
         * depend on map order. For {b=2, a=1} it returns "1,2"; a null value becomes "null", and a
         * null or empty map gives an empty string.
         */
        public String joinParamValues() {
            if (params == null || params.isEmpty()) {
                return "";
            } else {
                ArrayList<String> paramList = new ArrayList<>(), paramValue = new ArrayList<>();
                paramList.addAll(params.keySet());
                Collections.sort(paramList);
                for (String key : paramList) {
                    paramValue.add(String.valueOf(params.get(key)));
                }
                return TextUtils.join(",", paramValue);
            }
        }
    }

    public static class ProsodyConfig {
        public boolean enabled = false;

        public ProsodyValue value = null;

        public static class ProsodyValue {
            public int level = -1;
            public float rate = -1f;
            public boolean flag = false;
        }
    }
}
