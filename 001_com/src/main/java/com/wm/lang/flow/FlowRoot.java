package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.lang.flow.sig.SignatureState;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSSignature;
import com.wm.lang.ns.Namespace;
import com.wm.util.Values;

/** The top step of a flow service: its steps in sequence. */
public class FlowRoot extends FlowSequence {

    private NSName nsName;

    public FlowRoot(Values values) {
        super(values);
        type = "ROOT";
    }

    public FlowRoot(IData data) {
        super(data);
        type = "ROOT";
    }

    /** The flow service this is the body of. */
    public NSName getNSName() {
        return nsName;
    }

    public void setNSName(NSName nsName) {
        this.nsName = nsName;
    }

    /** Runs the flow on the pipeline, with the services of the namespace. */
    public void invoke(IData pipeline, Namespace ns) throws Exception {
        init(ns);
        new FlowState(pipeline, ns).run(this);
    }

    /** The pipeline's variables through this flow, from the signature; null takes the flow service's own in the namespace. */
    public SignatureState getSignatureState(Namespace ns, NSSignature signature) {
        NSNode svc = signature != null || ns == null || nsName == null ? null : ns.getNode(nsName);
        return new SignatureState(ns, svc instanceof NSService ? ((NSService) svc).getSignature() : signature);
    }
}
