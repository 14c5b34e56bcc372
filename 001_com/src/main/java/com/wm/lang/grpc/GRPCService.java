package com.wm.lang.grpc;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A gRPC service of a provider descriptor: its full proto name and, for each of its methods, the
 * namespace service that implements it. Read from one "serviceList" entry of the descriptor
 * (fullSvcName, and methodMap from method name to service name).
 */
public class GRPCService {

    private final String serviceFullName;
    private final Map<String, NSName> methods = new LinkedHashMap<>();

    public GRPCService(IData entry) {
        IDataCursor c = entry.getCursor();
        serviceFullName = IDataUtil.getString(c, "fullSvcName");
        IData methodMap = IDataUtil.getIData(c, "methodMap");
        c.destroy();
        if (methodMap != null) {
            IDataCursor mc = methodMap.getCursor();
            while (mc.next())
                methods.put(mc.getKey(), mc.getValue() == null ? null : NSName.create(mc.getValue().toString()));
            mc.destroy();
        }
    }

    public String getServiceFullName() {
        return serviceFullName;
    }

    /** The service's method names, in the descriptor's order. */
    public String[] getMethodNames() {
        return methods.keySet().toArray(new String[0]);
    }

    /** The namespace service that implements the method; null for a method it does not have. */
    public NSName getMethodNSService(String method) {
        return methods.get(method);
    }
}
