/*
 * Holds one measured state and also works as a filter. calculateDevice fills it through chained
 * setters that return this. isResponse treats this instance's five category fields as bit masks
 * and checks whether a target state falls inside all of them. setTo copies only those five fields,
 * which are also the ones BaseStateManager compares and toString prints.
 */
package com.torviria.widget.responsive;

import android.view.Display;

public class ResponsiveState {
    public int mBreakPointCategory;
    public int mCustomModel;
    public int mDeviceType;
    public Display mDisplay;
    public int mProportion;
    public int mRomVersion;
    public int mRotation;
    public int mWindowHeight;
    public int mWindowStatus;
    public int mWindowWidth;

    public int getWindowStatus() {
        return this.mWindowStatus;
    }

    public int getDeviceType() {
        return this.mDeviceType;
    }

    public int getRomVersion() {
        return this.mRomVersion;
    }

    public int getCustomModel() {
        return this.mCustomModel;
    }

    public int getBreakPointCategory() {
        return this.mBreakPointCategory;
    }

    public ResponsiveState setWindowStatus(int windowStatus) {
        this.mWindowStatus = windowStatus;
        return this;
    }

    public ResponsiveState setDeviceType(int deviceType) {
        this.mDeviceType = deviceType;
        return this;
    }

    public ResponsiveState setRomVersion(int romVersion) {
        this.mRomVersion = romVersion;
        return this;
    }

    public ResponsiveState setBreakPointCategory(int breakPointCategory) {
        this.mBreakPointCategory = breakPointCategory;
        return this;
    }

    public ResponsiveState setCustomModel(int customModel) {
        this.mCustomModel = customModel;
        return this;
    }

    public ResponsiveState setProportion(int proportion) {
        this.mProportion = proportion;
        return this;
    }

    public ResponsiveState setRotation(int rotation) {
        this.mRotation = rotation;
        return this;
    }

    public ResponsiveState setDisplay(Display display) {
        this.mDisplay = display;
        return this;
    }

    public ResponsiveState setWindowWidth(int windowWidth) {
        this.mWindowWidth = windowWidth;
        return this;
    }

    public ResponsiveState setWindowHeight(int windowHeight) {
        this.mWindowHeight = windowHeight;
        return this;
    }

    public boolean isResponse(ResponsiveState target) {
        // A filter whose five mask fields are all zero or negative matches nothing, not
        // everything.
        if (this.mWindowStatus <= 0 && this.mDeviceType <= 0 && this.mRomVersion <= 0 && this.mCustomModel <= 0 && this.mBreakPointCategory <= 0) {
            return false;
        }
        // Every field check must pass; a mask of zero or less accepts any value for its field.
        return isResponsiveWindowStatus(target.getWindowStatus()) && isResponsiveDeviceType(target.getDeviceType()) && isResponsiveRomVersion(target.getRomVersion()) && isResponsiveCategory(target.getBreakPointCategory()) && isResponsiveModel(target.getCustomModel());
    }

    public boolean isResponsiveModel(int customModel) {
        int mask = this.mCustomModel;
        // Passes when every bit of the target value lies inside the mask; a target of 0 always
        // passes.
        return mask <= 0 || (mask & customModel) == customModel;
    }

    public boolean isResponsiveDeviceType(int deviceType) {
        int mask = this.mDeviceType;
        return mask <= 0 || (mask & deviceType) == deviceType;
    }

    public boolean isResponsiveRomVersion(int romVersion) {
        int mask = this.mRomVersion;
        return mask <= 0 || (mask & romVersion) == romVersion;
    }

    public boolean isResponsiveCategory(int category) {
        int mask = this.mBreakPointCategory;
        return mask <= 0 || (mask & category) == category;
    }

    public boolean isResponsiveWindowStatus(int windowStatus) {
        int mask = this.mWindowStatus;
        // For example, a window mask of 15 with target 4 gives 15&4 = 4, a match; target 64 gives
        // 0, which is no match.
        return mask <= 0 || (mask & windowStatus) == windowStatus;
    }

    /**
     * A null target leaves this state unchanged; display, proportion, rotation and window size are
     * never copied.
     */
    public void setTo(ResponsiveState target) {
        if (target != null) {
            this.mWindowStatus = target.getWindowStatus();
            this.mDeviceType = target.getDeviceType();
            this.mRomVersion = target.getRomVersion();
            this.mBreakPointCategory = target.getBreakPointCategory();
            this.mCustomModel = target.getCustomModel();
        }
    }

    @Override
    public String toString() {
        // Only positive fields are printed, and each one except the window starts with a comma, so
        // a state holding only device 2 prints "{, device = 2}".
        StringBuffer b = new StringBuffer("{");
        if (this.mWindowStatus > 0) {
            b.append(" window = ");
            b.append(this.mWindowStatus);
        }
        if (this.mDeviceType > 0) {
            b.append(", device = ");
            b.append(this.mDeviceType);
        }
        if (this.mRomVersion > 0) {
            b.append(", rom = ");
            b.append(this.mRomVersion);
        }
        if (this.mBreakPointCategory > 0) {
            b.append(", category = ");
            b.append(this.mBreakPointCategory);
        }
        if (this.mCustomModel > 0) {
            b.append(", model = ");
            b.append(this.mCustomModel);
        }
        b.append('}');
        String rst = b.toString();
        b.setLength(0);
        return rst;
    }
}
