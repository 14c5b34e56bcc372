/*
 * Counts each character class and the longest run of one repeated character in a password. The
 * counts are then checked against limits read from server properties, and the result is a numeric
 * code for the first limit broken.
 */
package com.wm.app.b2b.server;

import com.wm.util.Config;

/**
 * A password checked against the server's password restrictions (watt.server.password.minLength,
 * maxLength, minUpperChars, minLowerChars, minDigits, minSpecialChars and
 * maxIdenticalCharsInARow).
 */
public class Password {

    /**
     * The codes follow the order of the checks in qualityCheck, so a password that breaks several
     * limits gets the lowest of their codes.
     */
    public static final int OK = 0;
    public static final int TOO_SHORT = 1;
    public static final int TOO_LONG = 2;
    public static final int TOO_FEW_UPPER = 3;
    public static final int TOO_FEW_LOWER = 4;
    public static final int TOO_FEW_DIGITS = 5;
    public static final int TOO_FEW_SPECIAL = 6;
    public static final int TOO_MANY_IDENTICAL = 7;

    private final String password;

    public Password(String password) {
        // A null password is checked as empty, so it fails as TOO_SHORT unless the minimum length
        // allows zero.
        this.password = password == null ? "" : password;
    }

    /** {@link #OK} when the password meets every restriction, else the code of the first it fails. */
    public int qualityCheck() {
        // The counting runs over the whole password before any limit is read.
        int upper = 0, lower = 0, digits = 0, special = 0, run = 0, maxRun = 0;
        char last = 0;
        for (int i = 0; i < password.length(); i++) {
            char c = password.charAt(i);
            // Each character lands in exactly one class. Anything that is not an upper-case
            // letter, lower-case letter or digit counts as special, including spaces and letters
            // that have no case.
            if (Character.isUpperCase(c)) upper++;
            else if (Character.isLowerCase(c)) lower++;
            else if (Character.isDigit(c)) digits++;
            else special++;
            // For "abbb" the runs go 1, 1, 2, 3, so maxRun is 3, which a limit of 3 still allows;
            // a fourth b would exceed it.
            run = i > 0 && c == last ? run + 1 : 1;
            maxRun = Math.max(maxRun, run);
            last = c;
        }
        if (password.length() < Config.getIntProperty(8, "watt.server.password.minLength")) return TOO_SHORT;
        if (password.length() > Config.getIntProperty(64, "watt.server.password.maxLength")) return TOO_LONG;
        if (upper < Config.getIntProperty(0, "watt.server.password.minUpperChars")) return TOO_FEW_UPPER;
        if (lower < Config.getIntProperty(0, "watt.server.password.minLowerChars")) return TOO_FEW_LOWER;
        if (digits < Config.getIntProperty(0, "watt.server.password.minDigits")) return TOO_FEW_DIGITS;
        if (special < Config.getIntProperty(0, "watt.server.password.minSpecialChars")) return TOO_FEW_SPECIAL;
        int maxIdentical = Config.getIntProperty(3, "watt.server.password.maxIdenticalCharsInARow");
        // A limit of zero or less turns the repeat check off.
        if (maxIdentical > 0 && maxRun > maxIdentical) return TOO_MANY_IDENTICAL;
        return OK;
    }
}
