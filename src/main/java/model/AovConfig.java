/*
 * Mutable bean that carries one earbud pair's always-on voice settings between storage and
 * callers, with plain getters and setters and no validation. isChanged takes its answer purely
 * from the row id, so setting an id after storing or loading the config is what marks it as
 * matched.
 */
package model;

/**
 * AOV (always-on voice) settings of one pair of earbuds, as stored in the bluetooth_aov_config
 * table: the two earbud addresses, the wakeup word type the earbuds listen for (0 until set), the
 * switch and the time of the last change. id is the table row; it is 0 while the config is not
 * matched to a stored row.
 */
public class AovConfig {
    private long id;
    private String leftAddress;
    private String rightAddress;
    private int aovType;
    private boolean enabled;
    private long updateTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getLeftAddress() {
        return leftAddress;
    }

    public void setLeftAddress(String leftAddress) {
        this.leftAddress = leftAddress;
    }

    public String getRightAddress() {
        return rightAddress;
    }

    public void setRightAddress(String rightAddress) {
        this.rightAddress = rightAddress;
    }

    public int getAovType() {
        return aovType;
    }

    public void setAovType(int aovType) {
        this.aovType = aovType;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * True while this pair's config is not matched to a stored row, that is before it is loaded
     * or first stored.
     */
    public boolean isChanged() {
        // Negative ids count as unmatched just like 0, so -1 gives true while 5 gives false.
        return id <= 0;
    }

    @Override
    public String toString() {
        // Lists every field, including both earbud addresses, so one log line identifies the pair
        // and its state.
        return "AovConfig{id=" + id + ", left=" + leftAddress + ", right=" + rightAddress
                + ", aovType=" + aovType + ", enabled=" + enabled + ", updateTime=" + updateTime + "}";
    }
}
