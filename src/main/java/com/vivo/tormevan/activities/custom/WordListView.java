/*
 * A ListView that consumes every move event without dispatching it, so dragging never scrolls the
 * list or reaches its rows, while down, up and other actions are dispatched as usual.
 */
package com.vivo.tormevan.activities.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class WordListView extends ListView {

    public WordListView(Context context,
                        AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    public WordListView(Context context,
                        AttributeSet attrs,
                        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
