/*
 * A RelativeLayout that, once its children are inflated, holds references to the three TextViews
 * with the ids tv_tip_duration_limit, tv_sample_limit and tv_tip_speak_clearly.
 */
package com.vivo.tormevan.activities.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TrainerStatusTipView extends RelativeLayout {
    private TextView firstTip;
    private TextView secondTip;
    private TextView thirdTip;

    public TrainerStatusTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrainerStatusTipView(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children exist only after inflation finishes, so the lookups happen here rather than in
        // the constructors.
        firstTip =  (TextView) findViewById(com.vivo.tormevan.R.id.tv_tip_duration_limit);
        secondTip =  (TextView) findViewById(com.vivo.tormevan.R.id.tv_sample_limit);
        thirdTip =  (TextView) findViewById(com.vivo.tormevan.R.id.tv_tip_speak_clearly);
    }
}
