package com.wm.lang.ns.search;

import com.wm.lang.ns.NSSignature;
import com.wm.lang.ns.WmPathInfo;
import com.wm.lang.ns.WmPathItem;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Matching for searches: simple patterns ('*' for any text, '?' for one character, case
 * ignored) against names, and the pipeline variables ("%path%") written in values.
 */
public class SearchUtil {

    private static final Pattern VAR = Pattern.compile("%([^%]+)%");

    private SearchUtil() {
    }

    /** True when the simple pattern matches the whole text, ignoring case. */
    public static boolean simpleMatches(String pattern, String text) {
        if (pattern == null || text == null)
            return false;
        StringBuilder re = new StringBuilder();
        for (char c : pattern.toCharArray())
            re.append(c == '*' ? ".*" : c == '?' ? "." : Pattern.quote(String.valueOf(c)));
        return Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(text).matches();
    }

    /** True when the pattern matches the name of the last step of the path. */
    public static boolean matchInPath(String pattern, String path) {
        WmPathItem[] items = WmPathInfo.parsePath(path);
        return items != null && items.length > 0 && simpleMatches(pattern, items[items.length - 1].getName());
    }

    /** True when the text holds a pipeline variable reference. */
    public static boolean isExpression(String text) {
        return text != null && VAR.matcher(text).find();
    }

    /**
     * The paths of the pipeline variables the text refers to, in order.
     * @param unique true to list each path once
     */
    public static List<String> getPathFromExpression(String text, boolean unique) {
        List<String> paths = new ArrayList<>();
        if (text == null)
            return paths;
        Matcher m = VAR.matcher(text);
        while (m.find()) {
            if (!unique || !paths.contains(m.group(1)))
                paths.add(m.group(1));
        }
        return paths;
    }

    /** The variable paths of a parsed value: the WmPathItem[] entries, as path text. */
    public static List<String> getPathFromObjectList(Object[] parts) {
        List<String> paths = new ArrayList<>();
        if (parts == null)
            return paths;
        for (Object o : parts) {
            if (o instanceof WmPathItem[]) {
                StringBuilder sb = new StringBuilder();
                for (WmPathItem i : (WmPathItem[]) o)
                    sb.append(i);
                paths.add(sb.toString());
            }
        }
        return paths;
    }

    /**
     * The name of the last step of the mapped path when it lies on the searched path (ignoring
     * list indexes); null otherwise.
     */
    public static String pathMatcher(String mappedPath, String searchPath, String loopArrays) {
        String a = names(mappedPath);
        String b = names(searchPath);
        if (a == null || b == null || !(b.equals(a) || b.startsWith(a + "/")))
            return null;
        WmPathItem[] items = WmPathInfo.parsePath(mappedPath);
        return items[items.length - 1].getName();
    }

    /** The path itself when it names the searched variable; null otherwise. */
    public static String matchExpressions(String path, String searchPath, NSSignature signature, String loopArrays) {
        String a = names(path);
        return a != null && a.equals(names(searchPath)) ? path : null;
    }

    /** The names of the steps of a path, joined by '/'; null for a malformed path. */
    private static String names(String path) {
        WmPathItem[] items = WmPathInfo.parsePath(path);
        if (items == null)
            return null;
        StringBuilder sb = new StringBuilder();
        for (WmPathItem i : items)
            sb.append(sb.length() == 0 ? "" : "/").append(i.getName());
        return sb.toString();
    }

    /**
     * The text with each reference to the old variable (or to a variable below it) renamed;
     * "" when the text refers to no such variable.
     */
    public static String replaceStringInExpressionUsingSimple(String text, String oldName, String newName, String varSubPath,
                                                              NSSignature signature) {
        if (text == null)
            return "";
        Matcher m = VAR.matcher(text);
        StringBuffer sb = new StringBuffer();
        boolean changed = false;
        while (m.find()) {
            String v = m.group(1);
            String prefix = varSubPath == null ? "" : varSubPath;
            String target = prefix + oldName;
            if (v.equals(target) || v.startsWith(target + "/")) {
                m.appendReplacement(sb, Matcher.quoteReplacement("%" + prefix + newName + v.substring(target.length()) + "%"));
                changed = true;
            }
        }
        if (!changed)
            return "";
        m.appendTail(sb);
        return sb.toString();
    }

    /** Same as the simple form, for texts that are conditions. */
    public static String replaceStringInExpressionUsingEE(String text, String oldName, String newName, String varSubPath,
                                                          NSSignature signature) {
        return replaceStringInExpressionUsingSimple(text, oldName, newName, varSubPath, signature);
    }
}
