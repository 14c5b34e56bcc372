package com.wm.lang.flow;

import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordWmPathProcessor;
import com.wm.lang.ns.WmPathInfo;
import com.wm.lang.ns.WmPathItem;

/**
 * A pipeline path of a map statement, parsed: its steps, and what the data it names is (type and
 * dimension). Compiling it against a document type finds the field it names there.
 */
public class MapWmPathInfo {

    /** The path's text. */
    public String path;

    private final WmPathItem[] items;
    private String className;
    private NSField field;

    private MapWmPathInfo(String path, WmPathItem[] items) {
        this.path = path;
        this.items = items;
    }

    /** The parsed path; null when it is empty or malformed. */
    public static MapWmPathInfo create(String path) {
        WmPathItem[] items = WmPathInfo.parsePath(path);
        return items == null || items.length == 0 ? null : new MapWmPathInfo(path, items);
    }

    public WmPathItem[] getPathItems() {
        return items;
    }

    public String getPathString() {
        return path;
    }

    /** The last step, which names the data. */
    public WmPathItem getDataPathItem() {
        return items[items.length - 1];
    }

    public String getDataName() {
        return getDataPathItem().getName();
    }

    public int getDataType() {
        return getDataPathItem().getType();
    }

    /** The dimension of the data the path reaches, with its indexes applied. */
    public int getDataDimension() {
        return getDataPathItem().getNodeDimension();
    }

    public int getPathType() {
        return getDataType();
    }

    /** The dimension of the data, counting the lists above it that are not indexed. */
    public int getPathDimension() {
        return getNodePathDimension() + getDataDimension();
    }

    /** How many lists above the data are not indexed. */
    public int getNodePathDimension() {
        int d = 0;
        for (int i = 0; i < items.length - 1; i++)
            d += items[i].getNodeDimension();
        return d;
    }

    /** The dimension each step reaches. */
    public int[] getNodeDimInfo() {
        int[] d = new int[items.length];
        for (int i = 0; i < d.length; i++)
            d[i] = items[i].getNodeDimension();
        return d;
    }

    /** The type of each step. */
    public int[] getTypeInfo() {
        int[] t = new int[items.length];
        for (int i = 0; i < t.length; i++)
            t[i] = items[i].getType();
        return t;
    }

    /** The path as its names and indexes ("order/item[0]/qty"). */
    public String getPathDisplayString() {
        StringBuilder sb = new StringBuilder();
        for (WmPathItem i : items) {
            sb.append(sb.length() == 0 ? "" : "/").append(i.getName());
            if (i.getVarArrayIndex() != null)
                sb.append("[%").append(i.getVarArrayIndex()).append("%]");
            else if (i.getArrayIndex() >= 0)
                sb.append('[').append(i.getArrayIndex()).append(']');
            if (i.getVarTableIndex() != null)
                sb.append("[%").append(i.getVarTableIndex()).append("%]");
            else if (i.getTableIndex() >= 0)
                sb.append('[').append(i.getTableIndex()).append(']');
        }
        return sb.toString();
    }

    /** The path's identity: its steps' names, positions and indexes, without types. */
    public String getPathID() {
        StringBuilder sb = new StringBuilder();
        for (WmPathItem i : items)
            sb.append('/').append(i.getName()).append(i.getPosition() > 0 ? "(" + i.getPosition() + ")" : "");
        return sb.toString();
    }

    /** The Java class the value is to have; null for any. */
    public void setClassName(String className) {
        this.className = className;
    }

    public String getClassName() {
        return className;
    }

    public void compile(NSRecord record) {
        compile(record, false);
    }

    /**
     * Finds the field the path names in the document type.
     * @param create true to add the fields the document lacks
     */
    public void compile(NSRecord record, boolean create) {
        if (record == null)
            return;
        field = NSRecordWmPathProcessor.get(record, items);
        if (field == null && create)
            field = NSRecordWmPathProcessor.create(record, path);
    }

    /** The field of the compiled document type the path names; null when not compiled or absent. */
    public NSField getField() {
        return field;
    }

    public String toString() {
        return path;
    }
}
