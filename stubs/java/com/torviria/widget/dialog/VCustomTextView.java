/*
 * Stand-in for the maker's dialog message text view: a TextView that tells its listener, after
 * each layout, whether the text has wrapped onto more than one line.
 */
package com.torviria.widget.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class VCustomTextView extends TextView {
    public interface OnTextViewChangeListener {
        void onViewChange(int maxLine, boolean isMultiLine);
    }

    private OnTextViewChangeListener mListener;
    private int mLastLineCount = -1;

    public VCustomTextView(Context context) {
        super(context);
    }

    public VCustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTextViewChangeListener(OnTextViewChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int lines = getLineCount();
        if (mListener != null && lines != mLastLineCount) {
            mLastLineCount = lines;
            mListener.onViewChange(getMaxLines(), lines > 1);
        }
    }
}
