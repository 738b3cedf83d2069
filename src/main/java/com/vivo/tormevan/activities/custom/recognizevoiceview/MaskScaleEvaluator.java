/*
 * Turns an animator's fraction into eight scale factors for four mask lines, one X and one Y per
 * line, each driven by a sine of the fraction times two pi with its own integer frequency and
 * phase. The constructor fixes the base size, the amplitude and eight per-line divisors. evaluate
 * writes the results into one shared MaskScale and returns it, ignoring the start and end values.
 * Because every frequency is an integer, fractions 0 and 1 give the same values, so a repeating
 * animator loops without a jump.
 */
package com.vivo.tormevan.activities.custom.recognizevoiceview;

import android.animation.TypeEvaluator;

public class MaskScaleEvaluator implements TypeEvaluator {
    private final double TWO_PI = Math.PI * 2;
    /**
     * Reused on every evaluate call, so each frame returns the same instance and a kept reference
     * sees later frames overwrite it.
     */
    private MaskScale scale = new MaskScale();
    private int size;
    private int amplitude;
    private int widthA;
    private int gapB;
    private int gapC;
    private int gapD;
    private int spanE;
    private int spanF;
    private int spanG;
    private int spanH;

    public MaskScaleEvaluator(int size,
                              int amplitude,
                              int widthA,
                              int gapB,
                              int gapC,
                              int gapD,
                              int spanE,
                              int spanF,
                              int spanG,
                              int spanH) {
        this.size = size;
        this.amplitude = amplitude;
        this.widthA = widthA;
        this.gapB = gapB;
        this.gapC = gapC;
        this.gapD = gapD;
        this.spanE = spanE;
        this.spanF = spanF;
        this.spanG = spanG;
        this.spanH = spanH;
    }
    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {

        // One full sine cycle per unit of fraction; the integer multipliers below set how often
        // each line pulses per pass.
        double maskValue = fraction * TWO_PI;
        // The bracketed factor runs from 2.5 to 3.0, so firstScaleX lies between 1.25 and 1.5
        // times size / (3 * widthA); fraction 0.25 gives sin(3.5 pi) = -1, so size 300 and widthA
        // 50 give 2 * 3.0 / 2 = 3.0.
        scale.firstScaleX = (size / (widthA * 3.0)) * (2.5 + 0.5 * (Math.abs(Math.sin(maskValue * 7)))) / 2;

        scale.secondScaleX = (size / (gapB * 3.0)) * (2.4 + 0.6 * (Math.abs(Math.sin(4 * maskValue)))) / 2;

        scale.thirdScaleX = (size / (gapC * 3.0)) * (2.6 + 0.4 * (Math.abs(Math.sin(6 * maskValue)))) / 2;

        scale.forthScaleX = (size / (gapD * 3.0)) * (1.3 + 1.7 * (Math.abs(Math.sin(5 * maskValue)))) / 2;

        // The square root lifts small sines, and for non-negative doubles the bit-pattern
        // comparison orders like the numbers, so this floors the value at 0.05 and the factor 0.05
        // + 0.95 * v below stays within 0.0975 to 1.0.
        double firstScaleY = Math.sqrt(Math.abs(Math.sin(maskValue * 3 - 0.5)));
        if (Double.doubleToLongBits(firstScaleY) < Double.doubleToLongBits(0.05)) {
            firstScaleY = 0.05;
        }
        scale.firstScaleY = amplitude / (spanE * 5.0) * (0.05 + 0.95 * firstScaleY);

        double secondScaleY = Math.sqrt(Math.abs(Math.sin(5 * maskValue - 1)));
        if (Double.doubleToLongBits(secondScaleY) < Double.doubleToLongBits(0.05)) {
            secondScaleY = 0.05;
        }
        scale.secondScaleY = amplitude / (spanF * 5.0) * (0.05 + 0.95 * secondScaleY);

        double thirdScaleY = Math.sqrt(Math.abs(Math.sin(4 * maskValue - 1.5)));
        if (Double.doubleToLongBits(thirdScaleY) < Double.doubleToLongBits(0.05)) {
            thirdScaleY = 0.05;
        }
        scale.thirdScaleY = amplitude / (spanG * 5.0) * (0.05 + 0.95 * thirdScaleY);

        double forthScaleY = Math.sqrt(Math.abs(Math.sin(4 * maskValue - 2)));
        if (Double.doubleToLongBits(forthScaleY) < Double.doubleToLongBits(0.05)) {
            forthScaleY = 0.05;
        }
        scale.forthScaleY = amplitude / (spanH * 5.0) * (0.05 + 0.95 * forthScaleY);

        return scale;

    }

    /**
     * mask path line scale
     */
    public class MaskScale {
        public double firstScaleX;
        public double secondScaleX;
        public double thirdScaleX;
        public double forthScaleX;

        /**
         * Each is amplitude / (span * 5) times a factor between 0.0975 and 1.0.
         */
        public double firstScaleY;
        public double secondScaleY;
        public double thirdScaleY;
        public double forthScaleY;

        @Override
        public String toString() {
            return "MaskScale{" +
                    "firstScaleX = " + firstScaleX +
                    ", secondScaleX = " + secondScaleX +
                    ", thirdScaleX = " + thirdScaleX +
                    ", forthScaleX = " + forthScaleX +
                    ", firstScaleY = " + firstScaleY +
                    ", secondScaleY = " + secondScaleY +
                    ", thirdScaleY = " + thirdScaleY +
                    ", forthScaleY = " + forthScaleY +
                    '}';
        }
    }
}
