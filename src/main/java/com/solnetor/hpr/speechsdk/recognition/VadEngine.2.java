package com.solnetor.hpr.speechsdk.recognition;

/**
 * Only engineType, wakeId and resPath are kept. The other constructor arguments are accepted and
 * discarded.
 */
public class VadEngine {

    public String engineType;
    public String wakeId;
    public String resPath;

    public VadEngine() {
        // -1 fills the unused index argument.
        this(null, null, -1, null, null, null, null, null, null, null, null, null);
    }

    public String getEngineType() {
        return engineType;
    }

    public String getResPath() {
        return resPath;
    }


    public String getWakeId() {
        return wakeId;
    }

    public void setEngineType(String engineType) {
        this.engineType = engineType;
    }

    public void setResPath(String resPath) {
        this.resPath = resPath;
    }



    public void setWakeId(String wakeId) {
        this.wakeId = wakeId;
    }

    public VadEngine(String label, String engineType, int index, String wakeId, String sessionId, String audioPath,
            String text, String beginTime, String endTime, String result, String resPath, String extra) {
        this.engineType = engineType;
        this.wakeId = wakeId;
        this.resPath = resPath;
    }
}
