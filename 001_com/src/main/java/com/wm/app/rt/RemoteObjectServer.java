package com.wm.app.rt;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.io.comm.Connection;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base of the generated S_ stubs: runs the calls that arrive on a connection on the object they
 * name, through the RemoteMethod registered for each method name.
 */
public abstract class RemoteObjectServer {

    public static final String OBJID = RemoteObjectClient.OBJID;
    public static final String METHOD = RemoteObjectClient.METHOD;
    public static final String FINALIZE = RemoteObjectClient.FINALIZE;
    public static final String RETURN = RemoteObjectClient.RETURN;
    public static final String ERROR = RemoteObjectClient.ERROR;

    private static final Map<Class<?>, Class<?>> servers = new ConcurrentHashMap<Class<?>, Class<?>>();

    protected final Connection conn;
    private final String cname;
    private final Map<String, RemoteMethod> methods = new HashMap<String, RemoteMethod>();

    protected RemoteObjectServer(String cname, Connection conn) {
        this.cname = cname;
        this.conn = conn;
    }

    /** Registers the server stub class for objects of the interface. */
    protected static void _register(Class<?> ifc, Class<?> server) {
        servers.put(ifc, server);
    }

    /** A server stub on the connection for an interface the target implements, or null. */
    public static RemoteObjectServer create(Object target, Connection conn) {
        for (Map.Entry<Class<?>, Class<?>> e : servers.entrySet()) {
            if (e.getKey().isInstance(target)) {
                try {
                    return (RemoteObjectServer) e.getValue().getConstructor(Connection.class).newInstance(conn);
                } catch (ReflectiveOperationException ex) {
                    throw new RemoteObjectException(ex);
                }
            }
        }
        return null;
    }

    /** The name calls for this stub are sent under. */
    public String getClassName() {
        return cname;
    }

    protected void addMethod(String name, RemoteMethod method) {
        methods.put(name, method);
    }

    /** Runs the call on the target; the reply holds the return value, or the error under ERROR. */
    public IData invoke(Object target, IData call) {
        IData out = IDataFactory.create();
        Object name = RemoteObjectClient.get(call, METHOD);
        RemoteMethod m = methods.get(name);
        try {
            if (m == null) {
                throw new RemoteObjectException("No method " + name + " in " + cname);
            }
            m.invoke(target, call, out);
        } catch (Throwable t) {
            IDataCursor c = out.getCursor();
            c.insertAfter(ERROR, t);
            c.destroy();
        }
        return out;
    }

    /** Exports an interface return value on the connection and gives its id. */
    protected Object getRemoteID(Connection conn, Object obj) {
        return obj == null ? null : conn.export(obj);
    }

    /** Any other return value goes back as it is. */
    protected Object checkRemoteRef(Connection conn, Object obj) {
        return obj;
    }

    protected static Object _getObject(IDataCursor c, String key) {
        return c.first(key) ? c.getValue() : null;
    }

    protected static String _getString(IDataCursor c, String key) {
        return (String) _getObject(c, key);
    }

    protected static Short _getShort(IDataCursor c, String key) {
        return (Short) _getObject(c, key);
    }

    protected static Integer _getInteger(IDataCursor c, String key) {
        return (Integer) _getObject(c, key);
    }

    protected static Long _getLong(IDataCursor c, String key) {
        return (Long) _getObject(c, key);
    }

    protected static Float _getFloat(IDataCursor c, String key) {
        return (Float) _getObject(c, key);
    }

    protected static Double _getDouble(IDataCursor c, String key) {
        return (Double) _getObject(c, key);
    }

    protected static Boolean _getBoolean(IDataCursor c, String key) {
        return (Boolean) _getObject(c, key);
    }

    protected static short _getshort(IDataCursor c, String key) {
        return _getShort(c, key);
    }

    protected static int _getint(IDataCursor c, String key) {
        return _getInteger(c, key);
    }

    protected static long _getlong(IDataCursor c, String key) {
        return _getLong(c, key);
    }

    protected static float _getfloat(IDataCursor c, String key) {
        return _getFloat(c, key);
    }

    protected static double _getdouble(IDataCursor c, String key) {
        return _getDouble(c, key);
    }

    protected static boolean _getboolean(IDataCursor c, String key) {
        return _getBoolean(c, key);
    }
}
