/*
 * Produces per-frame horizontal offsets for a left, middle and right layer as sine waves of the
 * animation fraction, ignoring the animator's start and end values. The fraction is doubled before
 * use. Each call overwrites and returns one shared MaskTranslationX instance, and running minima
 * and maxima of each offset are kept on the evaluator.
 */
package com.vivo.tormevan.activities.custom;

import android.animation.TypeEvaluator;

/*
 * 辅助计算遮罩偏移
 */
public class MaskTranslationXEvaluator implements TypeEvaluator {

    private final String tag = "MaskTranslationXEvaluator";
    /**
     * Doubles the fraction, so one animator pass sweeps the sine argument base from 0 to 2.
     */
    private final int cycles = 2;
    private MaskTranslationX translation = new MaskTranslationX();
    private float amplitude;
    private boolean cycleDone = false;

    /**
     * Minima start at 1000 and maxima at 0, so any offset below 1000 or above 0 replaces them.
     */
    private double minLeftTranslationX = 1000;
    private double maxLeftTranslationX = 0;

    private double minMiddleTranslationX = 1000;
    private double maxMiddleTranslationX = 0;

    private double minRightTranslationX = 1000;
    private double maxRightTranslationX = 0;


    // 构造函数
    public MaskTranslationXEvaluator(float initialScale) {
        amplitude = 1;
    }

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {


        // 将进度放大为循环次数
        float easedFraction = fraction * cycles;
        float s = easedFraction;

        // 计算各层水平偏移
        translation.leftTranslationX = 30 * (Math.sin(6 * s));
        translation.middleTranslationX = 50 * (Math.sin(7 * s));
        translation.rightTranslationX = 30 * (Math.sin(3 * s));


        // 记录每个动画属性的最大值和最小值

        if (translation.leftTranslationX < minLeftTranslationX) {
            minLeftTranslationX = translation.leftTranslationX;
        }
        if (translation.leftTranslationX > maxLeftTranslationX) {
            maxLeftTranslationX = translation.leftTranslationX;
        }


        if (translation.middleTranslationX < minMiddleTranslationX) {
            minMiddleTranslationX = translation.middleTranslationX;
        }
        if (translation.middleTranslationX > maxMiddleTranslationX) {
            maxMiddleTranslationX = translation.middleTranslationX;
        }


        if (translation.rightTranslationX < minRightTranslationX) {
            minRightTranslationX = translation.rightTranslationX;
        }
        if (translation.rightTranslationX > maxRightTranslationX) {
            maxRightTranslationX = translation.rightTranslationX;
        }



        // 检查是否完成了当前循环
        if (easedFraction > 0.9 && !cycleDone) {
            // Becomes true once the raw fraction exceeds 0.45, and is not reset in this class.
            cycleDone = true;
        }



        return translation;
    }

    // 内部类：存储布局参数
    static class MaskTranslationX {
        public double leftTranslationX;
        public double middleTranslationX;
        public double rightTranslationX;

        @Override
        public String toString() {
            return "MaskTranslationX{" +
                    "leftTranslationX=" + leftTranslationX +
                    ", middleTranslationX=" + middleTranslationX +
                    ", rightTranslationX=" + rightTranslationX +
                    '}';
        }
    }
}
