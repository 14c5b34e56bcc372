package com.wm.lang.ns.openapi;

import com.wm.data.IData;
import com.wm.lang.ns.Namespace;
import com.wm.lang.ns.rsd.BaseRestDescriptor;

/**
 * An OpenAPI descriptor node; its node subtype tells a provider ("openAPIProvider") from a
 * consumer ("openAPIConsumer").
 */
public abstract class APIDescriptor extends BaseRestDescriptor {

    protected APIDescriptor(Namespace ns, IData values) {
        super(ns, values);
    }
}
