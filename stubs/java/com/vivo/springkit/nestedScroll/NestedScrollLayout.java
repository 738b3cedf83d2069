/*
 * Stand-in for the maker's spring-scroll container (springkit NestedScrollLayout): a FrameLayout
 * that takes part in nested scrolling of its child list and reports to its NestedScrollListener
 * when that scroll starts and stops, how far it moved, and the content's offset from the top
 * (negative once the list has scrolled up), which the toolbar divider follows.
 */
package com.vivo.springkit.nestedScroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import scroll.NestedScrollListener;

public class NestedScrollLayout extends FrameLayout {
    private NestedScrollListener mListener;
    private int mScrolled;

    public NestedScrollLayout(Context context) {
        super(context);
    }

    public NestedScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNestedListener(NestedScrollListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        if ((axes & SCROLL_AXIS_VERTICAL) == 0) {
            return false;
        }
        if (mListener != null) {
            mListener.onScrollStarted();
        }
        return true;
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        int old = mScrolled;
        mScrolled = Math.max(0, mScrolled + dyConsumed);
        if (mListener != null) {
            mListener.onScrolled(target, 0, mScrolled, 0, old);
            mListener.onTranslationChanged(-mScrolled);
        }
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        if (mListener != null) {
            mListener.onFlingStopped();
        }
        return false;
    }

    @Override
    public void onStopNestedScroll(View child) {
        super.onStopNestedScroll(child);
        if (mListener != null) {
            mListener.onScrollStopped();
        }
    }
}
