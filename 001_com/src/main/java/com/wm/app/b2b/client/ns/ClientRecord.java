package com.wm.app.b2b.client.ns;

import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.Namespace;
import com.wm.util.Values;

/**
 * Makes the document types the client reads from the server, and tells publishable ones apart.
 */
final class ClientRecord {

    private ClientRecord() {
    }

    public static NSRecord create(Namespace aNamespace, Values aValues, ContextWrapper aContext) {
        return NSRecord.createRecord(aNamespace, aValues);
    }

    /** True for a document type, or its stub, that has an event description. */
    static boolean isPublishableRecord(NSNode node) {
        if (node instanceof NSRecord)
            return ((NSRecord) node).isPublishable();
        if (node instanceof NSRecordStub)
            return ((NSRecordStub) node).isPublishableRecord();
        return false;
    }
}
