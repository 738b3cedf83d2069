/*
 * Builds a list section heading row on the ConstraintLayout-based VListBase: a title, an optional
 * summary, an arrow, an optional loading indicator and a trailing widget, all centred vertically
 * on a horizontal guideline at 55% of the height. The constructor reads styled attributes and
 * routes the widget type, building types 16 to 19 here and handing them to the base class as
 * custom widget type 4. initView creates the guideline, title, arrow, summary and two barriers;
 * the barriers keep the summary and loading indicator clear of the trailing widget and arrow.
 * onMeasure measures twice, capping the title and summary widths in between so they share the free
 * width. updateColor retints the blue arrow each time the view becomes visible.
 */
package com.torviria.widget.listitem;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VPixelUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VTextWeightUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.VViewUtils;

/**
 * Heading variant of the list item; it reuses the base class's view fields (mTitleView,
 * mSummaryView, mArrowView, mLoadingView and the barriers) but gives them its own constraints.
 */
public class VListHeading extends VListBase {
    /*蓝色的向右的箭头图标*/
    public static final int ARROW_BLUE = 16;
    /*向上的箭头图标*/
    public static final int ARROW_UP = 17;
    /*向下的箭头图标*/
    public static final int ARROW_DOWN = 18;
    /*文本显示*/
    public static final int TEXT = 19;
    /**
     * Tint for the blue arrow when no system colour applies, and the fallback of
     * getSystemColorStateList; it stays null until setArrowBlueWidgetColor runs while a blue arrow
     * exists.
     */
    private ColorStateList mDefaultArrowBlueWidgetColor;
    /**
     * Set only when an ARROW_BLUE widget is built; while it is null, every tinting path in this
     * class does nothing.
     */
    private ImageView mArrowBlueImage;
    private View mTextWidget;

    public VListHeading(Context context) {
        this(context, null);
    }

    public VListHeading(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VListHeading(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Attributes are read in the order title, loading, summary, widget type; the row's minimum
     * height is 40dp, the same height given to every heading widget built in getWidgetView.
     */
    public VListHeading(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setMinHeight(VPixelUtils.dp2Px(40));
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.VListHeading, defStyleAttr, 0);
        if (typedArray.hasValue(R.styleable.VListHeading_title)) {
            setTitle(typedArray.getString(R.styleable.VListHeading_title));
        }
        if (typedArray.hasValue(R.styleable.VListHeading_showLoading)) {
            boolean getShowLoading = typedArray.getBoolean(R.styleable.VListHeading_showLoading, false);
            setLoadingVisible(getShowLoading);
        }
        if (typedArray.hasValue(R.styleable.VListHeading_summary)) {
            setSummary(typedArray.getString(R.styleable.VListHeading_summary));
        }
        /*判断是否有设置控件类型*/
        if (typedArray.hasValue(R.styleable.VListHeading_headWidgetType)) {
            int type = typedArray.getInt(R.styleable.VListHeading_headWidgetType, 1);
            //优先判断是否为标题专用的控件，作为自定义控件添加
            View v = getWidgetView(type, typedArray);
            if (v != null) {
                // Heading-specific views go through the base class's custom-widget path, type 4,
                // rather than its built-in layouts.
                super.setWidgetType(4, v);
            } else if (type == 4) {
                if (typedArray.hasValue(R.styleable.VListHeading_widgetLayout)) {
                    int widgetLayout = typedArray.getResourceId(R.styleable.VListHeading_widgetLayout, 0);
                    super.setWidgetType(type, widgetLayout);
                }
            } else {//否则添加自带的布局样式
                super.setWidgetType(type);
            }
        }
        typedArray.recycle();
    }

    /**
     * Builds a new view on every call. ARROW_BLUE and TEXT also store the view in a field,
     * replacing any earlier instance. All widgets are 40dp tall. The arrows are 46dp wide, with a
     * 10dp end margin for the blue one and 6dp for up and down. The text button keeps the default
     * width.
     */
    private View getWidgetView(int type, TypedArray typedArray) {
        ViewGroup.MarginLayoutParams layoutParams = generateDefaultLayoutParams();
        switch (type) {
            case ARROW_BLUE:
                mArrowBlueImage = new ImageView(mContext);
                // isRom14 chooses between the ROM 14 and ROM 13.5 drawables; the up and down
                // arrows below choose the same way.
                mArrowBlueImage.setImageResource(isRom14() ? R.drawable.torviria_vlistitem_icon_arrow_right_blue_rom14_0 : R.drawable.torviria_vlistitem_icon_arrow_right_blue_rom13_5);
                mArrowBlueImage.setClickable(true);
                mArrowBlueImage.setScaleType(ImageView.ScaleType.CENTER);
                layoutParams.height = VPixelUtils.dp2Px(40);
                layoutParams.width = VPixelUtils.dp2Px(46);
                layoutParams.setMarginEnd(VPixelUtils.dp2Px(10));
                mArrowBlueImage.setLayoutParams(layoutParams);
                return mArrowBlueImage;
            case ARROW_UP:
                ImageView arrowUpImage = new ImageView(mContext);
                arrowUpImage.setImageResource(isRom14() ? R.drawable.torviria_vlistitem_icon_arrow_up_rom14_0 : R.drawable.torviria_vlistitem_icon_arrow_up_rom13_5);
                arrowUpImage.setClickable(true);
                arrowUpImage.setScaleType(ImageView.ScaleType.CENTER);
                layoutParams.height = VPixelUtils.dp2Px(40);
                layoutParams.width = VPixelUtils.dp2Px(46);
                layoutParams.setMarginEnd(VPixelUtils.dp2Px(6));
                arrowUpImage.setLayoutParams(layoutParams);
                return arrowUpImage;
            case ARROW_DOWN:
                ImageView arrowDownImage = new ImageView(mContext);
                arrowDownImage.setClickable(true);
                arrowDownImage.setScaleType(ImageView.ScaleType.CENTER);
                arrowDownImage.setImageResource(isRom14() ? R.drawable.torviria_vlistitem_icon_arrow_down_rom14_0 : R.drawable.torviria_vlistitem_icon_arrow_down_rom13_5);
                layoutParams.height = VPixelUtils.dp2Px(40);
                layoutParams.width = VPixelUtils.dp2Px(46);
                layoutParams.setMarginEnd(VPixelUtils.dp2Px(6));
                arrowDownImage.setLayoutParams(layoutParams);
                return arrowDownImage;
            case TEXT:
                mTextWidget = VComponentProxy.createVButton(mContext);
                mTextWidget.setClickable(true);
                // typedArray is null when called from setWidgetType(int), so in that path the
                // button text can only come later through setTextWidgetStr.
                if (typedArray != null && typedArray.hasValue(R.styleable.VListHeading_textWidgetStr)) {
                    VComponentProxy.setVButtonText(mTextWidget, typedArray.getString(
                            R.styleable.VListHeading_textWidgetStr));
                }
                layoutParams.height = VPixelUtils.dp2Px(40);
                mTextWidget.setLayoutParams(layoutParams);
                return mTextWidget;
            default:
                return null;

        }
    }

    /**
     * Other children constrain their top and bottom to this id, so it must exist before they are
     * laid out; initView adds it first.
     */
    private void addGuideline() {
        Guideline guideline = new Guideline(mContext);
        guideline.setId(R.id.guideline);
        ConstraintLayout.LayoutParams lp = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        lp.orientation = LayoutParams.HORIZONTAL;
        lp.guidePercent = 0.55f;
        addView(guideline, lp);
    }

    /**
     * Creates the title once. On a later call it only re-anchors the existing title to the parent
     * start, and it returns early if the title has no layout params yet.
     */
    private void addTitleView() {
        if (mTitleView == null) {
            mTitleView = new TextView(mContext);
            mTitleView.setId(R.id.title);
            mTitleView.setVisibility(View.GONE);
            mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
            // Looks up the global-theme colour when mIsGlobalTheme is set, otherwise the library's
            // ROM 13 title colour resource.
            int colorId = VGlobalThemeUtils.getGlobalIdentifier(mContext, R.color.torviria_vlistitem_heading_title_color_rom13_0, mIsGlobalTheme, "vigour_text_color_primary_light", "color", "vivo");
            mTitleView.setTextColor(VResUtils.getColor(mContext, colorId));
            VTextWeightUtils.setTextWeight65(mTitleView);
            mTitleView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

            ConstraintLayout.LayoutParams layoutParams = generateDefaultLayoutParams();
            layoutParams.width = 0;
            layoutParams.bottomToBottom = layoutParams.topToTop = R.id.guideline;
            layoutParams.goneEndMargin = VPixelUtils.dp2Px(20);
            layoutParams.startToStart = LayoutParams.PARENT_ID;
            layoutParams.setMarginStart(VPixelUtils.dp2Px(24));
            addView(mTitleView, layoutParams);
        } else {
            ViewGroup.LayoutParams lp = mTitleView.getLayoutParams();
            if (lp == null) {
                return;
            }
            ConstraintLayout.LayoutParams layoutParams = (LayoutParams) lp;
            layoutParams.startToStart = LayoutParams.PARENT_ID;
        }
    }

    /**
     * Creates the arrow once, pinned 24dp from the parent end. On later calls it only restores
     * that end anchor.
     */
    private void addArrowView() {
        if (mArrowView == null) {
            mArrowView = new ImageView(mContext);
            mArrowView.setId(R.id.arrow);
            mArrowView.setVisibility(View.GONE);
            int imageId;
            if (isRom14()) {
                imageId = R.drawable.torviria_vlistitem_heading_icon_arrow_right_rom14_0;
            } else {
                imageId = R.drawable.torviria_vlistitem_icon_arrow_rom13_0;
            }
            // The global-theme drawable is also used on ROMs below 13, not only when the global
            // theme is on; the id returned is a drawable id despite the variable's name.
            boolean isApplyGlobalTheme = mIsGlobalTheme || VRomVersionUtils.getMergedRomVersion(mContext) < 13.0f;
            int colorId = VGlobalThemeUtils.getGlobalIdentifier(mContext, imageId, isApplyGlobalTheme, "vigour_ic_btn_arrow_light", "drawable", "vivo");
            mArrowView.setImageResource(colorId);

            ConstraintLayout.LayoutParams layoutParams = generateDefaultLayoutParams();
            layoutParams.bottomToBottom = layoutParams.topToTop = R.id.guideline;
            layoutParams.endToEnd = LayoutParams.PARENT_ID;
            layoutParams.setMarginEnd(VPixelUtils.dp2Px(24));
            addView(mArrowView, layoutParams);
        } else {
            ConstraintLayout.LayoutParams layoutParams = (LayoutParams) mArrowView.getLayoutParams();
            layoutParams.endToEnd = LayoutParams.PARENT_ID;
        }
    }

    /**
     * Created lazily, only through setLoadingVisible, so mLoadingView can be null; onMeasure
     * checks for that.
     */
    private void addLoadingView() {
        if (mLoadingView == null) {
            mLoadingView = VComponentProxy.createVProgressBar(mContext);
            mLoadingView.setId(R.id.loading);
            mLoadingView.setVisibility(View.GONE);

            ConstraintLayout.LayoutParams layoutParams = new LayoutParams(
                    VPixelUtils.dp2Px(24),
                    VPixelUtils.dp2Px(24));
            layoutParams.bottomToBottom = layoutParams.topToTop = R.id.guideline;
            // Below ROM 14 the 24dp indicator sits just after the title (bias 0 pulls it left),
            // bounded by the left barrier. From ROM 14 it is pinned to the parent end with a 24dp
            // margin instead.
            if (VRomVersionUtils.getMergedRomVersion(mContext) < 14.0f) {
                layoutParams.startToEnd = R.id.title;
                layoutParams.endToStart = R.id.left_barrier;
                layoutParams.setMarginStart(VPixelUtils.dp2Px(10));
                layoutParams.setMarginEnd(VPixelUtils.dp2Px(20));
                layoutParams.horizontalBias = 0.0F;
            } else {
                layoutParams.endToEnd = LayoutParams.PARENT_ID;
                layoutParams.setMarginEnd(VPixelUtils.dp2Px(24));
            }
            addView(mLoadingView, layoutParams);
        }
    }

    /**
     * The summary's end is tied to the right barrier with a 10dp gap. goneEndMargin supplies 24dp
     * when that target is gone. The 90dp max width is only a starting value, since onMeasure
     * resets and recomputes it.
     */
    private void addSummaryView() {
        if (mSummaryView == null) {
            mSummaryView = new TextView(mContext);
            mSummaryView.setId(R.id.summary);
            mSummaryView.setVisibility(View.GONE);
            mSummaryView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
            int colorId = VGlobalThemeUtils.getGlobalIdentifier(mContext, R.color.torviria_vlistitem_summary_color_rom13_0, mIsGlobalTheme, "preference_summary_text_color", "color", "vivo");
            mSummaryView.setTextColor(VResUtils.getColor(mContext, colorId));
            VTextWeightUtils.setTextWeight55(mSummaryView);
            mSummaryView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            mSummaryView.setMaxWidth(VPixelUtils.dp2Px(90));

            ConstraintLayout.LayoutParams layoutParams = generateDefaultLayoutParams();
            layoutParams.bottomToBottom = layoutParams.topToTop = R.id.guideline;
            layoutParams.endToStart = R.id.right_barrier;
            layoutParams.setMarginEnd(VPixelUtils.dp2Px(10));
            layoutParams.goneEndMargin = VPixelUtils.dp2Px(24);
            addView(mSummaryView, layoutParams);
        }
    }

    /**
     * START barrier over the arrow, widget and summary: its edge is the start of whichever of them
     * reaches furthest left, which bounds the loading indicator below ROM 14.
     */
    private void addLeftBarrier() {
        if (mLeftBarrier == null) {
            mLeftBarrier = new Barrier(mContext);
            mLeftBarrier.setId(R.id.left_barrier);

            ConstraintLayout.LayoutParams layoutParams = generateDefaultLayoutParams();
            final int[] referenceIds = new int[]{R.id.arrow, R.id.widget, R.id.summary};
            mLeftBarrier.setReferencedIds(referenceIds);
            mLeftBarrier.setType(Barrier.START);

            addView(mLeftBarrier, layoutParams);
        }
    }

    /**
     * START barrier over only the arrow and widget; the summary ends against it, so the summary
     * stays left of the trailing controls.
     */
    private void addRightBarrier() {
        if (mRightBarrier == null) {
            mRightBarrier = new Barrier(mContext);
            mRightBarrier.setId(R.id.right_barrier);

            ConstraintLayout.LayoutParams layoutParams = generateDefaultLayoutParams();
            final int[] referenceIds = new int[]{R.id.arrow, R.id.widget};
            mRightBarrier.setReferencedIds(referenceIds);
            mRightBarrier.setType(Barrier.START);

            addView(mRightBarrier, layoutParams);
        }
    }

    /**
     * mIsGlobalTheme is read first because the title, arrow and summary builders use it. The title
     * and summary made here must exist before measuring, since onMeasure dereferences them without
     * null checks.
     */
    @Override
    protected void initView() {
        mIsGlobalTheme = VGlobalThemeUtils.isApplyGlobalTheme(mContext);
        addGuideline();
        addTitleView();
        addArrowView();
        addRightBarrier();
        addSummaryView();
        addLeftBarrier();
    }


    /**
     * Calling this creates the loading view on first use, even with false, which then leaves it
     * GONE.
     */
    public void setLoadingVisible(boolean visible) {
        addLoadingView();
        mLoadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置蓝色箭头的颜色
     */
    public void setArrowBlueWidgetColor(ColorStateList colorStates) {
        // Does nothing unless a blue arrow widget exists. Passing null restores the library's
        // default colour list.
        if (mArrowBlueImage != null) {
            mDefaultArrowBlueWidgetColor = colorStates == null ? VResUtils.getColorStateList(mContext, R.color.torviria_vlist_text_type_color_rom13_0) : colorStates;
            updateColor();
        }
    }


    @Override
    public void setWidgetType(int widgetType, View widgetView) {
        super.setWidgetType(widgetType, widgetView);
    }


    /**
     * Acts on the base class's custom widget through the button proxy and does nothing while that
     * widget is null.
     */
    public void setTextWidgetStr(String textWidgetStr) {
        if (mCustomWidget != null) {
            VComponentProxy.setVButtonText(mCustomWidget, textWidgetStr);
        }
    }

    public void setTextWidgetColor(ColorStateList textWidgetColor) {
        if (mCustomWidget != null) {
            VComponentProxy.setVButtonTextColor(mCustomWidget, textWidgetColor);
        }
    }

    /**
     * Same routing as the constructor but without attributes: types 16 to 19 become custom widget
     * type 4, and every other type goes to the base unchanged.
     */
    @Override
    public void setWidgetType(int widgetType) {
        View v = getWidgetView(widgetType, null);
        if (v != null) {
            super.setWidgetType(4, v);
        } else {
            super.setWidgetType(widgetType);
        }
    }


    /**
     * Left empty so the base class never re-constrains the title; it keeps the parent-start anchor
     * from addTitleView.
     */
    @Override
    protected void updateTitlePosition() {
        //文本型的没有固定区分，不需要重新约束布局。重写掉
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass supplies getMeasuredWidth for the row and the loading view's measured
        // width, both used below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Max widths are reset and both texts measured UNSPECIFIED so the widths are their natural
        // unconstrained widths, not the caps left from the previous pass.
        mTitleView.setMaxWidth(Integer.MAX_VALUE);
        mSummaryView.setMaxWidth(Integer.MAX_VALUE);
        mTitleView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        mSummaryView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        int mTitleWidth = mTitleView.getVisibility() == View.GONE ? 0 : mTitleView.getMeasuredWidth();
        int mSummaryWidth = mSummaryView.getVisibility() == View.GONE ? 0 : mSummaryView.getMeasuredWidth();
        int mLoadingWidth = 0;

        //loading显示时计入其占用的宽度
        if (mLoadingView != null && mLoadingView.getVisibility() == View.VISIBLE) {
            ConstraintLayout.LayoutParams loadingParams = (LayoutParams) mLoadingView.getLayoutParams();
            if(VRomVersionUtils.getMergedRomVersion(mContext) < 14.0f){
                mLoadingWidth = mLoadingView.getMeasuredWidth() + loadingParams.getMarginStart();
            }else{
                mLoadingWidth = mLoadingView.getMeasuredWidth() + loadingParams.getMarginEnd();
            }
        }
        ConstraintLayout.LayoutParams titleParams = (LayoutParams) mTitleView.getLayoutParams();
        // Fixed width is everything on the row that is not title or summary text: the loading
        // indicator, the title's start margin and the trailing widget.
        int fixWidth = mLoadingWidth + titleParams.getMarginStart() + getWidgetWidth();
        if (mSummaryView.getVisibility() == View.VISIBLE) {
            ConstraintLayout.LayoutParams summaryParams = (LayoutParams) mSummaryView.getLayoutParams();
            // When mWidgetType is 1 the summary's right gap is counted as goneEndMargin (24dp);
            // otherwise it is marginEnd (10dp).
            int mRightWidth = (mWidgetType == 1) ? summaryParams.goneEndMargin : summaryParams.getMarginEnd();
            fixWidth += mRightWidth;
        }
        //角落间距
        int spaceWidth = fixWidth
                + VPixelUtils.dp2Px(20);
        //最多显示的可用宽度
        int mMaxWidth = getMeasuredWidth() - spaceWidth;
        // Share that the shorter text is cut down to when the other would wrap past two lines;
        // e.g. with mMaxWidth 300 it is round(105.0) = 105.
        int mMinorWidth = Math.round(mMaxWidth * 0.35f);
        //标题和描述无法同时完整显示，且至少一方单独已超出可用宽度
        if (mTitleWidth + mSummaryWidth > mMaxWidth && (mTitleWidth >= mMaxWidth || mSummaryWidth >= mMaxWidth)) {
            if (mTitleWidth >= mMaxWidth && mSummaryWidth >= mMaxWidth) {//两者各占一半
                int mOneHalf = Math.round(mMaxWidth * 0.5f);
                mTitleView.setMaxWidth(mOneHalf);
                mSummaryView.setMaxWidth(mOneHalf);
            } else if (mTitleWidth >= mMaxWidth) {
                // Positive in this branch because the summary is narrower than mMaxWidth. The
                // quotient and remainder count how many full lines the title needs at this width.
                int mTitleMaxWidth = mMaxWidth - mSummaryWidth;
                int mTitleNum = mTitleWidth / mTitleMaxWidth;
                int mTitleFraction = mTitleWidth % mTitleMaxWidth;
                //标题超过两行时限制描述的宽度
                if ((mTitleNum > 2 || mTitleNum == 2 && mTitleFraction != 0) && mSummaryWidth > mMinorWidth) {
                    mSummaryView.setMaxWidth(mMinorWidth);
                    mTitleMaxWidth = mMaxWidth - mMinorWidth;
                }
                mTitleView.setMaxWidth(mTitleMaxWidth);
            } else {
                // Mirror of the title branch with the roles swapped; the divisor is positive since
                // the title is narrower than mMaxWidth here.
                int mSummaryMaxWidth = mMaxWidth - mTitleWidth;
                int mSummaryNum = mSummaryWidth / mSummaryMaxWidth;
                int mSummaryFraction = mSummaryWidth % mSummaryMaxWidth;
                //描述超过两行时限制标题的宽度
                if ((mSummaryNum > 2 || mSummaryNum == 2 && mSummaryFraction != 0) && mTitleWidth > mMinorWidth) {
                    mTitleView.setMaxWidth(mMinorWidth);
                    mSummaryMaxWidth = mMaxWidth - mMinorWidth;
                }
                mSummaryView.setMaxWidth(mSummaryMaxWidth);
            }
        } else {
            // Both texts fit, or neither overflows alone. E.g. mMaxWidth 300, title 200, summary
            // 180: half is 150, the summary is capped at 150 and the title gets 150. With title
            // 100 and summary 50, the title max is 250 and the summary stays uncapped.
            int mOneHalf = Math.round(mMaxWidth * 0.5f);
            if (mTitleWidth >= mSummaryWidth) {//较窄的一方最多占一半，剩余宽度给标题
                int mTitleMaxWidth;
                if (mSummaryWidth > mOneHalf) {
                    mSummaryView.setMaxWidth(mOneHalf);
                    mTitleMaxWidth = mMaxWidth - mOneHalf;
                } else {
                    mTitleMaxWidth = mMaxWidth - mSummaryWidth;
                }
                mTitleView.setMaxWidth(mTitleMaxWidth);
            } else {//较窄的一方最多占一半，剩余宽度给描述
                int mSummaryMaxWidth;
                if (mTitleWidth > mOneHalf) {
                    mTitleView.setMaxWidth(mOneHalf);
                    mSummaryMaxWidth = mMaxWidth - mOneHalf;
                } else {
                    mSummaryMaxWidth = mMaxWidth - mTitleWidth;
                }
                mSummaryView.setMaxWidth(mSummaryMaxWidth);
            }
        }
        // The second pass lays the children out again with the new max widths.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected boolean centerInBaseline() {
        return false;
    }

    /**
     * The blue arrow tint is recomputed each time this view becomes visible.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            updateColor();
        }
    }

    /**
     * Of the four callbacks, only setViewDefaultColor uses the stored default; the other three
     * build a list from the system primary colour.
     */
    @Override
    protected void updateColor() {
        VThemeIconUtils.setSystemColorOS4(mContext, mFollowSystemColor, new VThemeIconUtils.ISystemColorRom14() {
            @Override
            public void setSystemColorRom13AndLess(float v) {
                updateArrowBlueWidgetColor(getSystemColorStateList());
            }

            @Override
            public void setViewDefaultColor() {
                updateArrowBlueWidgetColor(mDefaultArrowBlueWidgetColor);//系统颜色没有生效的情况下，就设置为默认颜色
            }

            @Override
            public void setSystemColorNightModeRom14(int[] i) {
                updateArrowBlueWidgetColor(getSystemColorStateList());
            }

            @Override
            public void setSystemColorByDayModeRom14(int[] i) {
                updateArrowBlueWidgetColor(getSystemColorStateList());
            }
        });
    }

    /**
     * 更新蓝色箭头的颜色
     */
    private void updateArrowBlueWidgetColor(ColorStateList arrowBlueWidgetColor) {
        if (mArrowBlueImage != null) {
            Drawable mArrowBlueDrawable = VViewUtils.tintDrawableColor(mArrowBlueImage.getDrawable(), arrowBlueWidgetColor, PorterDuff.Mode.SRC_IN);
            mArrowBlueImage.setImageDrawable(mArrowBlueDrawable);
        }
    }

    /**
     * Falls back to mDefaultArrowBlueWidgetColor, which may still be null, when the colour mode is
     * below 1 or the primary colour is -1.
     */
    private ColorStateList getSystemColorStateList() {
        int colorMode = VThemeIconUtils.getSystemColorMode();
        if (colorMode >= 1) {
            int systemPrimaryColor = VThemeIconUtils.getSystemPrimaryColor();
            if (systemPrimaryColor != -1) {
                int[][] states = new int[2][];
                int[] colors = new int[2];

                int index = 0;
                // ColorStateList takes the first matching state set, so the pressed entry must
                // come before the empty set, which matches every state. Pressed uses alpha 77 of
                // 255, about 30%.
                states[index] = new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed};
                colors[index] = VResUtils.setAlphaComponent(systemPrimaryColor, 77);//alpha30
                index += 1;

                states[index] = new int[]{};
                colors[index] = systemPrimaryColor;
                return new ColorStateList(states, colors);
            }
        }
        return mDefaultArrowBlueWidgetColor;
    }

}
