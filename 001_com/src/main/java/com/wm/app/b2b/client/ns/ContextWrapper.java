package com.wm.app.b2b.client.ns;

import com.wm.app.b2b.client.Context;
import com.wm.app.b2b.client.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.driver.comm.b2b.WmConnection;
import com.wm.lang.ns.NSName;
import com.wm.util.Values;

/**
 * The server calls of the client's namespace, made through a client context or a connection.
 * Answers come back as Values, their records as Values too; a failed call is thrown as an
 * {@link NSRuntimeException} carrying the ServiceException.
 */
public class ContextWrapper {

    private Context context;
    private WmConnection connection;

    public ContextWrapper(Context context) {
        this.context = context;
    }

    public ContextWrapper(WmConnection connection) {
        this.connection = connection;
    }

    public void setContext(WmConnection connection) {
        this.connection = connection;
        this.context = null;
    }

    /** Calls the service with one input value. */
    public Values invoke(NSName svc, String name, Object value) {
        Values in = new Values();
        in.put(name, value);
        return invoke(svc, in);
    }

    public Values invoke(NSName svc, Values in) {
        return invoke(svc, (IData) in);
    }

    public Values invoke(NSName svc, IData in) {
        return call(svc.getInterfaceName() == null ? null : svc.getInterfaceName().getFullName(),
            svc.getNodeName().toString(), in);
    }

    /**
     * Calls ifc:svc; with svc null, ifc is the service's full name ("folder:service").
     */
    public Values invoke(String ifc, String svc, IData in) {
        if (svc == null)
            return invoke(NSName.create(ifc), in);
        return call(ifc, svc, in);
    }

    private Values call(String ifc, String svc, IData in) {
        try {
            IData input = in == null ? IDataFactory.create() : in;
            IData out = context != null ? context.invoke(ifc, svc, input) : connection.invoke(ifc, svc, input);
            return toValues(out);
        } catch (ServiceException se) {
            throw new NSRuntimeException(se);
        }
    }

    /** The answer with every record in it, at any depth, made a Values. */
    static Values toValues(IData data) {
        if (data == null)
            return new Values();
        Values v = Values.use(data);
        IDataCursor c = v.getCursor();
        while (c.next()) {
            Object o = c.getValue();
            if (o instanceof IData && !(o instanceof Values)) {
                c.setValue(toValues((IData) o));
            } else if (o instanceof IData[] && !(o instanceof Values[])) {
                IData[] a = (IData[]) o;
                Values[] va = new Values[a.length];
                for (int i = 0; i < a.length; i++)
                    va[i] = a[i] == null ? null : toValues(a[i]);
                c.setValue(va);
            } else if (o instanceof Values) {
                toValues((Values) o);
            } else if (o instanceof Values[]) {
                for (Values x : (Values[]) o)
                    toValues(x);
            }
        }
        c.destroy();
        return v;
    }
}
