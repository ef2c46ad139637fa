package com.bin.david.form.data.style;

/**
 * Stand-in for SmartTable's LineStyle (the library is not served): a grid line's width and colour;
 * width 0 draws none.
 */
public class LineStyle {
    public final float width;
    public final int color;

    public LineStyle(float width, int color) {
        this.width = width;
        this.color = color;
    }
}
