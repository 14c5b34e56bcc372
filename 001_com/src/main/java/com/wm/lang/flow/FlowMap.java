package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.Namespace;
import com.wm.util.Values;

/**
 * A map step: statements that change the pipeline — links (copies), values set, variables
 * dropped, transformers and loops — run in order. Its mode tells where it stands: STANDALONE as a
 * step of its own, INPUT or OUTPUT around an invoke.
 */
public class FlowMap extends FlowElement {

    public static final String KEY_MODE = "mode";

    protected String mode;

    public FlowMap(Values values) {
        super(values);
        type = "MAP";
    }

    public FlowMap(IData data) {
        super(data);
        type = "MAP";
    }

    /** STANDALONE, INPUT or OUTPUT; STANDALONE when unset. */
    public String getMode() {
        return mode == null ? "STANDALONE" : mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void init(Namespace ns) {
        super.init(ns);
        for (int i = 0; i < getNodeCount(); i++) {
            FlowElement e = getNodeAt(i);
            if (e instanceof FlowMapSet)
                ((FlowMapSet) e).init(null, null);
        }
    }

    /** Runs the next enabled statement; a loop is pushed to run in steps. */
    public void invoke(FlowState state) {
        FlowElement next;
        do {
            next = getNodeAt(getNodeIndex());
            nextNodeIndex();
        } while (next != null && !next.isEnabled());
        if (next == null) {
            state.setDone(true);
            return;
        }
        IData pipeline = state.getPipeline();
        if (next instanceof FlowMapForEach)
            state.push(next);
        else if (next instanceof FlowMapCopy)
            ((FlowMapCopy) next).copy(pipeline);
        else if (next instanceof FlowMapSet)
            ((FlowMapSet) next).set(pipeline, state);
        else if (next instanceof FlowMapDelete)
            ((FlowMapDelete) next).delete(pipeline);
        else if (next instanceof FlowMapInvoke)
            ((FlowMapInvoke) next).run(state);
        else
            state.push(next);
    }

    /** Runs all statements on the state's pipeline at once. */
    void apply(FlowState state) {
        FlowState inner = new FlowState(state.getPipeline(), state.getNamespace());
        try {
            inner.run(this);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new FlowInvoke.FlowException(e);
        }
    }

    public Values getValues() {
        Values v = super.getValues();
        v.put(KEY_MODE, mode);
        return v;
    }

    public void setValues(Values values) {
        super.setValues(values);
        mode = values.getString(KEY_MODE);
    }

    public IData getAsData() {
        IData d = super.getAsData();
        IDataCursor c = d.getCursor();
        IDataUtil.put(c, KEY_MODE, mode);
        c.destroy();
        return d;
    }

    public void setFromData(IData data) {
        super.setFromData(data);
        IDataCursor c = data.getCursor();
        mode = IDataUtil.getString(c, KEY_MODE);
        c.destroy();
    }
}
