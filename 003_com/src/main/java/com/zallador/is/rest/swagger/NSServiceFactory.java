package com.zallador.is.rest.swagger;

import com.wm.app.b2b.server.FlowSvcImpl;
import com.wm.app.b2b.server.NodeFactory;
import com.wm.app.b2b.server.Package;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSServiceType;
import com.wm.util.Values;

/**
 * Makes the services of generated assets: flow services, without steps until some are added.
 */
public class NSServiceFactory implements NodeFactory {

    private static final NSServiceFactory INSTANCE = new NSServiceFactory();

    private NSServiceFactory() {
    }

    public static NSServiceFactory getInstance() {
        return INSTANCE;
    }

    /** The service type of the nodes this factory makes. */
    public String getNodeFactoryType() {
        return NSServiceType.SVC_FLOW;
    }

    public NSNode createFromNodeDef(Package pkg, NSName name, Values nodeDef) {
        return new FlowSvcImpl(pkg, name, nodeDef);
    }
}
