/*
 * Supplies the converter's messages as a table of keys to patterns, where {0} is filled with a
 * single argument such as a name. The parent bundle reads this table through getContents.
 */
package com.wm.lang.schema.conv.resources;

import com.wm.util.B2BListResourceBundle;

/** Messages of the conversion of schemas into document types. */
public class ConverterMessageBundle extends B2BListResourceBundle {

    public static final String CONTENT_TYPE_RECURSION = "CONV-001";
    public static final String MESSAGE_DUPLICATE_RECORD = "CONV-002";
    public static final String MESSAGE_ANGRY_SERVER = "CONV-003";

    /**
     * Each row is a key followed by its pattern. A key must match one of the constants above to be
     * found by it.
     */
    static final Object[][] contents = {
        { CONTENT_TYPE_RECURSION, "A content type refers to itself: {0}" },
        { MESSAGE_DUPLICATE_RECORD, "A node named {0} already exists" },
        { MESSAGE_ANGRY_SERVER, "The namespace refused the document type: {0}" },
    };

    protected Object[][] getContents() {
        return contents;
    }
}
