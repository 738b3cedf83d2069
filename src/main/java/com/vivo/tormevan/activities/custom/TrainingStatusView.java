/*
 * Shows a training progress indicator built from stacked child views: an idle image, a
 * RecognizeVoiceView that follows the voice volume, a Lottie animation, a ring image and a
 * frame-by-frame image. The view switches between them with fade animations. updateStatus is the
 * entry point. It checks the requested status against the stored one, and for each allowed pair it
 * stores the new status and runs one transition method. Any other pair is logged and ignored. All
 * transitions reuse the same fadeOutAnim and fadeInAnim sets, cancelling them and replacing their
 * listeners first, so most visibility changes happen inside listener callbacks. onFinishInflate
 * must have run before any transition, because it looks up the children and builds the animations.
 */
package com.vivo.tormevan.activities.custom;

import android.animation.Animator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.PathInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.RenderMode;
import com.vivo.tormevan.R;
import com.vivo.tormevan.activities.custom.recognizevoiceview.RecognizeVoiceView;
import com.vivo.tormevan.app.TormeVanApp;

import app.wakeup.WakeupConfigManager;

import app.util.TormeVanLog;

/**
 * 培训状态展示类。
 */
public class TrainingStatusView extends RelativeLayout {
    /**
     * Status codes accepted by updateStatus. isValidStatus relies on them forming the contiguous
     * range 0 to 5, so a new code must stay inside that range or widen it.
     */
    private static final int STATUS_NONE = 0;
    private static final int STATUS_TRAINING = 1;
    private static final int STATUS_TRAINING_OK = 2;
    private static final int STATUS_TRAINING_FAIL = 3;
    private static final int STATUS_TESTING = 4;
    private static final int STATUS_SUCCEESS = 5;
    private final String tag = "TrainingStatusView";
    /**
     * Kept from the constructor for loading animation resources in the ensure methods.
     */
    private Context context;
    private ImageView idleImage;
    private RecognizeVoiceView voiceView;
    private ImageView animImage;
    private LottieAnimationView lottieView;
    private ImageView ringImage;
    /**
     * Frame animation taken from animImage's drawable. It starts when a success transition's
     * fade-in ends, and it stops on reset, in clearAnimations, or when stopAnim starts.
     */
    private AnimationDrawable frameDrawable;
    /**
     * Changed only through setPaused. When true, resetToIdle pauses Lottie, and a move from none
     * to training-ok skips its animation.
     */
    private boolean paused;
    /**
     * Shared by several child views. Each transition cancels it and replaces its listener before
     * use, so only the listener set most recently runs.
     */
    private AnimationSet fadeOutAnim;
    private AnimationSet fadeInAnim;
    /**
     * Loaded in onFinishInflate and cancelled in clearAnimations.
     */
    private AnimationSet idleAnim;
    /**
     * Played on voiceView when moving from training-ok to training-fail. Its listener swaps the
     * voice view for the Lottie view.
     */
    private AnimationSet stopAnim;
    /**
     * Last status accepted by updateStatus. It starts at STATUS_NONE, so from a fresh view only
     * training or training-ok trigger a transition.
     */
    private int status = STATUS_NONE;

    /**
     * Child views do not exist yet at construction; they are looked up in onFinishInflate.
     */
    public TrainingStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public TrainingStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Accepts 0 to 5 inclusive. For example, -1 or 6 returns false, and updateStatus then drops
     * the call without logging a warning.
     */
    private boolean isValidStatus(int status) {
        return (status >= STATUS_NONE && status <= STATUS_SUCCEESS);
    }

    /**
     * Returns the view to the idle image. Each of the voice, ring, Lottie and frame views that is
     * visible fades out with the shared fadeOutAnim, and the idle image fades in if it was hidden.
     */
    private void resetToIdle() {
        fadeOutAnim.cancel();
        fadeInAnim.cancel();
        // When paused, Lottie playback is frozen at its current frame instead of running under the
        // fade.
        if (paused) {
            lottieView.pauseAnimation();
        }
        // Clears any listener left by an earlier transition, so the idle fade-in cannot, for
        // example, start the frame animation.
        fadeInAnim.setAnimationListener(null);
        // The frame drawable stops as the fade begins, but the layers are set to GONE only when it
        // ends, so they disappear after fading rather than abruptly.
        fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                frameDrawable.stop();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                voiceView.setVisibility(GONE);
                voiceView.stopAnimation();
                lottieView.setVisibility(GONE);
                ringImage.setVisibility(GONE);
                animImage.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        if (voiceView.getVisibility() == VISIBLE) {
            voiceView.startAnimation(fadeOutAnim);
        }
        if (ringImage.getVisibility() == VISIBLE) {
            ringImage.startAnimation(fadeOutAnim);
        }
        if (lottieView.getVisibility() == VISIBLE) {
            lottieView.startAnimation(fadeOutAnim);
        }
        if (animImage.getVisibility() == VISIBLE) {
            animImage.startAnimation(fadeOutAnim);
        }
        // Guarded so an idle image that is already showing is not animated again.
        if (idleImage.getVisibility() != VISIBLE) {
            idleImage.setVisibility(VISIBLE);
            idleImage.startAnimation(fadeInAnim);
        }
    }

    /**
     * Runs when going from testing back to training. The ring image fades out and is hidden at the
     * end, while the voice view is shown, restarted and scaled in.
     */
    private void transitionToVoice() {
        fadeOutAnim.cancel();
        fadeInAnim.cancel();
        fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ringImage.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        ringImage.startAnimation(fadeOutAnim);
        // The fade-in listener is replaced with an empty one so that callbacks set by the success
        // transitions, which start the frame animation, do not fire here.
        fadeInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        voiceView.setVisibility(VISIBLE);
        voiceView.beginAnimation();
        voiceView.startAnimation(fadeInAnim);
    }

    /**
     * Runs when the first status after none is training-ok. The voice view is hidden at once. The
     * idle image then fades out, and the Lottie view is shown and played only when that fade ends,
     * so the two never overlap.
     */
    private void transitionIdleToSingleOk() {
        fadeOutAnim.cancel();
        fadeInAnim.cancel();
        voiceView.setVisibility(GONE);
        voiceView.stopAnimation();
        fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                TormeVanLog.logDebug(tag, "idle2SingleOk onAnimationStart");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                TormeVanLog.logDebug(tag, "idle2SingleOk onAnimationEnd");
                idleImage.setVisibility(GONE);
                lottieView.setVisibility(TrainingStatusView.VISIBLE);
                lottieView.playAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        idleImage.startAnimation(fadeOutAnim);
    }

    /**
     * Starts training from none. Lottie is hidden immediately, the idle image fades out if shown,
     * and the voice view comes in with scale and alpha.
     */
    private void transitionIdleToListening() {
        lottieView.setVisibility(GONE);
        fadeOutAnim.cancel();
        fadeInAnim.cancel();
        fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                idleImage.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // If the idle image is already hidden, no fade runs and its end listener never fires; the
        // image is already GONE in that case.
        if (idleImage.getVisibility() == VISIBLE) {
            idleImage.startAnimation(fadeOutAnim);
        }
        fadeInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        voiceView.setVisibility(VISIBLE);
        voiceView.beginAnimation();
        voiceView.startAnimation(fadeInAnim);
    }

    /**
     * Runs after the layout's children are inflated. It binds the five child views by ID,
     * configures Lottie and builds the four animation sets. Every transition dereferences these
     * fields, so updateStatus must not be called before this point.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        idleImage = findViewById(R.id.status_idle);
        voiceView = findViewById(R.id.status_voice);
        lottieView = findViewById(R.id.lottie_view);
        ringImage = findViewById(R.id.status_ring);
        animImage = findViewById(R.id.status_anim);
        // The cast requires the status_anim drawable to be an AnimationDrawable; otherwise a
        // ClassCastException is thrown here.
        frameDrawable = (AnimationDrawable) animImage.getDrawable();
        lottieView.setCacheComposition(false);
        lottieView.setImageAssetsFolder("images");
        lottieView.setAnimation(R.raw.simple_success);
        // With zero repeats, each playAnimation call plays the animation once, so a listener added
        // through setLottieAnimListener sees it end.
        lottieView.setRepeatCount(0);
        lottieView.setRenderMode(RenderMode.HARDWARE);
        ensureFadeOutAnim();
        ensureFadeInAnim();
        ensureIdleAnim();
        ensureStopAnim();
    }

    /**
     * Each ensure method builds its animation only while the field is null, so a second call keeps
     * the first instance.
     */
    private void ensureFadeOutAnim() {
        if (null == fadeOutAnim) {
            fadeOutAnim = (AnimationSet) AnimationUtils.loadAnimation(context, R.anim.bbk_fade_out_immediately);
        }
    }

    private void ensureStopAnim() {
        if (null == stopAnim) {
            stopAnim = (AnimationSet) AnimationUtils.loadAnimation(TormeVanApp.getAppContext(), R.anim.bbk_trainning_anim_stop);
        }
    }

    /**
     * Built in code rather than loaded from a resource. It scales from 0 to 1 around the view's
     * centre and fades alpha from 0 to 1, both over 300 ms. For a 200 px wide view the pivot sits
     * at 100 px, so the view grows outward from its middle.
     */
    private void ensureFadeInAnim() {
        if (null == fadeInAnim) {
            // Passing false lets each child keep its own interpolator, so only the scale follows
            // the path curve.
            fadeInAnim = new AnimationSet(false);
            ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1.0F, 0, 1.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
            scaleAnimation.setDuration(300);
            scaleAnimation.setInterpolator(new PathInterpolator(0.167f, 0.98f, 0.2f, 1f));
            fadeInAnim.addAnimation(scaleAnimation);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0F, 1.0F);
            alphaAnimation.setDuration(300);
            fadeInAnim.addAnimation(alphaAnimation);
        }
    }

    private void ensureIdleAnim() {
        if (null == idleAnim) {
            idleAnim = (AnimationSet) AnimationUtils.loadAnimation(context, R.anim.bbk_scale_alpha_anim);
        }
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Adds rather than replaces, so repeated calls stack listeners until release removes them all.
     * Calls made before inflation do nothing.
     */
    public void setLottieAnimListener(Animator.AnimatorListener listener) {
        if (null != lottieView) {
            lottieView.addAnimatorListener(listener);
        }
    }

    /**
     * Stops running animations on every child and on the fade, idle and frame animations, with
     * each field null-checked so it can run before onFinishInflate. It changes neither visibility
     * nor status, so a later updateStatus still starts from the stored status.
     */
    public void clearAnimations() {
        if (null != voiceView) {
            voiceView.stopAnimation();
            voiceView.cancelAnimators();
        }
        if (null != idleImage) {
            idleImage.clearAnimation();
        }
        if (null != ringImage) {
            ringImage.clearAnimation();
        }
        if (null != lottieView) {
            lottieView.cancelAnimation();
            lottieView.clearAnimation();
        }
        if (null != animImage) {
            animImage.clearAnimation();
        }
        if (null != fadeOutAnim) {
            fadeOutAnim.cancel();
        }
        if (null != fadeInAnim) {
            fadeInAnim.cancel();
        }
        if (null != idleAnim) {
            idleAnim.cancel();
        }
        if (null != frameDrawable) {
            frameDrawable.stop();
        }
    }

    /**
     * Runs when going from training-ok to training-fail. The idle image is hidden, the frame
     * drawable is stopped and hidden, and then stopAnim plays on the voice view.
     */
    private void transitionVoiceToLottie() {
        if (idleImage.getVisibility() == VISIBLE) {
            idleImage.setVisibility(GONE);
        }
        fadeOutAnim.cancel();
        fadeInAnim.cancel();
        stopAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                frameDrawable.stop();
                frameDrawable.setVisible(false, true);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                TormeVanLog.logDebug(tag, "onAnimationEnd " + voiceView.getVisibility());
                // Swaps to Lottie only if the voice view is still visible when stopAnim ends, so a
                // transition that hid it meanwhile is not undone.
                if (voiceView.getVisibility() == VISIBLE) {
                    voiceView.setVisibility(GONE);
                    voiceView.stopAnimation();
                    lottieView.setVisibility(VISIBLE);
                    lottieView.playAnimation();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        voiceView.startAnimation(stopAnim);
    }

    /**
     * Runs when going from training to training-fail. Unlike transitionVoiceToLottie, Lottie is
     * shown and played at once while the voice view fades out.
     */
    private void transitionToLottie() {
        if (idleImage.getVisibility() == VISIBLE) {
            idleImage.setVisibility(GONE);
        }
        fadeOutAnim.cancel();
        fadeInAnim.cancel();
        fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                voiceView.setVisibility(GONE);
                voiceView.stopAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        voiceView.startAnimation(fadeOutAnim);
        lottieView.setVisibility(VISIBLE);
        lottieView.playAnimation();
    }

    /**
     * Runs when going from training to success. The voice view fades out while the frame image
     * scales in, and the frame animation starts only once the image is fully scaled in.
     */
    private void transitionToSuccess() {
        fadeOutAnim.cancel();
        fadeInAnim.cancel();
        fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                voiceView.setVisibility(GONE);
                voiceView.stopAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        voiceView.startAnimation(fadeOutAnim);
        fadeInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                frameDrawable.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animImage.setVisibility(VISIBLE);
        animImage.startAnimation(fadeInAnim);
    }

    /**
     * Runs when going from training-ok to success. It works like transitionToSuccess, except that
     * the Lottie view is the one faded out, and both it and the voice view are hidden at the end.
     */
    private void transitionToSuccessFromLottie() {
        fadeOutAnim.cancel();
        fadeInAnim.cancel();
        fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                lottieView.setVisibility(GONE);
                voiceView.setVisibility(GONE);
                voiceView.stopAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        lottieView.startAnimation(fadeOutAnim);
        fadeInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                frameDrawable.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animImage.setVisibility(VISIBLE);
        animImage.startAnimation(fadeInAnim);
    }
    
    /**
     * Runs when going from training-fail or training-ok back to training. The idle image is
     * hidden, Lottie fades out and the voice view fades in. Both listeners hide Lottie, so it ends
     * hidden whichever animation finishes.
     */
    private void transitionToVoiceIdle() {
        fadeOutAnim.cancel();
        fadeInAnim.cancel();
        idleImage.setVisibility(GONE);
        fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                lottieView.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        lottieView.startAnimation(fadeOutAnim);
        fadeInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                lottieView.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        voiceView.setVisibility(VISIBLE);
        voiceView.beginAnimation();
        voiceView.startAnimation(fadeInAnim);
    }

    public int getStatus() {
        return status;
    }

    /**
     * 播放lottie动画。
     */
    public void playLottie() {
        // resumeAnimation continues from the current frame, the counterpart of the pause done in
        // resetToIdle.
        if (null != lottieView) {
            lottieView.resumeAnimation();
        }
    }

    /**
     * 更新暂停状态。
     *
     * @param paused 是否暂停。
     */
    public void setPaused(boolean paused) {
        // Only stores the flag. It takes effect at the next updateStatus, not on an animation that
        // is already running.
        TormeVanLog.logDebug(tag, "updatePauseStatus:" + paused);
        this.paused = paused;
    }

    /**
     * Applies a change only for the listed pairs of stored and new status, and each branch stores
     * the new status before running its transition. For example, training (1) to training-ok (2)
     * only records the status, and a later success (5) then runs transitionToSuccessFromLottie.
     * Success straight from training (1) runs transitionToSuccess instead. Pairs not listed, such
     * as training-ok to training-ok, log a warning and keep the old status.
     */
    public void updateStatus(int status) {
        TormeVanLog.logDebug(tag, "updateStatus: " + this.status + " to " + status);
        if (isValidStatus(status)) {
            // A move to none is always stored, but the view resets to idle only when paused or
            // when isTalkbackEnabled returns true; otherwise the current layers stay as they are.
            if(status == STATUS_NONE) {
                if (isPaused() || WakeupConfigManager.isTalkbackEnabled(context)) {
                    resetToIdle();
                }
                this.status = STATUS_NONE;
            } else if (this.status == STATUS_NONE && status == STATUS_TRAINING) {
                this.status = status;
                transitionIdleToListening();
            } else if (this.status == STATUS_TRAINING && status == STATUS_TRAINING_OK) {
                // Recording only: the visible layers stay unchanged for this pair, for both moves
                // into testing, and for fail to success.
                this.status = status;
            } else if (this.status == STATUS_TRAINING_OK && status == STATUS_TRAINING_FAIL) {
                this.status = status;
                transitionVoiceToLottie();
            } else if (this.status == STATUS_TRAINING && status == STATUS_TRAINING_FAIL) {
                this.status = status;
                transitionToLottie();
            } else if (this.status == STATUS_TRAINING && status == STATUS_TESTING) {
                this.status = status;
            } else if (this.status == STATUS_TRAINING_OK && status == STATUS_TESTING) {
                this.status = status;
            } else if ((this.status == STATUS_TRAINING_FAIL || this.status == STATUS_TRAINING_OK) && status == STATUS_TRAINING) {
                this.status = status;
                transitionToVoiceIdle();
            } else if (this.status == STATUS_TESTING && status == STATUS_TRAINING) {
                this.status = status;
                transitionToVoice();
            } else if (this.status == STATUS_TRAINING && status == STATUS_SUCCEESS) {
                this.status = status;
                transitionToSuccess();
            } else if (this.status == STATUS_TRAINING_FAIL && status == STATUS_SUCCEESS) {
                this.status = status;
            } else if (this.status == STATUS_TRAINING_OK && status == STATUS_SUCCEESS) {
                this.status = status;
                transitionToSuccessFromLottie();
            } else if (this.status == STATUS_NONE && status == STATUS_TRAINING_OK) {
                this.status = status;
                // While paused the status is still stored, but the idle-to-Lottie animation is
                // skipped.
                if (!paused) {
                    transitionIdleToSingleOk();
                }
            } else {
                TormeVanLog.logWarn(tag, "mStatus=" + this.status + ", status=" + status + ". out of order!");
            }
        }
    }

    /**
     * 设置声音大小变化的参数。
     *
     * @param volume 当前声音分贝大小。
     */
    public void setVoiceVolume(double volume) {
        // The volume is truncated to an int, so 42.9 becomes 42. Calls made before inflation are
        // ignored.
        if (null != voiceView) {
            voiceView.setVoiceVolume((int) volume);
        }
    }

    /**
     * Drops the listeners of the Lottie view when the screen goes away.
     */
    public void release() {
        // Removes the listeners added through setLottieAnimListener. Running animations are left
        // alone; clearAnimations is the method that stops them.
        if (null != lottieView) {
            lottieView.removeAllAnimatorListeners();
        }
    }
}
