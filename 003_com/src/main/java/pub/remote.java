package pub;

import com.zallador.util.IDataMap;
import com.wm.app.b2b.client.Context;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;

/**
 * The server's built-in services of the folder pub.remote: services run on the server of a remote
 * server alias (wm.server.remote, config/remote.cnf).
 */
public final class remote {

    private remote() {
    }

    /**
     * Runs $service on the server of the alias $alias, with that alias's host, port, user, pass and
     * ssl, and the pipeline's other values (those not starting with $) as input; its output is
     * merged into the pipeline.
     */
    public static void invoke(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        String alias = p.getAsNonEmptyString("$alias");
        String service = p.getAsNonEmptyString("$service");
        if (alias == null || service == null)
            throw new ServiceException("$alias and $service are required");
        IDataMap lookup = new IDataMap();
        lookup.put("alias", alias);
        wm.server.remote.getAliasValues(lookup.getIData());
        IDataMap a = lookup.getAsIDataMap("aliasValues");
        IData input = IDataFactory.create();
        IDataCursor in = pipeline.getCursor(), to = input.getCursor();
        while (in.next())
            if (!in.getKey().startsWith("$"))
                to.insertAfter(in.getKey(), in.getValue());
        in.destroy();
        to.destroy();
        Context ctx = new Context();
        try {
            ctx.connect(("yes".equalsIgnoreCase(a.getAsString("ssl")) ? "https://" : "http://") + a.getAsString("host") + ":" + a.getAsString("port"),
                a.getAsString("user"), a.getAsString("pass"));
            IDataUtil.merge(ctx.invoke(NSName.create(service), input), pipeline);
        } catch (com.wm.app.b2b.client.ServiceException e) {
            throw new ServiceException(e);
        } finally {
            ctx.disconnect();
        }
    }
}
