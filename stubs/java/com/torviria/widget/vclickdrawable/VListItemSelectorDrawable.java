/*
 * Stand-in for the maker's list-item press drawable: grey while pressed, clear otherwise.
 */
package com.torviria.widget.vclickdrawable;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;

public class VListItemSelectorDrawable extends StateListDrawable {
    public VListItemSelectorDrawable(Context context) {
        this(context, 0x1F000000);
    }

    /** Pressed rows show the given fill colour instead of the default grey. */
    public VListItemSelectorDrawable(Context context, int fillColor) {
        addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(fillColor));
        addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));
    }
}
