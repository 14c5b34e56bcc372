/*
 * Builds an OpenAPI consumer descriptor node from its namespace and record; create is the public
 * way in, since the constructor is protected.
 */
package com.wm.lang.ns.openapi;

import com.wm.data.IData;
import com.wm.lang.ns.Namespace;

/** An OpenAPI consumer descriptor node. */
public class NSConsumerDescriptor extends APIDescriptor {

    protected NSConsumerDescriptor(Namespace ns, IData values) {
        super(ns, values);
    }

    public static NSConsumerDescriptor create(Namespace ns, IData values) {
        return new NSConsumerDescriptor(ns, values);
    }
}
