package com.vivo.tormevan.activities.custom;

import android.text.TextPaint;
import android.text.style.RelativeSizeSpan;

public class LetterSpacingSpan extends RelativeSizeSpan {
    private float letterSpacing;


    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // Letter spacing is never set here, so it stays 0 unless a subclass changes it.
        ds.setLetterSpacing(letterSpacing);
    }

    /**
     * Relative size 1 keeps text using this span at its normal size.
     */
    protected LetterSpacingSpan() {
        super(1f);
    }
}
