// Stand-in for the maker's common string helpers (com.webmethods.sc), which no registry serves.
package com.webmethods.sc;

public final class StringUtils {

    private StringUtils() {
    }

    /** True for null or empty. */
    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /** The text with its first character in upper case. */
    public static String capitalize(String s) {
        return isEmpty(s) ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }
}
