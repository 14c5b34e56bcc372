package com.wm.data;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Static helpers that read and write the keys of an IData through a cursor. The cursor helpers
 * look up the first entry with the key.
 */
public class IDataUtil {

    public static Object get(IDataCursor cursor, String key) {
        return cursor.first(key) ? cursor.getValue() : null;
    }

    /**
     * Replaces the first entry with the key, or appends a new entry at the end.
     */
    public static void put(IDataCursor cursor, String key, Object value) {
        ValuesEmulator.put(cursor, key, value);
    }

    public static boolean remove(IDataCursor cursor, String key) {
        return cursor.first(key) && cursor.delete();
    }

    /**
     * A value that is not a String gives its toString form.
     */
    public static String getString(IDataCursor cursor, String key) {
        Object o = get(cursor, key);
        return o == null ? null : o.toString();
    }

    /**
     * The trimmed string, or null when it is missing or blank.
     */
    public static String getNonEmptyString(IDataCursor cursor, String key) {
        String s = getString(cursor, key);
        if (s == null) {
            return null;
        }
        s = s.trim();
        return s.isEmpty() ? null : s;
    }

    public static String[] getStringArray(IDataCursor cursor, String key) {
        Object o = get(cursor, key);
        if (o instanceof String[]) {
            return (String[]) o;
        }
        if (o instanceof Object[]) {
            Object[] a = (Object[]) o;
            String[] s = new String[a.length];
            for (int i = 0; i < a.length; i++) {
                s[i] = a[i] == null ? null : a[i].toString();
            }
            return s;
        }
        return null;
    }

    public static IData getIData(IDataCursor cursor, String key) {
        Object o = get(cursor, key);
        return o instanceof IData ? (IData) o : null;
    }

    /** The value at the cursor's position as a document, or null when it is none. */
    public static IData getIData(IDataCursor cursor) {
        Object o = cursor.getValue();
        return o instanceof IData ? (IData) o : null;
    }

    public static IData[] getIDataArray(IDataCursor cursor, String key) {
        Object o = get(cursor, key);
        if (o instanceof IData[]) {
            return (IData[]) o;
        }
        if (o instanceof Object[]) {
            Object[] a = (Object[]) o;
            IData[] d = new IData[a.length];
            for (int i = 0; i < a.length; i++) {
                d[i] = (IData) a[i];
            }
            return d;
        }
        return null;
    }

    /** The value at the cursor's position as text; null when there is none. */
    public static String getString(IDataCursor cursor) {
        Object o = cursor.getValue();
        return o == null ? null : o.toString();
    }

    /** The value at the cursor's position as a boolean, read as getBoolean(cursor, key) reads it. */
    public static boolean getBoolean(IDataCursor cursor) {
        Object o = cursor.getValue();
        return o instanceof Boolean ? (Boolean) o : o != null && Boolean.parseBoolean(o.toString().trim());
    }

    /** The value at the cursor's position as an int; def when it is missing or no number. */
    public static int getInt(IDataCursor cursor, int def) {
        Object o = cursor.getValue();
        if (o instanceof Number)
            return ((Number) o).intValue();
        try {
            return o == null ? def : Integer.parseInt(o.toString().trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static boolean getBoolean(IDataCursor cursor, String key) {
        return getBoolean(cursor, key, false);
    }

    /**
     * A Boolean value as it is; any other value by its text ("true" in any case is true).
     */
    public static boolean getBoolean(IDataCursor cursor, String key, boolean def) {
        Object o = get(cursor, key);
        if (o == null) {
            return def;
        }
        if (o instanceof Boolean) {
            return (Boolean) o;
        }
        return Boolean.parseBoolean(o.toString().trim());
    }

    public static int getInt(IDataCursor cursor, String key, int def) {
        Object o = get(cursor, key);
        if (o instanceof Number) {
            return ((Number) o).intValue();
        }
        try {
            return o == null ? def : Integer.parseInt(o.toString().trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static long getLong(IDataCursor cursor, String key, long def) {
        Object o = get(cursor, key);
        if (o instanceof Number) {
            return ((Number) o).longValue();
        }
        try {
            return o == null ? def : Long.parseLong(o.toString().trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * Copies every entry of src to the end of dst.
     */
    public static void copy(IData src, IData dst) {
        if (src == null || dst == null) {
            return;
        }
        IDataCursor s = src.getCursor();
        IDataCursor d = dst.getCursor();
        d.last();
        while (s.next()) {
            d.insertAfter(s.getKey(), s.getValue());
        }
        s.destroy();
        d.destroy();
    }

    /**
     * Puts every entry of src into dst, replacing the entries dst has under the same keys.
     */
    public static void merge(IData src, IData dst) {
        if (src == null || dst == null) {
            return;
        }
        IDataCursor s = src.getCursor();
        IDataCursor d = dst.getCursor();
        while (s.next()) {
            put(d, s.getKey(), s.getValue());
        }
        s.destroy();
        d.destroy();
    }

    /**
     * A new IData with the same entries; the values themselves are shared.
     */
    public static IData clone(IData src) {
        if (src == null) {
            return null;
        }
        IData copy = IDataFactory.create();
        copy(src, copy);
        return copy;
    }

    /**
     * A new IData in which nested IData and arrays are copied too; a Values is copied as a Values,
     * so that it fits back into a Values[].
     */
    public static IData deepClone(IData src) {
        if (src == null) {
            return null;
        }
        IData copy = src instanceof com.wm.util.Values ? new com.wm.util.Values() : IDataFactory.create();
        IDataCursor s = src.getCursor();
        IDataCursor d = copy.getCursor();
        while (s.next()) {
            d.insertAfter(s.getKey(), deepCloneValue(s.getValue()));
        }
        s.destroy();
        d.destroy();
        return copy;
    }

    public static IData[] deepClone(IData[] src) {
        return (IData[]) deepCloneValue(src);
    }

    private static Object deepCloneValue(Object o) {
        if (o instanceof IData) {
            return deepClone((IData) o);
        }
        if (o instanceof Object[]) {
            Object[] a = ((Object[]) o).clone();
            for (int i = 0; i < a.length; i++) {
                a[i] = deepCloneValue(a[i]);
            }
            return a;
        }
        return o;
    }

    /**
     * Sorts by the text of the key's value; compareType 1 compares numerically, any other
     * value as text. Entries without the key come first.
     */
    public static IData[] sortIDataArrayByKey(IData[] array, String key, int compareType, boolean descending) {
        return sortIDataArrayByKey(array, key, compareType, null, descending);
    }

    public static IData[] sortIDataArrayByKey(IData[] array, String key, int compareType, String[] order, boolean descending) {
        if (array == null) {
            return null;
        }
        Comparator<IData> cmp = Comparator.comparing(d -> {
            IDataCursor c = d.getCursor();
            String v = getString(c, key);
            c.destroy();
            return v;
        }, (a, b) -> {
            if (a == null || b == null) {
                return a == null ? (b == null ? 0 : -1) : 1;
            }
            if (order != null) {
                return Integer.compare(Arrays.asList(order).indexOf(a), Arrays.asList(order).indexOf(b));
            }
            if (compareType == 1) {
                try {
                    return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
                } catch (NumberFormatException e) {
                    // falls back to text
                }
            }
            return a.compareTo(b);
        });
        IData[] sorted = array.clone();
        Arrays.sort(sorted, descending ? cmp.reversed() : cmp);
        return sorted;
    }

    /**
     * An indented, readable listing of the keys and values, nested IData included.
     */
    public static String prettyString(IData data) {
        StringBuilder sb = new StringBuilder();
        pretty(sb, data, "");
        return sb.toString();
    }

    private static void pretty(StringBuilder sb, IData data, String indent) {
        sb.append("{\n");
        IDataCursor c = data.getCursor();
        while (c.next()) {
            sb.append(indent).append("  ").append(c.getKey()).append(" = ");
            prettyValue(sb, c.getValue(), indent + "  ");
            sb.append('\n');
        }
        c.destroy();
        sb.append(indent).append('}');
    }

    private static void prettyValue(StringBuilder sb, Object o, String indent) {
        if (o instanceof IData) {
            pretty(sb, (IData) o, indent);
        } else if (o instanceof Object[]) {
            sb.append('[');
            Object[] a = (Object[]) o;
            for (int i = 0; i < a.length; i++) {
                sb.append(i == 0 ? "" : ", ");
                prettyValue(sb, a[i], indent);
            }
            sb.append(']');
        } else {
            sb.append(o);
        }
    }
}
