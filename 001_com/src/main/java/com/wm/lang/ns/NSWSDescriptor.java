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

    /**
     * The WSDL document of the descriptor. The web service stack that writes WSDL is not part of
     * this server, so there is none: this fails.
     */
    public String validateAndReturnWSDL() throws NSException {
        throw new NSException("No WSDL can be written for " + getNSName() + ": web service descriptors are not supported");
    }
}
