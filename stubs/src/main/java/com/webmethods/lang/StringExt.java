// Stand-in for the maker's common string helpers (com.webmethods.lang), which no registry serves.
package com.webmethods.lang;

public final class StringExt {

    private StringExt() {
    }

    /** True for null or empty; with trim set, also for only white space. */
    public static boolean isEmpty(String s, boolean trim) {
        return s == null || (trim ? s.trim().isEmpty() : s.isEmpty());
    }
}
