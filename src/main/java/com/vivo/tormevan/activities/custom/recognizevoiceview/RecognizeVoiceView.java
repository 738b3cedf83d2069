/*
 * Draws an animated light-band effect: a line bitmap stretched to fill the view, with four mask
 * bitmaps drawn over it in SCREEN blend mode. Two endlessly repeating animators are started
 * together; one drives each mask's horizontal position and the other its scale. Each mask's
 * vertical scale is multiplied by a falloff that peaks at the view's center and grows with
 * falloffFactor. VolumeHandler ramps that factor up in 0.3 steps when setVoiceVolume reports loud
 * input, then ramps it back down after a half-second wait. beginAnimation needs a measured size,
 * so StartHandler retries it every 300 ms a limited number of times. stopAnimation clears pending
 * messages, ends the animators and recycles the bitmaps, so the next beginAnimation reloads them.
 */
package com.vivo.tormevan.activities.custom.recognizevoiceview;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.core.content.ContextCompat;

import com.vivo.tormevan.R;
import com.vivo.tormevan.app.TormeVanApp;

import java.lang.ref.WeakReference;

import app.util.AsyncHandlerUtils;
import app.util.TormeVanLog;

/**
 * State is shared between the animator listeners, which write scales and positions, and onDraw,
 * which reads them on each frame that postInvalidate schedules.
 */
public class RecognizeVoiceView extends View {
    private static final String TAG = "RecognizeVoiceView";
    private Context context;
    private Resources resources;
    private ValueAnimator scaleAnimator, positionAnimator;
    private AnimatorSet animatorSet;
    private Paint paint;
    private PaintFlagsDrawFilter drawFilter;
    private Matrix matrix = new Matrix();
    /**
     * Current drawn size of each mask: raw bitmap size times its current scale. It is refreshed
     * before each draw and used to center the mask on its position.
     */
    private float scaledBWidth, scaledBHeight;
    private float scaledCWidth, scaledCHeight;
    private float scaledDWidth, scaledDHeight;
    private float scaledEWidth, scaledEHeight;
    private float lineWidth, lineHeight;
    /**
     * Unscaled mask sizes, handed to MaskScaleEvaluator when the animation starts.
     */
    private int bitmapBWidth, bitmapBHeight;
    private int bitmapCWidth, bitmapCHeight;
    private int bitmapDWidth, bitmapDHeight;
    private int bitmapEWidth, bitmapEHeight;

    /**
     * volatile so that the unlocked null check in loadBitmaps sees a value published by another
     * thread before the lock is taken.
     */
    private volatile Bitmap lineBitmap;
    private volatile Bitmap glowBitmap;
    private Bitmap bitmapB, bitmapC, bitmapD, bitmapE;

    /**
     * Scales start at 1 and are overwritten by the scale animator. Every pos value, posCY
     * included, is an x coordinate in view pixels, set by the position animator.
     */
    private float scaleBX = 1.0F, scaleBY = 1.0F, posBX = 0.0F;
    private float scaleCX = 1.0F, scaleCY = 1.0F, posCY = 0.0F;
    private float scaleDX = 1.0F, scaleDY = 1.0F, posDX = 0.0F;
    private float scaleEX = 1.0F, scaleEY = 1.0F, posEX = 0.0F;
    /**
     * Per-start random shifts of each mask's path, rerolled in beginAnimation.
     */
    private float randomOffsetA, randomOffsetB, randomOffsetC, randomOffsetD;
    private int viewWidth, viewHeight;
    /**
     * Held between 1.0 and 5.0 by adjustFalloff; 1.0 leaves the vertical scales unboosted.
     */
    private double falloffFactor = 1.0;
    /**
     * Counts StartHandler retries over the view's life; nothing shown here resets it except
     * setCountStartAnimation.
     */
    private int countStartAnimation = 0;

    private Handler voiceHandler;
    private StartHandler startHandler;

    /**
     * The weak reference keeps queued messages from holding the view alive; once the view is
     * collected, messages are dropped.
     */
    private static class VolumeHandler extends Handler {
        private WeakReference<RecognizeVoiceView> viewRef;

        private VolumeHandler(RecognizeVoiceView view) {
            this.viewRef = new WeakReference<RecognizeVoiceView>(view);
        }

        // 1 raises and 2 lowers the falloff factor repeatedly; 3 and 4 signal the upper and lower bound; 5 starts lowering
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            RecognizeVoiceView view = viewRef.get();
            if (view == null) {
                return;
            }
            switch (msg.what) {
                // adjustFalloff may queue message 3 with no delay before the next 1 is queued 30
                // ms out. 3 is therefore handled first and removes that 1, which ends the upward
                // ramp exactly at the bound.
                case 1:
                    view.adjustFalloff(true);
                    removeMessages(2);
                    removeMessages(30);
                    sendEmptyMessageDelayed(1, 30);
                    break;
                case 2:
                    // Same ordering as case 1: a 4 queued by adjustFalloff at the lower bound runs
                    // before the delayed 2 and removes it.
                    view.adjustFalloff(false);
                    removeMessages(1);
                    removeMessages(30);
                    sendEmptyMessageDelayed(2, 30);
                    break;
                case 3:
                    removeMessages(1);
                    // Skipping when a 5 is pending means repeated hits at the upper bound do not
                    // stack up extra downward ramps.
                    if (!hasMessages(5)) {
                        sendEmptyMessageDelayed(5, 500);
                    }
                    break;
                case 4:
                    removeMessages(2);
                    break;
                case 5:
                    sendEmptyMessage(2);
                    break;
            }
        }
    }

    private static class StartHandler extends Handler {
        private WeakReference<RecognizeVoiceView> viewRef;

        private StartHandler(RecognizeVoiceView view) {
            this.viewRef = new WeakReference<RecognizeVoiceView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            RecognizeVoiceView view = viewRef.get();
            if (view == null) {
                return;
            }
            // One retry costs one count. With a view that stays unsized, runs 1 through 4 re-post
            // and run 5 stops, about 1.5 s after the first post.
            if (msg.what == 1) {
                view.setCountStartAnimation(view.getCountStartAnimation() + 1);
                if (view.getViewWidth() > 0 && view.getViewHeight() > 0) {
                    // beginAnimation re-posts message 1 itself if the size has vanished, so this
                    // path can continue the retry chain.
                    view.beginAnimation();
                } else if (view.getCountStartAnimation() <= 4) {
                    this.sendEmptyMessageDelayed(1, 300);
                }
                TormeVanLog.logInfo(RecognizeVoiceView.TAG, "mCountStartAnimation = " + view.getCountStartAnimation());
            }
        }
    }

    /**
     * init also starts loading the bitmaps, so the view may draw nothing until both loading and
     * beginAnimation have happened.
     */
    public RecognizeVoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context);
    }

    /**
     * BitmapDrawables hand back their own bitmap. VectorDrawables are rasterized at their
     * intrinsic size into a new ARGB_8888 bitmap. Any other result, null included, throws
     * IllegalArgumentException, which loadBitmaps catches.
     */
    public static Bitmap loadBitmap(Context context, int resId) {
        Bitmap bitmap;
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            if (!(drawable instanceof VectorDrawable)) {
                throw new IllegalArgumentException("unsupported drawable type");
            }
            bitmap = Bitmap.createBitmap(
                    drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }

    /**
     * Squared closeness to the center, scaled by falloffFactor and never below 1. With viewWidth
     * 400 and position 150: distance 50, (100 - 50) / 100 = 0.5, squared 0.25. Times factor 5 that
     * gives 1.25, which is returned. Times factor 1 it gives 0.25, so 1.0 is returned. At position
     * 200 the result is the factor itself.
     */
    private double calcFalloff(float position) {
        double distance = Math.abs(viewWidth / 2f - position);
        double calc = falloffFactor * ((viewWidth / 4f - distance) / (viewWidth / 4f)) * ((viewWidth / 4f - distance) / (viewWidth / 4f));
        // calc is a square times a factor of at least 1, so it is non-negative. For non-negative
        // doubles, comparing raw bit patterns orders them the same as their values.
        return Double.doubleToLongBits(calc) < Double.doubleToLongBits(1.0) ? 1.0 : calc;
    }

    private void init(Context context) {
        // Renders in a software layer. The draw filter and SCREEN-mode paint used in onDraw then
        // apply to a bitmap canvas.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        resources = context.getResources();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // SCREEN lightens: where a mask overlaps the line, the result is src + dst - src*dst, so
        // masks brighten the line without darkening it.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
        // Adds anti-aliasing and bitmap filtering to every draw. This includes the line bitmap,
        // which is drawn with a null paint.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        voiceHandler = new VolumeHandler(this);
        startHandler = new StartHandler(this);
        
        // loadBitmaps locks and re-checks, so this early load and the one in beginAnimation decode
        // the resources only once even if they run at the same time.
        AsyncHandlerUtils.post(() -> loadBitmaps());
    }
    
    /**
     * Called only from beginAnimation once the view has a size. It ensures the bitmaps are loaded,
     * stretches the line bitmap to exactly viewWidth x viewHeight, and caches mask sizes.
     */
    private void updateBitmapSizes() {
        loadBitmaps();
        
        if (lineBitmap != null) {
            lineWidth = lineBitmap.getWidth();
            lineHeight = lineBitmap.getHeight();
        }

        // Example: a 1080x200 line bitmap in a 540x100 view gives a scale of 0.5 on both axes. On
        // a later start at the same size the bitmap is already view-sized and the factors are 1.0.
        float hPercent = ((float) viewWidth) / lineWidth;
        float vPercent = ((float) viewHeight) / lineHeight;
        Matrix tempMatrix = new Matrix();
        tempMatrix.setScale(hPercent, vPercent);
        try {
            Bitmap finalMaskBitmap;
            if (lineBitmap != null) {
                finalMaskBitmap = Bitmap.createBitmap(lineBitmap, 0, 0, (int) lineWidth, (int) lineHeight, tempMatrix, true);
                // The identity check stops a source that createBitmap hands back unchanged from
                // being recycled while still in use.
                if (finalMaskBitmap != lineBitmap) {
                    recycleBitmap(lineBitmap);
                }
                lineBitmap = finalMaskBitmap;
            }
        } catch (IllegalArgumentException msg) {
            TormeVanLog.logError(TAG, "initBitmap create final mLineBitmap fail!");
        }

        // Uses whatever scales the last animation frame left, which are 1.0 before the first run.
        if (bitmapB != null) {
            scaledBWidth = bitmapB.getWidth() * scaleBX;
            scaledBHeight = bitmapB.getHeight() * scaleBY;
        }

        if (bitmapC != null) {
            scaledCWidth = bitmapC.getWidth() * scaleCX;
            scaledCHeight = bitmapC.getHeight() * scaleCY;
        }

        if (bitmapD != null) {
            scaledDWidth = bitmapD.getWidth() * scaleDX;
            scaledDHeight = bitmapD.getHeight() * scaleDY;
        }

        if (bitmapE != null) {
            scaledEWidth = bitmapE.getWidth() * scaleEX;
            scaledEHeight = bitmapE.getHeight() * scaleEY;
        }

        if (bitmapB != null) {
            bitmapBWidth = bitmapB.getWidth();
            bitmapBHeight = bitmapB.getHeight();
        }
        if (bitmapC != null) {
            bitmapCWidth = bitmapC.getWidth();
            bitmapCHeight = bitmapC.getHeight();
        }
        if (bitmapD != null) {
            bitmapDWidth = bitmapD.getWidth();
            bitmapDHeight = bitmapD.getHeight();
        }
        if (bitmapE != null) {
            bitmapEWidth = bitmapE.getWidth();
            bitmapEHeight = bitmapE.getHeight();
        }
    }

    private boolean isLineBitmapInvalid() {
        return ((lineBitmap == null) || (lineBitmap.isRecycled()));
    }

    /**
     * Once lineBitmap is set, later calls load nothing. If one mask fails, it and any masks after
     * it stay null, and draw code skips them.
     */
    private void loadBitmaps() {
        if (lineBitmap == null) {
            // Double-checked lock: the outer check avoids locking on every start, and the inner
            // one stops two threads from both decoding.
            synchronized (RecognizeVoiceView.this) {
                if (lineBitmap == null) {
                    try {
                        lineBitmap = BitmapFactory.decodeResource(resources, R.drawable.screenpick);
                        glowBitmap = BitmapFactory.decodeResource(resources, R.drawable.screencolor);
                        Context context = TormeVanApp.getAppContext();
                        bitmapB = loadBitmap(context, R.drawable.mask_dig);
                        bitmapC = loadBitmap(context, R.drawable.mask_logo);
                        bitmapD = loadBitmap(context, R.drawable.mask_circle);
                        bitmapE = loadBitmap(context, R.drawable.mask_io);
                    } catch (IllegalArgumentException msg) {
                        TormeVanLog.logError(TAG, "init get bitmap fail!");
                    }
                }
            }
        }
    }

    /**
     * Recomputes centered-draw sizes from the scales the animators wrote most recently. onDraw
     * calls it right before building each mask's matrix.
     */
    private void updateScaledSizes() {
        if (viewWidth > 0 && viewHeight > 0) {
            if (bitmapB != null) {
                scaledBWidth = bitmapB.getWidth() * scaleBX;
                scaledBHeight = bitmapB.getHeight() * scaleBY;
            }
            if (bitmapC != null) {
                scaledCWidth = bitmapC.getWidth() * scaleCX;
                scaledCHeight = bitmapC.getHeight() * scaleCY;
            }
            if (bitmapD != null) {
                scaledDWidth = bitmapD.getWidth() * scaleDX;
                scaledDHeight = bitmapD.getHeight() * scaleDY;
            }
            if (bitmapE != null) {
                scaledEWidth = bitmapE.getWidth() * scaleEX;
                scaledEHeight = bitmapE.getHeight() * scaleEY;
            }
        }
    }

    /**
     * Nulling lineBitmap makes the next loadBitmaps call decode everything again. glowBitmap is
     * left as is.
     */
    private void recycleBitmaps() {
        recycleBitmap(bitmapB);
        recycleBitmap(bitmapC);
        recycleBitmap(bitmapD);
        recycleBitmap(bitmapE);
        recycleBitmap(lineBitmap);
        bitmapB = null;
        bitmapC = null;
        bitmapD = null;
        bitmapE = null;
        lineBitmap = null;
    }

    /**
     * Skips bitmaps that are null or already recycled, so repeated stop calls do not call recycle
     * twice on the same bitmap.
     */
    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Replaces any zero or negative scale with 0.01, keeping every matrix scale positive so no
     * mask is mirrored or squashed to nothing.
     */
    private void clampScales() {
        if (scaleBX <= 0.0F) {
            scaleBX = 0.01F;
        }
        if (scaleCX <= 0.0F) {
            scaleCX = 0.01F;
        }
        if (scaleDX <= 0.0F) {
            scaleDX = 0.01F;
        }
        if (scaleEX <= 0.0F) {
            scaleEX = 0.01F;
        }
        if (scaleBY <= 0.0F) {
            scaleBY = 0.01F;
        }
        if (scaleCY <= 0.0F) {
            scaleCY = 0.01F;
        }
        if (scaleDY <= 0.0F) {
            scaleDY = 0.01F;
        }
        if (scaleEY <= 0.0F) {
            scaleEY = 0.01F;
        }
    }

    /**
     * Resets the drawn sizes to the unscaled bitmap sizes. Nothing changes if the size is zero or
     * the bitmaps are not loaded yet.
     */
    private void setViewSize(int viewWidth, int viewHeight) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        if (viewWidth > 0 && viewHeight > 0) {
            if (bitmapB != null) {
                scaledBWidth = bitmapB.getWidth();
                scaledBHeight = bitmapB.getHeight();
            }
            if (bitmapC != null) {
                scaledCWidth = bitmapC.getWidth();
                scaledCHeight = bitmapC.getHeight();
            }
            if (bitmapD != null) {
                scaledDWidth = bitmapD.getWidth();
                scaledDHeight = bitmapD.getHeight();
            }
            if (bitmapE != null) {
                scaledEWidth = bitmapE.getWidth();
                scaledEHeight = bitmapE.getHeight();
            }
            if (bitmapB != null) {
                bitmapBWidth = bitmapB.getWidth();
                bitmapBHeight = bitmapB.getHeight();
            }
            if (bitmapC != null) {
                bitmapCWidth = bitmapC.getWidth();
                bitmapCHeight = bitmapC.getHeight();
            }
            if (bitmapD != null) {
                bitmapDWidth = bitmapD.getWidth();
                bitmapDHeight = bitmapD.getHeight();
            }
            if (bitmapE != null) {
                bitmapEWidth = bitmapE.getWidth();
                bitmapEHeight = bitmapE.getHeight();
            }
        }
    }

    /**
     * Leaves animatorSet alone; onDraw keys off that set, not these two animators.
     */
    public void cancelAnimators() {
        if (positionAnimator != null) {
            positionAnimator.cancel();
            positionAnimator.removeAllUpdateListeners();
            positionAnimator = null;
        }
        if (scaleAnimator != null) {
            scaleAnimator.cancel();
            scaleAnimator.removeAllUpdateListeners();
            scaleAnimator = null;
        }
    }

    /**
     * Each call rebuilds both animators from the current view and bitmap sizes, so a view resized
     * since the last start gets a fresh geometry.
     */
    public void beginAnimation() {
        TormeVanLog.logInfo(TAG, "startAnimation");
        
        if (viewWidth > 0 && viewHeight > 0) {
            updateBitmapSizes();
            
            // Math.random() - 0.5 lies in [-0.5, 0.5). With width 400 that shifts masks B to D by
            // up to ±50 px and mask E by up to ±25 px.
            randomOffsetA = (float) ((viewWidth / 4F) * (Math.random() - 0.5));
            randomOffsetB = (float) ((viewWidth / 4F) * (Math.random() - 0.5));
            randomOffsetC = (float) ((viewWidth / 4F) * (Math.random() - 0.5));
            randomOffsetD = (float) ((viewWidth / 8F) * (Math.random() - 0.5));

            LinearInterpolator linearInterpolator = new LinearInterpolator();

            if (scaleAnimator != null) {
                scaleAnimator.cancel();
                scaleAnimator.removeAllUpdateListeners();
                scaleAnimator = null;
            }
            // ValueAnimator asks the evaluator for a MaskScale from each frame's fraction of the 5
            // s cycle, and the listener below reads its fields.
            scaleAnimator = ValueAnimator.ofObject(new MaskScaleEvaluator(viewWidth, viewHeight, bitmapBWidth, bitmapCWidth, bitmapDWidth, bitmapEWidth, bitmapBHeight, bitmapCHeight, bitmapDHeight, bitmapEHeight), 0, 0);
            scaleAnimator.setDuration(5000L);
            scaleAnimator.setInterpolator(linearInterpolator);
            scaleAnimator.setRepeatCount(ValueAnimator.INFINITE);
            scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    scaleBX = (float) ((MaskScaleEvaluator.MaskScale) valueAnimator.getAnimatedValue()).firstScaleX;
                    scaleCX = (float) ((MaskScaleEvaluator.MaskScale) valueAnimator.getAnimatedValue()).secondScaleX;
                    scaleDX = (float) ((MaskScaleEvaluator.MaskScale) valueAnimator.getAnimatedValue()).thirdScaleX;
                    scaleEX = (float) ((MaskScaleEvaluator.MaskScale) valueAnimator.getAnimatedValue()).forthScaleX;

                    // Vertical scales use each mask's latest position, so a mask swells while
                    // passing the center and grows more as falloffFactor rises.
                    scaleBY = (float) (((MaskScaleEvaluator.MaskScale) valueAnimator.getAnimatedValue()).firstScaleY * calcFalloff(posBX));
                    scaleCY = (float) (((MaskScaleEvaluator.MaskScale) valueAnimator.getAnimatedValue()).secondScaleY * calcFalloff(posCY));
                    scaleDY = (float) (((MaskScaleEvaluator.MaskScale) valueAnimator.getAnimatedValue()).thirdScaleY * calcFalloff(posDX));
                    scaleEY = (float) (((MaskScaleEvaluator.MaskScale) valueAnimator.getAnimatedValue()).forthScaleY * calcFalloff(posEX));

                    clampScales();
                    postInvalidate();
                }
            });

            if (positionAnimator != null) {
                positionAnimator.cancel();
                positionAnimator.removeAllUpdateListeners();
                positionAnimator = null;
            }
            // Produces x offsets around zero over an 11 s cycle. The listener shifts them to the
            // view center plus the random offset.
            positionAnimator = ValueAnimator.ofObject(new MaskTranslationEvaluator(viewWidth), 0, 0);
            positionAnimator.setDuration(11000L);
            positionAnimator.setInterpolator(linearInterpolator);
            positionAnimator.setRepeatCount(ValueAnimator.INFINITE);
            positionAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    posBX = (float) ((MaskTranslationEvaluator.MaskTranslation) valueAnimator.getAnimatedValue()).firstTranslationX;
                    posCY = (float) ((MaskTranslationEvaluator.MaskTranslation) valueAnimator.getAnimatedValue()).secondTranslationX;
                    posDX = (float) ((MaskTranslationEvaluator.MaskTranslation) valueAnimator.getAnimatedValue()).thirdTranslationX;
                    posEX = (float) ((MaskTranslationEvaluator.MaskTranslation) valueAnimator.getAnimatedValue()).forthTranslationX;
                    posBX = posBX + (viewWidth / 2f) + randomOffsetA;
                    posCY = posCY + (viewWidth / 2f) + randomOffsetB;
                    posDX = posDX + (viewWidth / 2f) + randomOffsetC;
                    posEX = posEX + (viewWidth / 2f) + randomOffsetD;

                    // One reflection off the quarter bounds keeps masks B to D near [w/4, 3w/4].
                    // With width 400, 80 becomes 200 - 80 = 120, and 340 becomes 600 - 340 = 260.
                    if (posBX < viewWidth / 4f) {
                        posBX = viewWidth / 2f - posBX;
                    } else if (posBX > 3f * viewWidth / 4f) {
                        posBX = (3f * viewWidth) / 2f - posBX;
                    }

                    if (posCY < viewWidth / 4f) {
                        posCY = viewWidth / 2f - posCY;
                    } else if (posCY > 3f * viewWidth / 4f) {
                        posCY = (3f * viewWidth) / 2f - posCY;
                    }

                    if (posDX < viewWidth / 4f) {
                        posDX = viewWidth / 2f - posDX;
                    } else if (posDX > 3f * viewWidth / 4f) {
                        posDX = (3f * viewWidth) / 2f - posDX;
                    }

                    // Mask E reflects off the tighter bounds 3w/8 and 5w/8. With width 400, 140
                    // becomes 300 - 140 = 160, and 260 becomes 500 - 260 = 240.
                    if (posEX < 3f * viewWidth / 8f) {
                        posEX = 3f * viewWidth / 4f - posEX;
                    } else if (posEX > 5f * viewWidth / 8f) {
                        posEX = 5f * viewWidth / 4f - posEX;
                    }

                    postInvalidate();
                }
            });

            // Starting both through one set keeps their cycles aligned, and onDraw draws only
            // while this set is running.
            animatorSet = new AnimatorSet();
            animatorSet.play(scaleAnimator).with(positionAnimator);
            animatorSet.start();
        } else {
            TormeVanLog.logInfo(RecognizeVoiceView.TAG, "startAnimation size error!");
            // Hands the start to StartHandler, which calls beginAnimation again once the view has
            // a size or the retry budget is used up.
            startHandler.sendEmptyMessageDelayed(1, 300);
        }
    }

    /**
     * Does nothing until the view has been sized, so a stop before layout leaves pending start
     * retries in place.
     */
    public void stopAnimation() {
        TormeVanLog.logInfo(TAG, "stopAnimation");
        
        if (viewWidth > 0 && viewHeight > 0) {
            // Clearing both queues stops any falloff ramp and any retry that would restart the
            // animation after the stop.
            startHandler.removeCallbacksAndMessages(null);
            if (voiceHandler != null) {
                voiceHandler.removeCallbacksAndMessages(null);
            }
            if (animatorSet != null) {
                animatorSet.pause();
                animatorSet.cancel();
                animatorSet.end();
                animatorSet.removeAllListeners();
                animatorSet = null;
            }
            
            clearAnimation();
            // After this, isLineBitmapInvalid is true and onDraw returns early until
            // beginAnimation reloads the bitmaps.
            recycleBitmaps();
        }
    }

    /**
     * Moves falloffFactor by 0.3 within [1.0, 5.0]. Going up from 1.0, steps 1.3 to about 4.9 are
     * plain; the 14th step gives 5.2, which is clamped to 5.0 and sends 3. Going down, 14 steps
     * from 5.0 reach about 0.8, which is clamped to 1.0 and sends 4.
     */
    public void adjustFalloff(boolean isUp) {
        // falloffFactor never drops below 1, so comparing raw bit patterns orders these
        // non-negative values the same as comparing them numerically.
        if (isUp && Double.doubleToLongBits(falloffFactor) <= Double.doubleToLongBits(5.0F)) {
            if (Double.doubleToLongBits(falloffFactor) < Double.doubleToLongBits(1.0F)) {
                falloffFactor = 1.0F;
            }
            falloffFactor = falloffFactor + 0.3;
            if (Double.doubleToLongBits(falloffFactor) > Double.doubleToLongBits(5.0F)) {
                falloffFactor = 5.0F;
                // Sent at the bound so the handler stops the 30 ms upward loop and schedules the
                // downward ramp.
                voiceHandler.sendEmptyMessage(3);
            }
        } else if (!isUp && Double.doubleToLongBits(falloffFactor) >= Double.doubleToLongBits(1.0F)) {
            if (Double.doubleToLongBits(falloffFactor) > Double.doubleToLongBits(5.0F)) {
                falloffFactor = 5.0F;
            }
            falloffFactor = falloffFactor - 0.3;
            if (Double.doubleToLongBits(falloffFactor) < Double.doubleToLongBits(1.0F)) {
                falloffFactor = 1.0F;
                voiceHandler.sendEmptyMessage(4);
            }
        }
    }

    public int getCountStartAnimation() {
        return countStartAnimation;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    /**
     * Three guards: a measured size, a running animator set and a live line bitmap. Missing any of
     * them leaves the view blank for that frame.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        if (!(viewWidth > 0 && viewHeight > 0)) {
            TormeVanLog.logInfo(RecognizeVoiceView.TAG, "onDraw size error!");
            return;
        }

        if (!(animatorSet != null && animatorSet.isRunning())) {
            TormeVanLog.logInfo(RecognizeVoiceView.TAG, "onDraw animator error! anim:" + animatorSet);
            return;
        }
        
        if (isLineBitmapInvalid()) {
            TormeVanLog.logInfo(RecognizeVoiceView.TAG, "onDraw bitmap error!");
            return;
        }
        
        canvas.setDrawFilter(drawFilter);
        
        updateScaledSizes();
        
        // The line bitmap is drawn first so the SCREEN-mode masks blend onto it; once it has been
        // stretched to the view height, the vertical offset is 0.
        canvas.drawBitmap(lineBitmap, 0.0F, (viewHeight - lineBitmap.getHeight()) * 0.5F, null);

        if (bitmapB != null) {
            // setScale resets the shared matrix before each mask, so no transform carries over
            // from the previous mask.
            matrix.setScale(scaleBX, scaleBY);
            // Centers the scaled mask on its position. Example: width 100 at scaleBX 1.5 draws 150
            // px wide starting at posBX - 75; a view 100 tall and a scaled height of 80 give a top
            // of 10.
            matrix.postTranslate(posBX - scaledBWidth * 0.5F, (viewHeight - scaledBHeight) * 0.5F);
            canvas.drawBitmap(bitmapB, matrix, paint);
        }

        if (bitmapC != null) {
            matrix.setScale(scaleCX, scaleCY);
            matrix.postTranslate(posCY - scaledCWidth * 0.5F, (viewHeight - scaledCHeight) * 0.5F);
            canvas.drawBitmap(bitmapC, matrix, paint);
        }

        if (bitmapD != null) {
            matrix.setScale(scaleDX, scaleDY);
            matrix.postTranslate(posDX - scaledDWidth * 0.5F, (viewHeight - scaledDHeight) * 0.5F);
            canvas.drawBitmap(bitmapD, matrix, paint);
        }

        if (bitmapE != null) {
            matrix.setScale(scaleEX, scaleEY);
            matrix.postTranslate(posEX - scaledEWidth * 0.5F, (viewHeight - scaledEHeight) * 0.5F);
            canvas.drawBitmap(bitmapE, matrix, paint);
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Only records the size and resets cached sizes; beginAnimation must still be called, or
        // be retried by StartHandler, to start drawing.
        setViewSize(width, height);
    }

    public void setCountStartAnimation(int count) {
        countStartAnimation = count;
    }

    /**
     * Ignored until the view is sized. It also does nothing while a ramp step or bound message is
     * pending, so only volume reported between ramps takes effect.
     */
    public void setVoiceVolume(int volume) {
        if (viewWidth > 0 && viewHeight > 0) {
        if (!voiceHandler.hasMessages(1) && !voiceHandler.hasMessages(2) && !voiceHandler.hasMessages(3) && !voiceHandler.hasMessages(4) && !voiceHandler.hasMessages(30) && !voiceHandler.hasMessages(30)) {
                // Volume 4 or more cancels any pending decay and starts raising. If the factor is
                // already at 5.0, that step clamps right back and sends 3, which re-schedules the
                // decay, so steady loud input keeps the factor at its peak.
                if (volume >= 4) {
                    voiceHandler.removeMessages(2);
                    voiceHandler.removeMessages(5);
                    voiceHandler.removeMessages(30);
                    voiceHandler.sendEmptyMessage(1);
                } else if (Double.doubleToLongBits(falloffFactor) > Double.doubleToLongBits(1.0F) && !voiceHandler.hasMessages(5)) {
                    voiceHandler.removeMessages(1);
                    voiceHandler.removeMessages(30);
                    voiceHandler.sendEmptyMessageDelayed(5, 500);
                }
            }
        }
    }
}
