package com.wm.app.b2b.server;

import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.lang.flow.FlowRoot;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSServiceType;
import com.wm.util.Values;

/**
 * A flow service: its body is a flow (a FlowRoot of steps), run over the pipeline with the
 * services of the server's namespace. A service without steps leaves the pipeline as it is.
 */
public class FlowSvcImpl extends BaseService implements com.wm.lang.flow.FlowService {

    public static final NSServiceType TYPE = NSServiceType.create(NSServiceType.SVC_FLOW, "default");

    private FlowRoot flowRoot;

    /** A flow service of the package, from its definition when one is given. */
    public FlowSvcImpl(Package pkg, NSName name, Values nodeDef) {
        super(pkg, name, TYPE);
        if (nodeDef != null)
            setValues(nodeDef);
    }

    public FlowRoot getFlowRoot() {
        return flowRoot;
    }

    public void setFlowRoot(FlowRoot flowRoot) {
        this.flowRoot = flowRoot;
    }

    public IData invoke(IData pipeline) throws Exception {
        if (flowRoot != null)
            flowRoot.invoke(pipeline, Namespace.current());
        return pipeline;
    }
}
