/*
 * Keeps a TextView's left compound drawable level with its first visible line instead of its
 * vertical center, recomputing the offset after every layout, when the height and line count are
 * known.
 */
package com.vivo.tormevan.activities.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

public class TipPointText extends TextView {

    public TipPointText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TipPointText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void centerCompoundDrawable() {
        Drawable drawables = getCompoundDrawables()[0];
        if (drawables == null) {
            return;
        }
        int line = Math.min(getLineCount(), getMaxLines());
        int curTop;
        int top;
        int totalHeight = getHeight() - getCompoundPaddingBottom() - getCompoundPaddingTop();
        // TextView draws the drawable centred in the text area, so this offset moves it up to the
        // first line's centre; with 120 px and three lines, top = -60 + 20 = -40.
        top = -totalHeight / 2 + totalHeight / line / 2;
        curTop = top;
        int left = 0;
        drawables.setBounds(left, curTop, left +  drawables.getIntrinsicWidth(),
                curTop +  drawables.getIntrinsicHeight());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        centerCompoundDrawable();
    }
}
