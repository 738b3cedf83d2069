/*
 * Stand-in for the maker's toolbar widget (com.torviria.widget.toolbar.VToolbar): a plain bar
 * with a navigation button, a title and a bottom divider. The back icon codes (3859, 3909) show
 * appcompat's back arrow; other codes are taken as drawable ids.
 */
package com.torviria.widget.toolbar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class VToolbar extends LinearLayout {
    private static final int ICON_BACK = 3859;
    private static final int ICON_BACK_MERG_OS = 3909;

    private final ImageButton mNavigationView;
    private final TextView mTitleView;
    private final View mDivider;

    public VToolbar(Context context) {
        this(context, null);
    }

    public VToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float density = context.getResources().getDisplayMetrics().density;
        FrameLayout bar = new FrameLayout(context);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (56 * density)));
        mNavigationView = new ImageButton(context);
        mNavigationView.setBackgroundColor(Color.TRANSPARENT);
        mNavigationView.setContentDescription("back");
        bar.addView(mNavigationView, new FrameLayout.LayoutParams((int) (48 * density), LayoutParams.MATCH_PARENT, Gravity.START | Gravity.CENTER_VERTICAL));
        mTitleView = new TextView(context);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        mTitleView.setTextColor(Color.BLACK);
        FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL);
        titleParams.setMarginStart((int) (56 * density));
        bar.addView(mTitleView, titleParams);
        mDivider = new View(context);
        mDivider.setBackgroundColor(Color.LTGRAY);
        mDivider.setVisibility(GONE);
        addView(mDivider, new LayoutParams(LayoutParams.MATCH_PARENT, Math.max(1, (int) density)));
    }

    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
    }

    public CharSequence getTitle() {
        return mTitleView.getText();
    }

    public void showInCenter(boolean center) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mTitleView.getLayoutParams();
        params.gravity = (center ? Gravity.CENTER_HORIZONTAL : Gravity.START) | Gravity.CENTER_VERTICAL;
        mTitleView.setLayoutParams(params);
    }

    public void setNavigationIcon(int icon) {
        if (icon == ICON_BACK || icon == ICON_BACK_MERG_OS) {
            mNavigationView.setImageResource(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
        } else {
            mNavigationView.setImageResource(icon);
        }
    }

    public void setTitleViewAccessibilityHeading(boolean heading) {
        mTitleView.setAccessibilityHeading(heading);
    }

    public void setNavigationOnClickListener(OnClickListener listener) {
        mNavigationView.setOnClickListener(listener);
    }

    public void setTitleDividerVisibility(boolean visible) {
        mDivider.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setNavigationViewVisiable(int visibility) {
        mNavigationView.setVisibility(visibility);
    }
}
