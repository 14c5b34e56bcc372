package com.wm.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * String helpers.
 */
public class Strings {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static String cat(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String p : parts) {
            sb.append(p);
        }
        return sb.toString();
    }

    /**
     * The trimmed text, or null for null.
     */
    public static String getAsTrimmedString(String s) {
        return s == null ? null : s.trim();
    }

    /**
     * The throwable's message, or its class name when it has none; with the stack trace when asked.
     */
    public static String getErrorText(Throwable t, boolean withStackTrace) {
        if (t == null) {
            return null;
        }
        if (withStackTrace) {
            StringWriter sw = new StringWriter();
            t.printStackTrace(new PrintWriter(sw));
            return sw.toString();
        }
        return t.getMessage() != null ? t.getMessage() : t.getClass().getName();
    }

    /**
     * Every text that stands between a start and the next end mark: "a/{x}/{y}" gives [x, y].
     */
    public static String[] subStringsBetween(String s, String start, String end) {
        ArrayList<String> found = new ArrayList<>();
        if (s != null) {
            int i = s.indexOf(start);
            while (i >= 0) {
                int j = s.indexOf(end, i + start.length());
                if (j < 0) {
                    break;
                }
                found.add(s.substring(i + start.length(), j));
                i = s.indexOf(start, j + end.length());
            }
        }
        return found.toArray(new String[0]);
    }

    /**
     * Splits a comma separated list into its trimmed, non-empty items.
     */
    public static String[] parseCSL(String list) {
        ArrayList<String> items = new ArrayList<>();
        if (list != null) {
            StringTokenizer st = new StringTokenizer(list, ",");
            while (st.hasMoreTokens()) {
                String t = st.nextToken().trim();
                if (!t.isEmpty()) {
                    items.add(t);
                }
            }
        }
        return items.toArray(new String[0]);
    }

    /**
     * A comma separated list as its items.
     */
    public static String[] getCSL(String list) {
        return parseCSL(list);
    }

    /**
     * A property value seen as a comma separated list.
     */
    public static String[] getPropertyValueAsStringArray(String value) {
        return parseCSL(value);
    }
}
