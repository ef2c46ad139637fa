package com.bin.david.form.data.table;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for SmartTable's PageTableData (the library is not served): a table's rows.
 */
public class PageTableData<T> {
    public final List<T> rows;

    public PageTableData(List<T> rows) {
        this.rows = new ArrayList<>(rows);
    }
}
