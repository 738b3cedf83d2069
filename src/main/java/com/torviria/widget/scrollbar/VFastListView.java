package com.torviria.widget.scrollbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * ListView that turns off the platform vertical scrollbar and, once an enable setter creates a
 * VFastScroller, passes touch and scroll events to it.
 */
public class VFastListView extends ListView {

    private VFastScroller mFastScroll = null;
    /**
     * Vertical scroll range cached at the last layout and read by getVerticalScrollRange.
     */
    private int mVerticalScrollRange = 0;

    public VFastListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public VFastListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public VFastListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VFastListView(Context context) {
        super(context);
        init();
    }

    private VFastScroller createFastScroller(ListView listView) {
        return new VFastScrollerBuilder(listView).setPadding(0, 0, 0, 0).useDefaultStyle().build();
    }

    private void init() {
        // The platform scrollbar is turned off so that only the VFastScroller draws a bar.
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
    public int getVerticalScrollOffset() {
        return computeVerticalScrollOffset();
    }

    public int getVerticalScrollRange() {
        // The live range is returned only when the cached range is larger than the extent.
        // Otherwise the cached value is returned: cached 800 with extent 1000 gives 800.
        if (mVerticalScrollRange > computeVerticalScrollExtent()) {
            return computeVerticalScrollRange();
        }
        return mVerticalScrollRange;
    }



    @Override
    public void computeScroll() {
        super.computeScroll();
        // A nonzero scrollY is passed negated, so the scroller can shift by that distance.
        if (getScrollY() != 0 && mFastScroll != null) {
            mFastScroll.onScrollChanged(-getScrollY());
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The cache is refreshed after every layout, so getVerticalScrollRange compares against
        // the current content.
        mVerticalScrollRange = computeVerticalScrollRange();

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The scroller sees the event first. When it consumes the event, the list does not handle
        // it.
        if (mFastScroll != null && mFastScroll.onTouchEvent(ev)) {
            return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mFastScroll != null) {
            mFastScroll.onScrollChanged();
        }
    }

    /**
     * Set whether to use fast scroll bar
     * @param enabled Whether to enable fast scroll bar
     */
    public void setFastScrollBarEnabled(boolean enabled) {
        // Only the enable setters create the scroller. The other setters do nothing until one of
        // them has run.
        if (mFastScroll == null) {
            mFastScroll = createFastScroller(this);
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
     * Set ListView scroll position
     * @param x x coordinate
     * @param y y coordinate
     */
    public void setFastScrollOffset(int x, int y) {
        // Call this only after an enable setter has created the scroller. y is made relative to
        // the top of the track.
        y -= mFastScroll.getScrollbarPaddingTop();
        // Maps y on the track to an item index. With 100 items, height 1000, thumb 100 and no
        // padding, the track is 900, and y 450 gives 100*450/900 = 50. Multiplying before dividing
        // keeps the truncation to the end.
        int position = getCount() * y / (getHeight() - mFastScroll.getFastThumbHeight() - mFastScroll.getScrollbarPaddingTop() - mFastScroll.getScrollbarPaddingBottom());
        // A y at or above the track top always selects the first item, never a negative index.
        setSelection(y <= 0 ? 0: position);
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
            mFastScroll = createFastScroller(this);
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
