/*
 * Holds a line and column position, taken directly or copied from a graphql-java SourceLocation,
 * and converts it to and from an IData document with the keys line and column.
 */
package com.zallador.is.graphql.lang;

import com.zallador.util.IDataMap;
import com.wm.data.IData;

import graphql.language.SourceLocation;

public class WmSourceLocation {
    private int line;
    private int column;

    /**
     * Leaves both values at 0 until setIData fills them.
     */
    public WmSourceLocation() {

    }

    public WmSourceLocation(int line, int column) {
        this.line = line;
        this.column = column;
    }

    public WmSourceLocation(SourceLocation sourceLocation) {
        this.line = sourceLocation.getLine();
        this.column = sourceLocation.getColumn();
    }

    public int getLine() {
        return line;
    }

    public int getColumn() {
        return column;
    }

    @Override
    public String toString() {
        return "[@" + line + ":" + column + "]";
    }

    public IData getIData() {
        IDataMap map = new IDataMap();
        map.put("line", line);
        map.put("column", column);
        return map.getIData();
    }

    public void setIData(IData doc) {
        IDataMap map = new IDataMap(doc);
        // getAsInteger's result is auto-unboxed into an int field, so a null result for either key
        // would throw NullPointerException.
        line = map.getAsInteger("line");
        column = map.getAsInteger("column");
    }

}
