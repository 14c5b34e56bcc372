package com.wm.app.b2b.client.ns;

import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSServiceType;
import com.wm.lang.ns.NSType;

/**
 * An offline stand-in for a node of the server's namespace: its package, name and type, and for a
 * service its service type, without the node's definition. Node lists and the node cache hand
 * these out in place of nodes that are not loaded.
 */
public class NSNodeStub extends NSNode {

    private NSServiceType serviceType;

    public NSNodeStub(NSPackage nsPackage, NSName nsName, NSType nsType) {
        this(nsPackage, nsName, nsType, null);
    }

    public NSNodeStub(NSPackage nsPackage, NSName nsName, NSType nsType, NSServiceType serviceType) {
        super(null, nsPackage, nsName, nsType);
        this.serviceType = serviceType;
    }

    /** The service type of a service stub, null for other nodes. */
    public NSServiceType getServiceType() {
        return serviceType;
    }
}
