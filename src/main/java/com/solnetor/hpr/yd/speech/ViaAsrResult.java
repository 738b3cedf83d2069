package com.solnetor.hpr.yd.speech;

/**
 * One engine result as the sessions hand it to their listeners: the result format version, its
 * confidence, the focus bit of the engine that produced it (256 wake, 512 voiceprint ...), its
 * source and type names, and the result text (XML or JSON) in text.
 */
public class ViaAsrResult {
    public final String version;
    public final int confidence;
    public final int focus;
    public final String source;
    public final String type;
    public final String text;
    public String sid;

    public ViaAsrResult(String version, int confidence, int focus, String source, String type, String text) {
        this.version = version;
        this.confidence = confidence;
        this.focus = focus;
        this.source = source;
        this.type = type;
        this.text = text;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    @Override
    public String toString() {
        return "ViaAsrResult {version: " + version + ", confidence: " + confidence + ", focus: " + focus
                + ", source: " + source + ", type: " + type + ", sid: " + sid + ", text: " + text + "}";
    }
}
