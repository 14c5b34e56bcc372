/*
 * Builds an OpenAPI provider descriptor node from its namespace and record; create is the public
 * way in, since the constructor is protected.
 */
package com.wm.lang.ns.openapi;

import com.wm.data.IData;
import com.wm.lang.ns.Namespace;

/** An OpenAPI provider descriptor node. */
public class NSProviderDescriptor extends APIDescriptor {

    protected NSProviderDescriptor(Namespace ns, IData values) {
        super(ns, values);
    }

    public static NSProviderDescriptor create(Namespace ns, IData values) {
        return new NSProviderDescriptor(ns, values);
    }
}
