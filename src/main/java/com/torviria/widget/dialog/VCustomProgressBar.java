/*
 * Builds a VProgressBar for the loading or horizontal style and forwards the repeat, color and
 * drawable calls to it. When no bar is created, those calls do nothing.
 */
package com.torviria.widget.dialog;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

import com.torviria.widget.components.progress.VProgressBar;

class VCustomProgressBar extends CustomProgressBar {

    public VCustomProgressBar(Context context, int type) {
        super(context, type);
    }

    /**
     * This initializer runs after the super constructor, whose call to initProgressBar already
     * assigned the bar and returned it into mView. Casting mView back therefore keeps the same
     * bar, or null.
     */
    private VProgressBar mVProgressBar = (VProgressBar)mView;

    @Override
    protected View initProgressBar(Context context, int type) {
        switch (type){
            case Loading_Style:
                mVProgressBar = new VProgressBar(context);
                break;
            case Horizontal_Style:
                TypedValue themedValue = new TypedValue();
                // The horizontal bar takes its style from the theme attribute, resolved through
                // mContext, which the base constructor sets before this call.
                mContext.getTheme().resolveAttribute(android.R.attr.progressBarStyleHorizontal, themedValue, true);
                // A resourceId of 0 means the theme gave no style, so no bar is created and mView
                // ends up null.
                if(themedValue.resourceId != 0){
                    mVProgressBar = new VProgressBar(context, null, 0, themedValue.resourceId);
                    mVProgressBar.setProgress(0);
                }
                break;
            default:
                break;
        }
        // Any type other than the two style codes also returns null.
        return mVProgressBar;

    }

    @Override
    public void openRepeat(Context context, int type) {
        if(mVProgressBar != null){
            mVProgressBar.openRepeat(context,type);
        }
    }

    @Override
    public void closeRepeat() {
        if(mVProgressBar != null){
            mVProgressBar.closeRepeat();
        }
    }

    @Override
    public void setLoaingColor(int i2, int i3) {
        if(mVProgressBar != null){
            mVProgressBar.setLoaingColor(i2,i3);
        }
    }

    @Override
    public void setProgressDrawableAlternative() {
        if(mVProgressBar != null){
            mVProgressBar.setProgressDrawableAlternative();
        }
    }

    @Override
    public void enableFollowSystemColor(boolean isFollowSystemColor) {
        if(mVProgressBar != null){
            mVProgressBar.enableFollowSystemColor(isFollowSystemColor);
        }
    }

}
