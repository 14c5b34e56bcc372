/*
 * Holds the texts reported when a namespace name fails validation, keyed by the public constants
 * so callers and bundle use the same keys.
 */
package com.wm.lang.ns.resources;

import com.wm.util.B2BListResourceBundle;

/** Messages of namespace name validation. */
public class ValidationBundle extends B2BListResourceBundle {

    public static final String EMPTY_NAME_MSG = "emptyName";
    public static final String INVALID_START_MSG = "invalidStart";
    public static final String INVALID_CHAR_MSG = "invalidChar";
    public static final String RESERVED_WORD_MSG = "reservedWord";

    /**
     * The doubled quotes follow MessageFormat rules, where '' prints one quote; {0} is the name
     * being checked and {1} the character that is not allowed.
     */
    static final Object[][] contents = {
        { EMPTY_NAME_MSG, "A name must not be empty" },
        { INVALID_START_MSG, "''{0}'' must start with a letter or an underscore" },
        { INVALID_CHAR_MSG, "''{0}'' contains the character ''{1}'', which is not allowed" },
        { RESERVED_WORD_MSG, "''{0}'' is a reserved word" },
    };

    protected Object[][] getContents() {
        return contents;
    }
}
