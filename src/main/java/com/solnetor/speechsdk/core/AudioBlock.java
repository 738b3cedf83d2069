/*
 * Holds one chunk of raw audio bytes together with a ParamMap of settings, plus an index and the
 * chunk's sample count and offset. clone gives a copy whose bytes and params can be changed
 * without touching the source.
 */
package com.solnetor.speechsdk.core;

public class AudioBlock implements Cloneable {
    public byte[] data;
    public ParamMap params = null;
    public int index;
    public int sampleCount;
    public int sampleOffset;

    /**
     * A null map becomes an empty ParamMap, so setParam and clone can use params without a null
     * check.
     */
    public AudioBlock(byte[] samples, ParamMap params) {
        this.data = samples;
        this.params = params == null ? new ParamMap() : params;
    }

    public AudioBlock(byte[] samples, String params) {
        this.data = samples;
        this.params = new ParamMap(params, null);
    }

    /**
     * Returns -1 when there is no array at all, so it can be told apart from an empty array, which
     * gives 0.
     */
    public int length() {
        return this.data == null ? -1 : this.data.length;
    }

    /**
     * Passes key, value and the override flag straight to ParamMap.putIfAllowed, which decides
     * whether an existing value is replaced.
     */
    public void setParam(String key, String value, boolean override) {
        this.params.putIfAllowed(key, value, override);
    }

    @Override
    public Object clone() {
        AudioBlock clone = null;

        try {
            clone = (AudioBlock) super.clone();
            // Deep-copies the data and params so the clone can be changed on its own.
            clone.data = this.data != null ? (byte[]) this.data.clone() : null;
            clone.params = this.params.clone();
            clone.index = this.index;
            clone.sampleOffset = this.sampleOffset;
            clone.sampleCount = this.sampleCount;
        } catch (CloneNotSupportedException e) {
            Logger2.error("AudioBlock", "", e);
        }

        return clone;
    }
}
