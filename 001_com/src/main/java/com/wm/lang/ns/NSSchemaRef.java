package com.wm.lang.ns;

/**
 * A schema known by a key and the unique name of the schema node it stands for, such as a
 * schema a WSDL document names before its node exists.
 */
public class NSSchemaRef extends NSSchema {

    private final NSName uniqueName;

    NSSchemaRef(Namespace ns, String key, NSName uniqueName) {
        super(ns, key);
        this.uniqueName = uniqueName;
    }

    /** The name of the schema node referred to. */
    public NSName getUniqueName() {
        return uniqueName;
    }
}
