package com.wm.app.b2b.ws.codegen;

import com.wm.lang.flow.FlowInvoke;
import com.wm.lang.ns.NSName;
import com.wm.util.Values;

/**
 * Builds flow steps for generated flow services.
 */
public class FlowGenUtil {

    private FlowGenUtil() {
    }

    /** An INVOKE step that calls the service of that full name with the pipeline as it is. */
    public static FlowInvoke getFlowInvoke(String serviceName) {
        FlowInvoke invoke = new FlowInvoke(new Values());
        invoke.setService(NSName.create(serviceName));
        return invoke;
    }
}
