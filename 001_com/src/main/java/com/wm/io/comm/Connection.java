package com.wm.io.comm;

import com.wm.app.rt.RemoteObjectClient;
import com.wm.app.rt.RemoteObjectException;
import com.wm.app.rt.RemoteObjectServer;
import com.wm.data.IData;
import com.wm.data.IDataCursor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A connection that the generated C_ and S_ stubs talk through. This one joins both ends in one
 * JVM (a stand-in for the comm channel's transport, which is not part of this project): objects
 * exported on it get an id and a server stub, and each call is handed to the stub of the object it
 * names.
 */
public class Connection {

    private final Map<String, Object> objects = new ConcurrentHashMap<String, Object>();
    private final Map<String, RemoteObjectServer> servers = new ConcurrentHashMap<String, RemoteObjectServer>();
    private final AtomicLong ids = new AtomicLong();

    /** Exports the object, whose interface must have a registered server stub; gives its id. */
    public String export(Object target) {
        RemoteObjectServer s = RemoteObjectServer.create(target, this);
        if (s == null) {
            throw new RemoteObjectException("No server stub registered for " + target.getClass().getName());
        }
        servers.putIfAbsent(s.getClassName(), s);
        String id = String.valueOf(ids.incrementAndGet());
        objects.put(id, target);
        return id;
    }

    /** Sends a call to the stub of class cname and gives its reply. */
    public IData sendReceive(String cname, IData call) {
        IDataCursor c = call.getCursor();
        String oid = c.first(RemoteObjectClient.OBJID) ? (String) c.getValue() : null;
        String method = c.first(RemoteObjectClient.METHOD) ? (String) c.getValue() : null;
        c.destroy();
        if (RemoteObjectClient.FINALIZE.equals(method)) {
            objects.remove(oid);
            return call;
        }
        RemoteObjectServer s = servers.get(cname);
        Object target = oid == null ? null : objects.get(oid);
        if (s == null || target == null) {
            throw new RemoteObjectException("No object " + oid + " of " + cname + " on this connection");
        }
        return s.invoke(target, call);
    }

    /** Sends a call without waiting for the reply. */
    public void send(String cname, String replyTo, IData call) {
        sendReceive(cname, call);
    }
}
