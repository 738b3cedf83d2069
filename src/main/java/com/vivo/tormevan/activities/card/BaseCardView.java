/*
 * Base LinearLayout for cards: it keeps the constructing Context in a protected field and calls
 * initViews once inflation finishes, so subclasses look up children there and fill them in
 * bindData.
 */
package com.vivo.tormevan.activities.card;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.vivo.tormevan.model.BaseCardData;

public class BaseCardView extends LinearLayout {
    protected Context context;

    public void bindData(BaseCardData baseCardData) {
    }

    public void initViews() {
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children exist only after inflation ends, so subclass lookups in initViews are safe to
        // run from here.
        initViews();
    }


    public BaseCardView(Context context2, AttributeSet attributeSet) {
        this(context2, attributeSet, 0);
    }

    public BaseCardView(Context context2, AttributeSet attributeSet, int defStyleAttr) {
        super(context2, attributeSet, defStyleAttr);
        this.context = context2;
    }
}
