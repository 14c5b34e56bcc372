package com.wm.app.b2b.client.ns;

import com.wm.data.IData;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSServiceType;
import com.wm.lang.ns.Namespace;
import com.wm.util.Values;

/**
 * A service of the server's namespace as the client sees it: its definition, read from the server,
 * and invocation, which calls the service on the server through the context.
 */
class ClientService extends NSService {

    private ContextWrapper context;

    public static NSService create(Namespace aNamespace, Values aValues, ContextWrapper aContext) {
        return new ClientService(aNamespace, aValues, aContext);
    }

    public static NSService create(Namespace aNamespace, NSPackage aPackage, NSName aName,
                                   NSServiceType aType, ContextWrapper aContext) {
        return new ClientService(aNamespace, aPackage, aName, aType, aContext);
    }

    ClientService(Namespace ns, Values vals, ContextWrapper aContext) {
        super(ns, vals);
        context = aContext;
    }

    ClientService(Namespace ns, NSPackage pkg, NSName name, NSServiceType type, ContextWrapper aContext) {
        super(ns, pkg, name, type);
        context = aContext;
    }

    /** Invokes this service on the server; a failure is thrown as the server's ServiceException. */
    public Values invoke(Values pipeline) throws Exception {
        try {
            return context.invoke(getNSName(), pipeline == null ? new Values() : pipeline);
        } catch (NSRuntimeException nsre) {
            throw nsre.se;
        }
    }

    public IData invoke(IData pipeline) throws Exception {
        return invoke(pipeline == null ? null : Values.use(pipeline));
    }
}
