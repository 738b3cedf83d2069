/*
 * Provides the shared base for list item rows built on ConstraintLayout: a title, subtitle,
 * summary, icon, badge and loading view, plus one trailing widget slot. Subclasses create those
 * views in initView and decide via centerInBaseline how the custom widget is centered vertically.
 * The slot is driven by mWidgetType through setWidgetType, which shows exactly one of arrow,
 * switch or custom view, or none, and toggles mRightBarrier with it. Enabling, disabling and
 * following the system color are pushed down to every child that exists, and getWidgetWidth and
 * measureTextWidth give subclasses measurements for laying out text next to the widget.
 */
package com.torviria.widget.listitem;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VPixelUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VThemeIconUtils;

import java.lang.reflect.Method;

public abstract class VListBase extends ConstraintLayout {
    protected static final float MAX_WIDTH_RATIO = 0.35f;
    public static final int WIDGET_ARROW_RIGHT = 2;
    public static final int WIDGET_CUSTOM = 4;
    public static final int WIDGET_NONE = 1;
    public static final int WIDGET_SWITCH = 3;
    /**
     * Cached once per process on first use by measureTextWidth and shared by every instance.
     */
    private static Method sMeasureTextMethod = null;
    protected ImageView mArrowView;
    protected ImageView mBadgeView;
    protected Context mContext;
    protected View mCustomWidget;
    /**
     * Read from the global theme setting when the instance is built; setFollowSystemColor can
     * change it later.
     */
    protected boolean mFollowSystemColor = VThemeIconUtils.getFollowSystemColor();
    protected ImageView mIconView;
    protected boolean mIsGlobalTheme;
    protected Barrier mLeftBarrier;
    protected ProgressBar mLoadingView;
    protected Barrier mRightBarrier;
    protected TextView mSubtitleView;
    protected TextView mSummaryView;
    protected View mSwitchView;
    protected TextView mTitleView;
    /**
     * Holds one of the WIDGET_ constants; it starts at WIDGET_NONE, so asking for WIDGET_NONE
     * first returns early from setWidgetType.
     */
    protected int mWidgetType;

    /**
     * When true, addCustomWidget pins the custom widget's top and bottom to R.id.guideline instead
     * of to the parent.
     */
    protected abstract boolean centerInBaseline();

    protected abstract void initView();

    /**
     * Called after each title change so subclasses can reposition the title once its visibility
     * and text are set.
     */
    protected abstract void updateTitlePosition();

    public VListBase(Context context) {
        super(context);
        this.mWidgetType = 1;
        this.mIsGlobalTheme = false;
    }

    public VListBase(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.mWidgetType = 1;
        this.mIsGlobalTheme = false;
    }

    public VListBase(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        this.mWidgetType = 1;
        this.mIsGlobalTheme = false;
    }

    /**
     * Only this constructor stores mContext and calls initView, which must create mArrowView and
     * mRightBarrier before setWidgetType is used.
     */
    public VListBase(Context context, AttributeSet attributeSet, int i, int i2) {
        super(context, attributeSet, i, i2);
        this.mWidgetType = 1;
        this.mIsGlobalTheme = false;
        this.mContext = context;
        initView();
    }

    /**
     * Hook run by setFollowSystemColor when the setting changes; it does nothing here.
     */
    protected void updateColor() {
    }

    /**
     * WIDGET_CUSTOM is rejected here because that type needs a view; use setCustomWidgetView
     * instead.
     */
    public void setWidgetType(int i) {
        if (i == 4) {
            throw new IllegalArgumentException("this interface can only pass default types");
        }
        setWidgetType(i, null);
    }

    public void setCustomWidgetView(int i) {
        setWidgetType(4, i);
    }

    public void setCustomWidgetView(View view) {
        setWidgetType(4, view);
    }

    /**
     * The layout is inflated without a parent, so the root comes back without layout params and
     * addCustomWidget falls back to default ones.
     */
    public void setWidgetType(int i, int i2) {
        View inflate = LayoutInflater.from(this.mContext).inflate(i2, (ViewGroup) null);
        if (inflate == null) {
            return;
        }
        setWidgetType(i, inflate);
    }

    /**
     * For the same non-custom type this returns early, but WIDGET_CUSTOM is always applied so the
     * custom view can be swapped. Every widget starts hidden and only the chosen one is shown; for
     * example, going from WIDGET_SWITCH to WIDGET_ARROW_RIGHT hides the switch, shows the arrow
     * and keeps the barrier visible, while WIDGET_NONE hides all of them and the barrier.
     */
    public void setWidgetType(int i, View view) {
        if (i == 4 && view == null) {
            throw new IllegalArgumentException("custom view can't be null");
        }
        if (this.mWidgetType == i && i != 4) {
            return;
        }
        this.mWidgetType = i;
        int switchVisibility = 8;
        int arrowVisibility = 8;
        int customVisibility = 8;
        int barrierVisibility = 8;
        if (i == 2) {
            arrowVisibility = 0;
            barrierVisibility = 0;
        } else if (i == 3) {
            addSwitchView();
            switchVisibility = 0;
            barrierVisibility = 0;
        } else if (i == 4) {
            // The previous custom view is detached from its parent before being replaced, so the
            // old one is not left in the layout.
            View view2 = this.mCustomWidget;
            if (view2 != null && (view2.getParent() instanceof ViewGroup)) {
                ((ViewGroup) this.mCustomWidget.getParent()).removeView(this.mCustomWidget);
            }
            this.mCustomWidget = view;
            // A view with no id (View.NO_ID, -1) gets R.id.widget so the barrier can reference it.
            addCustomWidget(view.getId() != -1 ? this.mCustomWidget.getId() : R.id.widget);
            customVisibility = 0;
            barrierVisibility = 0;
        }
        View view3 = this.mSwitchView;
        if (view3 != null) {
            view3.setVisibility(switchVisibility);
        }
        this.mArrowView.setVisibility(arrowVisibility);
        View view4 = this.mCustomWidget;
        if (view4 != null) {
            view4.setVisibility(customVisibility);
        }
        this.mRightBarrier.setVisibility(barrierVisibility);
    }

    /**
     * The widget is pinned to the parent end (constraint value 0 is the parent) and centered
     * vertically on either the guideline or the parent. A non-zero end margin set by the caller is
     * kept; otherwise 24dp is applied. The right barrier then references the switch, the arrow and
     * this widget id so text beside it stays left of whichever is visible.
     */
    private void addCustomWidget(int i) {
        ConstraintLayout.LayoutParams generateDefaultLayoutParams;
        View view = this.mCustomWidget;
        if (view == null) {
            return;
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) this.mCustomWidget.getParent()).removeView(this.mCustomWidget);
        }
        this.mCustomWidget.setId(i);
        if (this.mCustomWidget.getLayoutParams() != null) {
            generateDefaultLayoutParams = (ConstraintLayout.LayoutParams) this.mCustomWidget.getLayoutParams();
        } else {
            generateDefaultLayoutParams = generateDefaultLayoutParams();
        }
        generateDefaultLayoutParams.endToEnd = 0;
        generateDefaultLayoutParams.topToTop = centerInBaseline() ? R.id.guideline : 0;
        generateDefaultLayoutParams.bottomToBottom = centerInBaseline() ? R.id.guideline : 0;
        if (generateDefaultLayoutParams.getMarginEnd() == 0) {
            generateDefaultLayoutParams.setMarginEnd(VPixelUtils.dp2Px(24.0f));
        }
        addView(this.mCustomWidget, generateDefaultLayoutParams);
        this.mRightBarrier.setReferencedIds(new int[]{R.id.switch_btn, R.id.arrow, i});
    }

    /**
     * The switch is created lazily on first use and added hidden; setWidgetType makes it visible
     * afterwards. On later calls the existing view keeps its params and only its parent
     * constraints are set again.
     */
    private void addSwitchView() {
        View view = this.mSwitchView;
        if (view == null) {
            View createVMoveBoolButton = VComponentProxy.createVMoveBoolButton(this.mContext);
            this.mSwitchView = createVMoveBoolButton;
            VComponentProxy.enableFollowSystemColor(createVMoveBoolButton, this.mFollowSystemColor);
            this.mSwitchView.setId(R.id.switch_btn);
            this.mSwitchView.setVisibility(8);
            ConstraintLayout.LayoutParams generateDefaultLayoutParams = generateDefaultLayoutParams();
            generateDefaultLayoutParams.endToEnd = 0;
            generateDefaultLayoutParams.topToTop = 0;
            generateDefaultLayoutParams.bottomToBottom = 0;
            generateDefaultLayoutParams.setMarginEnd(VPixelUtils.dp2Px(20.0f));
            addView(this.mSwitchView, generateDefaultLayoutParams);
            return;
        }
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        if (layoutParams == null) {
            return;
        }
        layoutParams.endToEnd = 0;
        layoutParams.topToTop = 0;
        layoutParams.bottomToBottom = 0;
    }

    public TextView getTitleView() {
        return this.mTitleView;
    }

    public TextView getSubtitleView() {
        return this.mSubtitleView;
    }

    public TextView getSummaryView() {
        return this.mSummaryView;
    }

    public ImageView getIconView() {
        return this.mIconView;
    }

    public ImageView getArrowView() {
        return this.mArrowView;
    }

    public ImageView getBadgeView() {
        return this.mBadgeView;
    }

    public View getCustomWidget() {
        return this.mCustomWidget;
    }

    public void setTitle(CharSequence charSequence) {
        this.mTitleView.setVisibility(TextUtils.isEmpty(charSequence) ? 8 : 0);
        this.mTitleView.setText(charSequence);
        updateTitlePosition();
    }

    public void setTitleAndColor(CharSequence charSequence, ColorStateList colorStateList) {
        this.mTitleView.setVisibility(TextUtils.isEmpty(charSequence) ? 8 : 0);
        this.mTitleView.setText(charSequence);
        this.mTitleView.setTextColor(colorStateList);
        updateTitlePosition();
    }

    public void setSummary(CharSequence charSequence) {
        this.mSummaryView.setVisibility(TextUtils.isEmpty(charSequence) ? 8 : 0);
        this.mSummaryView.setText(charSequence);
    }

    /**
     * Returns measured width plus end margin of the active widget, so it is only meaningful after
     * a measure pass. For example, an arrow measured at 24px with a 20px end margin gives 44; a
     * hidden widget or WIDGET_NONE gives 0.
     */
    protected int getWidgetWidth() {
        int i = this.mWidgetType;
        if (i == 2) {
            if (this.mArrowView.getVisibility() != 8) {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) this.mArrowView.getLayoutParams();
                return this.mArrowView.getMeasuredWidth() + layoutParams.getMarginEnd();
            }
            return 0;
        } else if (i == 3) {
            if (this.mSwitchView.getVisibility() != 8) {
                ConstraintLayout.LayoutParams layoutParams2 = (ConstraintLayout.LayoutParams) this.mSwitchView.getLayoutParams();
                return this.mSwitchView.getMeasuredWidth() + layoutParams2.getMarginEnd();
            }
            return 0;
        } else {
            View view = this.mCustomWidget;
            if (i != 4 || view == null || view.getVisibility() == 8) {
                return 0;
            }
            ViewGroup.MarginLayoutParams marginLayoutParams = (ConstraintLayout.LayoutParams) this.mCustomWidget.getLayoutParams();
            return this.mCustomWidget.getMeasuredWidth() + marginLayoutParams.getMarginEnd();
        }
    }

    /**
     * Enabled views are fully opaque; disabled ones drop to 0.4 alpha in night mode and 0.3
     * otherwise.
     */
    private void setViewAlpha(View view, boolean z) {
        float f;
        if (VThemeIconUtils.isNightMode(this.mContext)) {
            if (z) {
                f = 1.0f;
            } else {
                f = 0.4f;
            }
            view.setAlpha(f);
            return;
        }
        float f2 = 0.3f;
        if (z) {
            f2 = 1.0f;
        }
        view.setAlpha(f2);
    }

    /**
     * Each child is faded and enabled only if it exists, since subclasses may not create every
     * view; the switch view is only enabled or disabled, with no alpha change.
     */
    @Override // android.view.View
    public void setEnabled(boolean z) {
        super.setEnabled(z);
        TextView textView = this.mTitleView;
        if (textView != null) {
            setViewAlpha(textView, z);
            this.mTitleView.setEnabled(z);
        }
        TextView textView2 = this.mSubtitleView;
        if (textView2 != null) {
            setViewAlpha(textView2, z);
            this.mSubtitleView.setEnabled(z);
        }
        TextView textView3 = this.mSummaryView;
        if (textView3 != null) {
            setViewAlpha(textView3, z);
            this.mSummaryView.setEnabled(z);
        }
        ImageView imageView = this.mIconView;
        if (imageView != null) {
            setViewAlpha(imageView, z);
            this.mIconView.setEnabled(z);
        }
        ImageView imageView2 = this.mBadgeView;
        if (imageView2 != null) {
            setViewAlpha(imageView2, z);
            this.mBadgeView.setEnabled(z);
        }
        ProgressBar progressBar = this.mLoadingView;
        if (progressBar != null) {
            setViewAlpha(progressBar, z);
            this.mLoadingView.setEnabled(z);
        }
        ImageView imageView3 = this.mArrowView;
        if (imageView3 != null) {
            setViewAlpha(imageView3, z);
            this.mArrowView.setEnabled(z);
        }
        View view = this.mSwitchView;
        if (view != null) {
            view.setEnabled(z);
        }
        View view2 = this.mCustomWidget;
        if (view2 != null) {
            setViewAlpha(view2, z);
            this.mCustomWidget.setEnabled(z);
        }
    }

    /**
     * On SDK levels above 33 the Paint method named measureTextUseFLayout is looked up by
     * reflection once, cached and invoked; any failure in lookup, access, invocation or parsing
     * falls back to Paint.measureText and logs the error. Lower levels always use
     * Paint.measureText.
     */
    protected float measureTextWidth(TextView textView) {
        Paint paint = textView.getPaint();
        String charSequence = textView.getText().toString();
        if (Build.VERSION.SDK_INT > 33) {
            try {
                if (sMeasureTextMethod == null) {
                    Method declaredMethod = Paint.class.getDeclaredMethod("measureTextUseFLayout", String.class);
                    sMeasureTextMethod = declaredMethod;
                    declaredMethod.setAccessible(true);
                }
                return Float.parseFloat(sMeasureTextMethod.invoke(paint, charSequence).toString());
            } catch (Exception e) {
                float measureText = paint.measureText(charSequence);
                VLogUtils.e("VListBase", "measureTextUseFLayout error:" + e.getMessage());
                return measureText;
            }
        }
        return paint.measureText(charSequence);
    }

    /**
     * Acts only on a real change, then recolors through updateColor and passes the new setting to
     * the switch if it has been created.
     */
    public void setFollowSystemColor(boolean z) {
        if (this.mFollowSystemColor != z) {
            this.mFollowSystemColor = z;
            updateColor();
            View view = this.mSwitchView;
            if (view != null) {
                VComponentProxy.enableFollowSystemColor(view, this.mFollowSystemColor);
            }
        }
    }

    /**
     * Compares the merged ROM version reported for this context against 14.0, so 14.0 itself
     * counts as true.
     */
    protected boolean isRom14() {
        return VRomVersionUtils.getMergedRomVersion(this.mContext) >= 14.0f;
    }
}
