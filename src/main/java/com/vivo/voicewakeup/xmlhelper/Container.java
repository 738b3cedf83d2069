/*
 * Holds the raw text of one named parameter group in a map and converts an entry to a typed value
 * only when it is read, so a bad entry shows up as a default value rather than as a parse error.
 * The nested enum pairs each end-point detector key with the type a reader should request for it;
 * the container's own methods never consult these types.
 */
package com.vivo.voicewakeup.xmlhelper;

import java.util.HashMap;
import java.util.Map;

/**
 * One named group of "key = value" parameters from an SML config file. A missing or malformed
 * value reads as 0, false or null.
 */
public class Container {
    /**
     * Tells a reader which typed getter matches a key.
     */
    public enum ValueType {
        INTEGER,
        FLOAT,
        BOOLEAN,
        STRING
    }

    /** Parameters of the online end-point detector, with the type each one is read as. */
    public enum ONLINEEPDConfigurationKey {
        /**
         * Each constant holds the exact key text used in the file, and its paired type names the
         * getter that matches it.
         */
        ONSET_SNR("onset_snr", ValueType.FLOAT),
        LEAVE_SNR("leave_snr", ValueType.FLOAT),
        MIN_SPEECH_FRAMES("min_speech_frames", ValueType.INTEGER),
        MAX_GAP_FRAMES("max_gap_frames", ValueType.INTEGER),
        HEAD_FRAMES("head_frames", ValueType.INTEGER),
        TAIL_FRAMES("tail_frames", ValueType.INTEGER),
        TIMEOUT_MS("timeout_ms", ValueType.INTEGER);

        private final String key;
        private final ValueType valueType;

        ONLINEEPDConfigurationKey(String key, ValueType valueType) {
            this.key = key;
            this.valueType = valueType;
        }

        public String getKey() {
            return key;
        }

        public ValueType getValueType() {
            return valueType;
        }
    }

    private final String name;
    /**
     * Values are kept as raw strings; a repeated key keeps only the last value put.
     */
    private final Map<String, String> values = new HashMap<>();

    public Container(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void put(String key, String value) {
        values.put(key, value);
    }

    public String getString(String key) {
        return values.get(key);
    }

    public int getInt(String key) {
        try {
            // Surrounding spaces are trimmed first, so " 12 " gives 12; a missing key throws a
            // NullPointerException and "1.5" a NumberFormatException, and both are caught below.
            return Integer.parseInt(values.get(key).trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public float getFloat(String key) {
        try {
            // "0.5" gives 0.5f, while "abc" or a missing key gives 0f; forms such as "1e3" and
            // "NaN" are also accepted.
            return Float.parseFloat(values.get(key).trim());
        } catch (RuntimeException e) {
            return 0f;
        }
    }

    public boolean getBoolean(String key) {
        // No trim here: only "true" in any letter case gives true, so " true" and a missing key
        // both give false.
        return Boolean.parseBoolean(values.get(key));
    }

    @Override
    public String toString() {
        // Prints the name followed by the map's own text, for example epd{onset_snr=3.0}.
        return name + values;
    }
}
