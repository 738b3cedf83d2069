/*
 * Holds model metadata (version, path, type, app id) and an ordered list of model files, each a
 * file name with key/value segments. Getters and setters pass values through unchanged.
 * addModelFile appends to the list the constructor creates, so getModelFiles does not return null.
 */
package com.solnetor.hpr.speechsdk.recognition;

import java.util.LinkedList;

public class AitalkResult
{

    private String modelVersion;

    private String modelPath;

    private String modelType;

    private String appId;

    /**
     * Kept in insertion order. getModelFiles returns this same list, so changes made by callers
     * affect it.
     */
    private LinkedList<SlotResult> modelFiles;

    public AitalkResult() {
        modelFiles = new LinkedList<SlotResult>();
    }

    public void addModelFile(AitalkResult.SlotResult slot) {
        modelFiles.add(slot);
    }

    public String getModelVersion() {
        return modelVersion;
    }

    public String getModelPath() {
        return modelPath;
    }

    public LinkedList<AitalkResult.SlotResult> getModelFiles() {
        return modelFiles;
    }

    public String getModelType() {
        return modelType;
    }

    public String getAppId() {
        return appId;
    }

    public void setModelVersion(String version) {
        modelVersion = version;
    }

    public void setModelPath(String modelPath) {
        this.modelPath = modelPath;
    }

    public void setModelType(String type) {
        this.modelType = type;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }


    public static class WordResult {

        public String key;

        public String value;

        public WordResult() {
        }
    }

    /**
     * One model file: its file name and its segments as key/value pairs.
     */
    public static class SlotResult {

        public WordResult[] segments;

        public String fileName;

        public SlotResult() {
        }
    }
}
