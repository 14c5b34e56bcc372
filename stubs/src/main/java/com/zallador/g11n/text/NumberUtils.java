/*
 * Stand-in for the globalization library's number parser (com.zallador.g11n.text, the maker's
 * library, served by no registry), handing on to java.text: text in a locale's number form
 * becomes a BigDecimal (type 112) or a BigInteger (type 113). Blank text gives null. Strict
 * parsing refuses text left over after the number; a BigInteger refuses a fraction.
 */
package com.zallador.g11n.text;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Locale;

public final class NumberUtils {

    public static final int BIG_DECIMAL = 112;
    public static final int BIG_INTEGER = 113;

    private NumberUtils() {
    }

    public static Number parse(String text, Locale locale, int type, boolean strict) throws gParseException {
        return parse(text, locale, null, null, type, strict);
    }

    /** pattern: a DecimalFormat pattern (the locale's when null); position: where to start (0 when null). */
    public static Number parse(String text, Locale locale, String pattern, ParsePosition position, int type, boolean strict) throws gParseException {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        DecimalFormat format = (DecimalFormat) NumberFormat.getInstance(locale == null ? Locale.getDefault() : locale);
        if (pattern != null) {
            format.applyPattern(pattern);
        }
        format.setParseBigDecimal(true);
        ParsePosition pos = position == null ? new ParsePosition(0) : position;
        String s = text.trim();
        BigDecimal value = (BigDecimal) format.parse(s, pos);
        if (value == null) {
            throw new gParseException(1, text, pos.getErrorIndex());
        }
        if (strict && pos.getIndex() < s.length()) {
            throw new gParseException(2, text, pos.getIndex());
        }
        if (type != BIG_INTEGER) {
            return value;
        }
        try {
            return value.toBigIntegerExact();
        } catch (ArithmeticException e) {
            throw new gParseException(3, text, pos.getIndex());
        }
    }
}
