package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.util.Values;

/**
 * A sequence of steps. Its exit-on decides when it ends: FAILURE (the default) at the first step
 * that fails, with that error; SUCCESS at the first step that succeeds, failed steps being
 * skipped; DONE after all steps, whatever fails.
 */
public class FlowSequence extends FlowElement {

    public static final String KEY_EXIT_ON = "exit-on";

    /** Null until set, which reads as FAILURE; a field initializer would undo what the constructor read. */
    protected String exitOn;

    public FlowSequence(Values values) {
        super(values);
        type = "SEQUENCE";
    }

    public FlowSequence(IData data) {
        super(data);
        type = "SEQUENCE";
    }

    public String getExitOn() {
        return exitOn == null ? "FAILURE" : exitOn;
    }

    public void setExitOn(String exitOn) {
        this.exitOn = exitOn == null ? "FAILURE" : exitOn.toUpperCase();
    }

    private boolean childSucceeded;

    public void init(FlowState state) {
        super.init(state);
        childSucceeded = false;
    }

    public void invoke(FlowState state) {
        if ("SUCCESS".equals(getExitOn()) && childSucceeded) {
            state.setDone(true);
            return;
        }
        int before = getNodeIndex();
        super.invoke(state);
        childSucceeded = getNodeIndex() > before;
    }

    protected boolean childFailed(FlowState state, Throwable error) {
        if ("FAILURE".equals(getExitOn()))
            return false;
        state.setError(null);
        childSucceeded = false;
        return true;
    }

    public Values getValues() {
        Values v = super.getValues();
        v.put(KEY_EXIT_ON, getExitOn());
        return v;
    }

    public void setValues(Values values) {
        super.setValues(values);
        setExitOn(values.getString(KEY_EXIT_ON));
    }

    public IData getAsData() {
        IData d = super.getAsData();
        IDataCursor c = d.getCursor();
        IDataUtil.put(c, KEY_EXIT_ON, getExitOn());
        c.destroy();
        return d;
    }

    public void setFromData(IData data) {
        super.setFromData(data);
        IDataCursor c = data.getCursor();
        setExitOn(IDataUtil.getString(c, KEY_EXIT_ON));
        c.destroy();
    }
}
