package com.bin.david.form.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.bin.david.form.data.style.LineStyle;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for SmartTable (the library is not served): draws rows of T as a table, one column per
 * field of T (titled by the field's name, which the columns handler may change or hide), a title
 * row over them, with the config's paddings, fonts, grid lines and title background. The table is
 * as wide as its columns need, at least minTableWidth; each new size goes to the size listener.
 */
public class SmartTable<T> extends View {

    public interface ColumnsHandler {
        void onIntercept(Column column, String title);
    }

    public interface OnViewSizeChange {
        void onSizeChange(int width, int height);
    }

    public static class Column {
        public String title;
        public boolean hidden;
        final Field field;

        Column(Field field) {
            this.field = field;
            this.title = field.getName();
        }
    }

    private final TableConfig config = new TableConfig();
    private final List<T> rows = new ArrayList<>();
    private final List<Column> columns = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ColumnsHandler columnsHandler;
    private OnViewSizeChange viewSizeChange;
    private int[] widths = new int[0];
    private int titleHeight;
    private int rowHeight;
    private int tableWidth;
    private int tableHeight;

    public SmartTable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TableConfig getConfig() {
        return config;
    }

    public void setColumnsHandler(ColumnsHandler columnsHandler) {
        this.columnsHandler = columnsHandler;
    }

    public void setViewSizeChange(OnViewSizeChange viewSizeChange) {
        this.viewSizeChange = viewSizeChange;
    }

    public void setData(List<T> data) {
        rows.clear();
        rows.addAll(data);
        columns.clear();
        notifyDataChanged();
    }

    public void addData(List<T> data, boolean isFoot) {
        rows.addAll(isFoot ? rows.size() : 0, data);
        notifyDataChanged();
    }

    public void notifyDataChanged() {
        if (columns.isEmpty() && !rows.isEmpty()) {
            for (Field f : rows.get(0).getClass().getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic()) continue;
                f.setAccessible(true);
                Column column = new Column(f);
                if (columnsHandler != null) columnsHandler.onIntercept(column, column.title);
                if (!column.hidden) columns.add(column);
            }
        }
        widths = new int[columns.size()];
        int sum = 0;
        for (int c = 0; c < columns.size(); c++) {
            config.columnTitleStyle.fillPaint(paint);
            int w = (int) paint.measureText(columns.get(c).title) + 2 * config.columnTitleHorizontalPadding;
            config.contentStyle.fillPaint(paint);
            for (T row : rows) {
                w = Math.max(w, (int) paint.measureText(cell(row, c)) + 2 * config.horizontalPadding);
            }
            widths[c] = w;
            sum += w;
        }
        if (widths.length > 0 && sum < config.minTableWidth) widths[widths.length - 1] += config.minTableWidth - sum;
        config.columnTitleStyle.fillPaint(paint);
        titleHeight = (int) paint.getFontSpacing() + 2 * config.columnTitleVerticalPadding;
        config.contentStyle.fillPaint(paint);
        rowHeight = (int) paint.getFontSpacing() + 2 * config.verticalPadding;
        int width = Math.max(sum, config.minTableWidth);
        int height = columns.isEmpty() ? 0 : titleHeight + rows.size() * rowHeight;
        if (width != tableWidth || height != tableHeight) {
            tableWidth = width;
            tableHeight = height;
            if (viewSizeChange != null) viewSizeChange.onSizeChange(width, height);
        }
        requestLayout();
        invalidate();
    }

    private String cell(T row, int column) {
        try {
            return String.valueOf(columns.get(column).field.get(row));
        } catch (IllegalAccessException e) {
            return "";
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(tableWidth, widthMeasureSpec), resolveSize(tableHeight, heightMeasureSpec));
    }

    /**
     * Draws the whole table at its full size from the view's top-left corner, with no scrolling or
     * zooming, unlike SmartTable, which lets the user scroll the table inside the view.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (columns.isEmpty()) return;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(config.columnTitleBackground.color);
        canvas.drawRect(0, 0, tableWidth, titleHeight, paint);
        int x = 0;
        for (int c = 0; c < columns.size(); c++) {
            config.columnTitleStyle.fillPaint(paint);
            canvas.drawText(columns.get(c).title, x + config.columnTitleHorizontalPadding,
                    config.columnTitleVerticalPadding - paint.ascent(), paint);
            config.contentStyle.fillPaint(paint);
            for (int r = 0; r < rows.size(); r++) {
                canvas.drawText(cell(rows.get(r), c), x + config.horizontalPadding,
                        titleHeight + r * rowHeight + config.verticalPadding - paint.ascent(), paint);
            }
            x += widths[c];
        }
        drawGrid(canvas, config.columnTitleGridStyle, 0, titleHeight, titleHeight);
        drawGrid(canvas, config.contentGridStyle, titleHeight, tableHeight, rowHeight);
    }

    private void drawGrid(Canvas canvas, LineStyle style, int top, int bottom, int step) {
        if (style.width <= 0) return;
        paint.setColor(style.color);
        paint.setStrokeWidth(style.width);
        for (int y = top; y <= bottom; y += step) {
            canvas.drawLine(0, y, tableWidth, y, paint);
        }
        int x = 0;
        for (int w : widths) {
            canvas.drawLine(x, top, x, bottom, paint);
            x += w;
        }
        canvas.drawLine(x, top, x, bottom, paint);
    }
}
