package com.wm.app.b2b.client.ns;

import com.wm.lang.ns.NSService;
import com.wm.lang.ns.Namespace;
import com.wm.util.Values;

/**
 * The flow service the node factory makes from a node read from the server: built from the node's
 * values alone, its flow steps stay on the server.
 */
final class LazyClientFlowService extends ClientFlowService {

    public static NSService create(Namespace aNamespace, Values aValues, ContextWrapper aContext) {
        return new LazyClientFlowService(aNamespace, aValues, aContext);
    }

    private LazyClientFlowService(Namespace ns, Values vals, ContextWrapper aContext) {
        super(ns, vals, aContext);
    }
}
