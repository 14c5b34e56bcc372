package com.wm.app.b2b.client.ns;

import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSServiceType;
import com.wm.lang.ns.Namespace;
import com.wm.util.Values;

/**
 * A flow service of the server's namespace as the client sees it; it is invoked on the server.
 */
class ClientFlowService extends ClientService {

    public static NSService create(Namespace aNamespace, NSPackage aPackage, NSName aName, ContextWrapper aContext) {
        return new ClientFlowService(aNamespace, aPackage, aName, aContext);
    }

    ClientFlowService(Namespace ns, Values vals, ContextWrapper aContext) {
        super(ns, vals, aContext);
    }

    ClientFlowService(Namespace ns, NSPackage pkg, NSName name, ContextWrapper aContext) {
        super(ns, pkg, name, NSServiceType.create(NSServiceType.SVC_FLOW, "default"), aContext);
    }
}
