/*
 * Gives a button a pressed feel: a touch down shrinks it to 95% and tints its background grey, and
 * a release or cancel animates it back to full size and white. onTouchEvent starts the press
 * animation on ACTION_DOWN and the release animation on ACTION_UP or ACTION_CANCEL. Each animation
 * is an AnimatorSet that runs the color, scaleX and scaleY animators together. The press animation
 * records the scale and color it reaches in currentScale and currentColor, and the release
 * animation starts from those values, so an interrupted press reverses without a jump. Both paths
 * are skipped when animationEnabled is false.
 */
package com.vivo.tormevan.activities.custom;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.PathInterpolator;
import android.widget.Button;

import app.util.BuildVersionUtils;

public class AnimButton extends Button {
    private static float normalScale = 1.0f;
    private static float pressedScale = 0.95f;
    private static int releaseDuration = 250;
    private static int pressDuration = 300;
    private static int normalColor = Color.WHITE;
    private static int pressedColor = 0xffc8c8c8;
    /**
     * Last scale reached by the press animation, written by its scaleX listener; the release
     * animation starts from it and bases its duration on it.
     */
    private float currentScale;
    /**
     * Last tint color applied by either animation; the release animation starts from it.
     */
    private int currentColor;
    /**
     * Both interpolators use the same cubic Bezier ease curve and are static, so every instance
     * shares them.
     */
    private static PathInterpolator releaseInterpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1f);
    private static PathInterpolator pressInterpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1f);
    private AnimatorSet releaseAnimator;
    private AnimatorSet pressAnimator;
    // The press animation is only used on ROM version 12 and later
    private boolean animationEnabled = !(BuildVersionUtils.getRomVersion() < 12.0f);

    public AnimButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void startPressAnimation() {
        ObjectAnimator colorAnimator = ObjectAnimator.ofArgb(this, "color", normalColor, pressedColor);
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(this, "scaleX", normalScale, pressedScale);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(this, "scaleY", normalScale, pressedScale);
        pressAnimator = new AnimatorSet();
        pressAnimator.setDuration(pressDuration);
        pressAnimator.setInterpolator(pressInterpolator);
        pressAnimator.playTogether(colorAnimator, scaleXAnimator, scaleYAnimator);
        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentColor = (int) animation.getAnimatedValue();
                applyTint(currentColor);
            }
        });
        scaleXAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentScale = (float) animation.getAnimatedValue();
            }
        });

        pressAnimator.start();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void startReleaseAnimation() {
        // Cancelling first stops the press animation from writing currentScale and currentColor
        // while the release animation reads them.
        pressAnimator.cancel();
        ObjectAnimator colorAnimator = ObjectAnimator.ofArgb(this, "color", currentColor, normalColor);
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(this, "scaleX", currentScale, normalScale);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(this, "scaleY", currentScale, normalScale);
        // Example for the duration set below: a press stopped at scale 0.975 gives 250 * 0.025 /
        // 0.05 = 125 ms, while a press that finished at 0.95 gives the full 250 ms.
        releaseAnimator = new AnimatorSet();
        // Scale the release duration by how far the press animation got
        releaseAnimator.setDuration((int) (releaseDuration * (normalScale - currentScale) / (normalScale - pressedScale)));
        releaseAnimator.setInterpolator(releaseInterpolator);
        releaseAnimator.playTogether(colorAnimator, scaleXAnimator, scaleYAnimator);
        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentColor = (int) animation.getAnimatedValue();
                applyTint(currentColor);
            }
        });

        releaseAnimator.start();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void applyTint(int color) {
        Drawable drawable = getBackground();
        drawable.setTint(color);
        // MULTIPLY mode multiplies the background's colors by the tint, so white leaves it
        // unchanged and the grey darkens it; setBackground then reapplies the same drawable.
        drawable.setTintMode(PorterDuff.Mode.MULTIPLY);
        setBackground(drawable);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (animationEnabled) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP: {
                    startReleaseAnimation();
                    break;
                }
                case MotionEvent.ACTION_DOWN: {
                    startPressAnimation();
                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    startReleaseAnimation();
                    break;
                }
            }
        }
        // The touch always goes on to Button, so clicks and focus behave the same whether or not
        // the animation runs.
        return super.onTouchEvent(event);
    }
}
