package com.wm.app.b2b.client.ns;

import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.Namespace;
import com.wm.util.Values;

/**
 * A node of a type the client has no class for (one a plug-in adds to the server): it keeps the
 * values the server sent, so they are written back unchanged.
 */
final class ClientPlugInNode extends NSNode {

    private final Values values;

    public static NSNode create(Namespace aNamespace, Values aValues, ContextWrapper aContext) {
        return new ClientPlugInNode(aNamespace, aValues);
    }

    private ClientPlugInNode(Namespace ns, Values vals) {
        super(ns, vals);
        values = vals;
    }

    public Values getValues() {
        Values v = super.getValues();
        Values all = new Values();
        all.copyFrom(values);
        all.copyFrom(v);
        return all;
    }
}
