/*
 * Builds a list row on a ConstraintLayout from an optional icon, a title with an optional badge
 * dot, an optional subtitle under the title, a summary text and an end arrow, and sizes that row
 * during measurement. The constructor feeds styled attributes into the public setters. initView,
 * an override of the base class hook, creates each child once, or only re-pins the vertical
 * constraints of children that already exist. onMeasure runs the parent measure, splits the free
 * width between the title/subtitle column and the summary by setting max widths, picks padding and
 * a minimum height, then measures again. setSubtitle and updateTitlePosition switch the title and
 * subtitle between being centered alone and forming a packed vertical pair.
 */
package com.torviria.widget.listitem;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VPixelUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VTextWeightUtils;
import com.torviria.widget.vclickdrawable.VListItemSelectorDrawable;

import java.util.ArrayList;
import java.util.List;

public class VListContent extends VListBase {

    /**
     * Log tag used by every debug line in onMeasure.
     */
    private static final String TAG = "vlistitem_4.0.0.7";
    /**
     * Copied once at class load, so turning logging on later does not affect this class.
     */
    private static final boolean LIST_DEBUG = VLogUtils.sIsDebugOn;

    /**
     * When true, onMeasure skips the 46dp no-icon minimum and re-measures the row at
     * mFixedItemHeight whenever a pass yields a different height.
     */
    private boolean mDisableHeightAdjust = false;
    /**
     * Height in pixels captured by disableHeightAdjust from getMeasuredHeight at the moment of the
     * call; 0 while adjustment is enabled.
     */
    private int mFixedItemHeight = 0;
    /**
     * When true, onMeasure keeps the existing top and bottom padding instead of writing its own 0,
     * 12dp or 19dp values.
     */
    private boolean mDisablePaddingTopAndBottom = false;
    /**
     * When true, onMeasure never calls setMinHeight, so the row can shrink below 46, 50 or 74dp.
     */
    private boolean mDisableMinHeight = false;
    /**
     * Allowed icon sizes in dp, filled in the constructor; setIconSize rejects any value not in
     * it.
     */
    private List<Integer> mDefaultIconSizeList = new ArrayList<>();
    public static final int ICON_SIZE_24 = 24;
    public static final int ICON_SIZE_30 = 30;
    public static final int ICON_SIZE_36 = 36;
    public static final int ICON_SIZE_48 = 48;
    public static final int ICON_SIZE_64 = 64;

    /**
     * Pixel values converted once in the constructor from the dp number in each name; onMeasure
     * uses the two paddings for top and bottom padding and the three heights as the row's minimum
     * height.
     */
    private int MULTI_LINE_PADDING_12;
    private int SINGLE_LINE_PADDING_19;

    private int SINGLE_LINE_HEIGHT_46;
    private int SINGLE_LINE_WITH_ICON_HEIGHT_50;
    private int MULTI_LINE_HEIGHT_74;

    public VListContent(Context context) { this(context, null); }

    public VListContent(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public VListContent(Context context, AttributeSet attrs, int defStyleAttr) { this(context, attrs, defStyleAttr, 0); }

    public VListContent(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // The list is filled before the attributes are read, because the icon_size attribute goes
        // through setIconSize, which checks membership in it.
        mDefaultIconSizeList.add(ICON_SIZE_24);
        mDefaultIconSizeList.add(ICON_SIZE_30);
        mDefaultIconSizeList.add(ICON_SIZE_36);
        mDefaultIconSizeList.add(ICON_SIZE_48);
        mDefaultIconSizeList.add(ICON_SIZE_64);
        MULTI_LINE_PADDING_12 = VPixelUtils.dp2Px(12);
        SINGLE_LINE_PADDING_19 = VPixelUtils.dp2Px(19);
        SINGLE_LINE_HEIGHT_46 = VPixelUtils.dp2Px(46);
        SINGLE_LINE_WITH_ICON_HEIGHT_50 = VPixelUtils.dp2Px(50);
        MULTI_LINE_HEIGHT_74 = VPixelUtils.dp2Px(74);

        // Passes 0 as the default style resource, so only defStyleAttr and the XML attributes feed
        // these values; the array is recycled at the end and must not be read after that.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VListContent, defStyleAttr, 0);
        if (typedArray.hasValue(R.styleable.VListContent_icon)) {
            int drawableId = typedArray.getResourceId(R.styleable.VListContent_icon, 0);
            // setIcon also makes the icon visible, or hides it when the drawable is null.
            setIcon(VResUtils.getDrawable(mContext, drawableId));
        }
        if (typedArray.hasValue(R.styleable.VListContent_icon_size)) {
            // A missing or non-positive value is ignored; any other value outside 24, 30, 36, 48
            // and 64 makes setIconSize throw during inflation.
            int iconSize = typedArray.getInt(R.styleable.VListContent_icon_size, -1);
            if (iconSize > 0) {
                setIconSize(iconSize);
            }
        }
        if (typedArray.hasValue(R.styleable.VListContent_title)) {
            setTitle(typedArray.getText(R.styleable.VListContent_title));
        }
        if (typedArray.hasValue(R.styleable.VListContent_subtitle)) {
            setSubtitle(typedArray.getText(R.styleable.VListContent_subtitle));
        }
        // setBadgeVisible is always called, so the badge is hidden unless the attribute is true.
        boolean showBadge = typedArray.getBoolean(R.styleable.VListContent_showBadge, false);
        setBadgeVisible(showBadge);
        if (typedArray.hasValue(R.styleable.VListContent_summary)) {
            setSummary(typedArray.getText(R.styleable.VListContent_summary));
        }
        if (typedArray.hasValue(R.styleable.VListContent_contentWidgetType)) {
            // Type 4 also needs the widgetLayout resource; if that attribute is absent, no widget
            // type is set at all. Any other value, defaulting to 1, goes to the one-argument
            // setWidgetType.
            int widgetType = typedArray.getInt(R.styleable.VListContent_contentWidgetType, 1);
            if (widgetType == 4) {
                if (typedArray.hasValue(R.styleable.VListContent_widgetLayout)) {
                    setWidgetType(widgetType, typedArray.getResourceId(R.styleable.VListContent_widgetLayout, 0));
                }
            } else {
                setWidgetType(widgetType);
            }
        }
        // A false value does nothing, so it never clears a background set elsewhere.
        if (typedArray.hasValue(R.styleable.VListContent_showItemSelector)) {
            boolean showItemSelector = typedArray.getBoolean(R.styleable.VListContent_showItemSelector, false);
            if (showItemSelector) {
                showListItemSelector();
            }
        }
        // Read after showItemSelector, so this color's selector replaces the default one. The -1
        // default equals Color.WHITE, which gets the same default-constructed drawable as
        // showListItemSelector().
        if (typedArray.hasValue(R.styleable.VListContent_showItemSelectorColor)) {
            showListItemSelector(typedArray.getColor(R.styleable.VListContent_showItemSelectorColor, -1));
        }
        typedArray.recycle();
    }

    public void disableMinHeight(boolean disableMinHeight) {
        mDisableMinHeight = disableMinHeight;
    }

    public void disableHeightAdjust(boolean disableHeightAdjust) {
        // Snapshots the current measured height, so a call before the first measure stores 0;
        // passing false clears the snapshot. Example: called on a row measured at 168px, later
        // passes that produce any other height are re-run with exactly 168px.
        mDisableHeightAdjust = disableHeightAdjust;
        mFixedItemHeight = mDisableHeightAdjust ? getMeasuredHeight() : 0;
    }

    public void disablePaddingTopAndBottom(boolean disableTopAndBottom) {
        mDisablePaddingTopAndBottom = disableTopAndBottom;
    }

    public void showListItemSelector() { showListItemSelector(Color.WHITE); }

    public void showListItemSelector(@ColorInt int radiusFillColor) {
        // Makes the row clickable and replaces its background; white selects the drawable's
        // default constructor, and any other color is passed to the drawable.
        setClickable(true);
        Drawable clickableDrawable;
        if (radiusFillColor == Color.WHITE) {
            clickableDrawable = new VListItemSelectorDrawable(mContext);
        } else {
            clickableDrawable = new VListItemSelectorDrawable(mContext, radiusFillColor);
        }
        setBackground(clickableDrawable);
    }

    /**
     * 获取开关（组件存在的情况下才有值），没有就返回空
     */
    public View getSwitchView() {
        return mSwitchView;
    }

    @Override
    protected boolean centerInBaseline() {
        return false;
    }

    @Override
    protected void initView() {
        // Set first because the title, subtitle, summary and arrow builders pass it to
        // getGlobalIdentifier when picking their colors and arrow image.
        mIsGlobalTheme = VGlobalThemeUtils.isApplyGlobalTheme(mContext);
        // Children are created in start-to-end order: title and subtitle start after
        // android.R.id.icon, the left barrier tracks their end, the badge hangs off the title's
        // end, and the summary ends at the right barrier placed before the arrow or
        // R.id.switch_btn.
        addIconView();
        addTitleView();
        addSubtitleView();
        addLeftBarrier();
        addBadgeView();
        addSummaryView();
        addArrowView();
        addRightBarrier();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This first pass supplies getMeasuredWidth and the icon's measured width, which the width
        // split below needs; the pass at the end applies the limits this method sets.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int iconMarginWidth = 0;
        int badgeMarginWidth = 0;
        int titleMarginStart = 0;
        int leftPaddingHeight = 0;
        int summaryMarginEnd = 0;
        int rightPaddingHeight = 0;
        int leftAreaWidth = 0;
        int rightAreaWidth = 0;
        int titleLayoutWidth = 0;
        int subtitleLayoutWidth = 0;
        int summaryLayoutWidth = 0;
        int listContentWidth = 0;
        ConstraintLayout.LayoutParams iconParams, titleParams, subtitleParams, summaryParams, badgeParams;

        // A spec of 0 is UNSPECIFIED, so the three texts get measured sizes before the comparisons
        // below; the widths compared come from measureTextWidth.
        mTitleView.measure(0, 0);
        mSubtitleView.measure(0, 0);
        mSummaryView.measure(0, 0);
        // The badge counts only when VISIBLE, and its start margin plus measured width is added to
        // the title's width because it sits right after the title on the same line.
        if (mBadgeView.getVisibility() == View.VISIBLE) {
            badgeParams = (ConstraintLayout.LayoutParams) mBadgeView.getLayoutParams();
            badgeMarginWidth = badgeParams.getMarginStart() + mBadgeView.getMeasuredWidth();
        }
        if (mTitleView.getVisibility() == View.VISIBLE) {
            titleLayoutWidth = (int) measureTextWidth(mTitleView);
            leftAreaWidth = badgeMarginWidth + titleLayoutWidth;
        }
        if (mSubtitleView.getVisibility() == View.VISIBLE) {
            subtitleLayoutWidth = (int) measureTextWidth(mSubtitleView);
        }
        if (mSummaryView.getVisibility() == View.VISIBLE) {
            summaryLayoutWidth = (int) measureTextWidth(mSummaryView);
        }
        rightAreaWidth = summaryLayoutWidth;
        if (LIST_DEBUG) {
            VLogUtils.d(TAG, "badgeWidth:" + badgeMarginWidth + " titleAndBadgeWidth:" + leftAreaWidth
                    + " subtitleWidth:" + subtitleLayoutWidth + " summaryWidth:" + rightAreaWidth
                    + " leftTextWidth:" + Math.max(leftAreaWidth, subtitleLayoutWidth) + " text:" + mTitleView.getText());
        }
        // The left column is as wide as its widest line; for example, a 300px title plus a 40px
        // badge against a 360px subtitle gives 360px.
        leftAreaWidth = Math.max(leftAreaWidth, subtitleLayoutWidth);
        if (mIconView.getVisibility() == View.VISIBLE) {
            iconParams = (ConstraintLayout.LayoutParams) mIconView.getLayoutParams();
            iconMarginWidth = iconParams.getMarginStart() + mIconView.getMeasuredWidth();
        }

        titleParams = (ConstraintLayout.LayoutParams) mTitleView.getLayoutParams();
        // When the icon is GONE, ConstraintLayout applies the title's goneStartMargin (24dp from
        // addTitleView) instead of its 12dp start margin, and this picks the same value.
        titleMarginStart = mIconView.getVisibility() == View.GONE ? titleParams.goneStartMargin : titleParams.getMarginStart();
        // The end widget's width is treated as fixed space the texts cannot use.
        int arrowWidth = getWidgetWidth();
        if (mSummaryView.getVisibility() == View.VISIBLE) {
            summaryParams = (ConstraintLayout.LayoutParams) mSummaryView.getLayoutParams();
            // With widget type 1 the summary's goneEndMargin (24dp) is counted, otherwise its 10dp
            // end margin.
            summaryMarginEnd = (this.mWidgetType == 1) ? summaryParams.goneEndMargin : summaryParams.getMarginEnd();
        }
        // Available text width is the row width minus icon, title start gap, widget, summary end
        // gap and a further 20dp. Example: a 1080px row with a 96px icon block, 36px gap, 72px
        // widget, 72px summary margin and 60px extra leaves 744px.
        listContentWidth = iconMarginWidth + titleMarginStart + arrowWidth + summaryMarginEnd
            + VPixelUtils.dp2Px(20);
        listContentWidth = getMeasuredWidth() - listContentWidth;
        if (LIST_DEBUG) {
            VLogUtils.d(TAG, "iconWidth:" + iconMarginWidth
                    + " titleMarginStart:" + titleMarginStart + " widgetWidth:" + arrowWidth
                    + " summaryMarginEnd:" + summaryMarginEnd + " listContentWidth:" + getMeasuredWidth()
                    + " availableWidth:" + listContentWidth + " text:" + mTitleView.getText());
        }
        // Split the available width between the left texts (title/subtitle) and the summary
        int maxLength = Math.round(listContentWidth * 0.35f);
        // Taken only when the texts overflow and at least one side alone fills the whole width;
        // overflow where neither side does falls to the else branch. maxLength, 35% of the
        // available width, caps the shorter side when the longer one would wrap past two lines.
        if (leftAreaWidth + rightAreaWidth > listContentWidth && (leftAreaWidth >= listContentWidth || rightAreaWidth >= listContentWidth)){
            if (leftAreaWidth >= listContentWidth && rightAreaWidth >= listContentWidth) {
                // Both sides alone overflow, so each text gets half; 744px available gives 372px
                // each.
                int halfMaxWidth = Math.round(listContentWidth * 0.5f);
                mTitleView.setMaxWidth(halfMaxWidth);
                mSubtitleView.setMaxWidth(halfMaxWidth);
                mSummaryView.setMaxWidth(halfMaxWidth);
                if (LIST_DEBUG) {
                    VLogUtils.d(TAG, "divide equally:" + halfMaxWidth
                            + " summaryHeight:" + mSummaryView.getMeasuredHeight()
                            + " text:" + mTitleView.getText());
                }
            } else {
                if (leftAreaWidth >= listContentWidth) {
                    int maxWidth = listContentWidth - rightAreaWidth;
                    int line = leftAreaWidth / maxWidth;
                    int mod = leftAreaWidth % maxWidth;
                    // More than two full widths means at least three lines; only then is the
                    // shorter side held to maxLength.
                    if (line > 2 || (line == 2 && mod > 0)) {
                        if (rightAreaWidth > maxLength) {
                            mSummaryView.setMaxWidth(maxLength);
                            maxWidth = listContentWidth - maxLength;
                        } else {
                            mSummaryView.setMaxWidth(rightAreaWidth);
                        }
                    } else {
                        mSummaryView.setMaxWidth(rightAreaWidth);
                    }
                    mTitleView.setMaxWidth(maxWidth);
                    mSubtitleView.setMaxWidth(maxWidth);
                    if (LIST_DEBUG) {
                        VLogUtils.d(TAG, "leftTextWidth >= availableWidth line:" + line
                                + " mod:" + mod
                                + " summaryWidth:" + rightAreaWidth
                                + " maxLength:" + maxLength
                                + " maxWidth:" + maxWidth
                                + " summaryHeight:" + mSummaryView.getMeasuredHeight()
                                + " text:" + mTitleView.getText());
                    }
                } else {
                    int maxWidth = listContentWidth - leftAreaWidth;
                    int line = rightAreaWidth / maxWidth;
                    int mod = rightAreaWidth % maxWidth;
                    if (line > 2 || (line == 2 && mod > 0)) {
                        if (leftAreaWidth > maxLength) {
                            mTitleView.setMaxWidth(maxLength);
                            mSubtitleView.setMaxWidth(maxLength);
                            maxWidth = listContentWidth - maxLength;
                        } else {
                            mTitleView.setMaxWidth(leftAreaWidth);
                            mSubtitleView.setMaxWidth(leftAreaWidth);
                        }
                    } else {
                        mTitleView.setMaxWidth(leftAreaWidth);
                        mSubtitleView.setMaxWidth(leftAreaWidth);
                    }
                    mSummaryView.setMaxWidth(maxWidth);
                    if (LIST_DEBUG) {
                        VLogUtils.d(TAG, "summaryWidth >= availableWidth line:" + line
                                + " mod:" + mod
                                + " summaryWidth:" + rightAreaWidth
                                + " maxLength:" + maxLength
                                + " maxWidth:" + maxWidth
                                + " summaryHeight:" + mSummaryView.getMeasuredHeight()
                                + " text:" + mTitleView.getText());
                    }
                }
            }
        } else {
            // No side alone fills the width; the shorter side keeps its width up to half and the
            // longer side gets the rest. Example: available 600, left 400, summary 350 cuts the
            // summary to 300 and gives the title 300; a 100px summary keeps 100 and the title gets
            // 500.
            boolean isTitleLayoutLonger = (leftAreaWidth >= rightAreaWidth);
            int halfMaxWidth = Math.round(listContentWidth * 0.5f);
            if (isTitleLayoutLonger) {
                int maxWidth;
                if (rightAreaWidth >= halfMaxWidth) {
                    mSummaryView.setMaxWidth(halfMaxWidth);
                    maxWidth = listContentWidth - halfMaxWidth;
                } else {
                    maxWidth = listContentWidth - rightAreaWidth;
                    mSummaryView.setMaxWidth(rightAreaWidth);
                }
                mTitleView.setMaxWidth(maxWidth);
                mSubtitleView.setMaxWidth(maxWidth);
                if (LIST_DEBUG) {
                    VLogUtils.d(TAG, "isTitleLayoutLonger summaryWidth:" + rightAreaWidth
                            + " maxLength:" + halfMaxWidth
                            + " maxWidth:" + maxWidth
                            + " summaryHeight:" + mSummaryView.getMeasuredHeight()
                            + " text:" + mTitleView.getText());
                }
            } else {
                // isLess is true when the left column exceeds half; with 600 available and a 400px
                // summary, a 350px left column gives title 300 and summary 300, while a 150px one
                // gives title 150 and summary 450.
                boolean isLess = leftAreaWidth > halfMaxWidth;
                int maxWidth;
                if (isLess) {
                    mTitleView.setMaxWidth(halfMaxWidth);
                    mSubtitleView.setMaxWidth(halfMaxWidth);
                    maxWidth = listContentWidth - halfMaxWidth;
                } else {
                    mTitleView.setMaxWidth(leftAreaWidth);
                    mSubtitleView.setMaxWidth(leftAreaWidth);
                    maxWidth = listContentWidth - leftAreaWidth;
                }
                mSummaryView.setMaxWidth(maxWidth);
                if (LIST_DEBUG) {
                    VLogUtils.d(TAG, "TitleLayoutLess"
                            + " leftTextWidth:" + leftAreaWidth
                            + " maxLength:" + halfMaxWidth
                            + " maxWidth:" + maxWidth
                            + " summaryHeight:" + mSummaryView.getMeasuredHeight()
                            + " text:" + mTitleView.getText());
                }
            }
        }
        // Used only to choose the single-line minimum height below.
        boolean isNoIconAndHasWidget = (mIconView.getVisibility() == View.GONE)
                && (mWidgetType == 1 || mWidgetType == 2);
        int minHeight;
        if (mSubtitleView.getVisibility() == View.VISIBLE) {
            // With a subtitle the row shows two text lines, so 74dp is the minimum.
            minHeight = MULTI_LINE_HEIGHT_74;
            // When the texts overflow together both paddings are 12dp; otherwise a subtitle
            // containing a line break gets 12dp and a single-line subtitle 19dp.
            if (leftAreaWidth + rightAreaWidth >= listContentWidth) {
                leftPaddingHeight = MULTI_LINE_PADDING_12;
                rightPaddingHeight = MULTI_LINE_PADDING_12;
            } else {
                boolean isMultiLine = mSubtitleView.getVisibility() == View.VISIBLE && mSubtitleView.getText().toString().contains("\n");
                leftPaddingHeight = isMultiLine ? MULTI_LINE_PADDING_12 : SINGLE_LINE_PADDING_19;
                rightPaddingHeight = leftPaddingHeight;
            }
        } else {
            // 46dp for a row with no icon and widget type 1 or 2 while height adjustment is on;
            // 50dp otherwise.
            minHeight = (isNoIconAndHasWidget && !mDisableHeightAdjust)
                    ? SINGLE_LINE_HEIGHT_46 : SINGLE_LINE_WITH_ICON_HEIGHT_50;
            // Natural widths are compared with the max widths just set; if the title or summary
            // must wrap, 12dp top and bottom padding is added, otherwise none. The subtitle is not
            // checked because it is not shown in this branch.
            boolean hasMultiLine = titleLayoutWidth > mTitleView.getMaxWidth() || rightAreaWidth > mSummaryView.getMaxWidth();
            leftPaddingHeight = hasMultiLine ? MULTI_LINE_PADDING_12 : 0;
            rightPaddingHeight = hasMultiLine ? MULTI_LINE_PADDING_12 : 0;
            if (LIST_DEBUG) {
                VLogUtils.i(TAG, "titleWidth:" + titleLayoutWidth
                        + " title max:" + mTitleView.getMaxWidth()
                        + " summaryWidth:" + rightAreaWidth
                        + " summary max:" + mSummaryView.getMaxWidth()
                        + " hasMultiLine:" + hasMultiLine);
            }
        }
        if (!mDisablePaddingTopAndBottom) {
            // Start and end padding are kept; only the vertical padding changes.
            setPaddingRelative(getPaddingStart(), leftPaddingHeight, getPaddingEnd(), rightPaddingHeight);
        }

        if (!mDisableMinHeight) {
            setMinHeight(minHeight);
        }
        // 0 means keep the caller's spec; a spec built with EXACTLY is never 0, so the value
        // cannot clash.
        int heightMeasureSpecNew = 0;
        if (mDisableHeightAdjust) {
            int currentHeight = getMeasuredHeight();
            // Compared with the height from the first pass; a 168px fixed height and a 200px first
            // pass re-measure with exactly 168px.
            if (currentHeight != mFixedItemHeight) {
                heightMeasureSpecNew = View.MeasureSpec.makeMeasureSpec(mFixedItemHeight, View.MeasureSpec.EXACTLY);
            }
            if (LIST_DEBUG) {
                VLogUtils.i(TAG, "minHeight:" + minHeight
                        + " getminHeight:" + getMinHeight()
                        + " mDisableHeightAdjust:" + mDisableHeightAdjust
                        + " fixItemHeight:" + mFixedItemHeight
                        + " currentHeight:" + currentHeight + " title:" + mTitleView.getText());
            }
        }
        // Second pass so the new max widths, padding and minimum height shape the final size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpecNew == 0 ? heightMeasureSpec : heightMeasureSpecNew);
    }

    /**
     *
     * @param show true表示显示小红点 false表示不显示小红点
     */
    public void setBadgeVisible(boolean show) {
        // GONE rather than INVISIBLE, so onMeasure leaves the badge out of the title width while
        // hidden.
        mBadgeView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setCustomIconView(ImageView imageView) {
        // Does nothing if no icon view exists yet. The new view gets fresh default params with the
        // same constraints and 24dp margins as addIconView, so a size from an earlier setIconSize
        // does not carry over.
        if(mIconView!=null){
            removeView(mIconView);
            mIconView = imageView;
            // A view without an id takes android.R.id.icon, the id the title and subtitle are
            // constrained to; a view with an id keeps its own.
            mIconView.setId(mIconView.getId() == View.NO_ID ? android.R.id.icon : mIconView.getId());
            // Shown at once, unlike the icon addIconView creates, which starts GONE.
            mIconView.setVisibility(View.VISIBLE);
            ConstraintLayout.LayoutParams layoutParams = generateDefaultLayoutParams();
            layoutParams.startToStart = ConstraintSet.PARENT_ID;
            layoutParams.topToTop = ConstraintSet.PARENT_ID;
            layoutParams.bottomToBottom = ConstraintSet.PARENT_ID;
            layoutParams.goneStartMargin = VPixelUtils.dp2Px(24);
            layoutParams.setMarginStart(VPixelUtils.dp2Px(24));
            addView(mIconView, layoutParams);
        }
    }

    public void setIcon(Drawable icon) {
        // A null drawable hides the icon, which makes the title fall back to its 24dp gone margin.
        mIconView.setVisibility(icon == null ? View.GONE : View.VISIBLE);
        mIconView.setImageDrawable(icon);
    }

    public void setIconSize(int iconSize) {
        // Anything outside 24, 30, 36, 48 and 64dp throws IllegalArgumentException before the view
        // is touched; 36, for example, becomes a 36dp square scaled with FIT_CENTER.
        boolean result = mDefaultIconSizeList.contains(iconSize);
        if (!result) {
            throw new IllegalArgumentException("size must be one of 24,30,36,48,64");
        }
        if (mIconView != null) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mIconView.getLayoutParams();
            params.width = VPixelUtils.dp2Px(iconSize);
            params.height = params.width;
            mIconView.setLayoutParams(params);
            mIconView.setScaleType(ScaleType.FIT_CENTER);
        }
    }

    private void addIconView() {
        // Creates the icon hidden, pinned to the parent's start and centered vertically. If an
        // icon view already exists, only its constraints are restored, and a view with no layout
        // params is left as is.
        if (mIconView == null) {
            mIconView = new ImageView(mContext);
            mIconView.setId(android.R.id.icon);
            mIconView.setVisibility(View.GONE);
            ConstraintLayout.LayoutParams layoutParams = generateDefaultLayoutParams();
            layoutParams.startToStart = ConstraintSet.PARENT_ID;
            layoutParams.topToTop = ConstraintSet.PARENT_ID;
            layoutParams.bottomToBottom = ConstraintSet.PARENT_ID;
            layoutParams.goneStartMargin = VPixelUtils.dp2Px(24);
            layoutParams.setMarginStart(VPixelUtils.dp2Px(24));
            addView(mIconView, layoutParams);
        } else {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mIconView.getLayoutParams();
            if (layoutParams == null) {
                return;
            }
            layoutParams.startToStart = ConstraintSet.PARENT_ID;
            layoutParams.topToTop = ConstraintSet.PARENT_ID;
            layoutParams.bottomToBottom = ConstraintSet.PARENT_ID;
        }
    }

    private void addTitleView() {
        if (mTitleView == null) {
            // 16sp with weight 60; the color is chosen by isRom14() and may then be swapped for a
            // global-theme color.
            mTitleView = new TextView(mContext);
            mTitleView.setId(R.id.title);
            mTitleView.setVisibility(View.GONE);
            mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            int titleColorId = isRom14() ? R.color.torviria_vlistitem_content_title_color_rom14_0 :
                    R.color.torviria_vlistitem_content_title_color_rom13_0;
            int themedTitleColorId = VGlobalThemeUtils.getGlobalIdentifier(mContext, titleColorId,
                    mIsGlobalTheme, "vigour_text_color_primary_light", "color", "vivo");
            mTitleView.setTextColor(VResUtils.getColor(mContext, themedTitleColorId));
            VTextWeightUtils.setTextWeight60(mTitleView);
            mTitleView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

            ConstraintLayout.LayoutParams layoutParams = generateDefaultLayoutParams();
            // Starts 12dp after the icon, or 24dp from the parent when the icon is GONE.
            layoutParams.startToEnd = android.R.id.icon;
            layoutParams.topToTop = ConstraintSet.PARENT_ID;
            layoutParams.bottomToBottom = ConstraintSet.PARENT_ID;
            layoutParams.setMarginStart(VPixelUtils.dp2Px(12));
            layoutParams.goneStartMargin = VPixelUtils.dp2Px(24);
            addView(mTitleView, layoutParams);
        } else {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mTitleView.getLayoutParams();
            if (layoutParams == null) {
                return;
            }
            layoutParams.topToTop = ConstraintSet.PARENT_ID;
            layoutParams.bottomToBottom = ConstraintSet.PARENT_ID;
        }
    }

    /**
     * Forces a single line, so the max width set in onMeasure becomes the point where the given
     * TruncateAt mode cuts the title.
     */
    public void setTitleViewEllipsize(TruncateAt length) {
        if (mTitleView != null) {
            mTitleView.setMaxLines(1);
            mTitleView.setEllipsize(length);
        }
    }

    private void addSubtitleView() {
        if (mSubtitleView == null) {
            // Built like the title but at 11sp with weight 55 and the secondary color; it also
            // starts after the icon so both texts share one start edge.
            mSubtitleView = new TextView(mContext);
            mSubtitleView.setId(R.id.subtitle);
            mSubtitleView.setVisibility(View.GONE);
            mSubtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            int subTitleColorId = VGlobalThemeUtils.getGlobalIdentifier(mContext,
                    R.color.torviria_vlistitem_subtitle_color_rom13_0,
                    mIsGlobalTheme, "vigour_text_color_secondary_light", "color", "vivo");
            mSubtitleView.setTextColor(VResUtils.getColor(mContext, subTitleColorId));
            VTextWeightUtils.setTextWeight55(mSubtitleView);
            mSubtitleView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

            ConstraintLayout.LayoutParams layoutParams = generateDefaultLayoutParams();
            layoutParams.startToEnd = android.R.id.icon;
            layoutParams.topToTop = ConstraintSet.PARENT_ID;
            layoutParams.bottomToBottom = ConstraintSet.PARENT_ID;
            layoutParams.setMarginStart(VPixelUtils.dp2Px(12));
            layoutParams.goneStartMargin = VPixelUtils.dp2Px(24);
            addView(mSubtitleView, layoutParams);
        } else {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mSubtitleView.getLayoutParams();
            if (layoutParams == null) {
                return;
            }
            layoutParams.topToTop = ConstraintSet.PARENT_ID;
            layoutParams.bottomToBottom = ConstraintSet.PARENT_ID;
        }
    }

    private void addLeftBarrier() {
        // Marks the end of whichever of title and subtitle reaches further; created only once,
        // with no branch for an existing barrier.
        if (mLeftBarrier == null) {
            mLeftBarrier = new Barrier(mContext);
            mLeftBarrier.setId(R.id.left_barrier);
            ConstraintLayout.LayoutParams layoutParams = generateDefaultLayoutParams();
            mLeftBarrier.setReferencedIds(new int[]{R.id.title, R.id.subtitle});
            mLeftBarrier.setType(Barrier.END);
            addView(mLeftBarrier, layoutParams);
        }
    }

    private void addBadgeView() {
        if (mBadgeView == null) {
            // An 8dp dot placed 8dp after the title's end and centered on the title rather than on
            // the row.
            mBadgeView = new ImageView(mContext);
            mBadgeView.setId(R.id.badge);
            mBadgeView.setVisibility(View.GONE);
            mBadgeView.setImageResource(R.drawable.torviria_vlistitem_badge_background_rom13_0);
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                    VPixelUtils.dp2Px(8), VPixelUtils.dp2Px(8));
            layoutParams.startToEnd = R.id.title;
            layoutParams.topToTop = R.id.title;
            layoutParams.bottomToBottom = R.id.title;
            layoutParams.setMarginStart(VPixelUtils.dp2Px(8));
            addView(mBadgeView, layoutParams);
        } else {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mBadgeView.getLayoutParams();
            if (layoutParams == null) {
                return;
            }
            layoutParams.topToTop = R.id.title;
            layoutParams.bottomToBottom = R.id.title;
        }
    }

    private void addSummaryView() {
        if (mSummaryView == null) {
            // 13sp end-aligned text that ends 10dp before the right barrier, or 24dp when that
            // target is gone.
            mSummaryView = new TextView(mContext);
            mSummaryView.setId(R.id.summary);
            mSummaryView.setVisibility(View.GONE);
            mSummaryView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            int summaryColorId = VGlobalThemeUtils.getGlobalIdentifier(mContext,
                    R.color.torviria_vlistitem_summary_color_rom13_0,
                    mIsGlobalTheme,"preference_summary_text_color", "color", "vivo");
            mSummaryView.setTextColor(VResUtils.getColor(mContext, summaryColorId));
            VTextWeightUtils.setTextWeight55(mSummaryView);
            mSummaryView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);

            ConstraintLayout.LayoutParams layoutParams = generateDefaultLayoutParams();
            layoutParams.endToStart = R.id.right_barrier;
            layoutParams.topToTop = ConstraintSet.PARENT_ID;
            layoutParams.bottomToBottom = ConstraintSet.PARENT_ID;
            layoutParams.setMarginEnd(VPixelUtils.dp2Px(10));
            layoutParams.goneEndMargin = VPixelUtils.dp2Px(24);
            addView(mSummaryView, layoutParams);
        } else {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mSummaryView.getLayoutParams();
            if (layoutParams == null) {
                return;
            }
            layoutParams.topToTop = ConstraintSet.PARENT_ID;
            layoutParams.bottomToBottom = ConstraintSet.PARENT_ID;
        }
    }

    private void addArrowView() {
        if (mArrowView == null) {
            mArrowView = new ImageView(mContext);
            mArrowView.setId(R.id.arrow);
            mArrowView.setVisibility(View.GONE);
            // The image is chosen by isRom14(), and a global-theme replacement is also looked up
            // when the merged ROM version is below 13.
            int arrowRes = isRom14() ? R.drawable.torviria_vlistitem_content_icon_arrow_right_rom14_0 :
                    R.drawable.torviria_vlistitem_icon_arrow_rom13_0;
            boolean applyGlobalTheme = mIsGlobalTheme || VRomVersionUtils.getMergedRomVersion(mContext) < 13.0f;
            int themedArrowRes = VGlobalThemeUtils.getGlobalIdentifier(mContext, arrowRes,
                    applyGlobalTheme, "vigour_ic_btn_arrow_light", "drawable", "vivo");
            mArrowView.setImageResource(themedArrowRes);
            ConstraintLayout.LayoutParams layoutParams = generateDefaultLayoutParams();
            layoutParams.endToEnd = ConstraintSet.PARENT_ID;
            layoutParams.topToTop = ConstraintSet.PARENT_ID;
            layoutParams.bottomToBottom = ConstraintSet.PARENT_ID;
            // Pinned 24dp from the parent's end and centered vertically.
            layoutParams.setMarginEnd(VPixelUtils.dp2Px(24));
            addView(mArrowView, layoutParams);
        } else {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mArrowView.getLayoutParams();
            if (layoutParams == null) {
                return;
            }
            layoutParams.endToEnd = ConstraintSet.PARENT_ID;
            layoutParams.topToTop = ConstraintSet.PARENT_ID;
            layoutParams.bottomToBottom = ConstraintSet.PARENT_ID;
        }
    }

    private void addRightBarrier() {
        if (mRightBarrier == null) {
            mRightBarrier = new Barrier(mContext);
            mRightBarrier.setId(R.id.right_barrier);
            ConstraintLayout.LayoutParams layoutParams = generateDefaultLayoutParams();
            // Referencing R.id.switch_btn and the arrow puts this barrier at their start edge, and
            // the summary ends there.
            mRightBarrier.setReferencedIds(new int[]{R.id.switch_btn, R.id.arrow});
            mRightBarrier.setType(Barrier.START);
            addView(mRightBarrier, layoutParams);
        }
    }

    public void setSubtitle(CharSequence subtitle){
        // Null or empty text hides the subtitle; the title and subtitle constraints are then
        // rebuilt to match.
        mSubtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
        mSubtitleView.setText(subtitle);
        updateTitlePosition();
    }

    @Override
    protected void updateTitlePosition() {
        // When both texts are visible, the title's bottom is tied to the subtitle's top and the
        // subtitle's top to the title's bottom, forming a vertical chain; style 2 is
        // ConstraintLayout's packed chain, so the pair stays together between the title's parent
        // top and the subtitle's parent bottom. Otherwise -1 (unset) clears these links and each
        // text is centered on the parent alone.
        ConstraintLayout.LayoutParams titleLayoutParams = (ConstraintLayout.LayoutParams) mTitleView.getLayoutParams();
        ConstraintLayout.LayoutParams subtitleLayoutParams = (ConstraintLayout.LayoutParams) mSubtitleView.getLayoutParams();
        boolean isTitleSubtitleVisible =
                mTitleView.getVisibility() == View.VISIBLE && mSubtitleView.getVisibility() == View.VISIBLE;
        titleLayoutParams.bottomToBottom = isTitleSubtitleVisible ? -1 : ConstraintSet.PARENT_ID;
        titleLayoutParams.bottomToTop = isTitleSubtitleVisible ? R.id.subtitle : -1;
        if(isTitleSubtitleVisible){
            // The paired title gets a -2dp top padding and the subtitle a 1dp top margin, which
            // sets the spacing between the two lines.
            mTitleView.setPadding(0,VPixelUtils.dp2Px(-2),0,0);
        }
        titleLayoutParams.verticalChainStyle = isTitleSubtitleVisible ? 2 : -1;
        subtitleLayoutParams.topToTop = isTitleSubtitleVisible ? -1 : ConstraintSet.PARENT_ID;
        subtitleLayoutParams.topToBottom = isTitleSubtitleVisible ? R.id.title : -1;
        subtitleLayoutParams.topMargin = isTitleSubtitleVisible ? VPixelUtils.dp2Px(1) : 0;
        // Reassigning the params requests a new layout so the changed constraints take effect.
        mTitleView.setLayoutParams(titleLayoutParams);
        mSubtitleView.setLayoutParams(subtitleLayoutParams);
    }
}
