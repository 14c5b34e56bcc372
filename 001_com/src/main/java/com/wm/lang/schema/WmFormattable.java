package com.wm.lang.schema;

/** Something that prints itself indented to a nesting level. */
public interface WmFormattable {

    String toFormattedString(int level);
}
