/*
 * Maps three message keys to their texts through ListResourceBundle, which builds its lookup from
 * the rows that getContents returns.
 */
package com.wm.data.resources;

import java.util.ListResourceBundle;

/**
 * Messages of the IData implementations.
 */
public class BasicDataBundle extends ListResourceBundle {

    public static final String DATA_KEY_IS_NULL = "dataKeyIsNull";
    public static final String IDATACURSOR_NULL = "idataCursorNull";
    public static final String IDATACURSOR = "idataCursor";

    /**
     * Neither a key nor a text may be null: ListResourceBundle throws NullPointerException when it
     * builds its lookup from these rows.
     */
    private static final Object[][] contents = {
        {DATA_KEY_IS_NULL, "The key of a data element must not be null"},
        {IDATACURSOR_NULL, "IDataCursor: no current element"},
        {IDATACURSOR, "IDataCursor"},
    };

    protected Object[][] getContents() {
        return contents;
    }
}
