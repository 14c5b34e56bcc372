/*
 * Chooses which REST or OpenAPI descriptor class to build from a node's "node_type" and
 * "node_subtype" values, falling back to the general REST descriptor.
 */
package com.wm.app.b2b.client.ns;

import com.wm.data.IData;
import com.wm.lang.ns.NSRESTConsumerDescriptor;
import com.wm.lang.ns.NSRESTDescriptor;
import com.wm.lang.ns.NSRESTV2Descriptor;
import com.wm.lang.ns.Namespace;
import com.wm.lang.ns.RESTDescriptor;
import com.wm.lang.ns.openapi.APIDescriptor;
import com.wm.lang.ns.openapi.NSConsumerDescriptor;
import com.wm.lang.ns.openapi.NSProviderDescriptor;
import com.wm.lang.ns.rsd.BaseRestDescriptor;
import com.wm.util.Values;

public class ClientRESTDescriptor{

    /**
     * Both type and subtype must be present, since equals is called on them directly; the context
     * argument is not used.
     */
    public static BaseRestDescriptor create(Namespace aNamespace, Values aValues, ContextWrapper aContext) {
        String nodeType = aValues.getString("node_type");
        String nodeSubType = aValues.getString("node_subtype");
        // A subtype is only looked at when the type matches the descriptor key type; for example
        // "openAPIConsumer" builds an NSConsumerDescriptor, while an unknown subtype falls through
        // to NSRESTDescriptor.
        if (nodeType.equals(BaseRestDescriptor.KEY_TYPE.getType())) {
            if (nodeSubType.equals("restv2Descriptor")) {
                return NSRESTV2Descriptor.create(aNamespace, aValues);
            } else if (nodeSubType.equals("consumerDescriptor")) {
                return NSRESTConsumerDescriptor.create(aNamespace, aValues);
            } else if (nodeSubType.equals("openAPIProvider")) {
                return NSProviderDescriptor.create(aNamespace, aValues);
            } else if (nodeSubType.equals("openAPIConsumer")) {
                return NSConsumerDescriptor.create(aNamespace, aValues);
            }
        }
        return NSRESTDescriptor.create(aNamespace, aValues);
    }

    /**
     * The cast only succeeds when the values select a descriptor class that is a RESTDescriptor.
     */
    public static RESTDescriptor createRESTDescriptor(Namespace aNamespace, Values aValues) {
        return (RESTDescriptor) ClientRESTDescriptor.create(aNamespace, aValues, null);
    }

    /**
     * Likewise, the values must select one of the API descriptor classes or the cast fails.
     */
    public static APIDescriptor createAPIDescriptor(Namespace aNamespace, Values aValues) {
        return (APIDescriptor) ClientRESTDescriptor.create(aNamespace, aValues, null);
    }

    /**
     * The IData form skips the subtype dispatch and always builds the general REST descriptor.
     */
    public static NSRESTDescriptor create(Namespace aNamespace, IData anIData) {
        return NSRESTDescriptor.create(aNamespace, anIData);
    }
}
