/*
 * Builds the jms-trigger nodes that the client reads from the server. Each factory method ends in
 * the private constructor, which sets the trigger type itself instead of taking it from the
 * caller's data.
 */
package com.wm.app.b2b.client.ns;

import com.wm.data.IData;
import com.wm.lang.ns.NSTrigger;
import com.wm.lang.ns.NSTriggerType;
import com.wm.lang.ns.Namespace;
import com.wm.util.Values;

/**
 * A jms-trigger of the server's namespace as the client sees it.
 */
final class ClientJMSTrigger extends NSTrigger {

    /**
     * The Values is handed on as the node's IData, so this factory reads the data the same way as
     * the factory below.
     */
    public static NSTrigger create(Namespace aNamespace, Values aValues, ContextWrapper aContext) {
        return new ClientJMSTrigger(aNamespace, aValues);
    }

    public static NSTrigger create(Namespace aNamespace, IData anIData) {
        return new ClientJMSTrigger(aNamespace, anIData);
    }

    private ClientJMSTrigger(Namespace ns, IData data) {
        super(ns, data, NSTriggerType.create("jms-trigger"));
    }
}
