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
     * Relative size 0 makes text using this span zero-sized.
     */
    protected LetterSpacingSpan() {
        super(0f);
    }
}
