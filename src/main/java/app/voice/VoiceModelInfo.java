/*
 * Holds the description of one voice wake-up model: numeric id, model name, file name, type byte
 * and the sound model info from the Listen API. Apart from plain getters and setters, it derives
 * the base file name and a UUID. The UUID depends both on the global wake-up word type from
 * WakeupConfigManager and on whether the id is 2. toString only adds the details of soundModelInfo
 * when they are set.
 */
package app.voice;

import app.util.UuidUtils;
import app.wakeup.WakeupConfigManager;

import com.qualcomm.listen.ListenTypes;

import java.util.UUID;

public class VoiceModelInfo {
    private int id;
    private String modelName;
    private String fileName;
    private byte type;
    private ListenTypes.SoundModelInfo soundModelInfo;

    public String getFileName() {
        return fileName;
    }

    public int getId() {
        return id;
    }

    /**
     * Strips the last extension, so "wake.v2.uim" gives "wake.v2". The file name must be set and
     * contain a dot: with no dot, lastIndexOf returns -1 and substring throws
     * StringIndexOutOfBoundsException.
     */
    public String getBaseName() {
        return fileName.substring(0, fileName.lastIndexOf('.'));
    }


    public String getModelName() {
        return modelName;
    }

    public ListenTypes.SoundModelInfo getSoundModelInfo() {
        return soundModelInfo;
    }

    public byte getType() {
        return type;
    }

    /**
     * The result isn't stored and follows the current wake-up word type, so two calls can return
     * different UUIDs if that global setting changes in between.
     */
    public UUID getUuid() {
        return UuidUtils.getUuid(WakeupConfigManager.getWakeupWordType(), isIdTwo());
    }

    public boolean isIdTwo() {
        return id == 2;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public void setSoundModelInfo(ListenTypes.SoundModelInfo soundModelInfo) {
        this.soundModelInfo = soundModelInfo;
    }

    public void setType(byte type) {
        this.type = type;
    }

    @Override
    public String toString() {
        StringBuilder info = new StringBuilder();
        info.append("VoiceModel Info :");
        info.append("FileName ");
        info.append(fileName);
        info.append(", Type ");
        info.append(type);
        info.append(", ID ");
        info.append(id);
        // soundModelInfo is optional, and the version, size and type values are read only when it
        // has been set.
        if (soundModelInfo != null) {
            info.append(", version ").append(soundModelInfo.version);
            info.append(", size ").append(soundModelInfo.size);
            info.append(", type ").append(soundModelInfo.type);
            info.append(", version ");
        }

        return info.toString();
    }
}
