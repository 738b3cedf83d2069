/*
 * Extends RecyclerView with three features: a background highlight that fades an item to a
 * 20%-alpha color and back, scrolling the item into full view first if needed; running totals of
 * scroll distance that scrollTopBack can undo; and translation setters that can be switched off
 * per axis while still forwarding each value to registered listeners. The public
 * highlightBackground overloads post a delayed call into hidlightBackgroundInternal, which drives
 * the rest. Highlight state lives in instance fields (the target child, the saved background and a
 * shared drawable), so a later highlight replaces them.
 */
package com.torviria.widget.recyclerview;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.torviria.core.utils.VCollectionUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VStringUtils;
import com.torviria.core.utils.VViewUtils;

import java.util.HashSet;
import java.util.Set;

public class VRecyclerView extends RecyclerView {
    private static final String TAG = "VRecyclerView";
    /**
     * Duration in ms of the smooth scroll back in scrollTopBack.
     */
    private int SCROLL_DURATION = 1000;
    /**
     * Delay in ms that highlightBackground(int) waits before the highlight starts.
     */
    private long mHighlightDelay = 600;
    /**
     * Fade-in and fade-out lengths in ms. When animations are off, their sum (700) is how long the
     * solid highlight stays.
     */
    private long mHighlightInDuration = 350;
    private long mHighlightOutDuration = 350;
    /**
     * Child background from before the highlight, put back when the highlight ends.
     */
    private Drawable mPreHightlightBackground = null;
    /**
     * Highlight color at alpha 0 and at alpha 0.2, the two ends of both fades.
     */
    private int mHighlightColorStart = 0;
    private int mHighlightColorEnd = 0;
    /**
     * Drawable shared by both fade animators; it is created lazily and then recolored in place.
     */
    private ColorDrawable mColorDrawale = null;
    /**
     * Child currently being highlighted, read by the animator callbacks.
     */
    private View mChildView = null;
    /**
     * Accumulated scroll distance; onScrolled snaps any total within ±1 to 0.
     */
    private int mScrolledDx;
    private int mScrolledDy;

    /**
     * Android 态移动动效关闭的标志
     */
    private static final String ANIMATION_OFF_VALUE = "0";
    private static final String ANIMATION_ON_VALUE = "1";
    /**
     * ViewTranslationListener 列表
     */
    private Set<VViewTranslationListener> mVViewTranslationListeners = new HashSet<>();
    /**
     * 该View的平移类型
     */
    private static final int TRANSLATION_TYPE_X = 1;
    /**
     * Codes 1, 2 and 3 are passed as literals to invokeTranslationListener to pick the X, Y or Z
     * listener method.
     */
    private static final int TRANSLATION_TYPE_Y = 2;
    private static final int TRANSLATION_TYPE_Z = 3;

    /**
     * 该控件可配置平移属性
     */
    private boolean translationXEnable = true;
    /**
     * When a flag is false, the matching setTranslation call leaves the view itself alone but
     * still notifies listeners.
     */
    private boolean translationYEnable = true;
    private boolean translationZEnable = true;

    public VRecyclerView(Context context) {
        super(context);
    }

    public VRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Resolves an adapter position to a child index. It returns -1 for an empty adapter, an
     * out-of-range position, or a layout manager with no visible-position support. For a fully
     * visible item, the index is its distance from the first visible item: position 7 with first
     * visible 5 gives child 2. Otherwise it starts a smooth scroll to the item and returns -1, and
     * a one-shot listener retries the highlight once scrolling goes idle.
     */
    private int getChildIndexOfLightItemPos(final int itemPosition, final int highLightColor) {
        if (getAdapter() == null || getAdapter().getItemCount() <= 0) {
            VLogUtils.w(TAG, "hidlightBackgroundInternal: your adapter itemCount is zero; or your adapter is null");
            return -1;
        }
        if (itemPosition < 0 || getAdapter().getItemCount() <= itemPosition) {
            VLogUtils.w(TAG, "hidlightBackgroundInternal: itemPosition is not avaliable; itemPosition = " + itemPosition);
            return -1;
        }
        int firstCompletelyVisibleItemPosition = findFirstCompletelyVisibleItemPosition();
        int lastCompletelyVisibleItemPosition = findLastCompletelyVisibleItemPosition();
        // -1 here comes from layout managers other than linear or staggered grid, or from no item
        // being fully visible.
        if (firstCompletelyVisibleItemPosition < 0 || lastCompletelyVisibleItemPosition < 0) {
            VLogUtils.w(TAG, "hidlightBackgroundInternal: your layoutMananger【" + VStringUtils.getObjectSimpleName(getLayoutManager()) + "】 is not support;please Rewrite Method 【VRecyclerView#getFirstVisiblePosition】");
            return -1;
        }
        if (itemPosition >= firstCompletelyVisibleItemPosition && itemPosition <= lastCompletelyVisibleItemPosition) {
            return itemPosition - findFirstVisibleItemPosition();
        }
        smoothScrollToPositionWithOffset(itemPosition, 0);
        // The listener removes itself before retrying, so each scroll triggers at most one retry.
        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                VLogUtils.i(VRecyclerView.TAG, "onScrollStateChanged: newState = " + newState);
                // 0 is RecyclerView's SCROLL_STATE_IDLE.
                if (newState == 0) {
                    VRecyclerView.this.removeOnScrollListener(this);
                    VRecyclerView.this.hidlightBackgroundInternal(itemPosition, highLightColor);
                }
            }
        });
        return -1;
    }

    /**
     * Returns true for any code outside 1..3, so callers negate it to accept only X, Y and Z.
     */
    private static boolean isAvaliableTransType(int transType) {
        return transType != 1 && transType != 2 && transType != 3;
    }

    public void addCustomTransLationListener(VViewTranslationListener listener) {
        this.mVViewTranslationListeners.add(listener);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
    }

    public void clearCustomTranslationListener() {
        this.mVViewTranslationListeners.clear();
    }

    /**
     * For a staggered grid, these helpers read the first span's entry and pass -1 as the default
     * to VCollectionUtils.getItem.
     */
    protected int findFirstCompletelyVisibleItemPosition() {
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
        }
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            return VCollectionUtils.getItem(((StaggeredGridLayoutManager) layoutManager).findFirstCompletelyVisibleItemPositions(null), 0, -1);
        }
        // -1 marks an unsupported or missing layout manager; these protected helpers can be
        // overridden to support others.
        return -1;
    }

    protected int findFirstVisibleItemPosition() {
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        }
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            return VCollectionUtils.getItem(((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null), 0, -1);
        }
        return -1;
    }

    protected int findLastCompletelyVisibleItemPosition() {
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
        }
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            return VCollectionUtils.getItem(((StaggeredGridLayoutManager) layoutManager).findLastCompletelyVisibleItemPositions(null), 0, -1);
        }
        return -1;
    }

    protected int findLastVisibleItemPosition() {
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            return VCollectionUtils.getItem(((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null), 0, -1);
        }
        return -1;
    }

    protected int getColorWithAlpha(float alpha, int baseColor) {
        // Keeps the low 24 RGB bits and replaces the top byte with alpha scaled to 0..255 and
        // clamped. Alpha 0.2 gives 51 (0x33), and alpha 0 gives a fully transparent color.
        return (baseColor & 16777215) + (Math.min(255, Math.max(0, (int) (255.0f * alpha))) << 24);
    }

    protected int getDefaultHightColor() {
        // Prefers a color resolved by name from a system resource package and falls back to this
        // library's own color when that id is not available.
        int identifier = VResUtils.getIdentifier(getContext(), "color_list_item_background_highlight", "color", "vivo");
        if (!VResUtils.isAvailableResId(identifier)) {
            identifier = R.color.torviria_vrecyclerview_item_high_light_background_rom13_5;
        }
        return VResUtils.getColor(getContext(), identifier);
    }

    /**
     * Feeds LinearSmoothScrollerOffset so its vertical snap fallback matches the layout direction;
     * this is false for other layout managers.
     */
    protected boolean getReverseLayout() {
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).getReverseLayout();
        }
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            return ((StaggeredGridLayoutManager) layoutManager).getReverseLayout();
        }
        return false;
    }

    public int getScrolledDx() {
        return this.mScrolledDx;
    }

    public int getScrolledDy() {
        return this.mScrolledDy;
    }

    /**
     * Every highlight enters here, either posted by highlightBackground or retried after a scroll.
     * It returns early when the item is not yet fully visible, since the scroll path calls back
     * here later.
     */
    protected void hidlightBackgroundInternal(int position, int color) {
        final int childIndexOfLightItemPos = getChildIndexOfLightItemPos(position, color);
        if (childIndexOfLightItemPos < 0) {
            VLogUtils.w(TAG, "hidlightBackgroundInternal: cur posItemView is not  visiable， and scroll To  this position;");
            return;
        }
        this.mChildView = getChildAt(childIndexOfLightItemPos);
        View view = this.mChildView;
        if (view == null) {
            VLogUtils.d(TAG, "hidlightBackgroundInternal can't get child, pls check childIndex.");
            return;
        }
        // Color 0 selects the default highlight color; the overloads without a color argument pass
        // 0.
        if (color == 0) {
            color = getDefaultHightColor();
        }
        this.mHighlightColorStart = getColorWithAlpha(0.0f, color);
        this.mHighlightColorEnd = getColorWithAlpha(0.2f, color);
        // The background is saved before any change, so both the static and the animated path can
        // restore it.
        this.mPreHightlightBackground = view.getBackground();
        boolean isAnimatorDurationScaleDisable = isAnimatorDurationScaleDisable();
        VLogUtils.i(TAG, "hidlightBackgroundInternal: animatorDurationScaleDisable = " + isAnimatorDurationScaleDisable + ";mHighlightColorStart = " + this.mHighlightColorStart + ";mHighlightColorEnd = " + this.mHighlightColorEnd);
        // With animator duration scale off, the end color is shown directly and the saved
        // background is restored after 700 ms.
        if (isAnimatorDurationScaleDisable) {
            this.mColorDrawale = new ColorDrawable(this.mHighlightColorEnd);
            VViewUtils.setBackground(this.mChildView, this.mColorDrawale);
            this.mChildView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    VViewUtils.setBackground(VRecyclerView.this.mChildView, VRecyclerView.this.mPreHightlightBackground);

                }
            }, this.mHighlightInDuration + this.mHighlightOutDuration);
            return;
        }
        // Fade-in runs from alpha 0 to 0.2 over mHighlightInDuration.
        PathInterpolator pathInterpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 0.1f);
        ValueAnimator ofArgb = ValueAnimator.ofArgb(this.mHighlightColorStart, this.mHighlightColorEnd);
        ofArgb.setInterpolator(pathInterpolator);
        ofArgb.setDuration(this.mHighlightInDuration);
        ofArgb.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // The drawable is created on the first frame and recolored afterwards, so both
                // fades share one object as the child background.
                if (VRecyclerView.this.mColorDrawale == null) {
                    VRecyclerView.this.mColorDrawale = new ColorDrawable(((Integer) animator.getAnimatedValue()).intValue());
                } else {
                    VRecyclerView.this.mColorDrawale.setColor(((Integer) animator.getAnimatedValue()).intValue());
                }
                VRecyclerView.this.mChildView.setBackground(VRecyclerView.this.mColorDrawale);
            }
        });
        // Fade-out returns to alpha 0 on a different curve over mHighlightOutDuration.
        PathInterpolator pathInterpolator2 = new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f);
        ValueAnimator ofArgb2 = ValueAnimator.ofArgb(this.mHighlightColorEnd, this.mHighlightColorStart);
        ofArgb2.setInterpolator(pathInterpolator2);
        ofArgb2.setDuration(this.mHighlightOutDuration);
        ofArgb2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                if (VRecyclerView.this.mColorDrawale == null) {
                    VRecyclerView.this.mColorDrawale = new ColorDrawable(((Integer) animator.getAnimatedValue()).intValue());
                } else {
                    VRecyclerView.this.mColorDrawale.setColor(((Integer) animator.getAnimatedValue()).intValue());
                }
                VRecyclerView.this.mChildView.setBackground(VRecyclerView.this.mColorDrawale);
            }
        });
        ofArgb2.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only the end callback acts; it puts the saved background back.
                VRecyclerView.this.mChildView.setBackground(VRecyclerView.this.mPreHightlightBackground);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        // playSequentially starts the fade-out only after the fade-in ends, about 700 ms in total.
        animatorSet.playSequentially(ofArgb, ofArgb2);
        animatorSet.start();
    }

    private boolean isAnimatorDurationScaleDisable() {
        // Reads the global setting as a string. Only the exact value "0" counts as off, and a
        // missing setting counts as on.
        return TextUtils.equals(ANIMATION_OFF_VALUE, Settings.Global.getString(getContext().getContentResolver(), "animator_duration_scale"));
    }

    /**
     * Waits mHighlightDelay (600 ms) and uses the default color.
     */
    public void highlightBackground(final int position) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                VRecyclerView.this.hidlightBackgroundInternal(position, 0);
            }
        }, this.mHighlightDelay);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // Adds each delta to the running total, then stores any total of -1, 0 or 1 as 0. For
        // example, 300 then -299 leaves 1, which is stored as 0.
        int scrolledDx = this.mScrolledDx + dx;
        this.mScrolledDx = scrolledDx;
        int scrolledDy = this.mScrolledDy + dy;
        this.mScrolledDy = scrolledDy;
        if (scrolledDx >= -1 && scrolledDx <= 1) {
            scrolledDx = 0;
        }
        this.mScrolledDx = scrolledDx;
        if (scrolledDy >= -1 && scrolledDy <= 1) {
            scrolledDy = 0;
        }
        this.mScrolledDy = scrolledDy;
    }

    public void removeCustomTranslationListener(VViewTranslationListener listener) {
        this.mVViewTranslationListeners.remove(listener);
    }

    /**
     * Undoes the distance tracked by onScrolled.
     */
    public void scrollTopBack(boolean smooth) {
        scrollTopBack(smooth, this.mScrolledDx, this.mScrolledDy);
    }

    @Override
    public void setTranslationX(float translationX) {
        // The view moves only when this axis is enabled, but listeners receive every value.
        if (this.translationXEnable) {
            super.setTranslationX(translationX);
        }
        invokeTranslationListener(translationX, 1);
    }

    public void setTranslationXEnable(boolean translationXEnable2) {
        this.translationXEnable = translationXEnable2;
    }

    @Override
    public void setTranslationY(float translationY) {
        if (this.translationYEnable) {
            super.setTranslationY(translationY);
        }
        invokeTranslationListener(translationY, 2);
    }

    public void setTranslationYEnable(boolean translationYEnable2) {
        this.translationYEnable = translationYEnable2;
    }

    @Override
    public void setTranslationZ(float translationZ) {
        if (this.translationZEnable) {
            super.setTranslationZ(translationZ);
        }
        invokeTranslationListener(translationZ, 3);
    }

    public void setTranslationZEnable(boolean translationZEnable2) {
        this.translationZEnable = translationZEnable2;
    }

    /**
     * Builds a fresh scroller for each call, so a layout manager must already be set. The offset
     * is subtracted from the computed scroll distance.
     */
    public void smoothScrollToPositionWithOffset(int position, int offset) {
        LinearSmoothScrollerOffset linearSmoothScrollerOffset = new LinearSmoothScrollerOffset(getContext());
        linearSmoothScrollerOffset.setOffset(offset);
        linearSmoothScrollerOffset.setReverseLayout(getReverseLayout());
        linearSmoothScrollerOffset.setTargetPosition(position);
        getLayoutManager().startSmoothScroll(linearSmoothScrollerOffset);
    }

    private void invokeTranslationListener(float translation, int transType) {
        // Skips the loop when there are no listeners; each listener gets only the method for the
        // given axis.
        if (!isAvaliableTransType(transType) && !this.mVViewTranslationListeners.isEmpty()) {
            for (VViewTranslationListener vViewTranslationListener : this.mVViewTranslationListeners) {
                if (transType == 1) {
                    vViewTranslationListener.setTranslationX(translation);
                } else if (transType == 2) {
                    vViewTranslationListener.setTranslationY(translation);
                } else if (transType == 3) {
                    vViewTranslationListener.setTranslationZ(translation);
                }
            }
        }
    }

    /**
     * Same as highlightBackground(int), but with a delay in ms chosen by the caller.
     */
    public void highlightBackground(final int itemPosition, long highLightDelay) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                VRecyclerView.this.hidlightBackgroundInternal(itemPosition, 0);
            }
        }, highLightDelay);
    }

    public void scrollTopBack(boolean smooth, int scrolledDx, int scrolledDy) {
        // Smooth mode scrolls by the negated totals over SCROLL_DURATION; otherwise it scrolls to
        // position 0 through LinearSmoothScrollerOffset.
        if (smooth) {
            smoothScrollBy(-scrolledDx, -scrolledDy, new PathInterpolator(0.2f, 0.9f, 0.1f, 1.0f), this.SCROLL_DURATION);
        } else {
            smoothScrollToPositionWithOffset(0, 0);
        }
    }

    /**
     * A backgroundColor of 0 falls back to the default highlight color.
     */
    public void highlightBackground(final int itemPosition, long highLightDelay, final int backgroundColor) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                VRecyclerView.this.hidlightBackgroundInternal(itemPosition, backgroundColor);
            }
        }, highLightDelay);
    }

    /**
     * Receives every translation value set on the view, even for a disabled axis. All methods
     * default to no-ops, so implementers override only the axes they need.
     */
    public interface VViewTranslationListener {
        default void setTranslationX(float x) {
        }

        default void setTranslationY(float y) {
        }

        default void setTranslationZ(float z) {
        }
    }
}
