/*
 * Renders an animated three-band wave inside a centred frame bitmap. Each band is a wave bitmap
 * drawn into its own offscreen layer and then clipped with SRC_IN by a vertically stretched mask
 * bitmap. Two infinitely repeating ValueAnimators, driven by MaskScaleEvaluator and
 * MaskTranslationXEvaluator, update per-band scale factors and horizontal centre positions, and an
 * externally set volume factor widens both. The scale listener rebuilds the scaled wave bitmaps on
 * every frame, and onDraw re-reads their sizes before placing them. Bitmaps load in the
 * constructor, onSizeChanged computes layout and starts the animations, and the animator set is
 * cancelled on detach and restarted on reattach.
 */
package com.vivo.tormevan.activities.custom;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class TrainingWaveView extends View {


    // ==================== 常量定义 ====================

    private final String tag = "TrainingWaveView";
    /**
     * Floor substituted for any non-positive factor in scaleBitmaps, so the wave matrices always
     * scale by a positive amount.
     */
    private final float minScale = 0.01f;

    // ==================== 核心绘制相关 ====================
    private Paint paint;

    private Resources resources;

    // 遮罩Xfermode (SRC_IN模式)
    private PorterDuffXfermode maskXfermode;

    // ==================== 位图资源 ====================
    // 原始位图
    private Bitmap leftWaveBitmap;
    private Bitmap leftMaskBitmap;
    private Bitmap middleWaveBitmap;
    private Bitmap middleMaskBitmap;
    private Bitmap rightWaveBitmap;
    private Bitmap rightMaskBitmap;

    // 缩放后的位图
    private Bitmap leftWaveScaled;
    /**
     * Rebuilt from the originals on every scale animation frame; onDraw draws these, not the
     * originals.
     */
    private Bitmap middleWaveScaled;
    private Bitmap rightWaveScaled;

    // 音量变化导致的缩放因子
    private float volumeScale = 0.0f;

    // 边框
    private Bitmap frameBitmap;
    /**
     * Frame size is read once from the decoded frame bitmap and used by computeLayout to centre
     * it.
     */
    private float frameWidth;
    private float frameHeight;
    private float frameX;
    private float frameY;

    // ==================== 位图尺寸参数 ====================

    // 视图参数
    private int viewWidth;
    private int viewHeight;

    // 左侧遮罩
    private float leftMaskWidth;
    private float leftMaskHeight;
    private float leftMaskX;
    private float leftMaskY;

    // 中间遮罩
    private float middleMaskWidth;
    private float middleMaskHeight;
    private float middleMaskX;
    private float middleMaskY;

    // 右侧遮罩
    private float rightMaskWidth;
    private float rightMaskHeight;
    private float rightMaskX;
    private float rightMaskY;

    // 缩放计算求出的波纹依高度、宽度
    private float leftWaveScaledWidth;
    private float leftWaveScaledHeight;
    private float middleWaveScaledWidth;
    private float middleWaveScaledHeight;
    private float rightWaveScaledWidth;
    private float rightWaveScaledHeight;

    // 原始波纹图尺寸
    private int leftWaveWidth;
    /**
     * Original wave sizes stay 0 until computeLayout fills them; scaleBitmaps substitutes 1 for
     * any 0 dimension.
     */
    private int leftWaveHeight;
    private int middleWaveWidth;
    private int middleWaveHeight;
    private int rightWaveWidth;
    private int rightWaveHeight;


    // ==================== 动画相关 ====================

    // 进度值
    // 左侧波纹
    private float leftScaleX = 1f;
    private float leftScaleY = 1f;
    /**
     * Absolute x coordinate of the band's centre in view pixels, set by the translation listener.
     */
    private float leftTranslationX = 0f;

    // 中间波纹
    private float middleScaleX = 1f;
    private float middleScaleY = 1f;
    private float middleTranslationX = 0f;

    // 右侧波纹
    private float rightScaleX = 1f;
    private float rightScaleY = 1f;
    private float rightTranslationX = 0f;

    private double progress = 0;

    // 动画集合
    private AnimatorSet animatorSet;

    // ==================== 构造函数 ====================

    public TrainingWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Created here rather than in startAnimations, so onAttachedToWindow and
        // onDetachedFromWindow can use it before the view has a size.
        animatorSet = new AnimatorSet();
        loadBitmaps(context);
    }

    // ==================== 初始化方法 ====================

    private void scaleBitmaps(float p1, float p2, float p3, float q1, float q2, float q3) {
        // p1 to p3 are the left, middle and right X factors, and q1 to q3 are the matching Y
        // factors, as passed by the scale listener.
        if (p1 <= 0) {
            p1 = minScale;
        }
        if (p2 <= 0) {
            p2 = minScale;
        }
        if (p3 <= 0) {
            p3 = minScale;
        }
        if (q1 <= 0) {
            q1 = minScale;
        }
        if (q2 <= 0) {
            q2 = minScale;
        }
        if (q3 <= 0) {
            q3 = minScale;
        }

        // Each band is rescaled from its original bitmap, not from the previous scaled one, so
        // scaling does not compound from frame to frame. For example, a 200 x 100 source with p1
        // 0.8 and q1 0.5 gives a 160 x 50 bitmap.
        Matrix leftWaveMatrix = new Matrix();
        leftWaveMatrix.setScale(p1, q1);
        leftWaveScaled = Bitmap.createBitmap(leftWaveBitmap, 0, 0, leftWaveWidth > 0 ? leftWaveWidth : 1, leftWaveHeight > 0 ? leftWaveHeight : 1, leftWaveMatrix, true);

        Matrix middleWaveMatrix = new Matrix();
        middleWaveMatrix.setScale(p2, q2);
        middleWaveScaled = Bitmap.createBitmap(middleWaveBitmap, 0, 0, middleWaveWidth > 0 ? middleWaveWidth : 1, middleWaveHeight > 0 ? middleWaveHeight : 1,   middleWaveMatrix, true);

        Matrix rightWaveMatrix = new Matrix();
        rightWaveMatrix.setScale(p3, q3);
        rightWaveScaled = Bitmap.createBitmap(rightWaveBitmap, 0, 0, rightWaveWidth > 0 ? rightWaveWidth : 1, rightWaveHeight > 0 ? rightWaveHeight : 1, rightWaveMatrix, true);


        }

    private void computeLayout(int width, int height) {
        // 非常重要将宽高绑定为外层大小，用以测量坐标
        viewWidth = width;
        viewHeight = height;

        // 坐标测算时必须,根据缩放后生成的位图测需要再此测量
        leftWaveScaledWidth = leftWaveScaled.getWidth();
        leftWaveScaledHeight = leftWaveScaled.getHeight();

        middleWaveScaledWidth = middleWaveScaled.getWidth();
        middleWaveScaledHeight = middleWaveScaled.getHeight();

        rightWaveScaledWidth = rightWaveScaled.getWidth();
        rightWaveScaledHeight = rightWaveScaled.getHeight();

        // 计算边框位置使其居中
        frameX = width * 0.5f - frameWidth * 0.5f;
        frameY = height * 0.5f - frameHeight * 0.5f;

        // 计算遮罩位置使其居中
        leftMaskX = (width - leftMaskWidth) * 0.5f;
        leftMaskY = (height - leftMaskHeight) * 0.5f;

        middleMaskX = (width - middleMaskWidth) * 0.5f;
        middleMaskY = (height - middleMaskHeight) * 0.5f;

        rightMaskX = (width - rightMaskWidth) * 0.5f;
        rightMaskY = (height - rightMaskHeight) * 0.5f;

        // 重新计算位图尺寸（原始大小）
        leftWaveWidth = leftWaveBitmap.getWidth();
        leftWaveHeight = leftWaveBitmap.getHeight();

        middleWaveWidth = middleWaveBitmap.getWidth();
        middleWaveHeight = middleWaveBitmap.getHeight();

        rightWaveWidth = rightWaveBitmap.getWidth();
        rightWaveHeight = rightWaveBitmap.getHeight();

    }

    /**
     * 加载所有Bitmap资源并预计算尺寸
     *
     * @param context 上下文
     */
    private void loadBitmaps(Context context) {
        // 禁用硬件加速，使用软件图层
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        resources = context.getResources();

        // 加载左侧波纹和遮罩
        leftWaveBitmap = BitmapFactory.decodeResource(resources, 2131231316);
        leftMaskBitmap = BitmapFactory.decodeResource(resources, 2131231315);
        Matrix leftMaskMatrix = new Matrix();
        // Each mask keeps its width and is stretched 2.5 times vertically, so 300 x 80 becomes 300
        // x 200, and the stretched copy replaces the decoded one.
        leftMaskMatrix.setScale(1f, 2.5f);
        leftMaskBitmap = Bitmap.createBitmap(leftMaskBitmap, 0, 0, leftMaskBitmap.getWidth() > 0 ? leftMaskBitmap.getWidth() : 1, leftMaskBitmap.getHeight() > 0 ? leftMaskBitmap.getHeight() : 1, leftMaskMatrix, true);

        // Sizes are taken after stretching, so layout centres the taller mask.
        leftMaskWidth = leftMaskBitmap.getWidth();
        leftMaskHeight = leftMaskBitmap.getHeight();

        // 加载中间波纹和遮罩
        middleWaveBitmap = BitmapFactory.decodeResource(resources, 2131231318);
        middleMaskBitmap = BitmapFactory.decodeResource(resources, 2131231317);
        Matrix middleMaskMatrix = new Matrix();
        middleMaskMatrix.setScale(1f, 2.5f);
        middleMaskBitmap = Bitmap.createBitmap(middleMaskBitmap, 0, 0, middleMaskBitmap.getWidth() > 0 ? middleMaskBitmap.getWidth() : 1, middleMaskBitmap.getHeight() > 0 ? middleMaskBitmap.getHeight() : 1, middleMaskMatrix, true);

        middleMaskWidth = middleMaskBitmap.getWidth();
        middleMaskHeight = middleMaskBitmap.getHeight();

        // 加载右侧波纹和遮罩
        rightWaveBitmap = BitmapFactory.decodeResource(resources, 2131231320);
        rightMaskBitmap = BitmapFactory.decodeResource(resources, 2131231319);
        Matrix rightMaskMatrix = new Matrix();
        rightMaskMatrix.setScale(1f, 2.5f);
        rightMaskBitmap = Bitmap.createBitmap(rightMaskBitmap, 0, 0, rightMaskBitmap.getWidth() > 0 ? rightMaskBitmap.getWidth() : 1, rightMaskBitmap.getHeight() > 0 ? rightMaskBitmap.getHeight() : 1, rightMaskMatrix, true);

        rightMaskWidth = rightMaskBitmap.getWidth();
        rightMaskHeight = rightMaskBitmap.getHeight();

        // 加载边框
        frameBitmap = BitmapFactory.decodeResource(resources, 2131231321);
        frameWidth = frameBitmap.getWidth();
        frameHeight = frameBitmap.getHeight();

        // 初始化画笔
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // 初始化Xfermode
        maskXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

        // 缩放位图初始为原始位图
        leftWaveScaled =leftWaveBitmap;
        middleWaveScaled = middleWaveBitmap;
        rightWaveScaled = rightWaveBitmap;
    }

    /**
     * Copies the current scaled bitmap sizes into the fields onDraw uses to place the bands. This
     * is needed on each draw because the scale listener swaps in new bitmaps between frames.
     */
    private void updateBitmapSizes() {
        leftWaveScaledWidth = leftWaveScaled.getWidth();
        leftWaveScaledHeight = leftWaveScaled.getHeight();

        middleWaveScaledWidth = middleWaveScaled.getWidth();
        middleWaveScaledHeight = middleWaveScaled.getHeight();

        rightWaveScaledWidth = rightWaveScaled.getWidth();
        rightWaveScaledHeight = rightWaveScaled.getHeight();
    }

    public float getmVolumeScale() {
        return volumeScale;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        updateBitmapSizes();
        // 绘制边框
        canvas.drawBitmap(frameBitmap, frameX, frameY, paint);

        // 左侧波纹
        int layerId = canvas.saveLayer(0, 0, viewWidth, viewHeight, null, Canvas.ALL_SAVE_FLAG);
        // 波纹以水平偏移位置为中心，垂直居中
        float leftWaveX = leftTranslationX - leftWaveScaledWidth / 2;
        float leftWaveY = (viewHeight - leftWaveScaledHeight) / 2;
        // The wave is drawn first so that it is the destination SRC_IN tests the mask against. Its
        // x places the band's centre at leftTranslationX; for a 400-pixel-wide bitmap, 385.6 - 400
        // / 2 = 185.6.
        canvas.drawBitmap(leftWaveScaled, leftWaveX, leftWaveY, paint);
        // 应用遮罩：SRC_IN只在已绘制波纹的区域保留遮罩
        // 结果：波纹与遮罩的重叠区域被绘制，其他区域被剪切
        paint.setXfermode(maskXfermode);
        canvas.drawBitmap(leftMaskBitmap, leftMaskX, leftMaskY, paint);
        // The xfermode is cleared because the same paint draws the frame and the next band's wave,
        // and those must draw normally.
        paint.setXfermode(null);
        // Restoring composites the masked band onto the canvas. The layer isolates the band, so
        // SRC_IN sees only this band's wave and not the frame or the other bands.
        canvas.restoreToCount(layerId);

        // 中间波纹
        int layerId2 = canvas.saveLayer(0, 0, viewWidth, viewHeight, null, Canvas.ALL_SAVE_FLAG);
        // The middle and right bands repeat the left band's steps with their own bitmaps and
        // positions.
        float middleWaveX = middleTranslationX - middleWaveScaledWidth / 2;
        float middleWaveY = (viewHeight - middleWaveScaledHeight) / 2;
        canvas.drawBitmap(middleWaveScaled, middleWaveX, middleWaveY, paint);
        paint.setXfermode(maskXfermode);
        canvas.drawBitmap(middleMaskBitmap, middleMaskX, middleMaskY, paint);
        paint.setXfermode(null);
        canvas.restoreToCount(layerId2);

        // 右侧波纹

        int layerId3 = canvas.saveLayer(0, 0, viewWidth, viewHeight, null, Canvas.ALL_SAVE_FLAG);
        float rightWaveX = rightTranslationX - rightWaveScaledWidth / 2;
        float rightWaveY = (viewHeight - rightWaveScaledHeight) / 2;
        canvas.drawBitmap(rightWaveScaled, rightWaveX, rightWaveY, paint);
        paint.setXfermode(maskXfermode);
        canvas.drawBitmap(rightMaskBitmap, rightMaskX, rightMaskY, paint);
        paint.setXfermode(null);
        canvas.restoreToCount(layerId3);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Layout runs before the animators, so their first frames find the source sizes and
        // centred positions already in place.
        computeLayout(w, h);
        startAnimations();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts only a set that startAnimations has filled and that is not running, such as one
        // a detach has cancelled.
        if (!animatorSet.getChildAnimations().isEmpty() && !animatorSet.isStarted()) {
            animatorSet.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling stops the infinite animators, so their listeners stop rebuilding bitmaps and
        // invalidating a detached view.
        animatorSet.cancel();
        super.onDetachedFromWindow();
    }

    public void setmVolumeScale(float mVolumeScale) {
        // Both listeners read this on each frame, so a change applies from the next frame. A value
        // of 0.33 raises the X gain from 0.4 to 0.5 and multiplies the Y factors by 1.33.
        this.volumeScale = mVolumeScale;
    }
    /**
     * Both animators pass 0 as start and end because their evaluators compute values from the
     * fraction alone. The linear interpolator makes that fraction proportional to elapsed time.
     */
    public void startAnimations() {LinearInterpolator linearInterpolator = new LinearInterpolator();
// 波形缩放
        ValueAnimator MaskScaleAnimator = ValueAnimator.ofObject(
                new MaskScaleEvaluator(0), 0, 0
        );
        // A 4000 ms pass combined with the evaluator's 4 cycles advances the sine argument base by
        // 1 per second.
        MaskScaleAnimator.setDuration(4000);
        MaskScaleAnimator.setInterpolator(linearInterpolator);
        MaskScaleAnimator.setRepeatCount(ValueAnimator.INFINITE);
        MaskScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // All six values are read from the evaluator's shared MaskScale for this frame.
                leftScaleX= (float) ((MaskScaleEvaluator.MaskScale)animation.getAnimatedValue()).leftScaleX;
                middleScaleX= (float) ((MaskScaleEvaluator.MaskScale)animation.getAnimatedValue()).middleScaleX;
                rightScaleX= (float) ((MaskScaleEvaluator.MaskScale)animation.getAnimatedValue()).rightScaleX;
                // Y factors are multiplied by 1 + volumeScale, so a volume of 0 leaves them in the
                // evaluator's positive range.
                leftScaleY= (float) ((MaskScaleEvaluator.MaskScale)animation.getAnimatedValue()).leftScaleY * (1 + volumeScale);
                middleScaleY= (float) ((MaskScaleEvaluator.MaskScale)animation.getAnimatedValue()).middleScaleY * (1 + volumeScale);
                rightScaleY= (float) ((MaskScaleEvaluator.MaskScale)animation.getAnimatedValue()).rightScaleY * (1 + volumeScale);


                // X factors become a base plus a scaled signed term. With volumeScale 0 and a raw
                // leftScaleX of 13.14, (80 + 13.14 * 0.4) / 100 ≈ 0.853. At volume 0, left stays
                // within 0.8 ± 0.08, middle within 0.6 ± 0.16 and right within 0.7 ± 0.12.
                leftScaleX = (float) ((80f + leftScaleX * (0.4f + volumeScale/3.3f)) / 100.0);
                middleScaleX = (float) ((60f + middleScaleX * (0.4f + volumeScale/3.3f)) / 100.0);
                rightScaleX = (float) ((70f + rightScaleX * (0.4f + volumeScale/3.3f)) / 100.0);

                //重绘视图
                scaleBitmaps(leftScaleX, middleScaleX, rightScaleX, leftScaleY, middleScaleY, rightScaleY);
                invalidate();
            }
        });


        // 波浪流动
        ValueAnimator MaskTranslationXAnimator = ValueAnimator.ofObject(
                new MaskTranslationXEvaluator(0), 0, 0
        );
        // A 2000 ms pass combined with the evaluator's 2 cycles likewise advances the sine
        // argument base by 1 per second.
        MaskTranslationXAnimator.setDuration(2000);
        MaskTranslationXAnimator.setInterpolator(linearInterpolator);
        MaskTranslationXAnimator.setRepeatCount(ValueAnimator.INFINITE);
        MaskTranslationXAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Offsets come from the evaluator's shared MaskTranslationX.
                leftTranslationX = (float) ((MaskTranslationXEvaluator.MaskTranslationX)animation.getAnimatedValue()).leftTranslationX;
                middleTranslationX = (float) ((MaskTranslationXEvaluator.MaskTranslationX)animation.getAnimatedValue()).middleTranslationX;
                rightTranslationX = (float) ((MaskTranslationXEvaluator.MaskTranslationX)animation.getAnimatedValue()).rightTranslationX;

                // Offsets are added to fixed pixel centres of 385.6, 505 and 657, with a gain of
                // sqrt(0.4 + volumeScale / 3.3). At volume 0 the gain is about 0.632, so the left
                // band swings about ±19 px and the middle band about ±32 px.
                leftTranslationX = (float) ((385.6 + leftTranslationX * (Math.pow(0.4f + volumeScale/3.3f,0.5)) ));
                middleTranslationX = (float) ((505 + middleTranslationX * (Math.pow(0.4f +  volumeScale/3.3f,0.5)) ));
                rightTranslationX = (float) ((657 + rightTranslationX * (Math.pow(0.4f +  volumeScale/3.3f,0.5))));


                //重绘视图
                invalidate();
            }
        });


        // 添加到动画集
        animatorSet.play(MaskScaleAnimator).with(MaskTranslationXAnimator);

        // 开始动画
        animatorSet.start();
    }
}
