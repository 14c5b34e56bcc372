package com.wm.app.b2b.server;

import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSServiceType;
import com.wm.util.Values;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * A service written in Java: the public static method named like the service, taking the pipeline
 * (IData), of the class named like its folder ("a.b:svc" runs a.b.svc(IData)), loaded by its
 * package's class loader. The method changes the pipeline it is given.
 */
public class JavaService extends BaseService {

    public static final NSServiceType TYPE = NSServiceType.create(NSServiceType.SVC_JAVA, "unknown");

    private transient Method method;

    public JavaService(Package pkg, NSName name) {
        super(pkg, name, TYPE);
    }

    public JavaService(Namespace ns, Values values) {
        super(ns, values);
    }

    /** The method that implements the service, found on first use. */
    public synchronized Method getMethod() throws ServiceException {
        if (method != null)
            return method;
        String className = nsName.getInterfaceName().getFullName();
        ClassLoader loader = pkg instanceof Package ? ((Package) pkg).getClassLoader() : getClass().getClassLoader();
        try {
            Method m = Class.forName(className, true, loader).getMethod(nsName.getNodeName().toString(), IData.class);
            if (!Modifier.isStatic(m.getModifiers()))
                throw new ServiceException("Method of service " + nsName + " is not static");
            method = m;
            return m;
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            throw new ServiceException("No implementation of service " + nsName + ": " + e);
        }
    }

    public IData invoke(IData pipeline) throws Exception {
        try {
            getMethod().invoke(null, pipeline);
        } catch (InvocationTargetException e) {
            Throwable t = e.getCause();
            if (t instanceof Exception)
                throw (Exception) t;
            throw (Error) t;
        }
        return pipeline;
    }
}
