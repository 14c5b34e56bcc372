package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.grpc.GRPCService;

/**
 * A gRPC provider descriptor node: whether it is enabled, the channel it is served on, and the
 * gRPC services it provides ("enabled", "channel" and "serviceList" of its definition).
 */
public class NSGRPCDescriptor extends NSNode {

    private boolean enabled;
    private String channelName;
    // Set by setFromData, which the super constructor calls: no initializers here.
    private GRPCService[] services;
    private IData[] serviceList;

    protected NSGRPCDescriptor(Namespace ns, IData data) {
        super(ns, data);
    }

    public static NSGRPCDescriptor create(Namespace ns, IData data) {
        return new NSGRPCDescriptor(ns, data);
    }

    public void setFromData(IData data) {
        super.setFromData(data);
        IDataCursor c = data.getCursor();
        enabled = IDataUtil.getBoolean(c, "enabled");
        channelName = IDataUtil.getString(c, "channel");
        serviceList = IDataUtil.getIDataArray(c, "serviceList");
        c.destroy();
        services = new GRPCService[serviceList == null ? 0 : serviceList.length];
        for (int i = 0; i < services.length; i++)
            services[i] = new GRPCService(serviceList[i]);
    }

    public IData getAsData() {
        IData data = super.getAsData();
        IDataCursor c = data.getCursor();
        IDataUtil.put(c, "enabled", String.valueOf(enabled));
        IDataUtil.put(c, "channel", channelName);
        IDataUtil.put(c, "serviceList", serviceList);
        c.destroy();
        return data;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getChannelName() {
        return channelName;
    }

    public GRPCService[] getServices() {
        return services == null ? new GRPCService[0] : services;
    }
}
