/*
 * Converts fields to and from their text paths. The builders render each step through
 * WmPathItem.toString and join the steps, from the outermost field down. parsePath scans the text
 * character by character into WmPathItems, one per '/'-separated step: a name, an optional
 * ";type;dim;nsName", up to two bracketed indexes and an optional "(position)". After the scan,
 * every untyped step except the last is turned into a document.
 */
package com.wm.lang.ns;

import java.util.ArrayList;
import java.util.List;

/**
 * Paths to fields, as {@link WmPathItem}s and as text: building the path of a field of a document
 * type, and parsing a path. Names in paths have '\', '/', ';', '[', ']', '(' and '%' escaped by a
 * '\'. A step without ";type;dim" is a string (or, inside a path, a document) of dimension 0.
 */
public class WmPathInfo {

    protected WmPathInfo() {
    }

    /**
     * Puts a backslash before each of the eight characters \ / ; [ ] ( ) %; for example "a/b"
     * becomes "a\/b". A null name gives "".
     */
    public static String encodePathName(String name) {
        if (name == null)
            return "";
        StringBuilder sb = new StringBuilder();
        for (char c : name.toCharArray()) {
            if ("\\/;[]()%".indexOf(c) >= 0)
                sb.append('\\');
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * This is a single step with no reference and with every index set to NO_INDEX.
     */
    public static String getPath(String name, int type, int dim) {
        return new WmPathItem(name, null, WmPathItem.NO_INDEX, WmPathItem.NO_INDEX, WmPathItem.NO_INDEX, type, dim).toString();
    }

    public static String getPath(String name, int type, int dim, NSName reference) {
        return new WmPathItem(name, reference == null ? null : reference.getFullName(), WmPathItem.NO_INDEX,
            WmPathItem.NO_INDEX, WmPathItem.NO_INDEX, type, dim).toString();
    }

    /**
     * The arrays are walked in parallel over names, so types and dims must be at least as long.
     */
    public static String getPath(String[] names, int[] types, int[] dims) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < names.length; i++)
            sb.append(getPath(names[i], types[i], dims[i]));
        return sb.toString();
    }

    /**
     * refs may be null as a whole, which leaves every step without a reference.
     */
    public static String getPath(String[] names, int[] types, int[] dims, NSName[] refs) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < names.length; i++)
            sb.append(getPath(names[i], types[i], dims[i], refs == null ? null : refs[i]));
        return sb.toString();
    }

    /** The path of the field from the document type that holds it. */
    public static String createPath(NSField field) {
        return createPath(field, -1);
    }

    /**
     * The path of the field from the document type that holds it.
     * @param depth how many steps, from the field up, to include; -1 for all
     */
    public static String createPath(NSField field, int depth) {
        List<String> steps = new ArrayList<>();
        // The walk climbs the parents and stops at a field that has no parent record, so the top
        // document type never becomes a step, or once depth steps are collected. For example, with
        // depth 1 only the field's own step is returned.
        for (NSField f = field; f != null && f.getParentRecord() != null && (depth < 0 || steps.size() < depth); f = f.getParentRecord()) {
            // A record reference carries its target's full name into the step.
            NSName ref = f instanceof NSRecordRef ? ((NSRecordRef) f).getTargetName() : null;
            WmPathItem item = new WmPathItem(f.getName(), ref == null ? null : ref.getFullName(), WmPathItem.NO_INDEX,
                WmPathItem.NO_INDEX, getPosition(f), f.getType(), f.getDimensions());
            // Each step is inserted at the front, so the joined path reads from the outermost
            // field down to this one.
            steps.add(0, item.toString());
        }
        return String.join("", steps);
    }

    /** Which of the same-named fields of its record the field is, from 0; -1 when its name is unique. */
    public static int getPosition(NSField field) {
        // Counts same-named fields in getActualFields order, and at takes the count reached when
        // the field itself is met. With fields x, y, x and the field being the second x, n ends at
        // 2 and at is 1, so the result is 1. A lone x gives -1.
        NSRecord parent = field.getParentRecord();
        if (parent == null || field.getName() == null)
            return -1;
        int n = 0;
        int at = -1;
        NSField[] fields = parent.getActualFields();
        for (int i = 0; fields != null && i < fields.length; i++) {
            if (fields[i] == field)
                at = n;
            if (field.getName().equals(fields[i].getName()))
                n++;
        }
        return n > 1 ? at : -1;
    }

    /** The steps of a path; null when it is malformed. */
    public static WmPathItem[] parsePath(String path) {
        if (path == null)
            return null;
        List<WmPathItem> items = new ArrayList<>();
        List<WmPathItem> untyped = new ArrayList<>();
        int i = path.startsWith("/") ? 1 : 0;
        int n = path.length();
        while (i < n) {
            WmPathItem item = new WmPathItem();
            StringBuilder name = new StringBuilder();
            // The name runs up to the first unescaped / ; [ or (. A backslash takes the next
            // character literally, while a backslash at the very end is kept as it is.
            while (i < n && path.charAt(i) != '/' && path.charAt(i) != ';' && path.charAt(i) != '[' && path.charAt(i) != '(') {
                char c = path.charAt(i);
                if (c == '\\' && i + 1 < n)
                    c = path.charAt(++i);
                name.append(c);
                i++;
            }
            item.name = name.toString();
            item.type = NSField.FIELD_STRING;
            // Steps without a type section are noted here, so that later they can be made
            // documents when they are not last.
            if (i >= n || path.charAt(i) != ';')
                untyped.add(item);
            if (i < n && path.charAt(i) == ';') {
                int end = i;
                while (end < n && path.charAt(end) != '/' && path.charAt(end) != '[' && path.charAt(end) != '(')
                    end++;
                // The limit of 3 lets the nsName part keep any further ';'. For example,
                // ";2;1;f:d" gives type 2, dimension 1 and nsName "f:d". A type or dimension that
                // is not a number rejects the whole path.
                String[] parts = path.substring(i + 1, end).split(";", 3);
                try {
                    item.type = Integer.parseInt(parts[0].trim());
                    item.dimension = parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 0;
                } catch (NumberFormatException e) {
                    return null;
                }
                if (parts.length > 2 && !parts[2].isEmpty())
                    item.nsName = parts[2];
                i = end;
            }
            int idx = 0;
            // The first bracket is the array index and the second the table index, while a third
            // rejects the path. A "%name%" value is stored as a variable index. For example,
            // "[%i%][3]" sets varArrayIndex "i" and tableIndex 3. A lone "%" fails the length test
            // and then fails parseInt.
            while (i < n && path.charAt(i) == '[') {
                int close = path.indexOf(']', i);
                if (close < 0)
                    return null;
                String v = path.substring(i + 1, close).trim();
                boolean var = v.length() > 1 && v.startsWith("%") && v.endsWith("%");
                try {
                    if (idx == 0) {
                        if (var) item.varArrayIndex = v.substring(1, v.length() - 1); else item.arrayIndex = Integer.parseInt(v);
                    } else if (idx == 1) {
                        if (var) item.varTableIndex = v.substring(1, v.length() - 1); else item.tableIndex = Integer.parseInt(v);
                    } else {
                        return null;
                    }
                } catch (NumberFormatException e) {
                    return null;
                }
                idx++;
                i = close + 1;
            }
            if (i < n && path.charAt(i) == '(') {
                int close = path.indexOf(')', i);
                if (close < 0)
                    return null;
                try {
                    item.position = Integer.parseInt(path.substring(i + 1, close).trim());
                } catch (NumberFormatException e) {
                    return null;
                }
                i = close + 1;
            }
            // An empty name rejects the path; for example, "a//b" fails at the step between the
            // slashes, while a trailing "a/" simply ends the loop.
            if (item.name.isEmpty())
                return null;
            items.add(item);
            if (i < n) {
                // Anything other than '/' after a step's parts rejects the path, for example
                // "a[1]x".
                if (path.charAt(i) != '/')
                    return null;
                i++;
            }
        }
        // A step that is followed by another must be a document to hold it, so each untyped step
        // but the last becomes FIELD_RECORD, and the last stays a string. For example, "a/b" gives
        // a as a document and b as a string.
        for (int k = 0; k < items.size() - 1; k++) {
            if (untyped.contains(items.get(k)))
                items.get(k).type = NSField.FIELD_RECORD;
        }
        return items.toArray(new WmPathItem[0]);
    }
}
