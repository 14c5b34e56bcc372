package com.wm.lang.ns;

import java.io.Serializable;

/**
 * The type of a namespace node: a type name, as written under "node_type" in a node definition,
 * and a subtype ("unknown" when there is none).
 */
public class NSType implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String UNKNOWN_SUBTYPE = "unknown";

    protected String type;
    protected String subType;

    public NSType(String type, String subType) {
        this.type = type;
        this.subType = subType == null ? UNKNOWN_SUBTYPE : subType;
    }

    public NSType(String type) {
        this(type, UNKNOWN_SUBTYPE);
    }

    public static NSType create(String type) {
        return new NSType(type, UNKNOWN_SUBTYPE);
    }

    public static NSType create(String type, String subType) {
        return new NSType(type, subType);
    }

    public String getType() {
        return type;
    }

    public String getSubType() {
        return subType;
    }

    /** The type name, the key under which a node factory is registered. */
    public String getValue() {
        return type;
    }

    /** Types are equal when their type names are, and their subtypes too unless one is unknown. */
    public boolean equals(Object o) {
        if (!(o instanceof NSType))
            return false;
        NSType t = (NSType) o;
        if (type == null ? t.type != null : !type.equals(t.type))
            return false;
        return UNKNOWN_SUBTYPE.equals(subType) || UNKNOWN_SUBTYPE.equals(t.subType) || subType.equals(t.subType);
    }

    public int hashCode() {
        return type == null ? 0 : type.hashCode();
    }

    public String toString() {
        return UNKNOWN_SUBTYPE.equals(subType) ? type : type + "/" + subType;
    }
}
