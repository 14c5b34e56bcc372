package com.wm.formatter;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Hands out the formatter for a value type, in the given locale. Type codes: 101 Byte,
 * 102 Character, 103 Double, 104 Float, 105 Integer, 106 Long, 107 Short, 108 Date. Numbers are
 * written without grouping and with every fraction digit the value has.
 */
public class FormatFactory {

    private FormatFactory() {
    }

    public static UiFormatter getFormatterInstance(int type, Locale locale) {
        switch (type) {
        case 101: case 105: case 106: case 107:
            NumberFormat integer = NumberFormat.getIntegerInstance(locale);
            integer.setGroupingUsed(false);
            return integer::format;
        case 102:
            return String::valueOf;
        case 103: case 104:
            NumberFormat number = NumberFormat.getNumberInstance(locale);
            number.setGroupingUsed(false);
            number.setMaximumFractionDigits(340);
            // a Float goes through its own decimal text, so 0.1f shows as 0.1
            return value -> number.format(value instanceof Float ? Double.parseDouble(value.toString()) : value);
        case 108:
            return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, locale)::format;
        default:
            throw new IllegalArgumentException("no formatter for type " + type);
        }
    }
}
