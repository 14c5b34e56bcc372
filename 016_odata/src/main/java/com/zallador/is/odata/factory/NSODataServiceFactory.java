/*
 * Builds an NSODataService node from stored Values through NSODataServiceFacade.
 */
package com.zallador.is.odata.factory;

import com.zallador.is.odata.NSODataService;
import com.zallador.is.odata.NSODataServiceFacade;
import com.wm.app.b2b.client.ns.ContextWrapper;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSType;
import com.wm.lang.ns.Namespace;
import com.wm.util.Values;

public class NSODataServiceFactory {

    /**
     * A null type yields null. Otherwise the node is built from the values alone; the type's value
     * and the context wrapper don't affect the result.
     */
    public NSNode create(NSType nsType, Namespace aNamespace, Values aValues, ContextWrapper aContextWrapper) {
        NSODataService serviceNode = null;
        if (nsType != null) {
            serviceNode = NSODataServiceFacade.create(aNamespace, aValues);
        }
        return serviceNode;
    }
}
