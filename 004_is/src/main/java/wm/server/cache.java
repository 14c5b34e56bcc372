package wm.server;

import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSService;
import com.zallador.util.IDataMap;

/**
 * The server's built-in services of the folder wm.server.cache: the caches of service results.
 * This server keeps no service results, so a reset drops nothing; it names what was reset.
 */
public final class cache {

    private cache() {
    }

    /** Resets the result cache of the service named by serviceName (of all services when none); fails for a name that is no service. */
    public static void resetCache(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        String name = p.getAsNonEmptyString("serviceName");
        if (name == null) {
            p.put("message", "All service caches reset.");
            return;
        }
        if (!(Namespace.current().getNode(NSName.create(name)) instanceof NSService))
            throw new ServiceException("Service " + name + " does not exist.");
        p.put("message", "Cache of service " + name + " reset.");
    }
}
