/*
 * Adapts a VFastScroller to the generic scroller wrapper. The base constructor calls initScroller,
 * which builds the scroller with a plain scroll bar, no fast thumb and no popup text. Each
 * override then forwards to that scroller, or returns 0 or false when it is null. ScrollViewHelper
 * feeds the scroller the host's extents, offsets and ranges, and applies its scroll requests back
 * to the host.
 */
package com.torviria.widget.dialog;

import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;

import com.torviria.widget.scrollbar.Predicate;
import com.torviria.widget.scrollbar.VFastScroller;
import com.torviria.widget.scrollbar.VFastScrollerBuilder;

public class VCustomFastScroller extends CustomFastScroller{
    private VFastScroller vFastScroller = null;

    public VCustomFastScroller(ViewGroup mView) {
        super(mView);
        try{
            // This runs after the super constructor stored fastScroller and after the field
            // initializer reset vFastScroller to null, so vFastScroller gets its value here. If
            // construction failed it stays null, and every forwarder below does nothing.
            vFastScroller = (VFastScroller)fastScroller;
        }catch (Throwable e){
        }
    }

    @Override
    public Object getFastScroller(){
        return  vFastScroller;
    }

    @Override
    public int getFastThumbHeight() {
        int fastThumbHeight = 0;
        if(vFastScroller != null){
            fastThumbHeight = vFastScroller.getFastThumbHeight();
        }
        return fastThumbHeight;
    }

    @Override
    protected Object initScroller(ViewGroup mView) {
        try{
            // The helper reports the view's scroll metrics, and zero padding keeps the bar at the
            // view's edges until setPadding is called.
            VFastScroller fastScroller = new VFastScrollerBuilder(mView).setPadding(0, 0, 0, 0).setViewHelper(new ScrollViewHelper(mView)).build();
            // Only the ordinary scroll bar is shown: the draggable fast thumb and the text popup
            // are disabled.
            fastScroller.setFastScrollBarEnabled(false);
            fastScroller.setScrollBarEnabled(true);
            fastScroller.setTextPopupViewEnabled(false);
            return fastScroller;
        }catch (Throwable e){
            // Any builder failure gives a null scroller, which the constructor keeps as null.
            return null;
        }
    }

    @Override
    public void onScrollChanged() {
        if(vFastScroller != null) {
            vFastScroller.onScrollChanged();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = false;
        if(vFastScroller != null) {
            ret = vFastScroller.onTouchEvent(event);
        }
        return ret;
    }

    @Override
    public void setPadding(int l , int t, int r, int b) {
        if(vFastScroller != null){
            vFastScroller.setPadding(l, t, r, b);
        }
    }

    @Override
    public void setScrollBarEnabled(boolean enable) {
        if(vFastScroller != null){
            vFastScroller.setScrollBarEnabled(enable);
        }
    }

    @Override
    public void onScrollChanged(float di) {
        if(vFastScroller != null){
            vFastScroller.onScrollChanged(di);
        }
    }

    /**
     * Reads scroll metrics from the two supported host types. Any other ViewGroup reports 0 for
     * every extent, offset and range. The listener hooks keep nothing, so the scroller learns of
     * scrolls and touches only through the wrapper's onScrollChanged and onTouchEvent.
     */
    private static class ScrollViewHelper implements VFastScroller.ViewHelper {
        private final ViewGroup mView;

        public ScrollViewHelper(ViewGroup mView) {
            this.mView = mView;
        }

        @Override
        public void addOnScrollChangedListener(Runnable onScrollChangedListener) {
        }

        @Override
        public void addOnTouchEventListener(Predicate<MotionEvent> onTouchEventListener) {
        }

        @Override
        public int getHorizontScrollExtent() {
            if(mView instanceof VCustomScrollView){
                return ((VCustomScrollView)mView).getHorizontalScrollOExtent();
            }else if(mView instanceof RecycleListView){
                return ((RecycleListView)mView).getHorizontalScrollOExtent();
            }else{
                return 0;
            }
        }

        @Override
        public int getHorizontalScrollOffset() {
            if(mView instanceof VCustomScrollView){
                return ((VCustomScrollView)mView).getHorizontalScrollOffset();
            }else if(mView instanceof RecycleListView){
                return ((RecycleListView)mView).getHorizontalScrollOffset();
            }else {
                return 0;
            }
        }

        @Override
        public int getHorizontalScrollRange() {
            if(mView instanceof VCustomScrollView){
                return ((VCustomScrollView)mView).getHorizontalScrollRange();
            }else if(mView instanceof RecycleListView){
                return ((RecycleListView)mView).getHorizontalScrollRange();
            }else {
                return 0;
            }
       }

        @Override
        public ViewGroupOverlay getOverlay() {
            // The overlay comes from the host view, so the scroll bar is drawn over it without
            // being added as a child.
            return mView.getOverlay();
        }

        @Override
        public CharSequence getPopupText() {
            // Null popup text matches the popup being disabled in initScroller.
            return null;
        }

        @Override
        public int getVerticalScrollExtent() {
            if(mView instanceof VCustomScrollView){
                return ((VCustomScrollView)mView).getVerticalScrollExtent();
            }else if(mView instanceof RecycleListView){
                return ((RecycleListView)mView).getVerticalScrollExtent();
            }else {
                return 0;
            }
        }

        @Override
        public int getVerticalScrollOffset() {
            if(mView instanceof VCustomScrollView){
                return ((VCustomScrollView)mView).getVerticalScrollOffset();
            }else if(mView instanceof RecycleListView){
                return ((RecycleListView)mView).getVerticalScrollOffset();
            }else {
                return 0;
            }
        }

        @Override
        public int getVerticalScrollRange() {
            if(mView instanceof VCustomScrollView){
                return ((VCustomScrollView)mView).getVerticalScrollRange();
            }else if(mView instanceof RecycleListView){
                return ((RecycleListView)mView).getVerticalScrollRange();
            }else {
                return 0;
            }
        }

        @Override
        public void scrollBy(int calculatedNextOffsetX, int calculatedNextOffsetY) {
            // A RecycleListView moves through setFastScrollOffset, while other views use
            // View.scrollBy with the same X and Y deltas.
            if(mView instanceof RecycleListView){
                ((RecycleListView)mView).setFastScrollOffset(calculatedNextOffsetX, calculatedNextOffsetY);
            }else{
                mView.scrollBy(calculatedNextOffsetX, calculatedNextOffsetY);
            }
        }
    }
}
