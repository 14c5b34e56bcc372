package com.wm.util;

import java.util.Vector;

/**
 * Rows of values under named columns. The column names are kept under "columns" and the rows, each
 * an Object[] in column order, in a Vector under "rows".
 */
public class Table extends Values {

    private static final long serialVersionUID = 1L;

    private final String[] columns;
    private final Vector<Object[]> rows = new Vector<>();

    public Table(String[] columns) {
        this.columns = columns == null ? new String[0] : columns.clone();
        put("columns", this.columns);
        put("rows", rows);
    }

    public String[] getColumnNames() {
        return columns.clone();
    }

    /** The value under a key of the table ("columns" or "rows"). */
    public Object getValue(String key) {
        return get(key);
    }

    /** Sets a value of the table; "rows" takes the rows of a Vector of Object[]. */
    @SuppressWarnings("unchecked")
    public void setValue(String key, Object value) {
        if ("rows".equals(key)) {
            if (value == rows)
                return;
            rows.clear();
            rows.addAll((Vector<Object[]>) value);
        } else {
            put(key, value);
        }
    }

    /** Adds a row for each Values, taking its value of each column. */
    public void appendRows(Values[] values) {
        if (values == null)
            return;
        for (Values v : values) {
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++)
                row[i] = v == null ? null : v.get(columns[i]);
            rows.add(row);
        }
    }

    /** Each row as a Values of column name to value, in the rows' order. */
    public Values[] getValues() {
        Values[] out = new Values[rows.size()];
        for (int r = 0; r < out.length; r++) {
            Object[] row = rows.get(r);
            out[r] = new Values();
            for (int i = 0; i < columns.length; i++)
                out[r].put(columns[i], row[i]);
        }
        return out;
    }
}
