/*
 * Smooth-scrolls to a target position and shifts the final stop by a set pixel offset. The offset
 * and reverse-layout flag must be set before the scroll starts, because the fit calculation and
 * the snap preferences read them.
 */
package com.torviria.widget.recyclerview;

import android.content.Context;
import android.graphics.PointF;

import androidx.recyclerview.widget.LinearSmoothScroller;

import com.torviria.core.utils.VDisplayUtils;

public class LinearSmoothScrollerOffset extends LinearSmoothScroller {
    private boolean isReverseLayout;
    private int offset;

    public LinearSmoothScrollerOffset(Context context) {
        super(context);
    }

    @Override
    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
        // With snap-to-start the result becomes boxStart - viewStart - offset, so an offset of 0
        // keeps the default stop.
        return super.calculateDtToFit(viewStart, viewEnd, boxStart, boxEnd, snapPreference) - this.offset;
    }

    @Override
    protected int getHorizontalSnapPreference() {
        // -1 and 1 are the superclass snap-to-start and snap-to-end values. A missing or zero
        // component falls back to end under RTL and to start otherwise.
        PointF pointF = this.mTargetVector;
        if (pointF == null || pointF.y == 0.0f) {
            if (VDisplayUtils.isRtl()) {
                return 1;
            }
            return -1;
        } else if (pointF.y > 0.0f) {
            return 1;
        } else {
            return -1;
        }
    }

    public int getOffset() {
        return this.offset;
    }

    @Override
    public int getVerticalSnapPreference() {
        // This follows the horizontal scheme, but the fallback picks end only after
        // setReverseLayout(true).
        PointF pointF = this.mTargetVector;
        if (pointF == null || pointF.x == 0.0f) {
            if (this.isReverseLayout) {
                return 1;
            }
            return -1;
        } else if (pointF.x > 0.0f) {
            return 1;
        } else {
            return -1;
        }
    }

    public boolean isReverseLayout() {
        return this.isReverseLayout;
    }

    public void setOffset(int offset2) {
        this.offset = offset2;
    }

    public void setReverseLayout(boolean reverseLayout) {
        this.isReverseLayout = reverseLayout;
    }
}
