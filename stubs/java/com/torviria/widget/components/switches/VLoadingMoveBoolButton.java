/*
 * Stand-in for the maker's widget-library switch com.torviria.widget.components.switches
 * VLoadingMoveBoolButton: the platform Switch. There is no system colour here, so following it
 * leaves the switch in its own colours.
 */
package com.torviria.widget.components.switches;

import android.content.Context;
import android.widget.Switch;

public class VLoadingMoveBoolButton extends Switch {
    public VLoadingMoveBoolButton(Context context) {
        super(context);
    }

    public void enableFollowSystemColor(boolean follow) {
    }
}
