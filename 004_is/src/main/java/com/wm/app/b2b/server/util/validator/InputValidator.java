package com.wm.app.b2b.server.util.validator;

/**
 * Checks values given to the server. Each check gives the value back when it passes and null when
 * it does not.
 */
public final class InputValidator {

    private static final InputValidator instance = new InputValidator();

    private InputValidator() {
    }

    public static InputValidator getInstance() {
        return instance;
    }

    /** The value when all its characters are printable ASCII. */
    public String validateAscii(String value) {
        if (value == null) {
            return null;
        }
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c < 0x20 || c > 0x7e) {
                return null;
            }
        }
        return value;
    }

    /** The value when it is a whole number of at least min. */
    public String validateIntegerGreaterEqualThan(String value, int min) {
        Long n = parse(value);
        return n != null && n >= min ? value : null;
    }

    /** The value when it is a whole number of at most max. */
    public String validateIntegerSmallerEqualThan(String value, int max) {
        Long n = parse(value);
        return n != null && n <= max ? value : null;
    }

    private static Long parse(String value) {
        try {
            return value == null ? null : Long.valueOf(Integer.parseInt(value.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
