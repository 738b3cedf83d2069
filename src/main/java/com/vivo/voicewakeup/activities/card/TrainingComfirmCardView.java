/*
 * Shows a confirmation card for a trained wake-up word. initViews finds the views and picks the
 * word color, the retry button and the audition drawables by ROM version. bindData fills in the
 * word and, in care mode, the title from a TrainingFinishCardData. setAuditionPlaying switches the
 * audition icon between a static frame and a running frame animation. One click listener serves
 * both the retry button and the audition area, so the caller tells them apart by view, and
 * initViews must run before the other methods because they use the views it finds.
 */
package com.vivo.voicewakeup.activities.card;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.vivo.voicewakeup.R;
import com.vivo.voicewakeup.app.TormeVanApp;
import com.vivo.voicewakeup.helper.CardTextHelper;
import com.vivo.voicewakeup.model.BaseCardData;
import com.vivo.voicewakeup.model.TrainingFinishCardData;
import com.vivo.voicewakeup.utils.OsVersionHelper;

public class TrainingComfirmCardView extends BaseCardView {
    
    private TextView wordText, titleText;
    private Button retryButton;
    private View auditionView,auditionLine;
    private ImageView auditionImage;
    /**
     * Holds the animation started by setAuditionPlaying(true) so that a later
     * setAuditionPlaying(false) can stop it; it is null while nothing is playing.
     */
    private AnimationDrawable auditionAnimation;
    
    public TrainingComfirmCardView(Context context, ViewGroup container, int layoutId) {
        super(context, container, layoutId);
    }
    
    public TrainingComfirmCardView(Context context, AttributeSet attr) {
        super(context, attr);
    }
    
    public TrainingComfirmCardView(Context context) {
        super(context);
    }
    
    public TrainingComfirmCardView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }
    
    @Override
    public void initViews() {
        super.initViews();
        wordText = (TextView) findViewById(R.id.card_training_confirm_word);
        titleText = (TextView)findViewById(R.id.card_training_confirm_title);
        auditionLine = findViewById(R.id.card_training_confirm_audition_line);
        // ROM 12.0 and up tints the word blue; below that the word keeps the layout's color.
        if (OsVersionHelper.getRomVersion() >= 12.0){
            wordText.setTextColor(TormeVanApp.getInstance().getColor(R.color.color_blue_os11));
        }
        // The retry button id depends on ROM version. For example, 13.0 looks up the os20 button
        // while 12.5 still uses the older id, so only one of the two buttons ever receives the
        // click listener.
        if (OsVersionHelper.getRomVersion() >= 13.0F){
            retryButton = (Button) findViewById(R.id.card_training_comfirm_retry_os20);
        }else{
            retryButton = (Button) findViewById(R.id.card_training_comfirm_retry);
        }

        auditionView = findViewById(R.id.card_training_confirm_auditionView);
        auditionImage = (ImageView)findViewById(R.id.card_training_confirm_audition);
        // The static audition frame chosen here must match the one setAuditionPlaying(false)
        // restores, so change both together.
        if (OsVersionHelper.getRomVersion() < 12.0) {
            auditionView.setBackgroundResource(R.drawable.comfirm_audition_bg);
            auditionImage.setImageResource(R.drawable.ic_jovi_va_translate_playsound_playing_blue_3);
        } else {
            auditionView.setBackgroundResource(R.drawable.comfirm_audition_bg_os11);
            auditionImage.setImageResource(R.drawable.ic_jovi_va_translate_playsound_playing_3);
        }
    }
    
    @Override
    public void bindData(final BaseCardData cardData) {
        super.bindData(cardData);
        // super.bindData still runs with null; only the text update is skipped.
        if (cardData == null) {
            return;
        }
        
        // The cast throws ClassCastException if any other BaseCardData subtype is passed.
        TrainingFinishCardData data = (TrainingFinishCardData)cardData;
        String text = null;
        // Find-phone wins over care mode when both flags are set. Only care mode changes the
        // title; the other cases keep whatever title is already shown.
        if (data.isFindPhone()) {
            text = mContext.getResources().getString(R.string.command_find_phone);
        } else if (data.isCareMode()) {
            text = CardTextHelper.getCareModeWakeupWord(mContext, data.getWord());
            titleText.setText(R.string.card_training_care_mode_comfirm_title);
        } else {
            text = CardTextHelper.getWakeupWord(mContext, data.getWord());
        }
        // The chosen word is passed as the argument of the quotation format string, so the shown
        // text is that format applied to it.
        wordText.setText(mContext.getString(R.string.quotation, text));
    }
    
    @Override
    public void setOnClickListener(final OnClickListener listener) {
        // The null checks make a call before initViews do nothing. The same listener goes to both
        // views, and super is not called, so the card view itself gets no listener.
        if (retryButton != null) {
            retryButton.setOnClickListener(listener);
        }
        
        if (auditionView != null) {
            auditionView.setOnClickListener(listener);
        }
    }
    
    public void setAuditionPlaying(boolean playing) {
        if (playing) {
            if (OsVersionHelper.getRomVersion() < 12.0) {
                auditionImage.setImageResource(R.drawable.jovi_ani_translate_playsound_playing_blue);
            } else {
                auditionImage.setImageResource(
                        R.drawable.jovi_ani_translate_playsound_playing_blue_os11);
            }

            // The resource just set is cast directly, so it must be an AnimationDrawable; any
            // other drawable here would throw ClassCastException.
            auditionAnimation = (AnimationDrawable) auditionImage.getDrawable();
            auditionAnimation.start();
        } else {
            // Stopping is skipped when nothing was started, so calling with false twice only
            // resets the static frame.
            if (auditionAnimation != null) {
                auditionAnimation.stop();
                auditionAnimation = null;
            }
            if (OsVersionHelper.getRomVersion() < 12.0) {
                auditionImage.setImageResource(R.drawable.ic_jovi_va_translate_playsound_playing_blue_3);
            } else {
                auditionImage.setImageResource(R.drawable.ic_jovi_va_translate_playsound_playing_3);
            }
        }
    }
    
}
