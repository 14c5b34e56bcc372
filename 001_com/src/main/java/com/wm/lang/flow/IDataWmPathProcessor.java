/*
 * Reads and writes values in nested pipeline documents along parsed path steps. Each step names a
 * key, which occurrence of that key to take, and optional list and table indexes, each either
 * fixed or read from a variable. getNode only reads and gives null at the first missing link.
 * putNode creates missing documents on the way, grows lists to fit, and deletes when the value is
 * null. Variable indexes are always looked up from the starting document, not from the one
 * reached.
 */
package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.WmPathInfo;
import com.wm.lang.ns.WmPathItem;

import java.lang.reflect.Array;

/**
 * Reads, writes and removes the values of a pipeline that a path names ("/order;2;0/item;2;1[0]/qty").
 * Indexes written as "%var%" are read from the pipeline the path starts at.
 */
public class IDataWmPathProcessor {

    private IDataWmPathProcessor() {
    }

    /** The value at the path; null when there is none. */
    public static Object getNode(IData data, String path) {
        WmPathItem[] items = WmPathInfo.parsePath(path);
        return items == null ? null : getNode(data, items);
    }

    public static Object getNode(IData data, WmPathItem[] items) {
        Object current = data;
        for (WmPathItem item : items) {
            if (!(current instanceof IData))
                return null;
            IDataCursor c = findCursor((IData) current, item);
            if (c == null)
                return null;
            Object v = c.getValue();
            c.destroy();
            current = index(v, item, data);
        }
        return current;
    }

    /** A cursor on the entry the step names; null when the record has none. The caller destroys it. */
    public static IDataCursor findCursor(IData data, WmPathItem item) {
        if (data == null)
            return null;
        IDataCursor c = data.getCursor();
        // Position n takes the (n+1)th entry with that key, and a negative position reads as 0.
        // For position 2, first finds one match and two next calls reach the third.
        int skip = Math.max(0, item.getPosition());
        boolean found = c.first(item.getName());
        while (found && skip-- > 0)
            found = c.next(item.getName());
        if (found)
            return c;
        c.destroy();
        return null;
    }

    /**
     * A negative index means the step has none, so the value is kept. An index past the end, or a
     * value that is not an array, gives null. The column is then applied to the chosen row in the
     * same way.
     */
    private static Object index(Object v, WmPathItem item, IData root) {
        int a = indexOf(item.getArrayIndex(), item.getVarArrayIndex(), root);
        if (a < 0)
            return v;
        if (v == null || !v.getClass().isArray() || a >= Array.getLength(v))
            return null;
        Object row = Array.get(v, a);
        int t = indexOf(item.getTableIndex(), item.getVarTableIndex(), root);
        if (t < 0)
            return row;
        return row == null || !row.getClass().isArray() || t >= Array.getLength(row) ? null : Array.get(row, t);
    }

    /**
     * A variable index that is missing or not an integer gives -1, which is read as no index. A
     * pipeline value " 3" trims to 3.
     */
    private static int indexOf(int fixed, String var, IData root) {
        if (var == null)
            return fixed;
        Object v = getNode(root, var);
        try {
            return v == null ? -1 : Integer.parseInt(v.toString().trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Puts the value at the path, making the documents on the way as needed; a null value removes
     * the variable (or empties the list element) the path names.
     */
    public static void putNode(IData data, Object value, WmPathItem[] items) {
        if (data == null || items == null || items.length == 0)
            return;
        IData current = data;
        for (int i = 0; i < items.length - 1; i++) {
            WmPathItem item = items[i];
            IDataCursor c = findCursor(current, item);
            Object v = c == null ? null : c.getValue();
            Object next = index(v, item, data);
            // The next step needs a document here. A delete stops, as there is nothing below to
            // remove. A write creates an empty document and stores it at the entry, or in its list
            // slot when the step is indexed.
            if (!(next instanceof IData)) {
                if (value == null) {
                    if (c != null)
                        c.destroy();
                    return;
                }
                next = IDataFactory.create();
                v = set(v, next, item, data);
                if (c == null) {
                    c = current.getCursor();
                    c.last();
                    c.insertAfter(item.getName(), v);
                } else {
                    c.setValue(v);
                }
            }
            if (c != null)
                c.destroy();
            current = (IData) next;
        }
        WmPathItem last = items[items.length - 1];
        IDataCursor c = findCursor(current, last);
        // A delete without a list index removes the entry. With one, it falls through and stores
        // null in that element, so the list keeps its length.
        if (value == null && indexOf(last.getArrayIndex(), last.getVarArrayIndex(), data) < 0) {
            if (c != null) {
                c.delete();
                c.destroy();
            }
            return;
        }
        Object v = set(c == null ? null : c.getValue(), value, last, data);
        if (c == null) {
            c = current.getCursor();
            c.last();
            c.insertAfter(last.getName(), v);
        } else {
            c.setValue(v);
        }
        c.destroy();
    }

    /** The entry's new value: the value itself, or the list (table) with the element set. */
    private static Object set(Object old, Object value, WmPathItem item, IData root) {
        // With no list index, the value replaces the entry. With a list index, the result is a
        // copy of the list with that element set. With both indexes, row a is copied with column t
        // set, then put back into a copied table.
        int a = indexOf(item.getArrayIndex(), item.getVarArrayIndex(), root);
        if (a < 0)
            return value;
        int t = indexOf(item.getTableIndex(), item.getVarTableIndex(), root);
        if (t < 0)
            return setElement(old, a, value, componentOf(item, value));
        Object row = old != null && old.getClass().isArray() && a < Array.getLength(old) ? Array.get(old, a) : null;
        Object newRow = setElement(row, t, value, componentOf(item, value));
        return setElement(old, a, newRow, newRow.getClass());
    }

    /**
     * Component type for a list created from nothing: String for string fields, IData for record
     * fields, otherwise the value's class.
     */
    private static Class<?> componentOf(WmPathItem item, Object value) {
        if (item.getType() == NSField.FIELD_STRING)
            return String.class;
        if (NSField.isRecordType(item.getType()))
            return IData.class;
        return value == null ? Object.class : value.getClass();
    }

    /**
     * Always returns a new array of length max(len, index + 1) and leaves the old one untouched. A
     * list of 2 written at index 4 gets length 5, with slots 2 and 3 null. An existing array's
     * component type is kept unless the value does not fit it, in which case Object is used.
     */
    private static Object setElement(Object array, int index, Object value, Class<?> component) {
        int len = array != null && array.getClass().isArray() ? Array.getLength(array) : 0;
        Class<?> type = array != null && array.getClass().isArray() ? array.getClass().getComponentType() : component;
        if (value != null && !type.isInstance(value))
            type = Object.class;
        Object out = Array.newInstance(type, Math.max(len, index + 1));
        for (int i = 0; i < len; i++)
            Array.set(out, i, Array.get(array, i));
        Array.set(out, index, value);
        return out;
    }
}
