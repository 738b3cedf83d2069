/*
 * Carries one wake verification outcome: primary and secondary parameter blocks, voiceprint state,
 * the session's config options, and the input and output bytes. Numeric fields start at -1 until
 * filled.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class VerifyResult
{

    public static class AudioBuffer
    {
        public long startTime = -1;
        public long endTime = -1;

        public int startPos = -1;
        public int endPos = -1;

        public byte[] bufA = null;
        public byte[] bufB = null;
        public byte[] bufC = null;

        public Map<String, Integer> paramMap;
        public float weight = -1;
        public String owner;
        public String label;
        public int rank = -1;
        public int count = -1;
        public int limit = -1;
        public int size = -1;

        public boolean enabled = true;

        // Energy, length (ms) and snr of the wake audio, as the results report them.
        public int duration = -1;
        public int maxEnergy = -1;
        public int minEnergy = -1;
        public int averageEnergy = -1;
        public int snr = -1;

        /**
         * Returns the map's values in sorted key order, joined by commas. Example: {b=2, a=1}
         * gives "1,2". A null value is written as "null", and a null or empty map gives an empty
         * string.
         */
        public String joinSortedValues() {
            if (paramMap == null || paramMap.isEmpty()) {
                return "";
            }

            List<String> keys = new ArrayList<String>(paramMap.keySet());
            List<String> values = new ArrayList<String>();

            Collections.sort(keys);
            for (String key : keys) {
                values.add(String.valueOf(paramMap.get(key)));
            }

            return TextUtils.join(",", values);
        }
    }

    public static class VprInfo
    {
        public boolean active = false;

        public VoiceprintInfo detail = null;

        /**
         * Index and threshold of a voiceprint, starting at -1, with enabled false by default.
         */
        public static class VoiceprintInfo {
            public int index = -1;
            public float threshold = -1;

            public boolean enabled = false;
        }
    }

    public boolean isFinal = false;

    public VerifyResult.AudioBuffer primaryParams = null;
    public VerifyResult.AudioBuffer secondaryParams = null;
    public VerifyResult.VprInfo stateInfo = null;

    /**
     * Created with each result, so sessionConfig is not null unless reassigned.
     */
    public WakeupConfig.ConfigOptions sessionConfig = new WakeupConfig.ConfigOptions();

    public byte[] inputBytes;
    public byte[] outputBytes;
}
