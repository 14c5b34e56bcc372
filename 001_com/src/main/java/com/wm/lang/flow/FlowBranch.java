/*
 * Picks at most one child of a branch step and hands it to the flow state, then ends the step on
 * the following call. The first invoke after init chooses a child with choose and pushes it;
 * because chosen is then set, the next invoke only marks the step done. Matching uses either the
 * switch variable's value or, with no switch path, each label read as a boolean expression on the
 * pipeline. The switch path is kept under "switch" in both the Values and the IData forms.
 */
package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.util.Values;

/**
 * A branch: runs the first child whose label matches the value of the switch variable ("$null"
 * matches a missing value, "$default" any value), or, without a switch, the first child whose
 * label is a condition that holds.
 */
public class FlowBranch extends FlowElement {

    public static final String KEY_SWITCH = "switch";

    /**
     * Pipeline path of the switch variable; when null, every label is evaluated as an expression
     * instead.
     */
    protected String switchPath;
    /**
     * True once this run has chosen, so the call that comes after the chosen child ends the branch
     * instead of choosing again.
     */
    private boolean chosen;

    public FlowBranch(Values values) {
        super(values);
        type = "BRANCH";
    }

    public FlowBranch(IData data) {
        super(data);
        type = "BRANCH";
    }

    public void init(FlowState state) {
        super.init(state);
        // Cleared on every new run so a reused branch chooses afresh.
        chosen = false;
    }

    public void invoke(FlowState state) {
        if (chosen) {
            state.setDone(true);
            return;
        }
        chosen = true;
        FlowElement target = choose(state.getPipeline());
        if (target == null)
            state.setDone(true);
        else
            state.push(target);
    }

    private FlowElement choose(IData pipeline) {
        // Resolved once before the loop; null both when there is no switch and when the path has
        // no value.
        Object value = switchPath == null ? null : IDataWmPathProcessor.getNode(pipeline, switchPath);
        FlowElement fallback = null;
        for (int i = 0; i < getNodeCount(); i++) {
            FlowElement e = getNodeAt(i);
            String label = e.getName();
            if (!e.isEnabled() || label == null)
                continue;
            // A $default is remembered and skipped, so it only wins when nothing else matches,
            // wherever it stands. With labels [$default, "A"] and value "A", the "A" child is
            // returned.
            if ("$default".equals(label)) {
                if (fallback == null)
                    fallback = e;
                continue;
            }
            if (switchPath == null) {
                try {
                    if (ExpressionEvaluator.evalToBoolean(label, pipeline))
                        return e;
                } catch (MalformedExpressionException x) {
                    // A bad condition stops the branch with an IllegalArgumentException instead of
                    // counting as false.
                    throw new IllegalArgumentException("Malformed branch condition: " + label, x);
                }
            } else if (value == null ? "$null".equals(label) : label.equals(String.valueOf(value))) {
                return e;
            }
        }
        // Null when nothing matched and no $default exists; invoke then ends the branch without
        // running a child.
        return fallback;
    }

    public Values getValues() {
        Values v = super.getValues();
        v.put(KEY_SWITCH, switchPath);
        return v;
    }

    public void setValues(Values values) {
        super.setValues(values);
        switchPath = values.getString(KEY_SWITCH);
    }

    public IData getAsData() {
        IData d = super.getAsData();
        IDataCursor c = d.getCursor();
        IDataUtil.put(c, KEY_SWITCH, switchPath);
        c.destroy();
        return d;
    }

    public void setFromData(IData data) {
        super.setFromData(data);
        IDataCursor c = data.getCursor();
        switchPath = IDataUtil.getString(c, KEY_SWITCH);
        c.destroy();
    }
}
