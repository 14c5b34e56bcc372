package com.wm.lang.ns;

import com.wm.data.IData;

/**
 * A web service descriptor node: the WSDL-facing definition of a set of services.
 */
public class NSWSDescriptor extends NSNode {

    public static final NSType TYPE = NSType.create("webServiceDescriptor");

    /** The version written into new descriptors. */
    public static final String CURRENT_VERSION = "2.0";

    protected NSWSDescriptor(Namespace ns, IData values) {
        super(ns, values);
    }

    public static NSWSDescriptor create(Namespace ns, IData values) {
        return new NSWSDescriptor(ns, values);
    }
}
