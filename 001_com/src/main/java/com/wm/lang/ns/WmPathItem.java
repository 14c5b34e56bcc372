package com.wm.lang.ns;

/**
 * One step of a path into a pipeline or a document type: a field name, its type (1 string,
 * 2 document, 3 object, 4 document reference, 5 field reference) and dimension (0 single, 1 list,
 * 2 table), the document type a reference names, the index into a list or table (a number, or a
 * "%variable%" read from the pipeline), and which of several fields of the same name it is.
 * Written as "/name;type;dim[;docType][index][index](position)".
 */
public class WmPathItem implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    public static final int NO_INDEX = -1;

    String name;
    String nsName;
    int arrayIndex = NO_INDEX;
    int tableIndex = NO_INDEX;
    String varArrayIndex;
    String varTableIndex;
    int position = NO_INDEX;
    int type;
    int dimension;

    public WmPathItem(String name, String nsName, int arrayIndex, int tableIndex, int position, int type, int dimension) {
        this.name = name;
        this.nsName = nsName;
        this.arrayIndex = arrayIndex;
        this.tableIndex = tableIndex;
        this.position = position;
        this.type = type;
        this.dimension = dimension;
    }

    WmPathItem() {
    }

    public String getName() {
        return name;
    }

    /** The document type a reference names; null otherwise. */
    public String getNSName() {
        return nsName;
    }

    public int getType() {
        return type;
    }

    public int getDimension() {
        return dimension;
    }

    public int getArrayIndex() {
        return arrayIndex;
    }

    public int getTableIndex() {
        return tableIndex;
    }

    /** The pipeline variable naming the list index; null when the index is a number. */
    public String getVarArrayIndex() {
        return varArrayIndex;
    }

    public String getVarTableIndex() {
        return varTableIndex;
    }

    /** Which of several fields of the same name, from 0; -1 for the first. */
    public int getPosition() {
        return position;
    }

    /** True when the step picks one element of a list or one row of a table. */
    public boolean hasIndex() {
        return arrayIndex != NO_INDEX || varArrayIndex != null;
    }

    /** The dimension of what the step reaches: indexes take dimensions away. */
    public int getNodeDimension() {
        int d = dimension;
        if (hasIndex())
            d--;
        if (tableIndex != NO_INDEX || varTableIndex != null)
            d--;
        return Math.max(0, d);
    }

    /** Makes the step reach data of that dimension, as if it were declared so. */
    public void setNodeDimension(int nodeDimension) {
        int indexes = (hasIndex() ? 1 : 0) + (tableIndex != NO_INDEX || varTableIndex != null ? 1 : 0);
        dimension = nodeDimension + indexes;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("/").append(WmPathInfo.encodePathName(name)).append(';').append(type).append(';').append(dimension);
        if (nsName != null)
            sb.append(';').append(nsName);
        if (varArrayIndex != null)
            sb.append("[%").append(varArrayIndex).append("%]");
        else if (arrayIndex != NO_INDEX)
            sb.append('[').append(arrayIndex).append(']');
        if (varTableIndex != null)
            sb.append("[%").append(varTableIndex).append("%]");
        else if (tableIndex != NO_INDEX)
            sb.append('[').append(tableIndex).append(']');
        if (position > 0)
            sb.append('(').append(position).append(')');
        return sb.toString();
    }

    public boolean equals(Object o) {
        return o instanceof WmPathItem && o.toString().equals(toString());
    }

    public int hashCode() {
        return toString().hashCode();
    }
}
