package com.wm.lang.ns.search;

/**
 * The kind of place where a search hit was found: inside a document or inside a flow.
 */
public abstract class Body implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    /** The name of this kind, as reported with a hit. */
    public abstract String getType();

    public String toString() {
        return getType();
    }
}
