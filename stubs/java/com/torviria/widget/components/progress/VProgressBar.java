/*
 * Stand-in for the maker's progress bar (com.torviria.widget.components.progress.VProgressBar):
 * a platform ProgressBar; openRepeat/closeRepeat start and stop its indeterminate run, and the
 * loading colours tint it.
 */
package com.torviria.widget.components.progress;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class VProgressBar extends ProgressBar {
    public VProgressBar(Context context) {
        super(context);
    }

    public VProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void openRepeat(Context context, int type) {
        setIndeterminate(true);
    }

    public void closeRepeat() {
        setIndeterminate(false);
    }

    public void setLoaingColor(int color, int backgroundColor) {
        setIndeterminateTintList(ColorStateList.valueOf(color));
        setProgressBackgroundTintList(ColorStateList.valueOf(backgroundColor));
    }

    public void setProgressDrawableAlternative() {
        setProgressTintList(null);
    }

    public void enableFollowSystemColor(boolean follow) {
    }
}
