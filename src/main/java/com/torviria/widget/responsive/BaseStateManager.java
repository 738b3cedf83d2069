/*
 * Keeps the current and previous ResponsiveState for one IResponsive client and reports changes to
 * it. bindResponsive must be called first: it stores the client, computes the state from the
 * client's Activity and reports it through onBindResponsive. After each configuration change,
 * afterConfigurationChanged snapshots the old state and recomputes it. It then passes the new
 * state to onResponsiveLayout with a flag saying whether the compared fields stayed the same.
 */
package com.torviria.widget.responsive;

import android.app.Activity;
import android.content.res.Configuration;

public class BaseStateManager {
    private IResponsive mIResponsive;
    protected ResponsiveState mState;
    /**
     * A separate instance filled by setTo, so it holds only the five compared fields and does not
     * change when mState is replaced.
     */
    protected final ResponsiveState mOldState = new ResponsiveState();

    public void bindResponsive(IResponsive responsive) {
        this.mIResponsive = responsive;
        // Null when the client is null or supplies no Activity, because getResponsiveState returns
        // null for a null subject.
        this.mState = ResponsiveCalculate.getResponsiveState(getResponsiveSubject());
        this.mOldState.setTo(this.mState);
        if (this.mIResponsive != null) {
            this.mIResponsive.onBindResponsive(this.mState);
        }
    }

    public void afterConfigurationChanged(Configuration newConfig) {
        // Must run before mState is replaced; otherwise the snapshot would equal the new state and
        // the flag would always be true.
        this.mOldState.setTo(this.mState);
        this.mState = ResponsiveCalculate.getResponsiveState(getResponsiveSubject());
        notifyResponseChange(newConfig, this.mState);
    }

    public ResponsiveState getState() {
        return this.mState;
    }

    public Activity getResponsiveSubject() {
        if (this.mIResponsive != null) {
            return this.mIResponsive.getResponsiveSubject();
        }
        return null;
    }

    /**
     * Only window status, device type, ROM version, break-point category and custom model are
     * compared; a null on either side gives false, so a missing state counts as changed.
     */
    protected boolean isStateEquals(ResponsiveState a, ResponsiveState b) {
        return a != null && b != null && a.getWindowStatus() == b.getWindowStatus() && a.getDeviceType() == b.getDeviceType() && a.getRomVersion() == b.getRomVersion() && a.getBreakPointCategory() == b.getBreakPointCategory() && a.getCustomModel() == b.getCustomModel();
    }

    public void notifyResponseChange(Configuration newConfig, ResponsiveState newState) {
        if (this.mIResponsive != null) {
            // The flag compares the field mState with the snapshot, not the newState argument.
            boolean isEquals = isStateEquals(this.mState, this.mOldState);
            this.mIResponsive.onResponsiveLayout(newConfig, newState, isEquals);
        }
    }
}
