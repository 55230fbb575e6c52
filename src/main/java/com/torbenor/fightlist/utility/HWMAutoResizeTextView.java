package com.torbenor.fightlist.utility;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text, from the size set with setTextSize down to the minimum size,
 * until the text fits the view's width, height and maximum number of lines. New text or a new size
 * starts again from the set size.
 */
public class HWMAutoResizeTextView extends TextView {

    // Both in pixels.
    private float maxTextSize;
    private float minTextSize;
    private boolean needsResize;

    public HWMAutoResizeTextView(Context context) {
        super(context);
        maxTextSize = getTextSize();
    }

    /**
     * In sp, like setTextSize(float).
     */
    public void setMinTextSize(float minTextSize) {
        this.minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, minTextSize, getResources().getDisplayMetrics());
        needsResize = true;
        requestLayout();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        maxTextSize = getTextSize();
        needsResize = true;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        needsResize = true;
        // A TextView of fixed size may take new text without a new layout pass.
        requestLayout();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        needsResize = true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed || needsResize) {
            needsResize = false;
            resizeText(right - left - getCompoundPaddingLeft() - getCompoundPaddingRight(),
                    bottom - top - getCompoundPaddingTop() - getCompoundPaddingBottom());
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    private void resizeText(int width, int height) {
        CharSequence text = getText();
        if (width <= 0 || text == null || text.length() == 0 || maxTextSize <= 0) {
            return;
        }
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        // Steps down one pixel at a time; the minimum is used even if the text still does not fit.
        while (size > minTextSize && !fits(text, paint, size, width, height)) {
            size = Math.max(size - 1, minTextSize);
        }
        if (size != getTextSize()) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    private boolean fits(CharSequence text, TextPaint paint, float size, int width, int height) {
        paint.setTextSize(size);
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
        int maxLines = getMaxLines();
        return (maxLines <= 0 || layout.getLineCount() <= maxLines) && (height <= 0 || layout.getHeight() <= height);
    }
}
