/*
 * Shows one training step at a time as a row of identical tip texts inside a ConstraintLayout,
 * plus a progress text formatted with the 1-based step and the step count. bindData sets the count
 * and the trained name, resets to the first step and builds the items; the current item is
 * centered and the others wait at the container's right edge. updateTrainIndex then slides the old
 * item out to the left and the new one to the center, and showWarningColor flashes the current
 * item red. mTrainIndex and mItemViews are shared by these methods and must stay consistent with
 * mItemCount.
 */
package com.vivo.tormevan.activities.card;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.torviria.core.utils.VTextWeightUtils;
import com.vivo.tormevan.R;
import com.vivo.tormevan.model.BaseCardData;
import com.vivo.tormevan.model.TrainingCardData;

import java.util.ArrayList;
import java.util.List;

import app.wakeup.WakeupConfigManager;

import app.util.DisplayUtils;
import app.util.TormeVanLog;
import app.util.SpecialStateUtil;

public class TrainingCard2View extends BaseCardView {
    /**
     * Default step count, used when bindData receives null; otherwise it is replaced by the data's
     * train count.
     */
    private int mItemCount = 3;
    private TextView mProgressText;
    private ConstraintLayout mItemContainer;
    private String mTrainingName;
    private final String TAG = "TrainingCard2View";
    /**
     * 0-based index of the centered item; the progress text shows it plus one.
     */
    private int mTrainIndex = 0;
    private List<TextView> mItemViews = new ArrayList<>();
    /**
     * Width used to center the sliding item. It starts as the screen width and is replaced by this
     * view's width in onSizeChanged.
     */
    private int mWidth;
    private final PathInterpolator mInterpolator = new PathInterpolator(0.4f, 0.0f, 0.2f, 1.0f);

    /**
     * Rebuilds every item from scratch, so any slid positions are discarded. The item at
     * mTrainIndex gets the centered params and the rest get the parked ones.
     */
    private void initItemViews(int count) {
        this.mItemViews.clear();
        this.mItemContainer.removeAllViews();

        String textString = this.context.getResources().getString(R.string.training_tip_msg3, new Object[]{this.mTrainingName});
        this.mProgressText.setText(this.context.getString(R.string.detail_training_progress_title_text, new Object[]{Integer.valueOf(this.mTrainIndex + 1), Integer.valueOf(count)}));
        this.mProgressText.setContentDescription(getContext().getString(R.string.detail_training_progress_title_text_TalkBack, new Object[]{Integer.valueOf(this.mTrainIndex + 1), Integer.valueOf(count)}));
        ConstraintLayout.LayoutParams activeParams = new ConstraintLayout.LayoutParams(-2, -2);
        // 0 is the parent id; pinning both start and end to the parent centers the item
        // horizontally.
        activeParams.startToStart = 0;
        activeParams.endToEnd = 0;
        activeParams.topToTop = 0;

        ConstraintLayout.LayoutParams inactiveParams = new ConstraintLayout.LayoutParams(-2, -2);
        // The item's start is pinned to the parent's end, which parks it just outside the right
        // edge until slideItems moves it.
        inactiveParams.startToEnd = 0;
        inactiveParams.topToTop = 0;

        boolean isBigSize = SpecialStateUtil.isFontScaleAtLeast(1.25f);
        // Example: with count 3 and mTrainIndex 0, item 0 is centered, items 1 and 2 are parked at
        // the right edge, and the progress arguments are (1, 3).
        for (int i = 0; i < count; i++) {
            TextView itemView = new TextView(this.context);
            itemView.setText(textString);
            itemView.setGravity(17);
            // Unit 1 is dp and unit 2 is sp, so at font scale 1.25 or more the size stops
            // following the font scale.
            itemView.setTextSize(isBigSize ? 1 : 2, 40.0f);
            itemView.setTextColor(getResources().getColor(R.color.trainingTipMsgColor, (Resources.Theme) null));
            VTextWeightUtils.setTextWeightCustom(itemView, 70);
            if (i == this.mTrainIndex) {
                this.mItemContainer.addView(itemView, activeParams);
            } else {
                this.mItemContainer.addView(itemView, inactiveParams);
            }
            this.mItemViews.add(itemView);
        }
        TormeVanLog.logDebug("TrainingCard2View", "initItemViews " + this.mItemViews);
    }

    /**
     * Moves view1 to X equal to minus view2's width, which is off the left edge when both items
     * share a width, and moves view2 to the horizontal center. For example, with mWidth 1080 and
     * view2 400px wide, view2 ends at X 340. Both animations run for 300ms on the shared curve and
     * start together.
     */
    private void slideItems(View view1, View view2) {
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(view1, View.X, new float[]{view1.getX(), ((float) (-view2.getWidth()))});
        animator1.setDuration(300);
        animator1.setInterpolator(this.mInterpolator);

        ObjectAnimator animator2 = ObjectAnimator.ofFloat(view2, View.X, new float[]{view2.getX(), (((float) this.mWidth) * 1.0f) / 2.0f - (((float) view2.getWidth()) * 1.0f) / 2.0f});
        animator2.setDuration(300);
        animator2.setInterpolator(this.mInterpolator);

        animator1.start();
        animator2.start();
    }

    public void initViews() {
        super.initViews();
        this.mItemContainer = (ConstraintLayout) findViewById(R.id.training_card_layout_2_container);
        this.mProgressText = (TextView) findViewById(R.id.accept_findphone_tip_progress_text);
        VTextWeightUtils.setTextWeightCustom(this.mProgressText, 65);
        this.mWidth = DisplayUtils.getScreenWidth(this.context);
    }

    public void bindData(BaseCardData cardData) {
        super.bindData(cardData);
        // The cast runs before the null check. A null argument skips the update and keeps the
        // previous count and name, but the code below still resets to step 0 and rebuilds.
        TrainingCardData trainingCardData = (TrainingCardData) cardData;
        if (trainingCardData != null) {
            this.mItemCount = trainingCardData.getTrainNum();
            if (trainingCardData.isFindPhone()) {
                this.mTrainingName = this.context.getResources().getString(R.string.find_phone_title_text);
            } else if (trainingCardData.isCareMode()) {
                this.mTrainingName = WakeupConfigManager.getDefaultCommandName(this.context, trainingCardData.getWordType());
            } else {
                this.mTrainingName = WakeupConfigManager.getWakeupWordFromArray(this.context, trainingCardData.getWordType());
            }
        }
        this.mTrainIndex = 0;
        initItemViews(this.mItemCount);
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Restores the normal color on every item and clears view animations; mTrainIndex and item
     * positions are left as they are.
     */
    public void resetItemColors() {
        for (int i = 0; i < this.mItemViews.size(); i++) {
            TextView itemView = this.mItemViews.get(i);
            itemView.setTextColor(getResources().getColor(R.color.trainingTipMsgColor, (Resources.Theme) null));
            itemView.clearAnimation();
        }
    }

    /**
     * Rebuilds at the current index without resetting it, so the same step stays centered.
     */
    public void refreshItems() {
        initItemViews(this.mItemCount);
    }

    /**
     * Only the current item animates. When warning, it goes to red in 50ms starting from the
     * normal color; otherwise it returns from its present color to normal in 250ms. All other
     * items snap to the normal color, and the animator drives the textColor property through
     * setTextColor.
     */
    public void showWarningColor(final boolean isWarning) {
        TormeVanLog.logDebug("TrainingCard2View", "showWarningColor warning " + isWarning + ", mTrainIndex:" + this.mTrainIndex);
        for (int i = 0; i < this.mItemViews.size(); i++) {
            TextView itemView = this.mItemViews.get(i);
            if (i == this.mTrainIndex) {
                int startColor = itemView.getCurrentTextColor();
                if (isWarning) {
                    startColor = getResources().getColor(R.color.trainingTipMsgColor, (Resources.Theme) null);
                }
                ObjectAnimator animator = ObjectAnimator.ofArgb(itemView, "textColor", new int[]{startColor, getResources().getColor(isWarning ? R.color.colorRed : R.color.trainingTipMsgColor, (Resources.Theme) null)});
                animator.setDuration(isWarning ? 50 : 250);
                animator.start();
            } else {
                itemView.setTextColor(getResources().getColor(R.color.trainingTipMsgColor, (Resources.Theme) null));
            }
        }
    }

    /**
     * Moving backward first resets to step 0 and rebuilds the items. Then, for an index below
     * mItemCount (for example 0 to 1 with three steps), item 0 slides out, item 1 slides in, and
     * the progress becomes (2, 3). A jump such as 0 to 2 slides item 2 in directly and leaves item
     * 1 parked. An index at or past mItemCount changes nothing.
     */
    public void updateTrainIndex(int index) {
        TormeVanLog.logDebug("TrainingCard2View", "updateTrainIndex cindex " + this.mTrainIndex + ", index " + index);
        if (this.mTrainIndex > index) {
            this.mTrainIndex = 0;
            initItemViews(this.mItemCount);
        }
        if (this.mTrainIndex != index && index < this.mItemCount) {
            // No slide starts when the current item is the last one.
            if (this.mTrainIndex < this.mItemViews.size() - 1) {
                slideItems(this.mItemViews.get(this.mTrainIndex), this.mItemViews.get(index));
            }
            if (index < this.mItemCount && index >= 0) {
                this.mTrainIndex = index;
                this.mProgressText.setText(this.context.getString(R.string.detail_training_progress_title_text, new Object[]{Integer.valueOf(index + 1), Integer.valueOf(this.mItemCount)}));
                this.mProgressText.setContentDescription(getContext().getString(R.string.detail_training_progress_title_text_TalkBack, new Object[]{Integer.valueOf(this.mTrainIndex + 1), Integer.valueOf(this.mItemCount)}));
            }
        }
    }

    /**
     * Unlike updateTrainIndex, trainNo is shown as given with no +1, so callers pass the 1-based
     * step.
     */
    public void updateProgressText(int trainNo) {
        this.mProgressText.setText(this.context.getString(R.string.detail_training_progress_title_text, new Object[]{Integer.valueOf(trainNo), Integer.valueOf(this.mItemCount)}));
        this.mProgressText.setContentDescription(getContext().getString(R.string.detail_training_progress_title_text_TalkBack, new Object[]{Integer.valueOf(trainNo), Integer.valueOf(this.mItemCount)}));
    }

    public TrainingCard2View(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TrainingCard2View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.mWidth = w;
    }
}
