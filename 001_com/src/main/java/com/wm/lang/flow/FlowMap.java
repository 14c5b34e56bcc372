package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.Namespace;
import com.wm.lang.ns.WmPathInfo;
import com.wm.lang.ns.WmPathItem;
import com.wm.util.Values;

import java.util.function.UnaryOperator;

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

    /**
     * Renames a pipeline variable in the paths of this map's links, sets and drops: the step of
     * subPath's last position (the top level when subPath is null) that is named oldName, in each
     * path that runs through the same steps before it, is named newName.
     */
    public void changeFieldName(NSName oldName, NSName newName, String subPath, Namespace ns) {
        WmPathItem[] at = subPath == null ? new WmPathItem[0] : WmPathInfo.parsePath(subPath);
        if (oldName == null || newName == null || at == null)
            return;
        int k = Math.max(at.length - 1, 0);
        rewritePaths(path -> {
            WmPathItem[] items = WmPathInfo.parsePath(path);
            if (items == null || items.length <= k || !oldName.toString().equals(items[k].getName()))
                return null;
            for (int j = 0; j < k; j++)
                if (!items[j].getName().equals(at[j].getName()))
                    return null;
            StringBuilder sb = new StringBuilder();
            for (int j = 0; j < items.length; j++)
                sb.append(j != k ? items[j].toString() : "/" + WmPathInfo.encodePathName(newName.toString())
                    + items[j].toString().substring(1 + WmPathInfo.encodePathName(oldName.toString()).length()));
            return sb.toString();
        });
    }

    /** Points the document references (";type;dim;name") in the paths of this map's statements from oldName to newName. */
    public void changeRecRefs(String newName, String oldName, Namespace ns) {
        rewritePaths(path -> {
            WmPathItem[] items = WmPathInfo.parsePath(path);
            boolean found = false;
            StringBuilder sb = new StringBuilder();
            for (int j = 0; items != null && j < items.length; j++) {
                String step = items[j].toString();
                if (oldName.equals(items[j].getNSName())) {
                    String head = "/" + WmPathInfo.encodePathName(items[j].getName()) + ";" + items[j].getType() + ";" + items[j].getDimension() + ";";
                    step = head + newName + step.substring(head.length() + oldName.length());
                    found = true;
                }
                sb.append(step);
            }
            return found ? sb.toString() : null;
        });
    }

    /** Sets each path of the links, sets and drops to what the rewrite gives for it; null keeps it. */
    private void rewritePaths(UnaryOperator<String> rewrite) {
        for (int i = 0; i < getNodeCount(); i++) {
            FlowElement e = getNodeAt(i);
            String p;
            if (e instanceof FlowMapCopy) {
                if ((p = rewrite.apply(((FlowMapCopy) e).getMapFrom())) != null)
                    ((FlowMapCopy) e).setMapFrom(p);
                if ((p = rewrite.apply(((FlowMapCopy) e).getMapTo())) != null)
                    ((FlowMapCopy) e).setMapTo(p);
            } else if (e instanceof FlowMapSet && (p = rewrite.apply(((FlowMapSet) e).getField())) != null) {
                ((FlowMapSet) e).setField(p);
            } else if (e instanceof FlowMapDelete && (p = rewrite.apply(((FlowMapDelete) e).getField())) != null) {
                ((FlowMapDelete) e).setField(p);
            }
        }
    }
}
