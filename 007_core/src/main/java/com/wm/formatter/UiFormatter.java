package com.wm.formatter;

/**
 * Turns a value into the text a user interface shows for it.
 */
public interface UiFormatter {

    String format(Object value);
}
