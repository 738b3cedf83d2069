/*
 * Stand-in for the maker's dialog content message view: the message text view of VCustomTextView.
 */
package com.torviria.widget.dialog;

import android.content.Context;
import android.util.AttributeSet;

public class VDialogContentMessageTextView extends VCustomTextView {
    public VDialogContentMessageTextView(Context context) {
        super(context);
    }

    public VDialogContentMessageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
