package com.torbenor.fightlist.utility;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Raises the spanned text by ratio times the font's ascent, for example 0.2 lifts it by a fifth
 * of its ascent.
 */
public class HWMSuperscriptSpanAjuster extends MetricAffectingSpan {

    private final float ratio;

    public HWMSuperscriptSpanAjuster(float ratio) {
        this.ratio = ratio;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        // ascent is negative, so this shifts the baseline up.
        paint.baselineShift += (int) (paint.ascent() * ratio);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.baselineShift += (int) (paint.ascent() * ratio);
    }
}
