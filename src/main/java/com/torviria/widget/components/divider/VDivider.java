/*
 * VDivider is a View that draws a divider as its background and sizes itself so that mHeight is
 * its thickness across the chosen orientation. The constructor reads the color, its resource id,
 * the thickness and the orientation from XML or the default style. It then looks up a global-theme
 * drawable id and calls checkFollowColor. checkFollowColor picks the background in a fixed
 * priority and is run again on every configuration change and from setFollowColor. The setters
 * change one field, then either set the background or request a new layout.
 */
package com.torviria.widget.components.divider;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.IntDef;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.widget.components.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * describe 系统分隔线控件VDivider,可以控制分隔线的高度${@link #setDividerHeight}、横竖向${@link #setOrientation}、颜色${@link #setDividerColor}
 */
public class VDivider extends View {

    /**
     * These values match android:orientation read in the constructor; onMeasure treats any value
     * other than HORIZONTAL as vertical.
     */
    private static final int HORIZONTAL = 0;
    private static final int VERTICAL = 1;

    @IntDef({HORIZONTAL, VERTICAL})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Orientation {}

    private final Context mContext;
    private int mOrientation;
    private int mColor;
    private int mCustomColor;//自定义的颜色，默认为0
    private int mColorResId;
    /**
     * Thickness in pixels: the measured height for a horizontal divider and the measured width for
     * a vertical one.
     */
    private int mHeight;
    //是否应用全局主题
    private boolean isApplyGlobalTheme = false;
    //全局主题id
    private int globalThemeDividerResId = 0;
    //是否跟随系统颜色
    private boolean followColor = true;
    /**
     * Last uiMode seen, compared in onConfigurationChanged so that colors are re-resolved only on
     * a day or night switch.
     */
    private int mCurrentUiMode;

    public VDivider(Context context) {
        this(context, null);
    }

    public VDivider(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VDivider(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        VReflectionUtils.setNightMode(this, 0);
        mCurrentUiMode = getResources().getConfiguration().uiMode;
        mContext = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.VDivider, 0, R.style.VDivider_Default);
        //左右分割线的颜色信息，默认是系统分隔线颜色
        mColor = typedArray.getColor(R.styleable.VDivider_dividerColor,
                ContextCompat.getColor(context, R.color.torviria_divider_default_rom13_0));
        // A color given as a resource reference yields its id. A literal such as "#FF0000" has no
        // resource, so this returns 0 and mColor stays fixed. An absent attribute falls back to
        // the default color resource, which can still be re-resolved later.
        mColorResId = typedArray.getResourceId(R.styleable.VDivider_dividerColor,
                typedArray.hasValue(R.styleable.VDivider_dividerColor) ? 0 : R.color.torviria_divider_default_rom13_0);
        //左右分割线的高度
        mHeight = typedArray.getDimensionPixelOffset(R.styleable.VDivider_dividerHeight,
                context.getResources().getDimensionPixelOffset(R.dimen.vigour_horizontal_divider_height));
        //方向，默认水平
        mOrientation = typedArray.getInt(R.styleable.VDivider_android_orientation, HORIZONTAL);
        // Recycle only after the last attribute read, since the TypedArray cannot be used
        // afterwards.
        typedArray.recycle();

        //设置全局主题
        isApplyGlobalTheme = VGlobalThemeUtils.isApplyGlobalTheme(context);
        // A non-zero result makes checkFollowColor use this drawable ahead of every color source.
        globalThemeDividerResId = VGlobalThemeUtils.getGlobalIdentifier(context, globalThemeDividerResId, isApplyGlobalTheme,
                "vigour_linear_view_divider_light","drawable", "vivo");

        checkFollowColor();
    }

    /**
     * Priority is global drawable, then custom color, then a non-default style color, then system
     * colors. A custom color of 0 counts as unset, and a global drawable overrides setDividerColor
     * whenever this runs again.
     */
    private void checkFollowColor() {
        //1、设置全局主题颜色
        if (globalThemeDividerResId != 0) {
            setBackground(VResUtils.getDrawable(getContext(),globalThemeDividerResId));
            return;
        }
        //2、设置自定义颜色，默认为0，调用setDividerColor之后不为0
        if (mCustomColor != 0) {
            setBackgroundColor(mCustomColor);
            return;
        }

        //3、设置原主题颜色
        if (mColor != ContextCompat.getColor(mContext, R.color.torviria_divider_default_rom13_0)) {
            setBackgroundColor(mColor);
            return;
        }

        //4、如果1、2、3步不设置颜色，则设置为默认系统颜色管家颜色
        VThemeIconUtils.setSystemColorOS4(getContext(), followColor, new VThemeIconUtils.ISystemColorRom14() {
            @Override
            public void setSystemColorByDayModeRom14(int[] systemResultColor_60) {
                // This local shadows the field, so mCustomColor stays 0 and later calls ask the
                // system colors again.
                int mCustomColor = systemResultColor_60[12];
                setBackgroundColor(mCustomColor);
            }

            @Override
            public void setSystemColorNightModeRom14(int[] systemResultColor_60_night) {
                int mCustomColor = systemResultColor_60_night[6];
                setBackgroundColor(mCustomColor);
            }

            @Override
            public void setViewDefaultColor() {
                setBackgroundColor(mColor);
            }

            @Override
            public void setSystemColorRom13AndLess(float roundRadius) {
                // On older systems the divider keeps the style color mColor.
                setViewDefaultColor();
            }
        });
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The color is re-read only when uiMode changes, so day and night resources resolve again.
        // It re-resolves the color resource captured from the XML or style; a literal color is
        // kept as it is.
        if (mCurrentUiMode != newConfig.uiMode){
            mCurrentUiMode = newConfig.uiMode;
            //左右分割线的颜色信息，默认是系统分隔线颜色
            if (mColorResId != 0) {
                mColor = ContextCompat.getColor(mContext, mColorResId);
            }
        }
        // Runs on every configuration change, so the background is reapplied even when uiMode is
        // unchanged.
        checkFollowColor();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width, height;
        if (mOrientation == HORIZONTAL) {
            // The spec mode is ignored, so for example a horizontal divider under an EXACTLY or
            // AT_MOST width spec of 1080 with mHeight 2 measures 1080 by 2.
            width = MeasureSpec.getSize(widthMeasureSpec);
            height = mHeight;
        } else {
            width = mHeight;
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }

    /**
     * 设置分隔线颜色
     *
     * @param color 颜色
     */
    public void setDividerColor(@ColorInt int color) {
        // Passing 0 once a custom color exists clears it to transparent, and later calls to
        // checkFollowColor then treat it as unset.
        if (mCustomColor != color) {
            mCustomColor = color;
            setBackgroundColor(color);
        }
    }

    /**
     * 设置分隔线高度
     *
     * @param height 高度
     */
    public void setDividerHeight(int height) {
        if (mHeight != height) {
            mHeight = height;
            // A layout pass is needed because the size is only applied in onMeasure.
            requestLayout();
        }
    }

    /**
     * 是否跟随系统切换颜色
     * @param followColor 是，则跟系统切换颜色
     */
    public void setFollowColor(boolean followColor) {
        this.followColor = followColor;
        // The choice is reapplied at once; the flag only matters when no global drawable, custom
        // color or non-default style color is set.
        checkFollowColor();
    }

    /**
     * 设置横竖向改变
     *
     * @param orientation 方向
     */
    public void setOrientation(int orientation) {
        if (mOrientation != orientation) {
            mOrientation = orientation;
            requestLayout();
        }
    }
}
