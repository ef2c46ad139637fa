package com.bin.david.form.core;

import com.bin.david.form.data.format.bg.BaseBackgroundFormat;
import com.bin.david.form.data.style.FontStyle;
import com.bin.david.form.data.style.LineStyle;

/**
 * Stand-in for SmartTable's TableConfig (the library is not served). The stand-in draws no table
 * title and no row or column numbers, whatever the show flags say.
 */
public class TableConfig {
    public boolean showTableTitle = true;
    public boolean showXSequence = true;
    public boolean showYSequence = true;
    public int columnTitleVerticalPadding = 10;
    public int columnTitleHorizontalPadding = 10;
    public int verticalPadding = 10;
    public int horizontalPadding = 10;
    public FontStyle columnTitleStyle = new FontStyle();
    public FontStyle contentStyle = new FontStyle();
    public LineStyle contentGridStyle = new LineStyle(1f, 0xFFCCCCCC);
    public LineStyle columnTitleGridStyle = new LineStyle(1f, 0xFFCCCCCC);
    public BaseBackgroundFormat columnTitleBackground = new BaseBackgroundFormat(0);
    public int minTableWidth;
}
