/*
 * Card view whose initViews, run after inflation, looks up a LinearLayout container and an icon
 * ImageView. It also carries per-instance animation state: parallel tables of text sizes and
 * alphas, a visible count of 4, a current index, a Handler and an animating flag.
 */
package com.vivo.tormevan.activities.card;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.vivo.tormevan.R;

import java.util.ArrayList;
import java.util.List;

public class TrainingCardView extends BaseCardView {
    private final String TAG = "TrainingCardView";
    private LinearLayout container;
    private List<View> animatedViews = new ArrayList<>();
    /**
     * textSizes and alphas are read in pairs by index, running from 32 at full opacity down to 12
     * at 0.3; both hold five entries, so the valid indices are 0 to 4.
     */
    private final float[] textSizes = {32f, 20f, 17f, 14f, 12f};
    private final float[] alphas = {1.0f, 0.6f, 0.5f, 0.4f, 0.3f};
    private int visibleCount = 4;
    private int currentIndex = 0;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the view.
     */
    private Handler handler = new Handler();
    private boolean animating = false;
    private float[] previousScales = null;

    PathInterpolator interpolator = new PathInterpolator(0.25f, 0.25f, 0f, 1f);
    private ImageView iconView;

    public TrainingCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TrainingCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void initViews() {
        super.initViews();
        this.container = (LinearLayout) findViewById(R.id.states_contianer);
        this.iconView = (ImageView) findViewById(R.id.training_card_view_icon);
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
    }
}
