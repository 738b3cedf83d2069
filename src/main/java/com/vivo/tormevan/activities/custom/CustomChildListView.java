/*
 * Makes a ListView measure tall enough for every item, which suits a list placed inside another
 * scrolling container.
 */
package com.vivo.tormevan.activities.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class CustomChildListView extends ListView {
    public CustomChildListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomChildListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure with the largest possible height so all items are shown
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // The size is shifted right by two because a measure spec keeps its mode in the top two
        // bits.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
