package com.bin.david.form.data.style;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * Stand-in for SmartTable's FontStyle (the library is not served): text size, colour and weight.
 */
public class FontStyle {
    private int textSize = 28;
    private int textColor = 0xFF000000;
    private boolean isBold;

    public FontStyle setTextSize(int textSize) {
        this.textSize = textSize;
        return this;
    }

    public FontStyle setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public FontStyle setIsBold(boolean isBold) {
        this.isBold = isBold;
        return this;
    }

    public void fillPaint(Paint paint) {
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        paint.setTypeface(isBold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
    }
}
