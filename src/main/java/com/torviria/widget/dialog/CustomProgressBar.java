/*
 * Holds a progress view created for one of two style codes; the factory always returns the
 * subclass, and the base methods are no-ops.
 */
package com.torviria.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

class CustomProgressBar {

    public static final int Loading_Style = 0;
    public static final int Horizontal_Style = 1;

    public static CustomProgressBar createProgressBar(Context context, int type) {
        return new VCustomProgressBar(context, type);
    }

    public Context mContext;
    public View mView;
    public CustomProgressBar(Context mContext, int type) {
        this.mContext = mContext;
        // initProgressBar is called from the constructor after mContext is set, so an override may
        // read mContext.
        mView = initProgressBar(mContext, type);
    }

    protected View initProgressBar(Context context, int type) {
        return new ProgressBar(context);

    }

    public View getView() {
        return this.mView;
    }

    public void openRepeat(Context context, int type) {

    }

    public void closeRepeat() {

    }

    public void setLoaingColor(int i2, int i3) {

    }

    public void setProgressDrawableAlternative() {

    }


    public void enableFollowSystemColor(boolean isFollowSystemColor) {

    }
}
