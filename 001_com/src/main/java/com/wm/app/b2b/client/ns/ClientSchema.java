package com.wm.app.b2b.client.ns;

import com.wm.lang.ns.NSSchema;
import com.wm.lang.ns.Namespace;
import com.wm.util.Values;

/**
 * Makes the schema nodes the client reads from the server.
 */
final class ClientSchema {

    private ClientSchema() {
    }

    public static NSSchema create(Namespace aNamespace, Values aValues, ContextWrapper aContext) {
        return NSSchema.create(aNamespace, aValues);
    }
}
