/*
 * Callback contract a client implements to supply the Activity to measure and to receive the first
 * state and each recomputed state.
 */
package com.torviria.widget.responsive;

import android.app.Activity;
import android.content.res.Configuration;

public interface IResponsive {
    Activity getResponsiveSubject();

    void onBindResponsive(ResponsiveState currentState);

    void onResponsiveLayout(Configuration newConfig, ResponsiveState newState, boolean isStateEqualsOld);
}
