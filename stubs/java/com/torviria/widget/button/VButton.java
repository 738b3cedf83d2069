/*
 * Stand-in for the maker's widget-library button com.torviria.widget.button.VButton: a frame with one
 * centred label. Draw type 1 is the outlined button, any other type the filled one.
 */
package com.torviria.widget.button;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torviria.core.utils.VTextWeightUtils;

public class VButton extends FrameLayout {
    private final TextView mButtonTextView;
    private int mColor = 0xFF456FFF;
    private int mDrawType;

    public VButton(Context context) {
        this(context, null);
    }

    public VButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mButtonTextView = new TextView(context);
        mButtonTextView.setGravity(Gravity.CENTER);
        addView(mButtonTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setClickable(true);
        updateBackground();
    }

    public TextView getButtonTextView() {
        return mButtonTextView;
    }

    public void setDrawType(int drawType) {
        mDrawType = drawType;
        updateBackground();
    }

    public void setFontWeight(int weight) {
        VTextWeightUtils.setTextWeightCustom(mButtonTextView, weight);
    }

    public void setText(CharSequence text) {
        mButtonTextView.setText(text);
    }

    public void setTextColor(int color) {
        mButtonTextView.setTextColor(color);
    }

    public void setTextColor(ColorStateList colors) {
        mButtonTextView.setTextColor(colors);
    }

    private void updateBackground() {
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(getResources().getDisplayMetrics().density * 12);
        if (mDrawType == 1) {
            background.setStroke(Math.max(1, (int) getResources().getDisplayMetrics().density), mColor);
        } else {
            background.setColor(mColor);
        }
        setBackground(background);
    }
}
