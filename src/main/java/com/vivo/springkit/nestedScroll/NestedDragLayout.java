/*
 * Lets its first child be dragged past the child's own scroll edge along the layout's orientation,
 * then springs it back with a SpringScroller. The offset lives in moveDistance and reaches the
 * screen as a translation through translateContent. During a drag, onNestedPreScroll spends the
 * child's scroll on undoing an offset, and onNestedScroll turns the child's leftover delta into a
 * damped offset; onStopNestedScroll springs a nonzero offset back to zero. onNestedPreFling starts
 * the scroller, and computeScroll follows it each frame, entering over-scroll mode when the child
 * can scroll no further. onFinishInflate must run first, because it sets the child, the scroller
 * and the limits.
 */
package com.vivo.springkit.nestedScroll;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import androidx.core.view.NestedScrollingParentHelper;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.springkit.R$styleable;

import logging.SpringLog;

import scroller.SpringScroller;

import viewutil.SpringEffectChecker;
import viewutil.SpringEffectSetter;
import viewutil.ViewScrollUtils;

@Deprecated
public class NestedDragLayout extends LinearLayout {

    /**
     * Directions passed to overScroll and doSpringBack; DOWN and UP are used on a vertical layout,
     * RIGHT and LEFT on a horizontal one.
     */
    private static final int ORIENTATION_DOWN = 0;
    private static final int ORIENTATION_UP = 1;
    private static final int ORIENTATION_RIGHT = 2;
    private static final int ORIENTATION_LEFT = 3;

    private final String logTag = "NestedDragLayout";
    private final String debugTag = "test>>>";


    /**
     * First child, set by onFinishInflate; it is the only child that is laid out and translated.
     */
    private View targetView;
    /**
     * Scroller positions seen on the previous computeScroll frame. They are reset to 0 when a
     * fling starts, so each frame's delta is measured from the fling origin.
     */
    private int lastScrollX;
    private int lastScrollY;
    private SpringScroller springScroller;
    /**
     * 上向滚动的最大距离
     */
    private int topMaxDistance;
    /**
     * 下向滚动的最大距离
     */
    private int bottomMaxDistance;
    /**
     * 左向滚动的最大距离
     */
    private int leftMaxDistance;
    /**
     * 右向滚动的最大距离
     */
    private int rightMaxDistance;
    /**
     * The larger of the two limits on the layout's axis, recomputed by updateMaxDistance whenever
     * a limit changes.
     */
    private int maxDistance;
    /**
     * Current translation of targetView along the layout's axis, written only by translateContent.
     * Positive shifts the content down or right, and zero means at rest.
     */
    private float moveDistance;
    /**
     * Sign applied to damped deltas in applyDamping. With the default -1 the offset moves opposite
     * to the child's unconsumed delta, so a delta of +100 pushes the offset negative.
     */
    private float scrollFactor = -1;

    /**
     * True while the scroller's position, rather than its per-frame delta, drives the translation
     * in computeScroll. overScroll and onStopNestedScroll set it, and it is cleared when the
     * scroller finishes.
     */
    private boolean isOverScrolling = false;
    /**
     * 是否允许在顶部时，继续下拉过度滚动
     */
    private boolean topOverScrollEnable = true;
    /**
     * 是否允许在底部时，继续上拉过度滚动
     */

    private boolean bottomOverScrollEnable = true;
    /**
     * 是否允许在最左端继续向右滑动过度滚动
     */
    private boolean leftOverScrollEnable = true;
    /**
     * 是否允许在最右端继续向左滑动过度滚动
     */
    private boolean rightOverScrollEnable = true;
    /**
     * Raw screen coordinates at ACTION_DOWN, used to find the gesture's dominant axis during
     * moves.
     */
    private float downX = 0;
    private float downY = 0;
    /**
     * Set after the third ACTION_MOVE of a gesture; from then on the parent's intercept request is
     * no longer updated.
     */
    private boolean isIntercepting = false;
    private int touchMoveCount = 0;
    private boolean touchEnable = true;
    private boolean disallowInterceptEnable = false;
    /**
     * True from ACTION_DOWN until the first move, so the running spring is aborted once per
     * gesture.
     */
    private boolean isTouching = false;
    private float multiplier = 1.0f;
    /**
     * Tuning terms of the damping divisor computed in applyDamping.
     */
    private float dampCoefficient = 2.5f;
    private float dampExponent = 1f;
    private float springCoefficient = 1f;
    private float springExponent = 1.2f;
    private float dragCallDistance = 600;
    /**
     * Status code from NestedStatus; this class only ever resets it to STATUS_DEFAULT.
     */
    private int status = 0;
    private int dragCallMode = 1;


    private final NestedScrollingParentHelper parentHelper;

    public NestedDragLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads disallowintercept_enable and touch_enable from the NestedScrollLayout array by index
     * and routes them through their setters. The TypedArray is recycled in finally, even when
     * reading throws.
     */
    public NestedDragLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.parentHelper = new NestedScrollingParentHelper(this);
        setNestedScrollingEnabled(true);
        TypedArray a = context.obtainStyledAttributes(attrs, R$styleable.NestedScrollLayout, defStyleAttr, 0);
        try {
            int attrCount = a.getIndexCount();
            for (int i = 0; i < attrCount; i++) {
                int attr = a.getIndex(i);
                if (attr == R$styleable.NestedScrollLayout_disallowintercept_enable) {
                    setDisallowInterceptEnable(a.getBoolean(attr, false));
                } else if (attr == R$styleable.NestedScrollLayout_touch_enable) {
                    setTouchEnable(a.getBoolean(attr, true));
                }
            }
        } finally {
            a.recycle();
        }
    }

    /**
     * Aborts only a running animation; it is called on detach and on the first move of a touch
     * gesture.
     */
    private void stopSpringBack() {
        if (springScroller != null && !springScroller.isFinished()) {
            springScroller.abortAnimation();
        }
    }

    /**
     * Asks the scroller to rebound to 0 on the layout's axis, with its current velocity negated.
     * An orientation from the other axis leaves the scroller untouched, but a redraw is still
     * posted, so computeScroll runs.
     */
    private void doSpringBack(int orientation, float currentMoveDistance) {
        SpringLog.d("NestedDragLayout", "doSpringBack orientation=" + orientation+" , offset = "+currentMoveDistance);

        if (getOrientation() == VERTICAL) {
            float dy = springScroller.getCurrVelocityY();

            if (orientation == ORIENTATION_DOWN) {
                springScroller.reboundY(0, 0, -(int) dy);
            } else if (orientation == ORIENTATION_UP) {
                springScroller.reboundY(0, 0, -(int) dy);
            }
        } else if (getOrientation() == HORIZONTAL) {
            float dx = springScroller.getCurrVelocityX();

            if (orientation == ORIENTATION_LEFT) {
                springScroller.reboundX(0, 0, -(int) dx);
            } else if (orientation == ORIENTATION_RIGHT) {
                springScroller.reboundX(0, 0, -(int) dx);
            }
        }
        postInvalidateOnAnimation();
    }

    private void onDistanceChanged(float dy) {
    }

    /**
     * Requires at least one child and takes the first. For a RecyclerView or NestedScrollView
     * whose spring effect SpringEffectChecker reports as off, it turns the effect on with
     * SpringEffectSetter.
     */
    private void initTargetChild() {
        targetView = getChildAt(0);
        if (targetView == null) {
            throw new RuntimeException("NestedScrollLayout must have at least one child!");
        }
        if (targetView instanceof RecyclerView || targetView instanceof NestedScrollView) {
            if (SpringEffectChecker.isSpringEffectEnabled(getContext(), targetView, true) == false) {
                SpringEffectSetter.setSpringEffect(getContext(), targetView, true);
            }
        }
    }

    /**
     * Once the scroller exists, later calls return early and keep any running animation.
     */
    private void initScroller() {
        if (springScroller != null) {
            return;
        }

        springScroller = new SpringScroller(getContext());
        springScroller.setSnapEnabled(false);

    }

    /**
     * Each edge setter sets that edge's limit when enabled, to the screen height for top and
     * bottom or the width for left and right, and sets it to 0 otherwise. It then refreshes
     * maxDistance; a 0 limit makes applyDamping ignore deltas toward that edge.
     */
    public void setBottomOverScrollEnable(boolean upOverScrollEnable) {
        this.bottomMaxDistance = upOverScrollEnable ? ViewScrollUtils.getScreenHeight(getContext()) : 0;
        this.bottomOverScrollEnable = upOverScrollEnable;
        updateMaxDistance();
    }


    public void setDisallowInterceptEnable(boolean isDisalowEnable) {
        SpringLog.d("NestedDragLayout", "setDisalowInterceptEnable, enable = " + isDisalowEnable);
        this.disallowInterceptEnable = isDisalowEnable;

    }

    public void setDragCallDistance(float dragCallDistance) {
        this.dragCallDistance = dragCallDistance;
    }

    /**
     * Accepts modes 1 through 4 only; any other value is ignored and the previous mode is kept.
     */
    public void setDragCallMode(int mode) {
        if (mode < 1 || mode > 4) {
            return;
        }

        dragCallMode = mode;
    }

    /**
     * Starts a fling from position 0 on the layout's axis with unbounded limits. It resets the
     * matching last position so computeScroll's first delta is taken from 0, and invalidate then
     * schedules computeScroll.
     */
    private void flingScroller(float velocityX, float velocityY) {
        if (getOrientation() == VERTICAL) {
            lastScrollY = 0;
            springScroller.fling(0, 0, 0, (int) velocityY, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
        } else {
            lastScrollX = 0;
            springScroller.fling(0, 0, (int) velocityX, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
        }
        invalidate();
    }

    /**
     * Spends the child's incoming scroll on undoing an existing offset when the delta's sign
     * matches the offset. With moveDistance 50 and dy 30, 30 is consumed and the offset becomes
     * 20. With dy 80, only 50 is consumed and the offset becomes 0, leaving 30 for the child. The
     * compound additions to consumed truncate the float offset to int.
     */
    private void consumePreScroll(int dx, int dy, int[] consumed) {
        if (getOrientation() == VERTICAL) {
            if (dy > 0 && moveDistance > 0) {
                if (dy > moveDistance) {
                    consumed[1] += moveDistance;
                    translateContent(0);
                } else {
                    consumed[1] += dy;
                    translateContent(-dy + moveDistance);
                }
                return;
            }
            if (dy < 0 && moveDistance < 0) {
                if (dy < moveDistance) {
                    consumed[1] += moveDistance;
                    translateContent(0);
                } else {
                    consumed[1] += dy;
                    translateContent(-dy + moveDistance);
                }
            }
        } else {
            if (dx > 0 && moveDistance > 0) {
                if (dx > moveDistance) {
                    consumed[0] += moveDistance;
                    translateContent(0);
                } else {
                    consumed[0] += dx;
                    translateContent(-dx + moveDistance);
                }
                return;
            }
            if (dx < 0 && moveDistance < 0) {
                if (dx < moveDistance) {
                    consumed[0] += moveDistance;
                    translateContent(0);
                } else {
                    consumed[0] += dx;
                    translateContent(-dx + moveDistance);
                }
            }
        }
    }

    /**
     * Turns an unconsumed delta into a damped change of offset. The limit for the delta's
     * direction (bottom or right for positive, top or left for negative) gives ratio =
     * |moveDistance| / limit. The delta is divided by dampCoefficient * ratio^dampExponent +
     * springCoefficient * (1 + ratio)^springExponent, so resistance grows with the offset. A zero
     * delta or a zero limit does nothing.
     */
    private void applyDamping(float distance) {
        if (distance == 0) {
            return;
        }
        float bottomOffset = 0;
        if (getOrientation() == VERTICAL) {
            if (distance > 0) {
                bottomOffset = bottomMaxDistance;
            } else {
                bottomOffset = topMaxDistance;
            }
        } else {
            if (distance > 0) {
                bottomOffset = rightMaxDistance;
            } else {
                bottomOffset = leftMaxDistance;
            }
        }
        if (bottomOffset == 0) {
            return;
        }
        // Example with the defaults, limit 2000, moveDistance -400 and delta 100: ratio is 0.2 and
        // 1.2^1.2 ≈ 1.245, so the divisor ≈ 0.5 + 1.245 = 1.745. The amount is 57, and the offset
        // becomes -400 + 57 * -1 = -457. At offset 0 the divisor is 1, so the first delta passes
        // undamped.
        float ratio = Math.abs(moveDistance) / bottomOffset;
        float th = (float) Math.pow(1 + ratio, springExponent);
        float coeff = dampCoefficient * (float) Math.pow(ratio, dampExponent) + springCoefficient * th;
        // The int cast drops fractions, so a delta smaller than the divisor yields no movement.
        float amount = (int) (distance / coeff);
        onDistanceChanged(moveDistance + amount * scrollFactor);
        scrollContent(moveDistance + amount * scrollFactor);
    }

    private void scrollContent(float distance) {
        translateContent(distance);
    }

    /**
     * Stops a running spring and clears isTouching, so this runs once per gesture.
     */
    private void resetTouchState() {
        stopSpringBack();
        isTouching = false;
    }

    /**
     * Enters over-scroll mode before rebounding, so later computeScroll frames apply the scroller
     * position directly instead of re-checking the child's edges.
     */
    private void overScroll(int orientation, int offset) {
        SpringLog.d("NestedDragLayout", "overScroll, orientation = " + orientation + ", offset = " + offset);

        isOverScrolling = true;

        doSpringBack(orientation, offset);
    }

    private void updateMaxDistance() {
        if (getOrientation() == HORIZONTAL) {
            this.maxDistance = Math.max(this.rightMaxDistance, this.leftMaxDistance);
        } else {
            this.maxDistance = Math.max(this.topMaxDistance, this.bottomMaxDistance);
        }
        SpringLog.d(logTag, "mMaxDistance=" + this.maxDistance);
    }

    /**
     * The single writer of moveDistance. Positive values are refused when the left or top edge is
     * disabled, and negative ones when the right or bottom edge is disabled, whatever the
     * orientation. Values beyond the axis's larger limit are also refused. A refused value leaves
     * the offset and the translation unchanged.
     */
    private void translateContent(float distance) {

        SpringLog.d(debugTag, "transContent : distance = " + distance);

        if (!leftOverScrollEnable || !topOverScrollEnable) {
            if (distance > 0) {
                return;
            }
        }
        if (!rightOverScrollEnable || !bottomOverScrollEnable) {
            if (distance < 0) {
                return;
            }
        }
        if (getOrientation() == VERTICAL) {
            if (Math.abs(distance) > Math.max(topMaxDistance, bottomMaxDistance)) {
                return;
            }
        } else {
            if (Math.abs(distance) > Math.max(rightMaxDistance, leftMaxDistance)) {
                return;
            }
        }
        moveDistance = distance;
        if (targetView != null) {
            if (getOrientation() == VERTICAL) {
                targetView.setTranslationY(moveDistance);
            } else {
                targetView.setTranslationX(moveDistance);
            }
        }
    }

    private void setStatus(int status) {
        SpringLog.d(logTag, "setStatus from:" + this.status + " to:" + status);
        this.status = status;
        NestedStatus.printStatus(status);
    }

    public float getMultiplier() {
        return multiplier;
    }

    public float getScrollFactor() {
        return scrollFactor;
    }

    /**
     * Runs each frame while the scroller animates; once it is finished, status returns to default
     * and over-scroll mode ends. Otherwise the frame's delta is compared with what the child can
     * still scroll. Moving toward an edge the child has reached, with the offset at zero or on the
     * matching side, starts over-scroll. In over-scroll mode the scroller's current position
     * becomes the translation, and invalidate keeps the frames coming.
     */
    @Override
    public void computeScroll() {
        if (springScroller == null || springScroller.isFinished() || springScroller.computeScrollOffset() == false) {
            if (!NestedStatus.isDefaultStatus(status)) {
                setStatus(NestedStatus.STATUS_DEFAULT);
            }
            SpringLog.d(logTag, "computeScroll finish!");
            isOverScrolling = false;
            return;
        }
        if (getOrientation() == VERTICAL) {
            int currY = springScroller.getCurrY();
            int dy = currY - lastScrollY;
            lastScrollY = currY;
            if (!isOverScrolling && dy < 0 && moveDistance >= 0 && !ViewScrollUtils.canScrollUp(targetView)) {
                SpringLog.d(logTag, "ORIENTATION_DOWN overScroll");
                overScroll(ORIENTATION_DOWN, dy);
            } else if (!isOverScrolling && dy > 0 && moveDistance <= 0 && !ViewScrollUtils.canScrollDown(targetView)) {
                SpringLog.d(logTag, "ORIENTATION_UP overScroll");
                overScroll(ORIENTATION_UP, dy);
            } else if (isOverScrolling) {
                SpringLog.d(debugTag, "currY=" + currY);
                scrollContent(currY);
            }
        } else {
            int currX = springScroller.getCurrX();
            int dx = currX - lastScrollX;
            lastScrollX = currX;
            if (!isOverScrolling && dx < 0 && moveDistance >= 0 && !ViewScrollUtils.canScrollLeft(targetView)) {
                SpringLog.d(logTag, "ORIENTATION_RIGHT overScroll");
                overScroll(ORIENTATION_RIGHT, dx);
            } else if (!isOverScrolling && dx > 0 && moveDistance <= 0 && !ViewScrollUtils.canScrollRight(targetView)) {
                SpringLog.d(logTag, "ORIENTATION_LEFT overScroll");
                overScroll(ORIENTATION_LEFT, dx);
            } else if (isOverScrolling) {
                SpringLog.d(debugTag, "currX=" + currX);
                scrollContent(currX);
            }
        }
        invalidate();
    }

    /**
     * With touch disabled, every event is swallowed here and never reaches the children. Otherwise
     * this method only watches the gesture and always passes the event on to super.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!touchEnable) {
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                isTouching = true;
                touchMoveCount = 0;
                isIntercepting = false;
                downX = ev.getRawX();
                downY = ev.getRawY();

                if (moveDistance == 0 && !NestedStatus.isDefaultStatus(status)) {
                    setStatus(NestedStatus.STATUS_DEFAULT);
                }
                break;
            // The first move aborts any running spring. Until the third move, with
            // disallowInterceptEnable on, the parent is told not to intercept while movement from
            // the down point lies mainly along the layout's axis; a tie counts as horizontal.
            case MotionEvent.ACTION_MOVE:
                if (isTouching) {
                    resetTouchState();
                }
                float xMoveDistance = ev.getRawX() - downX;
                float yMoveDistance = ev.getRawY() - downY;
                if (!isIntercepting && disallowInterceptEnable) {
                    ViewParent parent = getParent();
                    if (getOrientation() == HORIZONTAL) {
                        if (Math.abs(xMoveDistance) >= Math.abs(yMoveDistance)) {
                            parent.requestDisallowInterceptTouchEvent(true);
                        } else {
                            parent.requestDisallowInterceptTouchEvent(false);
                        }
                    } else {
                        if (Math.abs(xMoveDistance) < Math.abs(yMoveDistance)) {
                            parent.requestDisallowInterceptTouchEvent(true);
                        } else {
                            parent.requestDisallowInterceptTouchEvent(false);
                        }
                    }
                }
                if (++touchMoveCount > 2) {
                    isIntercepting = true;
                }
                break;
            // Releases the parent's intercept lock at the end of the gesture when the option is
            // on.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (disallowInterceptEnable) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopSpringBack();
    }

    /**
     * The child and scroller must exist before nested scrolling starts. The limits then follow the
     * edge flags: a disabled top edge gets limit 0, while an enabled bottom edge gets the screen
     * height.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initTargetChild();
        initScroller();

        int height = ViewScrollUtils.getScreenHeight(getContext());
        int width = ViewScrollUtils.getScreenWidth(getContext());

        this.topMaxDistance = this.topOverScrollEnable ? height : 0;
        this.bottomMaxDistance = this.bottomOverScrollEnable ? height : 0;
        this.rightMaxDistance = this.rightOverScrollEnable ? width : 0;
        this.leftMaxDistance = this.leftOverScrollEnable ? width : 0;

        updateMaxDistance();
    }

    /**
     * Positions only the first child, at padding plus its margins and at its measured size.
     * targetView is null until onFinishInflate has run.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ViewGroup.MarginLayoutParams targetViewLayoutParams = (MarginLayoutParams) targetView.getLayoutParams();
        targetView.layout(getPaddingLeft() + targetViewLayoutParams.leftMargin, getPaddingTop() + targetViewLayoutParams.topMargin,
                getPaddingLeft() + targetViewLayoutParams.leftMargin + targetView.getMeasuredWidth(),
                getPaddingTop() + targetViewLayoutParams.topMargin + targetView.getMeasuredHeight());
    }

    /**
     * After LinearLayout's own pass, each child is measured again with its margins against the
     * full parent specs, with no space counted as used by siblings.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            measureChildWithMargins(childView, widthMeasureSpec, 0, heightMeasureSpec, 0);
        }
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        return super.onNestedFling(target, velocityX, velocityY, consumed);
    }

    /**
     * At rest, a fling toward a disabled edge is refused without starting the scroller. Otherwise
     * the scroller flings, and the fling is consumed here only when velocity and offset share a
     * sign, such as velocityY -800 with moveDistance -300. In any other case the child flings as
     * well.
     */
    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        SpringLog.d("NestedDragLayout", "onNestedPreFling, velocityX = " + velocityX + ", velocityY = " + velocityY + ", moveDistance = " + moveDistance);
        if (moveDistance == 0) {
            if (getOrientation() == VERTICAL) {
                if (!topOverScrollEnable && velocityY < 0) {
                    return false;
                }
                if (!bottomOverScrollEnable && velocityY > 0) {
                    return false;
                }
            } else {
                if (!leftOverScrollEnable && velocityX < 0) {
                    return false;
                }
                if (!rightOverScrollEnable && velocityX > 0) {
                    return false;
                }
            }
        }

        flingScroller(velocityX, velocityY);
        if (getOrientation() == VERTICAL) {
            if (velocityY > 0 && moveDistance > 0 || velocityY < 0 && moveDistance < 0) {
                return true;
            }
        } else {
            if (velocityX > 0 && moveDistance > 0 || velocityX < 0 && moveDistance < 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        consumePreScroll(dx, dy, consumed);
    }

    /**
     * Only the unconsumed delta on the layout's axis is used; the consumed part is only logged.
     */
    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        SpringLog.d(debugTag, "onNestedScroll, dyConsumed = " + dyConsumed + ", dyUnconsumed = " + dyUnconsumed);
        if (getOrientation() == VERTICAL) {
            applyDamping(dyUnconsumed);
        } else {
            applyDamping(dxUnconsumed);
        }
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        this.parentHelper.onNestedScrollAccepted(child, target, axes);
    }

    /**
     * Accepts nested scrolls only on the layout's axis.
     */
    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        return getOrientation() == VERTICAL ? (axes & SCROLL_AXIS_VERTICAL) != 0
                : (axes & SCROLL_AXIS_HORIZONTAL) != 0;
    }

    /**
     * Hands a nonzero offset, truncated to int, to the scroller to spring back. It sets
     * over-scroll mode so computeScroll applies the scroller position as the translation until the
     * scroller finishes.
     */
    @Override
    public void onStopNestedScroll(View child) {
        SpringLog.d(logTag, "onStopNestedScroll, mMoveDistance = " + moveDistance);
        if (moveDistance != 0) {
            isOverScrolling = true;
            if (getOrientation() == VERTICAL) {
                springScroller.springBackY((int) moveDistance, 0, 0);
            } else {
                springScroller.springBackX((int) moveDistance, 0, 0);
            }
            postInvalidateOnAnimation();
        }
    }

    public void setLeftOverScrollEnable(boolean downOverScrollEnable) {
        this.leftMaxDistance = downOverScrollEnable ? ViewScrollUtils.getScreenWidth(getContext()) : 0;
        this.leftOverScrollEnable = downOverScrollEnable;
        updateMaxDistance();
    }

    public void setMultiplier(float multiplier) {
        this.multiplier = multiplier;
    }

    public void setRightOverScrollEnable(boolean upOverScrollEnable) {
        this.rightMaxDistance = upOverScrollEnable ? ViewScrollUtils.getScreenWidth(getContext()) : 0;
        this.rightOverScrollEnable = upOverScrollEnable;
        updateMaxDistance();
    }

    /**
     * Takes a boxed Float; passing null throws NullPointerException when it is unboxed.
     */
    public void setScrollFactor(Float scrollFactor) {
        this.scrollFactor = scrollFactor;
    }

    public void setTopOverScrollEnable(boolean downOverScrollEnable) {
        this.topMaxDistance = downOverScrollEnable ? ViewScrollUtils.getScreenHeight(getContext()) : 0;
        this.topOverScrollEnable = downOverScrollEnable;
        updateMaxDistance();
    }


    public void setTouchEnable(boolean isEnable) {
        touchEnable = isEnable;
    }


    /**
     * Writes the same field as setMultiplier.
     */
    public void setVelocityMultiplier(float velocityMultiplier) {
        this.multiplier = velocityMultiplier;
    }


    /**
     * Status codes are negative for the refresh states, positive for the load-more states and 0
     * for default. statusToString maps each code to a log label and any other value to
     * status_illegal!.
     */
    private static final class NestedStatus {
        private static final int STATUS_REFRESH_RETURNING = -4;
        private static final int STATUS_REFRESHING = -3;
        private static final int STATUS_RELEASE_TO_REFRESH = -2;
        private static final int STATUS_SWIPING_TO_REFRESH = -1;
        private static final int STATUS_DEFAULT = 0;
        private static final int STATUS_SWIPING_TO_LOAD_MORE = 1;
        private static final int STATUS_RELEASE_TO_LOAD_MORE = 2;
        private static final int STATUS_LOADING_MORE = 3;
        private static final int STATUS_LOAD_MORE_RETURNING = 4;

        private static boolean isDefaultStatus(int status) {
            return status == STATUS_DEFAULT;
        }

        private static void printStatus(int status) {
            SpringLog.i("STATUS", "printStatus:" + statusToString(status));
        }

        private static String statusToString(int status) {
            switch (status) {
                case STATUS_SWIPING_TO_LOAD_MORE:
                    return "status_swiping_to_load_more";
                case STATUS_RELEASE_TO_LOAD_MORE:
                    return "status_release_to_load_more";
                case STATUS_LOADING_MORE:
                    return "status_loading_more";
                case STATUS_LOAD_MORE_RETURNING:
                    return "status_load_more_returning";
                case STATUS_DEFAULT:
                    return "status_default";
                case STATUS_SWIPING_TO_REFRESH:
                    return "status_swiping_to_refresh";
                case STATUS_RELEASE_TO_REFRESH:
                    return "status_release_to_refresh";
                case STATUS_REFRESHING:
                    return "status_refreshing";
                case STATUS_REFRESH_RETURNING:
                    return "status_refresh_returning";
                default:
                    return "status_illegal!";
            }
        }
    }
}
