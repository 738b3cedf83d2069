package com.torviria.widget.scrollbar;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Dimension;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.torviria.widget.scrollbar.VFastScroller.AnimationHelper;
import com.torviria.widget.scrollbar.VFastScroller.ViewHelper;

import e0.a_2;

/**
 * Class used to build an VFastScroller. The required parameters are those passed into the constructor.
 * This can be used in one of two ways:
 * A single instance can be created by changing the desired parameters, calling build, then changing the some parameters and calling build again.
 * Multiple instances can be created using a single builder by creating the builder, changing any parameters, calling build,
 * changing some parameters, calling build etc. This will create multiple VFastScroller instances each with the same parameters (unless one is changed between build calls).
 */
public class VFastScrollerBuilder {

    public static final String TORVIRIA_SCROLLBAR_POPUPVIEW_BACKGROUND_COLOR = "torviria.scrollbar.popupview.background_color";

    public static final String TORVIRIA_SCROLLBAR_POPUPVIEW_TEXT_COLOR = "torviria.scrollbar.popupview.text_color";

    @NonNull
    private final ViewGroup mView;

    @Nullable
    private VFastScroller.ViewHelper mViewHelper;

    @Nullable
    private VFastScroller.AnimationHelper mAnimationHelper;

    @Nullable
    private Drawable mThumbDrawable;

    @Nullable
    private Drawable mThumbFastDrawable;

    @Nullable
    private Rect mPadding;

    private a_2<TextView> mPopupStyle;

    @Nullable
    private PopupTextProvider mPopupTextProvider;


    public VFastScrollerBuilder(@NonNull ViewGroup view) {
        mView = view;
        useDefaultStyle();
    }


    @NonNull
    public VFastScroller build() {
        // Each call makes a new VFastScroller. The helpers and the popup text provider are
        // resolved now, so set them before calling build.
        return new VFastScroller(mView, getOrCreateViewHelper(), mPadding, mThumbDrawable, mThumbFastDrawable, mPopupStyle, getOrCreateAnimationHelper());
    }

    @NonNull
    private AnimationHelper getOrCreateAnimationHelper() {
        AnimationHelper animationHelper = mAnimationHelper;
        if (animationHelper != null) {
            return animationHelper;
        }
        // When no helper is set, each build gets its own DefaultAnimationHelper.
        return new DefaultAnimationHelper(mView);
    }

    @Nullable
    private ViewHelper getOrCreateViewHelper() {
        ViewHelper viewHelper = mViewHelper;
        if (viewHelper != null) {
            return viewHelper;
        }
        // Resolution order: an explicit helper first, then a ViewHelperProvider, then
        // RecyclerView, ListView, and VFastScrollView. The first match wins.
        if (mView instanceof ViewHelperProvider) {
            return ((ViewHelperProvider) mView).getViewHelper();
        } else if (mView instanceof RecyclerView) {
            return new RecyclerViewHelper((RecyclerView) mView, mPopupTextProvider);
        } else if (mView instanceof VFastListView) {
            // Only a VFastListView gets a ListViewHelper. Any other ListView gets no view helper.
            return new ListViewHelper((VFastListView) mView, mPopupTextProvider);
        } else if (mView instanceof VFastScrollView) {
            return new ScrollViewHelper((VFastScrollView) mView, mPopupTextProvider);
        }
        // Any other kind of view gets no view helper.
        return null;
    }

    /**
     * 禁用滚动条自动隐藏的动画
     */
    public void disableScrollbarAutoHide() {
        // This replaces any helper set earlier. A later setAnimationHelper call replaces it again.
        DefaultAnimationHelper defaultAnimationHelper = new DefaultAnimationHelper(mView);
        defaultAnimationHelper.setScrollbarAutoHideEnabled(false);
        mAnimationHelper = defaultAnimationHelper;
    }

    /**
     * 设置滚动条自动隐藏的动画
     */
    public void setAnimationHelper(@Nullable AnimationHelper animationHelper) {
        // Null means each build creates a default helper with auto-hide on.
        mAnimationHelper = animationHelper;
    }

    /**
     * 设置快速滚动条的Drawable
     * @param drawable Drawable
     * @return Returns the reference to the same VFastScrollerBuilder instance.
     */
    @NonNull
    public VFastScrollerBuilder setFastThumbDrawable(@Nullable Drawable drawable) {
        mThumbFastDrawable = drawable;
        return this;
    }

    /**
     * Updates the parent view for the scroller. The padding gives you the ability
     * to add padding to the scrollbar and popup bubble. If not given, null will be used.
     *
     * @param left   The padding to the left of the scrollbar, in pixels.
     * @param top    The top padding, in pixels.
     * @param right  The padding to the right of the scrollbar, in pixels.
     * @param bottom The bottom padding, in pixels.
     * @return Returns the reference to the same VFastScrollerBuilder instance.
     */
    @NonNull
    public VFastScrollerBuilder setPadding(
            @Dimension int left, @Dimension int top, @Dimension int right, @Dimension int bottom) {
        // The same Rect is reused. Each call overwrites all four sides.
        if (mPadding == null) {
            mPadding = new Rect();
        }
        mPadding.set(left, top, right, bottom);
        return this;
    }

    /**
     * 设置popup style
     */
    @NonNull
    public VFastScrollerBuilder setPopupStyle(a_2<TextView> popupStyle) {
        mPopupStyle = popupStyle;
        return this;
    }

    /**
     * Sets the popup text provider to show on scroll.
     *
     * @return Returns the reference to the same VFastScrollerBuilder instance.
     */
    @NonNull
    public VFastScrollerBuilder setPopupTextProvider(@Nullable PopupTextProvider provider) {
        mPopupTextProvider = provider;
        return this;
    }

    /**
     * Set the drawable used as the thumb.
     *
     * @param thumbDrawable The drawable that is used for the thumb drawable.
     * @return Returns the reference to the same VFastScrollerBuilder instance.
     */
    @NonNull
    public VFastScrollerBuilder setThumbDrawable(@Nullable Drawable thumbDrawable) {
        mThumbDrawable = thumbDrawable;
        return this;
    }

    /**
     * 设置ViewHelper
     * @param viewHelper 自定义实现ViewHelper
     */
    @NonNull
    public VFastScrollerBuilder setViewHelper(ViewHelper viewHelper){
        mViewHelper = viewHelper;
        return this;
    }

    /**
     * Sets the thumb drawables and the popup style to the default style.
     *
     * @return Returns the reference to the same VFastScrollerBuilder instance.
     */
    @NonNull
    public VFastScrollerBuilder useDefaultStyle() {
        Context context = mView.getContext();
        // Overwrites any thumb drawables and popup style set earlier. Padding, helpers and the
        // text provider are kept.
        mThumbDrawable = PopupStyles.getThumbDrawable(context,0, context.getResources().getColor(R.color.torviria_vscrollbar_thumbDrawable_color_rom13_5));
        mThumbFastDrawable = context.getResources().getDrawable(R.drawable.torviria_scrollbar_vigour_fastscroll_thumb_light_rom13_0);
        mPopupStyle = PopupStyles.DEFAULT;
        return this;
    }

    /**
     * Set the view's padding to be used by the VFastScroller.
     * If the padding is null, no padding is passed to the VFastScroller.
     * If the padding is given, it will be used instead.
     *
     * @param padding The padding to use in the builder.
     * @return Returns the reference to the same VFastScrollerBuilder instance.
     */
    @NonNull
    public VFastScrollerBuilder setPadding(@Nullable final Rect padding) {
        // Use new instance in case the given padding is mutable and can change.
        if (padding != null) {
            // The values are copied into the builder's own Rect, so later changes to the argument
            // are not seen.
            if (mPadding == null) {
                mPadding = new Rect();
            }
            mPadding.set(padding);
        } else {
            // Null clears the padding, so build passes no padding.
            mPadding = null;
        }
        return this;
    }
}
