/*
 * Builds a result card with a title, a card image, a mascot image and six bubbles that drop in on
 * a staggered animation. initViews finds the views and posts createBubbles followed by
 * buildBubbleAnimations, which inflate the bubbles into the container, hidden at alpha 0, and make
 * one AnimatorSet per bubble. bindData resolves the wake word and calls updateLayout, which sets
 * the title and fixed sizes and, through setBubbleParams, moves the bubbles and rebuilds their
 * animators. bubbleItems is the shared state: its order ties each bubble to its position
 * dimensions, its view and its animator. startBubbleAnimations plays whatever animators were last
 * built, so it does nothing before a build.
 */
package com.vivo.tormevan.activities.card;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;

import app.util.BuildVersionUtils;
import app.util.DisplayUtils;
import app.util.SpecialStateUtil;
import app.util.TormeVanLog;
import app.voice.BubbleItem;
import app.wakeup.WakeupConfigManager;

import com.torviria.core.utils.VTextWeightUtils;
import com.vivo.tormevan.R;
import com.vivo.tormevan.model.BaseCardData;
import com.vivo.tormevan.model.TrainingFinishCardData;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import java.util.ArrayList;
import java.util.List;

public class TrainingFinishCardView extends BaseCardView {
    private ConstraintLayout bubbleContainer;
    private ImageView cardImage, mascotImage;
    private TextView titleText;
    private View actionButton, bottomBar;
    /**
     * Set by bindData and read by updateTitle; null until a card has been bound.
     */
    private String wordName;
    /**
     * Six bubbles in fixed creation order; setBubbleParams relies on index i matching the i-th
     * position dimension pair.
     */
    private List<BubbleItem> bubbleItems = new ArrayList<>();
    /**
     * Rebuilt from scratch on every build and filled in reverse bubble order, so index 0 animates
     * the last bubble.
     */
    private List<AnimatorSet> bubbleAnimators = new ArrayList<>();
    /**
     * decelerateInterpolator and scaleInterpolator use the same curve, as do easeInOutInterpolator
     * and settleInterpolator.
     */
    private PathInterpolator decelerateInterpolator = new PathInterpolator(0.2f, 0.6f, 0.6f, 1.0f);
    private PathInterpolator easeInOutInterpolator = new PathInterpolator(0.19f, 0.0f, 0.31f, 1.0f);
    private PathInterpolator fadeInterpolator = new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f);
    private PathInterpolator scaleInterpolator = new PathInterpolator(0.2f, 0.6f, 0.6f, 1.0f);
    private PathInterpolator settleInterpolator = new PathInterpolator(0.19f, 0.0f, 0.31f, 1.0f);

    public TrainingFinishCardView(Context context, AttributeSet attrs) { super(context, attrs); }
    public TrainingFinishCardView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    /**
     * Each bubble gets one set: a drop with fade-in and grow, then a small shrink to scale 1.0.
     * The start positions are captured from each bubble's current point, so the build has to run
     * again whenever those points change.
     */
    private void buildBubbleAnimations() {
        bubbleAnimators.clear();
        // One drop-in, bounce and settle animation per bubble, staggered from the last bubble to the first
        for (int idx = bubbleItems.size() - 1; idx >= 0; idx--) {
            View bubbleView = bubbleItems.get(idx).getView();
            float baseY = bubbleItems.get(idx).getPoint().y;
            // View.Y is the top within the container and baseY is the bubble's top margin, so with
            // baseY 300 px the bubble moves from 211 to 321 in 416 ms, then back to 300 in 583 ms.
            // The offsets are raw pixels, so the distance does not scale with density.
            ObjectAnimator yStart = ObjectAnimator.ofFloat(bubbleView, View.Y, baseY - 89.0f, baseY + 21.0f);
            ObjectAnimator yEnd = ObjectAnimator.ofFloat(bubbleView, View.Y, baseY + 21.0f, baseY);
            ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(bubbleView, View.ALPHA, 0.0f, 1.0f);
            // Scale grows from 0.65 to 1.01 while the drop runs, then the second pair brings it
            // from 1.01 to 1.0.
            ObjectAnimator scaleXStart = ObjectAnimator.ofFloat(bubbleView, View.SCALE_X, 0.65f, 1.01f);
            ObjectAnimator scaleYStart = ObjectAnimator.ofFloat(bubbleView, View.SCALE_Y, 0.65f, 1.01f);
            ObjectAnimator scaleXEnd = ObjectAnimator.ofFloat(bubbleView, View.SCALE_X, 1.01f, 1.0f);
            ObjectAnimator scaleYEnd = ObjectAnimator.ofFloat(bubbleView, View.SCALE_Y, 1.01f, 1.0f);
            yStart.setInterpolator(decelerateInterpolator);
            yEnd.setInterpolator(easeInOutInterpolator);
            alphaAnim.setInterpolator(fadeInterpolator);
            scaleXStart.setInterpolator(scaleInterpolator);
            scaleYStart.setInterpolator(scaleInterpolator);
            scaleXEnd.setInterpolator(settleInterpolator);
            scaleYEnd.setInterpolator(settleInterpolator);
            yStart.setDuration(416L);
            yEnd.setDuration(583L);
            alphaAnim.setDuration(300L);
            scaleXStart.setDuration(416L);
            scaleYStart.setDuration(416L);
            scaleXEnd.setDuration(583L);
            scaleYEnd.setDuration(583L);
            // With six bubbles, index 5 starts at 0 ms and each earlier index waits 116 ms more,
            // so index 0 waits 580 ms.
            long delay = (bubbleItems.size() - 1 - idx) * 116L;
            AnimatorSet overallSet = new AnimatorSet();
            AnimatorSet ySequence = new AnimatorSet();
            AnimatorSet bounceAndFade = new AnimatorSet();
            AnimatorSet scaleDown = new AnimatorSet();
            ySequence.playSequentially(yStart, yEnd);
            // The drop sequence lasts 416 + 583 = 999 ms and is the longest member, so this phase
            // takes 999 ms; with the 583 ms shrink after it, each set runs 1582 ms after its
            // delay, and the last one ends about 2162 ms after start.
            bounceAndFade.playTogether(ySequence, alphaAnim, scaleXStart, scaleYStart);
            scaleDown.playTogether(scaleXEnd, scaleYEnd);
            overallSet.playSequentially(bounceAndFade, scaleDown);
            overallSet.setStartDelay(delay);
            // startTime is set once this set's onAnimationStart fires; the end log subtracts the
            // stagger delay from the time since then.
            overallSet.addListener(new AnimatorListenerAdapter() {
                long startTime = 0L;
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    TormeVanLog.logDebug("TrainingFinishCardView", "onAnimationEnd "
                            + (System.currentTimeMillis() - startTime - delay));
                }
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    startTime = System.currentTimeMillis();
                    TormeVanLog.logDebug("TrainingFinishCardView", "onAnimationStart " + startTime);
                }
            });
            bubbleAnimators.add(overallSet);
        }
    }

    /**
     * Inflates one view per bubble into bubbleContainer, anchored to cardImage, and stores each
     * view back into its BubbleItem for later layout and animation; repeated calls clear the list
     * but do not remove earlier views from the container.
     */
    private void createBubbles() {
        bubbleItems.clear();
        // The right-aligned flag alternates, starting with true for the first bubble, which picks
        // both the anchoring side and the bubble layout.
        bubbleItems.add(new BubbleItem(new Point(getResources().getDimensionPixelSize(R.dimen.dimen_bubble_point_x_train_done_first), getResources().getDimensionPixelSize(R.dimen.dimen_bubble_point_y_train_done_first)), true,
                R.drawable.vw_training_success_icon_playback, R.string.vw_train_finish_bubble_play_back, R.drawable.vw_training_success_bubble_bg_playback));
        bubbleItems.add(new BubbleItem(new Point(getResources().getDimensionPixelSize(R.dimen.dimen_bubble_point_x_train_done_second), getResources().getDimensionPixelSize(R.dimen.dimen_bubble_point_y_train_done_second)), false,
                R.drawable.vw_training_success_icon_share, R.string.vw_train_finish_bubble_share_words, R.drawable.vw_training_success_bubble_bg_share));
        bubbleItems.add(new BubbleItem(new Point(getResources().getDimensionPixelSize(R.dimen.dimen_bubble_point_x_train_done_third), getResources().getDimensionPixelSize(R.dimen.dimen_bubble_point_y_train_done_third)), true,
                R.drawable.vw_training_success_icon_chase, R.string.vw_train_finish_bubble_chase_me, R.drawable.vw_training_success_bubble_bg_chase));
        bubbleItems.add(new BubbleItem(new Point(getResources().getDimensionPixelSize(R.dimen.dimen_bubble_point_x_train_done_fourth), getResources().getDimensionPixelSize(R.dimen.dimen_bubble_point_y_train_done_fourth)), false,
                R.drawable.vw_training_success_icon_ring_card, R.string.vw_train_finish_bubble_ring_missed_call, R.drawable.vw_training_success_bubble_bg_ring_card));
        bubbleItems.add(new BubbleItem(new Point(getResources().getDimensionPixelSize(R.dimen.dimen_bubble_point_x_train_done_fifth), getResources().getDimensionPixelSize(R.dimen.dimen_bubble_point_y_train_done_fifth)), true,
                R.drawable.vw_training_success_icon_navigation, R.string.vw_train_finish_bubble_map_navigation, R.drawable.vw_training_success_bubble_bg_navigation));
        bubbleItems.add(new BubbleItem(new Point(getResources().getDimensionPixelSize(R.dimen.dimen_bubble_point_x_train_done_sixth), getResources().getDimensionPixelSize(R.dimen.dimen_bubble_point_y_train_done_sixth)), false,
                R.drawable.vw_training_success_icon_isometer, R.string.vw_train_finish_bubble_stop_watch, R.drawable.vw_training_success_bubble_bg_isometer));

        // Uses the same test as updateLayout; both must stay in step, or the bubbles jump between
        // creation and the first rebind.
        boolean isTextScaled = getResources().getConfiguration().fontScale > 1.1f
                || SpecialStateUtil.isFontWeightLarge() || DisplayUtils.isPadMode(context);
        // Bubbles move closer to the card image when the text is scaled
        int gap = isTextScaled ? getResources().getDimensionPixelSize(R.dimen.dimen_bubble_layout_rl_margin_top) : 0;

        for (BubbleItem bubble : bubbleItems) {
            // -2 is WRAP_CONTENT for both width and height.
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(-2, -2);
            if (bubble.isRightAligned()) {
                params.endToEnd = cardImage.getId();
                // The gap only shortens the horizontal margin: a point x of 48 px with a 16 px gap
                // gives a 32 px margin from the card image edge, while the y value is used
                // unchanged.
                params.rightMargin = bubble.getPoint().x - gap;
            } else {
                params.startToStart = cardImage.getId();
                params.leftMargin = bubble.getPoint().x - gap;
            }
            // 0 is ConstraintLayout's PARENT_ID, so the y dimension becomes the bubble's top
            // margin inside the container, which is the baseY the animation returns to.
            params.topToTop = 0;
            params.topMargin = bubble.getPoint().y;
            // Inflating with a null root discards the layout's own root params, so the params
            // built in this loop are the ones applied by addView.
            View bubbleView = LayoutInflater.from(context).inflate(
                    bubble.isRightAligned() ? R.layout.vw_training_success_item_bubble_right : R.layout.vw_training_success_item_bubble,
                    null);
            ImageView bubbleIcon = bubbleView.findViewById(R.id.bv_success_item_img);
            TextView bubbleText = bubbleView.findViewById(R.id.bv_success_item_text);
            bubbleIcon.setImageResource(bubble.getIconRes());
            bubbleText.setText(getResources().getString(bubble.getTextRes()));
            bubbleText.setTextColor(getResources().getColor(R.color.vw_text_color, null));
            VTextWeightUtils.setTextWeightCustom(bubbleText, 65);
            bubbleView.setBackground(getResources().getDrawable(bubble.getBackgroundRes(), null));
            bubbleView.setContentDescription(getResources().getString(bubble.getTextRes()));
            // 1 is IMPORTANT_FOR_ACCESSIBILITY_YES; with the content description and focusability,
            // each bubble can be reached on its own by a screen reader.
            bubbleView.setImportantForAccessibility(1);
            bubbleView.setFocusable(true);
            bubbleView.setFocusableInTouchMode(true);
            // Keeps every bubble invisible until its alpha animator fades it in, so nothing shows
            // until startBubbleAnimations runs.
            bubbleView.setAlpha(0.0f);
            bubbleContainer.addView(bubbleView, params);
            bubble.setView(bubbleView);
        }
    }

    private void updateTitle(boolean isFold, boolean isLargeText) {
        // The fold variant of the title is used only on a fold main screen without scaled text;
        // every other case uses the normal string.
        if (isFold && !isLargeText) {
            titleText.setText(getContext().getString(R.string.vw_train_finish_success_text_fold, wordName));
        } else {
            titleText.setText(getContext().getString(R.string.vw_train_finish_success_text, wordName));
        }
    }

    /**
     * Reads the six position dimensions again and applies them to the existing bubble views. If
     * this runs before the posted createBubbles, bubbleItems is empty, so nothing is moved, and
     * the posted task builds the bubbles later.
     */
    private void setBubbleParams(boolean isTextScaled) {
        List<Point> positions = new ArrayList<>();
        positions.add(new Point(getResources().getDimensionPixelSize(R.dimen.dimen_bubble_point_x_train_done_first),
                getResources().getDimensionPixelSize(R.dimen.dimen_bubble_point_y_train_done_first)));
        positions.add(new Point(getResources().getDimensionPixelSize(R.dimen.dimen_bubble_point_x_train_done_second),
                getResources().getDimensionPixelSize(R.dimen.dimen_bubble_point_y_train_done_second)));
        positions.add(new Point(getResources().getDimensionPixelSize(R.dimen.dimen_bubble_point_x_train_done_third),
                getResources().getDimensionPixelSize(R.dimen.dimen_bubble_point_y_train_done_third)));
        positions.add(new Point(getResources().getDimensionPixelSize(R.dimen.dimen_bubble_point_x_train_done_fourth),
                getResources().getDimensionPixelSize(R.dimen.dimen_bubble_point_y_train_done_fourth)));
        positions.add(new Point(getResources().getDimensionPixelSize(R.dimen.dimen_bubble_point_x_train_done_fifth),
                getResources().getDimensionPixelSize(R.dimen.dimen_bubble_point_y_train_done_fifth)));
        positions.add(new Point(getResources().getDimensionPixelSize(R.dimen.dimen_bubble_point_x_train_done_sixth),
                getResources().getDimensionPixelSize(R.dimen.dimen_bubble_point_y_train_done_sixth)));

        // Takes the caller's isTextScaled rather than recomputing it, so updateLayout decides the
        // gap for both the title and the bubbles.
        int gap = isTextScaled ? getResources().getDimensionPixelSize(R.dimen.dimen_bubble_layout_rl_margin_top) : 0;
        for (int i = 0; i < bubbleItems.size(); i++) {
            BubbleItem bubble = bubbleItems.get(i);
            bubble.setPoint(positions.get(i));
            View bubbleView = bubble.getView();
            // The cast holds because createBubbles added every bubble with
            // ConstraintLayout.LayoutParams.
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) bubbleView.getLayoutParams();
            if (bubble.isRightAligned()) {
                params.rightMargin = bubble.getPoint().x - gap;
            } else {
                params.leftMargin = bubble.getPoint().x - gap;
            }
            params.topMargin = bubble.getPoint().y;
            bubbleView.setLayoutParams(params);
        }
        // Rebuilt here because the existing animators hold the old baseY values and would drop the
        // bubbles to their former positions.
        buildBubbleAnimations();
    }

    @Override
    public void initViews() {
        super.initViews();
        // ROM 13.0 and newer use vw_edit_success_enter and older ROMs vw_setting_success_enter;
        // this view gets the setting label and the listener from setOnClickListening.
        actionButton = BuildVersionUtils.getRomVersion() >= 13.0f
                ? findViewById(R.id.vw_edit_success_enter)
                : findViewById(R.id.vw_setting_success_enter);
        ViewCompat.replaceAccessibilityAction(actionButton, AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK,
                getResources().getString(R.string.setting), null);
        bubbleContainer = findViewById(R.id.vw_success_bubble_container);
        cardImage = findViewById(R.id.vw_success_card_image);
        mascotImage = findViewById(R.id.vw_success_mascot_image);
        bottomBar = findViewById(R.id.bottom_bar);
        titleText = findViewById(R.id.vw_edit_enroll_success_text);
        VTextWeightUtils.setTextWeightCustom(titleText, 70);
        // Posting moves bubble creation to a later pass of the UI thread, after initViews returns;
        // the animators are built in the same task, so they exist as soon as the bubbles do.
        bubbleContainer.post(new Runnable() {
            @Override
            public void run() {
                createBubbles();
                buildBubbleAnimations();
            }
        });
    }

    @Override
    public void bindData(BaseCardData cardData) {
        super.bindData(cardData);
        if (cardData != null) {
            // Assumes every non-null card is a TrainingFinishCardData; the wake word is chosen
            // with find-phone first, then care mode, then lookup by word type.
            TrainingFinishCardData data = (TrainingFinishCardData) cardData;
            if (data.isFindPhone()) {
                wordName = context.getResources().getString(R.string.vw_find_phone_word);
            } else if (data.isCareMode()) {
                wordName = WakeupConfigManager.getDefaultCommandName(context, data.getWordType());
            } else {
                wordName = WakeupConfigManager.getWakeupWordFromArray(context, data.getWordType());
            }
            // Runs after wordName is set, because updateTitle formats it into the title string.
            updateLayout();
        }
    }

    /**
     * Sets the title text and margins, the container's top margin, the bubble positions, the card
     * and mascot sizes and the bottom bar height from dimension resources; it can run again to
     * reapply them.
     */
    public void updateLayout() {
        boolean isFold = SpecialStateUtil.isFoldMainScreen();
        boolean isTextScaled = getResources().getConfiguration().fontScale > 1.1f
                || SpecialStateUtil.isFontWeightLarge() || DisplayUtils.isPadMode(context);
        updateTitle(isFold, isTextScaled);

        ConstraintLayout.LayoutParams titleParams = (ConstraintLayout.LayoutParams) titleText.getLayoutParams();
        // -1 is MATCH_PARENT, so the title spans its parent between the two side margins.
        titleParams.width = -1;
        titleParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.pl_dimen_16);
        titleParams.topMargin = getResources().getDimensionPixelSize(R.dimen.setting_enroll_success_title_top);
        titleParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.pl_dimen_12);
        titleText.setLayoutParams(titleParams);

        ConstraintLayout.LayoutParams containerParams = (ConstraintLayout.LayoutParams) bubbleContainer.getLayoutParams();
        containerParams.topMargin = getResources().getDimensionPixelSize(R.dimen.setting_image_top);
        bubbleContainer.setLayoutParams(containerParams);

        setBubbleParams(isTextScaled);

        ConstraintLayout.LayoutParams cardParams = (ConstraintLayout.LayoutParams) cardImage.getLayoutParams();
        cardParams.width = getResources().getDimensionPixelSize(R.dimen.vw_dimen_473);
        cardParams.height = getResources().getDimensionPixelSize(R.dimen.vw_dimen_467);
        cardImage.setLayoutParams(cardParams);

        ConstraintLayout.LayoutParams mascotParams = (ConstraintLayout.LayoutParams) mascotImage.getLayoutParams();
        mascotParams.width = getResources().getDimensionPixelSize(R.dimen.vw_dimen190);
        mascotParams.height = getResources().getDimensionPixelSize(R.dimen.vw_dimen185);
        mascotParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.vw_dimen142);
        mascotParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.vw_mascot_right_margin);
        mascotParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.vw_dimen_dp_12);
        mascotImage.setLayoutParams(mascotParams);

        ConstraintLayout.LayoutParams bottomParams = (ConstraintLayout.LayoutParams) bottomBar.getLayoutParams();
        bottomParams.height = getResources().getDimensionPixelSize(R.dimen.vw_dimen84);
        bottomBar.setLayoutParams(bottomParams);
    }

    /**
     * Starts every set in one loop; the stagger comes from each set's start delay, not from the
     * order of the calls. Calling it again restarts the sets from their first frame.
     */
    public void startBubbleAnimations() {
        for (AnimatorSet anim : bubbleAnimators) {
            TormeVanLog.logDebug("TrainingFinishCardView", "startBubbleAnim " + anim.getStartDelay());
            anim.start();
        }
    }

    /**
     * Under a different name from View.setOnClickListener, so it does not override it; only the
     * action button gets this listener, and the bubbles and the card itself stay unwired.
     */
    public void setOnClickListening(OnClickListener listener) {
        if (actionButton != null) {
            actionButton.setOnClickListener(listener);
        }
    }
}
