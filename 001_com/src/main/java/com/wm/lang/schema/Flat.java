package com.wm.lang.schema;

import com.wm.util.QName;

/**
 * One name of a flattened content model, with whether it must occur and whether it may repeat.
 */
public interface Flat {

    QName getSymbol();

    boolean isRequired();

    boolean isRepeatable();

    /** True for a wildcard. */
    boolean isAny();

    /** True for the text between the elements of mixed content. */
    boolean isMixedText();
}
