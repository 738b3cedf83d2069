/*
 * Shows the tip card at the start of training: a title, and a content line naming what is being
 * trained. bindData picks that name from the card data and formats it into the content text.
 * initViews and updateLayout size both texts by font scale, switching to dp units past set
 * thresholds so the text stops growing with the user's font size.
 */
package com.vivo.tormevan.activities.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.torviria.core.utils.VTextWeightUtils;
import com.vivo.tormevan.R;
import com.vivo.tormevan.model.BaseCardData;
import com.vivo.tormevan.model.TrainingFinishCardData;

import app.wakeup.WakeupConfigManager;

import app.util.SpecialStateUtil;

public class TrainingBeginTipCardView extends BaseCardView {
    private TextView mTitleText;
    private TextView mContentText;
    private String mTimeString;

    public void initViews() {
        super.initViews();
        this.mTitleText = (TextView) findViewById(R.id.title_text);
        this.mContentText = (TextView) findViewById(R.id.content_text);
        VTextWeightUtils.setTextWeightCustom(this.mTitleText, 60);
        VTextWeightUtils.setTextWeightCustom(this.mContentText, 70);
        boolean isFontScaleAtLeast156 = SpecialStateUtil.isFontScaleAtLeast(1.56f);
        // Unit 1 is dp and unit 2 is sp. At font scale 1.56 or above the title is fixed at 46dp;
        // below that it stays at 28sp and follows the font scale.
        this.mTitleText.setTextSize(isFontScaleAtLeast156 ? 1 : 2, isFontScaleAtLeast156 ? 46.0f : 28.0f);
        this.mContentText.setTextSize(SpecialStateUtil.isFontScaleAtLeast(1.26f) ? 1 : 2, 40.0f);
    }

    public void bindData(BaseCardData cardData) {
        super.bindData(cardData);
        if (cardData != null) {
            // The cast requires a TrainingFinishCardData; null data skips this block and leaves
            // the previous text in place.
            TrainingFinishCardData data = (TrainingFinishCardData) cardData;
            // Find-phone takes priority over care mode; if neither applies, the wake-up word for
            // the word type is used.
            if (data.isFindPhone()) {
                this.mTimeString = this.context.getResources().getString(R.string.find_phone_title_text);
            } else if (data.isCareMode()) {
                this.mTimeString = WakeupConfigManager.getDefaultCommandName(this.context, data.getWordType());
            } else {
                this.mTimeString = WakeupConfigManager.getWakeupWordFromArray(this.context, data.getWordType());
            }
            this.mContentText.setText(this.context.getString(R.string.training_tip_msg3, this.mTimeString));
        }
    }

    /**
     * The title size and its alternate top margin also follow the live 1.56 font-scale check. The
     * density flag alone picks dp or sp for the content size, and either flag switches the content
     * to the _f top margin.
     */
    public void updateLayout(boolean fontScaling, boolean density) {
        boolean fontScale = SpecialStateUtil.isFontScaleAtLeast(1.56f);
        ConstraintLayout.LayoutParams titleParams = (ConstraintLayout.LayoutParams) this.mTitleText.getLayoutParams();
        titleParams.topMargin = getResources().getDimensionPixelSize((fontScaling || fontScale) ? R.dimen.training_begin_title_margin_top_f : R.dimen.training_begin_title_margin_top);
        this.mTitleText.setTextSize(fontScale ? 1 : 2, fontScale ? 46.0f : 28.0f);
        this.mTitleText.setLayoutParams(titleParams);
        this.mContentText.setTextSize(density ? 1 : 2, 40.0f);
        ConstraintLayout.LayoutParams contentParams = (ConstraintLayout.LayoutParams) this.mContentText.getLayoutParams();
        contentParams.topMargin = getResources().getDimensionPixelSize((fontScaling || density) ? R.dimen.training_begin_content_margin_top_f : R.dimen.training_begin_content_margin_top);
        this.mContentText.setLayoutParams(contentParams);
    }

    public TrainingBeginTipCardView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public TrainingBeginTipCardView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    /**
     * Empty override: listeners passed in are dropped, so clicks set through this call never reach
     * the card.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {

    }
}
