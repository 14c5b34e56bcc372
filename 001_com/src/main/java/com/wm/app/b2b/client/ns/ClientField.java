package com.wm.app.b2b.client.ns;

import com.wm.lang.ns.NSField;
import com.wm.lang.ns.Namespace;
import com.wm.util.Values;

/**
 * Makes the field nodes the client reads from the server.
 */
final class ClientField {

    private ClientField() {
    }

    public static NSField create(Namespace aNamespace, Values aValues, ContextWrapper aContext) {
        return NSField.create(aNamespace, aValues);
    }
}
