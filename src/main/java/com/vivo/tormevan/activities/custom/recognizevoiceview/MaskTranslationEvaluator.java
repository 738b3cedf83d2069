/*
 * Turns an animator's fraction into four horizontal offsets for mask lines, each the cube of a
 * sine at its own integer frequency, scaled by the size given to the constructor. evaluate
 * overwrites and returns one shared MaskTranslation and ignores the start and end values.
 */
package com.vivo.tormevan.activities.custom.recognizevoiceview;

import android.animation.TypeEvaluator;

public class MaskTranslationEvaluator implements TypeEvaluator {
    private final double TWO_PI = Math.PI * 2;
    private MaskTranslation translation = new MaskTranslation();
    private int size;

    public MaskTranslationEvaluator(int size) {
        this.size = size;
    }
    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {

        double translationValue = fraction * TWO_PI;
        double firstTranslation;

        // Cubing keeps the sign but flattens the curve near zero, so the offset swings between
        // -size/4 and size/4; at fraction 1/16, sin(pi/2) = 1 gives size/4, which is 50 for size
        // 200.
        firstTranslation = size / 4F * Math.sin(4 * translationValue) * Math.sin(4 * translationValue) * Math.sin(4 * translationValue);
        translation.firstTranslationX = firstTranslation;

        double secondTranslation;
        secondTranslation = size / 4F * Math.sin(5 * translationValue) * Math.sin(5 * translationValue) * Math.sin(5 * translationValue);
        translation.secondTranslationX = secondTranslation;

        double thirdTranslation;
        thirdTranslation = size / 4F * Math.sin(3 * translationValue) * Math.sin(3 * translationValue) * Math.sin(3 * translationValue);
        translation.thirdTranslationX = thirdTranslation;

        double forthTranslation;
        // Half the swing of the other lines, at most size/8 either way.
        forthTranslation = size / 8F * Math.sin(6 * translationValue) * Math.sin(6 * translationValue) * Math.sin(6 * translationValue);
        translation.forthTranslationX = forthTranslation;

        return translation;

    }

    /**
     * mask path translate distance
     */
    public class MaskTranslation {
        public double firstTranslationX;
        public double secondTranslationX;
        public double thirdTranslationX;
        public double forthTranslationX;

        @Override
        public String toString() {
            return "MaskTranslationX{" +
                    "firstTranslationX = " + firstTranslationX +
                    ", secondTranslationX = " + secondTranslationX +
                    ", thirdTranslationX = " + thirdTranslationX +
                    ", forthTranslationX = " + forthTranslationX +
                    '}';
        }
    }
}
