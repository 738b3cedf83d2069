/*
 * Computes six per-frame scale values, for a left, middle and right layer along X and Y, from sine
 * waves of the animation fraction, ignoring the animator's start and end values. The fraction is
 * stretched by a cycle count, so one animator pass sweeps the sine argument several times. Each
 * call overwrites and returns one shared MaskScale instance, and also updates running minima and
 * maxima of every field kept on the evaluator.
 */
package com.vivo.tormevan.activities.custom;

import android.animation.TypeEvaluator;

/*
 * 辅助计算遮罩缩放
 */
public class MaskScaleEvaluator implements TypeEvaluator {

    private final String tag = "MaskScaleEvaluator";
    /**
     * Multiplies the fraction, so a fraction running from 0 to 1 becomes a sine argument base
     * running from 0 to 4.
     */
    private final int cycles = 4;
    /**
     * Reused for every result, so a caller must read its fields before the next evaluate call
     * overwrites them.
     */
    private MaskScale scale = new MaskScale();
    private float amplitude;
    private boolean cycleDone = false;

    /**
     * Running extremes start with minima at 10 and maxima at 0, so a first leftScaleX of 13.14
     * leaves its minimum at 10 and lifts its maximum to 13.14.
     */
    private double minLeftScaleX = 10;
    private double maxLeftScaleX = 0;

    private double minMiddleScaleX = 10;
    private double maxMiddleScaleX = 0;

    private double minRightScaleX = 10;
    private double maxRightScaleX = 0;

    private double minLeftScaleY = 10;
    private double maxLeftScaleY = 0;

    private double minMiddleScaleY = 10;
    private double maxMiddleScaleY = 0;

    private double minRightScaleY = 10;
    private double maxRightScaleY = 0;

    // 构造函数
    public MaskScaleEvaluator(float initialScale) {
        amplitude = 1;
    }

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        // 将进度放大为循环次数
        float easedFraction = fraction * cycles;
        float s = easedFraction;

        // 计算各层缩放值、布局遮罩参数
        scale.leftScaleX = 20 * Math.sin(s * 7);
        scale.middleScaleX = 40 * Math.sin(s * 4);
        scale.rightScaleX = 30 * Math.sin(s * 6);

        // With amplitude 1, each Y value is a product of three positive factors, so it stays
        // positive. leftScaleY lies between 45 * 0.533 * 0.6 / 100 ≈ 0.144 and 105 * 0.933 * 1.0 /
        // 100 ≈ 0.98, middle between about 0.112 and 0.887, and right between about 0.08 and
        // 0.793.
        scale.leftScaleY = (75 + 30 * amplitude * Math.sin(25 * amplitude * s)) * ((55 + 15 * amplitude * Math.sin(s * 13)) / 75) * ((40 + 10 * amplitude * Math.sin(s * 4)) / 50) / 100;
        scale.middleScaleY = (65 + 30 * amplitude * Math.sin(22 * amplitude * s)) * ((55 + 15 * amplitude * Math.sin(s * 10)) / 75) * ((40 + 10 * amplitude * Math.sin(s * 3)) / 50) / 100;
        scale.rightScaleY = (55 + 30 * amplitude * Math.sin(23 * amplitude * s)) * ((55 + 15 * amplitude * Math.sin(s * 13)) / 75) * ((40 + 10 * amplitude * Math.sin(s * 5)) / 50) / 100;


        // 记录每个动画属性的最大值和最小值

        if (scale.leftScaleX < minLeftScaleX) {
            minLeftScaleX = scale.leftScaleX;
        }
        if (scale.leftScaleX > maxLeftScaleX) {
            maxLeftScaleX = scale.leftScaleX;
        }

        if (scale.leftScaleY < minLeftScaleY) {
            minLeftScaleY = scale.leftScaleY;
        }
        if (scale.leftScaleY > maxLeftScaleY) {
            maxLeftScaleY = scale.leftScaleY;
        }

        if (scale.middleScaleX < minMiddleScaleX) {
            minMiddleScaleX = scale.middleScaleX;
        }
        if (scale.middleScaleX > maxMiddleScaleX) {
            maxMiddleScaleX = scale.middleScaleX;
        }

        if (scale.middleScaleY < minMiddleScaleY) {
            minMiddleScaleY = scale.middleScaleY;
        }
        if (scale.middleScaleY > maxMiddleScaleY) {
            maxMiddleScaleY = scale.middleScaleY;
        }

        if (scale.rightScaleX < minRightScaleX) {
            minRightScaleX = scale.rightScaleX;
        }
        if (scale.rightScaleX > maxRightScaleX) {
            maxRightScaleX = scale.rightScaleX;
        }


        if (scale.rightScaleY < minRightScaleY) {
            minRightScaleY = scale.rightScaleY;
        }
        if (scale.rightScaleY > maxRightScaleY) {
            maxRightScaleY = scale.rightScaleY;
        }


        // 检查是否完成了当前循环
        if (easedFraction > 0.9 && !cycleDone) {
            // Set once the scaled fraction passes 0.9, that is once the raw fraction is above
            // 0.225, and not cleared anywhere in this class.
            cycleDone = true;
        }

        return scale;
    }

    // 内部类：存储布局参数
    static class MaskScale {
        public double leftScaleX;
        public double middleScaleX;
        public double rightScaleX;
        public double leftScaleY;
        public double middleScaleY;
        public double rightScaleY;

        @Override
        public String toString() {
            return "MaskScale{" + "leftScaleX=" + leftScaleX + ", middleScaleX=" + middleScaleX + ", rightScaleX=" + rightScaleX + ", leftScaleY=" + leftScaleY + ", middleScaleY=" + middleScaleY + ", rightScaleY=" + rightScaleY + '}';
        }
    }
}
