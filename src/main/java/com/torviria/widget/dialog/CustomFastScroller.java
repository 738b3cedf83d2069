/*
 * Holds an optional scroller object behind no-op defaults, so callers can forward scroll and touch
 * events without checks. The factory always returns the subclass that supplies a real scroller.
 */
package com.torviria.widget.dialog;

import android.view.MotionEvent;
import android.view.ViewGroup;

public class CustomFastScroller {

    public Object fastScroller = null;
    public static CustomFastScroller createFastScroller(ViewGroup viewGroup) {
        return new VCustomFastScroller(viewGroup);
    }

    public CustomFastScroller(ViewGroup mView) {
        // The base initScroller returns null, so fastScroller stays null unless a subclass
        // overrides it.
        fastScroller = initScroller(mView);
    }
    public void onScrollChanged() {
    }

    public boolean onTouchEvent(MotionEvent motionEvent) {
        return false;
    }

    public Object getFastScroller() {
        return fastScroller;
    }

    public int getFastThumbHeight() {
        return 0;
    }

    public void setPadding(int top, int bottom, int start, int end) {
    }

    public void setScrollBarEnabled(boolean enable) {
    }

    protected Object initScroller(ViewGroup mView) {
        return null;
    }

    public void onScrollChanged(float di) {
    }
}
