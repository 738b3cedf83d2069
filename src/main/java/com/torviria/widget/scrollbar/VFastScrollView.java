package com.torviria.widget.scrollbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that turns off the platform vertical scrollbar and reports scroll changes, including
 * overscroll, to a VFastScroller created by an enable setter.
 */
public class VFastScrollView extends ScrollView {


    private VFastScroller mFastScroll = null;

    /**
     * Vertical scroll range cached at layout. onScrollChanged compares it with the live range to
     * find overscroll past the content.
     */
    private int mVerticalScrollRange = 0;

    public VFastScrollView(Context context) {
        super(context);
        init();
    }

    public VFastScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VFastScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public VFastScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private VFastScroller createFastScroller() {
        return new VFastScrollerBuilder(this).setPadding(0, 0, 0, 0).useDefaultStyle().build();
    }

    private void init() {
        setVerticalScrollBarEnabled(false);
        setScrollContainer(true);
    }

    public int getHorizontalScrollOExtent() {
        return computeHorizontalScrollExtent();
    }

    public int getHorizontalScrollOffset() {
        return computeHorizontalScrollOffset();
    }

    public int getHorizontalScrollRange() {
        return computeHorizontalScrollRange();
    }

    public int getVerticalScrollExtent() {
        return computeVerticalScrollExtent();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The range is cached before notifying, so the scroller reads the range of the new layout.
        mVerticalScrollRange = computeVerticalScrollRange();
        if (mFastScroll != null) {
            mFastScroll.onScrollChanged();
        }
    }

    public int getVerticalScrollOffset() {
        return computeVerticalScrollOffset();
    }


    public int getVerticalScrollRange() {
        // The live range is returned only when the cached range is larger than the extent.
        // Otherwise the cached value is returned unchanged.
        if (mVerticalScrollRange > computeVerticalScrollExtent()) {
            return computeVerticalScrollRange();
        }
        return mVerticalScrollRange;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // At scrollY 0 the cache takes the live range when the cached range is larger than the
        // extent. Otherwise it keeps its own value.
        if (getScrollY() == 0) {
            mVerticalScrollRange = getVerticalScrollRange();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mFastScroll != null && mFastScroll.onTouchEvent(ev)) {
            return true;
        }
        return super.onTouchEvent(ev);
    }


    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mFastScroll != null) {
            // A negative scrollY means the view is pulled past the top. It is passed as a positive
            // distance.
            if (getScrollY() < 0) {
                mFastScroll.onScrollChanged(-getScrollY());

            } else if (getVerticalScrollRange() > mVerticalScrollRange) {
                mFastScroll.onScrollChanged(mVerticalScrollRange - getVerticalScrollRange());
            } else {
                mFastScroll.onScrollChanged();
            }
        }
    }

    /**
     * Set whether to use fast scroll bar
     * @param enabled Whether to enable fast scroll bar
     */
    public void setFastScrollBarEnabled(boolean enabled) {
        // Only the enable setters create the scroller. The other setters return silently until one
        // has run.
        if (mFastScroll == null) {
            mFastScroll = createFastScroller();
        }
        mFastScroll.setFastScrollBarEnabled(enabled);
    }

    /**
     * Change the visibility of the fast scroll bar
     * @param visible Whether it is visible
     */
    public void setFastScrollBarShow(boolean visible) {
        if (mFastScroll == null) {
            return;
        }
        mFastScroll.setFastScrollBarShow(visible);
    }

    /**
     * Set the value used by animations for the selected scrollbar
     * @param fastPopupViewAnimationDelta The value used by the animation for the selected scrollbar
     */
    public void setPopupViewAnimationDelta(int fastPopupViewAnimationDelta) {
        if (mFastScroll == null) {
            return;
        }
        mFastScroll.setPopupViewAnimationDelta(fastPopupViewAnimationDelta);
    }

    /**
     * Set the scrollbar to be available
     * @param enabled Whether to enable the scrollbar or not
     */
    public void setScrollBarEnabled(boolean enabled) {
        if (mFastScroll == null) {
            mFastScroll = createFastScroller();
        }
        mFastScroll.setScrollBarEnabled(enabled);
    }

    /**
     * Change the visibility of the scroll bar
     * @param visible Whether it is visible
     */
    public void setScrollBarShow(boolean visible) {
        if (mFastScroll == null) {
            return;
        }
        mFastScroll.setScrollBarShow(visible);
    }

    /**
     * Sets the padding for the scrollbar
     * @param left  Scrollbar left padding length
     * @param right Scrollbar right padding length
     */
    public void setScrollbarPadding(int left, int right) {
        if (mFastScroll == null) {
            return;
        }
        mFastScroll.setScrollbarPadding(left, right);
    }

    /**
     * Set whether to use popup window
     *
     * @param enabled Set to true to use the popup.
     *
     */
    public void setTextPopupViewEnabled(boolean enabled) {
        if (mFastScroll == null) {
            return;
        }
        mFastScroll.setTextPopupViewEnabled(enabled);
    }


}
