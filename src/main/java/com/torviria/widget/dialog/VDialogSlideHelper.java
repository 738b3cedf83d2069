/*
 * Lets a bottom-gravity dialog window be dragged by touch and then either springs it back to its
 * resting offset or slides it off screen and cancels the dialog. The host feeds touch events to
 * updateWindowSlide, which gates them and hands them to updateWindowSlideInternal; moves go
 * through pullDrop, which changes the window's LayoutParams.y, and release goes through
 * onBackDownAnimator. initWindowSlide must run before any release animation, since it creates the
 * handler that doFameCallback uses; refreshWindowParams re-captures the resting y and dim on each
 * show. mLayoutParams, originY and originDim are shared by the drag, spring-back and dismiss
 * paths, and both animations restore or target those values.
 */
package com.torviria.widget.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Choreographer;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import animation.DynamicAnimation;
import animation.SpringAnimation;
import animation.SpringForce;

import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VPixelUtils;
import com.torviria.core.utils.VRomVersionUtils;

import spring.Spring;
import spring.SpringConfig;

import ui.property.FloatHolder;

import java.lang.ref.WeakReference;

@TargetApi(Build.VERSION_CODES.R)
public class VDialogSlideHelper {

    private static final String TAG = "VDialog/" + VDialogSlideHelper.class.getSimpleName();
    private static final boolean DEBUG = true;

    /**
     * Milliseconds after refreshWindowParams before a touch-down may enable downward dragging via
     * mDropDownEnable.
     */
    private static final long mDropDownTimeThreshold = 600;
    // 下拉关闭时的阈值
    private static final int DROP_DOWN_THRESHOLD = -200;
    //滑移衰减比例
    private static final float K_FACTOR = 0.3f;
    //弹簧振返阻尼系数
    private static final int FRICTION = 120;
    /**
     * Zero initial velocity, used both as the spring-back start velocity and as mVelocityY's
     * starting value.
     */
    private static final int VELOCITY = 0;
    //弹簧振返张力参数
    private static final int TENSION = 300;

    /**
     * Pixels the finger must travel upward from the down point before the window counts as
     * sliding.
     */
    private static final int MOVE_THRESHOLD = 10;
    /**
     * Release speeds at or below this (px/s) are treated as zero in dismissAnimator.
     */
    private static final int MIN_VELOCITY_Y = 150;
    /**
     * Cap passed to computeCurrentVelocity, so tracked speed never exceeds 1500 px/s.
     */
    private static final int MAX_VELOCITY_Y = 1500;
    // 最小伸缩高度
    private static final int HEIGHT_THRESHOLD = 350;
    // 最小伸缩高度的偏移值
    private static final int HEIGHT_OFFSET = 400;

    private Dialog mDialog;
    private Context mContext;
    private Window mWindow = null;

    /**
     * Set by the host's attach/detach callbacks; spring-back frames only write params while this
     * is true.
     */
    private boolean mAttachedWindow = false;

    private boolean mCancelable = true;
    /**
     * True only from a touch-down inside the window until up/cancel, or until slide support is
     * lost mid-gesture.
     */
    private boolean mMovable = false;
    private float oldX = 0f;
    private float oldY = 0f;
    private float lastX = 0f;
    private float lastY = 0f;
    /**
     * Window x/y captured at touch-down; y is the baseline that decides whether a move is upward
     * or downward.
     */
    private int orgX = 0;
    private int orgY = 0;
    private VelocityTracker mVelocityTracker;
    private WindowManager.LayoutParams mLayoutParams = null;
    /**
     * Resting y of the window (offset from the bottom edge, since gravity is BOTTOM), restored
     * after dismiss and targeted by spring-back.
     */
    private int originY = 0;
    private float originDim = 0;
    private boolean windowSlideEnable = true;
    private long mStartTime = 0;
    private Spring mBoundSpring;

    private Choreographer mChoreographer = null;
    /**
     * Set once the finger goes more than MOVE_THRESHOLD upward; reported and cleared by
     * isWindowSliding.
     */
    private boolean mWindowSliding = false;
    private Handler mHandler = null;
    private long mShowTime = 0;

    /**
     * Holds the helper weakly so queued frame messages do not keep it alive after the dialog is
     * gone.
     */
    private static class StaticHandler extends Handler {
        private WeakReference weakReference;

        public StaticHandler(VDialogSlideHelper reference) {
            weakReference = new WeakReference(reference);
        }

        @Override
        public void handleMessage(Message msg) {
            // A collected helper means its dialog is gone, so the message is dropped.
            VDialogSlideHelper theReference = (VDialogSlideHelper) weakReference.get();
            if (theReference == null) {
                return;
            }

            theReference.handleFrameCallbackMessage(msg.arg1);
            super.handleMessage(msg);
        }
    }

    /**
     * Enabled on a touch-down that comes more than 600 ms after the last show; while false,
     * downward drags pin y to the touch-down value.
     */
    private boolean mDropDownEnable = false;
    private boolean mCloseOnSlideDown = true;
    private boolean mCloseOnTouchOutside = false;
    /**
     * Largest decor height that may slide; -1 until initPhoneHeight runs, which disables the
     * height check.
     */
    private int mPhoneHeight = -1;
    /**
     * Records that this gesture has gone upward, which switches downward dragging to step-based
     * movement.
     */
    private boolean mSlideUp = false;
    private int mVelocityY = VELOCITY;

    public VDialogSlideHelper(Dialog dialog, Context context) {
        mDialog = dialog;
        mContext = context;
        mWindow = mDialog.getWindow();
    }

    public void updateWindowSlide(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            initPhoneHeight();
        }
        if (mChoreographer == null) {
            mChoreographer = Choreographer.getInstance();
        }

        // Movability is latched only by ACTION_DOWN inside the window; later move/up events pass
        // on the latched flag alone.
        if (isDownEventInDialog(event)) {
            mMovable = true;
        }
        // The support check runs on every event, so a keyboard or layout change mid-gesture stops
        // the drag without running the release animation.
        if (!mMovable || !isSupportWindowSlide()) {
            mMovable = false;
            return;
        }
        updateWindowSlideInternal(event);
    }

    /**
     * 初始化手机窗口高度
     */
    public void initPhoneHeight() {
        if (null == mContext) {
            return;
        }
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displaysMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displaysMetrics);
        // 95% of display height minus 60 dp; for example a 2400 px display where 60 dp is 180 px
        // gives 2280 - 180 = 2100.
        mPhoneHeight = (int) (displaysMetrics.heightPixels * 0.95f) - VPixelUtils.dp2Px(60);
    }

    public void onAttachedToWindow() {
        mAttachedWindow = true;
    }

    public void onDetachedFromWindow() {
        mAttachedWindow = false;
    }

    public void updateCancelable(boolean cancelable) {
        mCancelable = cancelable;
    }

    /**
     * 初始化窗口参数和handler等
     */
    public void initWindowSlide() {
        // Keeps the window's own params object so later y and dim writes go through setAttributes
        // on this same instance.
        mLayoutParams = mWindow.getAttributes();
        originY = mLayoutParams.y;
        originDim = mLayoutParams.dimAmount;
        if (mChoreographer == null) {
            mChoreographer = Choreographer.getInstance();
        }
        // The handler binds to the calling thread's looper, which doFameCallback then treats as
        // the thread allowed to touch the window.
        mHandler = new StaticHandler(this);
    }

    /**
     * window显示时刷新window信息
     */
    public void refreshWindowParams() {
        if (null != mWindow) {
            mLayoutParams = mWindow.getAttributes();
            originY = mLayoutParams.y;
            originDim = mLayoutParams.dimAmount;
        }
        // Starts the show timer checked at touch-down against mDropDownTimeThreshold.
        mShowTime = System.currentTimeMillis();
    }

    public boolean isWindowSliding(MotionEvent event) {
        // Returns the flag as it was before this event, so the up event that ends a slide still
        // reports true.
        boolean windowSliding = mWindowSliding;
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mWindowSliding = false;
                break;
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            default:
                break;
        }
        return windowSliding;
    }

    public boolean isOutOfBounds(Context context, MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decorView = mWindow.getDecorView();
        // Coordinates are relative to the decor view, and the scaled window touch slop widens the
        // bounds on every side.
        return (x < -slop) || (y < -slop)
                || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }

    /**
     * windowSlide是否支持（侧边，非全面屏特色窗口等条件下返回false）
     *
     * @return true：支持windowSlide
     */
    private boolean isSupportWindowSlide() {

        if (null == mWindow || null == mContext) {
            return false;
        }
        if (!windowSlideEnable) {
            return false;
        }
        // 非底部dialog没有下滑能力
        if (mWindow.getAttributes().gravity != Gravity.BOTTOM) {
            return false;
        }
        // No sliding while the IME is visible.
        if ((mWindow.getDecorView().getRootWindowInsets() != null) && mWindow.getDecorView().getRootWindowInsets().isVisible(WindowInsets.Type.ime())) {
            return false;
        }
        // 窗口高度超过手机可用高度时不支持
        if (mPhoneHeight > 0 && mWindow.getDecorView().getHeight() > mPhoneHeight) {
            return false;
        }
        if (isSpecialType()) {
            return false;
        }
        return true;
    }

    public void setWindowSlide(boolean enable) {
        this.windowSlideEnable = enable;

    }

    public void setCancelOnSlideDown(boolean enable) {
        mCloseOnSlideDown = enable;
    }

    public void setCancelOnTouchOutside(boolean enable) {
        mCloseOnTouchOutside = enable;
    }


    /**
     * 是否是特殊场景下（分屏、横屏、自由窗口、外屏、非全面屏手势）
     */
    private boolean isSpecialType() {
        Configuration configuration = mContext.getResources().getConfiguration();
        // Split-screen and multi-window are detected by searching the Configuration's string form,
        // with different markers before and from API 33.
        String configurationStr = configuration.toString();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (configurationStr.contains("multi-window")) {
                return true;
            }
        } else {
            if (configurationStr.contains("split-screen-primary") || configurationStr.contains("split-screen-secondary")) {
                return true;
            }
        }

        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ||
                VDialogUtils.isInFreeFormMode(mContext) ||
                VDialogUtils.isFlipOutsideScreen(mContext)) {
            return true;
        }

        // Defaults to 1 when the setting is absent, so a missing setting never counts as the
        // special case.
        int mode = 1;
        boolean isFullScreenMode = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                mode = Settings.Secure.getInt(mContext.getContentResolver(), "navigation_gesture_on",
                        1);
            }
        } catch (Exception e) {
            VLogUtils.e(TAG, "error = " + e.toString());
        }
        // Only up to API 30 does a setting value of 0 mark the special case; on newer releases
        // isFullScreenMode stays false.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            isFullScreenMode = mode == 0;
        }
        if (isFullScreenMode) {
            return true;
        } else {
            return false;
        }
    }

    private void updateWindowSlideInternal(MotionEvent event) {
        switch (event.getAction()) {
            // Records raw screen and window positions as baselines, stops any running spring-back
            // so the drag starts from the current y, and starts a fresh velocity tracker.
            case MotionEvent.ACTION_DOWN:
                oldX = event.getRawX();
                oldY = event.getRawY();
                orgX = mWindow.getAttributes().x;
                orgY = mWindow.getAttributes().y;
                lastX = event.getRawX();
                lastY = event.getRawY();
                mSlideUp = false;
                if (mBoundSpring != null) {
                    if (!mBoundSpring.isAtRest()) {
                        mBoundSpring.cancel();
                    }
                }

                mVelocityTracker = VelocityTracker.obtain();
                //弹出dialog时间
                if (System.currentTimeMillis() - mShowTime > mDropDownTimeThreshold) {
                    mDropDownEnable = true;
                }

                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                oldX = 0f;
                oldY = 0f;
                // Decides spring-back or dismiss before the tracker is recycled, since
                // dismissAnimator reads its velocity.
                onBackDownAnimator(event);
                mMovable = false;
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                }
                break;
            case MotionEvent.ACTION_MOVE:

                if (mVelocityTracker != null) {
                    mVelocityTracker.addMovement(event);
                    mVelocityTracker.computeCurrentVelocity(1000, MAX_VELOCITY_Y);
                }
                // Falls through into default, which only breaks.
                pullDrop(event);
            default:
                break;
        }

    }

    /**
     * True only for an ACTION_DOWN within the window bounds plus slop.
     */
    private boolean isDownEventInDialog(MotionEvent event) {
        if (null == mContext) {
            return false;
        }
        if (null == mWindow) {
            return false;
        }

        return event.getAction() == MotionEvent.ACTION_DOWN && !isOutOfBounds(mContext, event);
    }

    /**
     * 下滑回弹动画
     */
    private void onBackDownAnimator(MotionEvent event) {

        final int windowFrom = mWindow.getAttributes().y;
        final int windowTo = originY;
        if (DEBUG) VLogUtils.d(TAG, "onBackDownAnimator windowFrom: " + windowFrom + " windowTo:" + windowTo);
        // Nothing to animate when the window is already at rest.
        if (windowFrom == windowTo) {
            return;
        }
        // Dismisses only when the window sits more than 200 px below rest (e.g. from -250 to 0
        // gives -250 < -200), the release lands within bounds, and slide-down, touch-outside and
        // cancelable are all enabled.
        if (((windowFrom - windowTo) < DROP_DOWN_THRESHOLD && !isOutOfBounds(mContext, event)) && mCloseOnSlideDown && mCloseOnTouchOutside && mCancelable) {
            dismissAnimator(windowFrom);
            return;
        }

        springBackAnimation(windowFrom, windowTo);
    }

    /**
     * 拖拽时按阈值计算移动距离
     */
    private void pullDrop(MotionEvent event) {
        // delta is total travel since touch-down, stepDelta travel since lastY; negative means the
        // finger moved up.
        float delta = event.getRawY() - oldY;
        float stepDelta = event.getRawY() - lastY;
        if (delta < -MOVE_THRESHOLD) {
            mWindowSliding = true;
            mSlideUp = true;
        }
        int moveOffset = 0;
        WindowManager.LayoutParams layoutParams = mWindow.getAttributes();
        moveOffset = calculateOffset(stepDelta, delta);
        // 减去偏移量后的结果
        int newY = -moveOffset + layoutParams.y;

        // Above the touch-down y the window moves by the damped offset; at or below it the
        // drop-down rules apply.
        if (newY > orgY) {
            layoutParams.y = newY;
        } else {
            if (mDropDownEnable) {
                // With slide-down closing off on ROM version 14 or later, downward moves use the
                // same damped offset instead of following the finger.
                if (!mCloseOnSlideDown && VRomVersionUtils.getMergedRomVersion(mContext) >= 14.0f) {
                    // 不允许下滑关闭时，按衰减后的偏移移动dialog
                    layoutParams.y = newY;
                } else {
                    // After an upward phase the window follows per-step movement; otherwise it
                    // tracks total travel, so y = orgY - delta moves it 1:1 with the finger.
                    if (mSlideUp) {
                        layoutParams.y = (int) (layoutParams.y - (stepDelta));
                    } else {
                        layoutParams.y = (int) (orgY - (delta));
                    }
                }
                lastY = event.getRawY();

                // Allows the window to be placed past the screen edges so it can be dragged below
                // the bottom.
                mWindow.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            } else {
                layoutParams.y = orgY;
            }
        }
        mWindow.setAttributes(layoutParams);

        if (moveOffset != 0) {
            // Steps between -3.5 and 0 px do not advance lastY, so tiny upward steps add up until
            // one exceeds the limit.
            if (stepDelta < -3.5f || stepDelta > 0) {
                lastY = event.getRawY();
            }
        }

    }

    /**
     * 计算滑动位移
     */
    private int calculateOffset(float delta, float movedDistance) {
        int offset = 0;
        // Damping depends on how far the window already sits from the touch-down y; the second
        // parameter is not used.
        float moveDistance = mWindow.getAttributes().y - orgY;
        if (moveDistance == 0) {
            offset = (int) (delta * K_FACTOR);
        } else if (Math.abs(moveDistance) < HEIGHT_THRESHOLD) {
            // Resistance grows with distance and reaches zero at 350 px; e.g. 175 px away with a
            // -20 px step gives (1 - 0.5) * -20 * 0.3 = -3, raising y by 3.
            offset = (int) ((1 - Math.abs(moveDistance) / HEIGHT_THRESHOLD) * delta * K_FACTOR);
        }

        return offset;
    }

    /**
     * 执行回弹动画
     */
    private void springBackAnimation(float windowFrom, float windowTo) {
        // A spring that is still moving is left running and no second frame callback is posted.
        if (null == mBoundSpring || (null != mBoundSpring && mBoundSpring.isAtRest())) {
            mBoundSpring = new Spring();
            SpringConfig config = new SpringConfig(TENSION, FRICTION);
            mBoundSpring.setConfig(config);
            mBoundSpring.setPosition(windowFrom);
            mBoundSpring.setEndPosition(windowTo);
            mBoundSpring.setVelocity(VELOCITY);
            mStartTime = System.currentTimeMillis();
            // The frame callback drives the spring from here on, re-posting itself each frame.
            mChoreographer.postFrameCallback(mFrameCallback);
        }
    }

    /**
     * 执行dismiss退出动画
     */
    private void dismissAnimator(int windowFrom) {
        mVelocityY = 0;
        if (null != mVelocityTracker) {
            // Speed in px/s from the tracker computed during the last move, already capped at
            // 1500.
            mVelocityY = (int) Math.abs(mVelocityTracker.getYVelocity());
        }
        mVelocityY = mVelocityY > MIN_VELOCITY_Y ? mVelocityY : 0;

        // Faster release lowers stiffness and damping; at 1500 px/s tension becomes 300 - 5 = 295
        // and damping 0.95 - 0.015 = 0.935.
        float springTension = 300 - Math.abs(mVelocityY) * 1.0f / 15000 * 50;
        float springDamping = 0.95f - Math.abs(mVelocityY) * 1.0f / 15000 * 0.15f;

        if (springTension < 160 && springDamping < 0.5) {
            springTension = 160 + 3;
            springDamping = 0.5f + 0.04f;
        }
        float dimFrom = mWindow.getAttributes().dimAmount;
        // Target lies the decor height plus 400 px below rest, so the window fully leaves the
        // screen.
        int windowTo = -1 * (mWindow.getDecorView().getHeight() + HEIGHT_OFFSET);
        SpringAnimation springAnimation = new SpringAnimation(new FloatHolder(windowTo));
        springAnimation.setStartValue(windowFrom);
        SpringForce springForce = new SpringForce(windowTo);
        springForce.setDampingRatio(springDamping);
        springForce.setStiffness(springTension);
        springAnimation.setSpring(springForce);
        springAnimation.setStartVelocity(mVelocityY);
        springAnimation.addUpdateListener(new DynamicAnimation.OnAnimationUpdateListener() {
            @Override
            public void onAnimationUpdate(DynamicAnimation animation, float value, float velocity) {
                // 遮罩透明度随位移线性减小到0
                float dimAmount = dimFrom - dimFrom * (windowFrom - value) / (windowFrom - windowTo);
                if (null != mLayoutParams) {
                    mLayoutParams.y = (int) value;
                    mLayoutParams.dimAmount = dimAmount;
                    mWindow.setAttributes(mLayoutParams);
                }
            }
        });
        springAnimation.addEndListener(new DynamicAnimation.OnAnimationEndListener() {
            @Override
            public void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity) {
                // Cancels the dialog, then restores the rest y and dim in the shared params so the
                // next show starts from them.
                mDialog.cancel();
                if (null != mLayoutParams) {
                    mLayoutParams.y = originY;
                    mLayoutParams.dimAmount = originDim;
                    mWindow.setAttributes(mLayoutParams);
                }
            }
        });
        springAnimation.start();
        mStartTime = System.currentTimeMillis();
    }

    private Choreographer.FrameCallback mFrameCallback = new Choreographer.FrameCallback() {

        @Override
        public void doFrame(long frameTimeNanos) {
            if (null != mBoundSpring) {
                long curTime = System.currentTimeMillis();
                // Feeds the spring the seconds elapsed since springBackAnimation started,
                // converted from wall-clock milliseconds.
                mBoundSpring.update((curTime - mStartTime) * 1.0f / 1000);
                int curY = (int) mBoundSpring.getPosition();

                VLogUtils.d(TAG, "doFrame curY:" + curY);

                doFameCallback(curY);

                // Stops re-posting once the spring rests or the rounded y reaches the resting
                // offset.
                if (!mBoundSpring.isAtRest()) {
                    if (curY != originY) {
                        mChoreographer.postFrameCallback(this);
                    }
                }
            }
        }
    };

    private void doFameCallback(int y) {
        // On the handler's thread the window is updated directly; from any other thread y travels
        // in arg1 to handleFrameCallbackMessage.
        if (Looper.myLooper() == mHandler.getLooper()) {
            if (null != mLayoutParams && mAttachedWindow) {
                mLayoutParams.y = y;
                mWindow.setAttributes(mLayoutParams);
            }
        } else {
            VLogUtils.d(TAG, "post doFrameCallback to UI thread");
            Message msg = Message.obtain();
            msg.arg1 = y;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Applies the y only while the window is attached and params were captured, matching the
     * direct path in doFameCallback.
     */
    protected void handleFrameCallbackMessage(int y) {
        if (null != mLayoutParams && mAttachedWindow) {
            mLayoutParams.y = y;
            mWindow.setAttributes(mLayoutParams);
        }
    }

}
