package com.wm.app.rt;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.io.comm.Connection;
import com.wm.util.BasisException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base of the generated C_ stubs: the client side of an object that lives at the other end of a
 * connection. A call is an IData holding the object id, the method name and the arguments; the
 * reply holds the return value or the error.
 */
public abstract class RemoteObjectClient {

    public static final String OBJID = "$objid";
    public static final String METHOD = "$method";
    public static final String FINALIZE = "$finalize";
    public static final String RETURN = "$return";
    public static final String ERROR = "$error";

    private static final Map<Class<?>, Class<?>> clients = new ConcurrentHashMap<Class<?>, Class<?>>();

    protected final Connection conn;
    protected final String oid;

    protected RemoteObjectClient(Connection conn, String id) {
        this.conn = conn;
        this.oid = id;
    }

    /** Registers the client stub class that stands for objects of the interface. */
    protected static void _register(Class<?> ifc, Class<?> client) {
        clients.put(ifc, client);
    }

    /** An IData of the {key, value} rows, in order, null values included. */
    protected static IData _compose(Object[][] rows) {
        IData d = IDataFactory.create();
        IDataCursor c = d.getCursor();
        for (Object[] row : rows) {
            c.insertAfter((String) row[0], row[1]);
        }
        c.destroy();
        return d;
    }

    /** The error the reply carries, as an Exception, or null. */
    protected static Exception _checkError(IData reply) {
        Object e = get(reply, ERROR);
        if (e == null) {
            return null;
        }
        return e instanceof Exception ? (Exception) e
                : e instanceof Throwable ? new RemoteObjectException((Throwable) e) : new RemoteObjectException(e.toString());
    }

    protected Object _getReturn(IData reply) throws BasisException {
        return _getReturn(reply, null);
    }

    /**
     * The return value. When the method returns an interface, the reply holds the id of the
     * object at the other end, which comes back as a client stub of that interface.
     */
    protected Object _getReturn(IData reply, Class<?> ifc) throws BasisException {
        IDataCursor c = reply.getCursor();
        boolean found = c.first(RETURN);
        Object r = found ? c.getValue() : null;
        c.destroy();
        if (!found) {
            throw new BasisException("BAU.0000.0002", "com.wm.app.b2b.util.resources.RuntimeExcpMsgs", null);
        }
        if (ifc == null || r == null || ifc.isInstance(r)) {
            return r;
        }
        Class<?> client = clients.get(ifc);
        if (client == null) {
            throw new RemoteObjectException("No client stub registered for " + ifc.getName());
        }
        try {
            return client.getConstructor(Connection.class, String.class).newInstance(conn, r);
        } catch (ReflectiveOperationException e) {
            throw new RemoteObjectException(e);
        }
    }

    static Object get(IData d, String key) {
        IDataCursor c = d.getCursor();
        Object v = c.first(key) ? c.getValue() : null;
        c.destroy();
        return v;
    }
}
