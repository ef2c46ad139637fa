package com.bin.david.form.data.format.bg;

/**
 * Stand-in for SmartTable's BaseBackgroundFormat (the library is not served): a solid background
 * colour.
 */
public class BaseBackgroundFormat {
    public final int color;

    public BaseBackgroundFormat(int color) {
        this.color = color;
    }
}
