/*
 * Maps message keys to the texts of namespace node errors; the public key constants let callers
 * name each text without repeating its key string.
 */
package com.wm.lang.ns.resources;

import com.wm.util.B2BListResourceBundle;

/** Messages of namespace nodes. */
public class NSExceptionBundle extends B2BListResourceBundle {

    public static final String MSG_NAME_COLLISION = "NSX-001";
    public static final String UNKNOWN_FIELD_TYPE = "NSX-002";

    /**
     * Each row pairs a key with its text; {0} is filled with an argument given with the message.
     */
    static final Object[][] contents = {
        { MSG_NAME_COLLISION, "The name is already declared in the target namespace by {0}" },
        { UNKNOWN_FIELD_TYPE, "Unknown type of the field list of a document" },
    };

    protected Object[][] getContents() {
        return contents;
    }
}
