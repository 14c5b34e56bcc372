/*
 * Client-side factory for REST resource nodes that hands all construction to NSRESTResource.
 */
package com.wm.app.b2b.client.ns;

import com.wm.data.IData;
import com.wm.lang.ns.NSRESTResource;
import com.wm.lang.ns.Namespace;
import com.wm.util.Values;

/**
 * Class ClientRESTResource
 *
 */
public class ClientRESTResource {

    //-----------------------------------------------------------
    // Creation methods
    //-----------------------------------------------------------

    public static NSRESTResource create(Namespace aNamespace, Values aValues, ContextWrapper aContext) {
        // The context wrapper is accepted for the common factory signature but not passed on.
        return NSRESTResource.create(aNamespace, aValues);
    }

    public static NSRESTResource create(Namespace aNamespace, IData anIData) {
        return NSRESTResource.create(aNamespace, anIData);
    }

}
