package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.util.Values;

/**
 * A transformer: a service called inside a map. Its input map builds the service's input from
 * the pipeline; its output map copies the service's output back into the pipeline.
 */
public class FlowMapInvoke extends FlowInvoke implements MapIf {

    public FlowMapInvoke(Values values) {
        super(values);
        type = "MAPINVOKE";
    }

    public FlowMapInvoke(IData data) {
        super(data);
        type = "MAPINVOKE";
    }

    /** True when the transformer has an input map whose links are all valid. */
    public boolean hasValidInputMap() {
        FlowMap in = getInputMap();
        if (in == null)
            return false;
        for (int i = 0; i < in.getNodeCount(); i++) {
            FlowElement e = in.getNodeAt(i);
            if (e instanceof FlowMapCopy && !((FlowMapCopy) e).isValid())
                return false;
        }
        return true;
    }

    /**
     * Calls the service on a copy of the pipeline that the input map prepared; the service's
     * results join the pipeline, and the output map then runs on it.
     */
    void run(FlowState state) {
        IData pipeline = state.getPipeline();
        IData scope = IDataUtil.clone(pipeline);
        if (getInputMap() != null)
            getInputMap().apply(new FlowState(scope, state.getNamespace()));
        IData before = IDataUtil.clone(scope);
        callService(state.getNamespace(), getService(), scope);
        mergeResults(scope, before, pipeline);
        if (getOutputMap() != null)
            getOutputMap().apply(state);
    }

    /** Copies into the pipeline only the values the service added or replaced in its scope. */
    private static void mergeResults(IData scope, IData before, IData pipeline) {
        IDataCursor sc = scope.getCursor();
        IDataCursor bc = before.getCursor();
        IDataCursor pc = pipeline.getCursor();
        while (sc.next()) {
            String key = sc.getKey();
            Object value = sc.getValue();
            if (!bc.first(key) || bc.getValue() != value)
                IDataUtil.put(pc, key, value);
        }
        sc.destroy();
        bc.destroy();
        pc.destroy();
    }
}
