package com.wm.lang.ns;

/** A reference from one node to another: the target's name and where in the node it is used. */
public class NSReference {

    public static final NSReference[] REFERENCE_NONE = new NSReference[0];

    private final NSName name;
    private final String path;

    public NSReference(NSName name, String path) {
        this.name = name;
        this.path = path;
    }

    /** The node referred to. */
    public NSName getName() {
        return name;
    }

    /** Where in the referring node the reference sits, or null. */
    public String getPath() {
        return path;
    }

    public String toString() {
        return path == null ? String.valueOf(name) : name + " (" + path + ")";
    }
}
