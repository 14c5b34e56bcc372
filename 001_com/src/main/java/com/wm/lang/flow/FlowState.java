package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.lang.ns.Namespace;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The run of a flow: the pipeline, the namespace services are found in, and the stack of steps
 * being run. {@link #run()} calls the step on top until it says it is done; a step runs a child by
 * pushing it. An exception of a step is the run's error: each step below is asked whether it
 * handles it, and the run throws it when none does.
 */
public class FlowState {

    private final IData pipeline;
    private final Namespace ns;
    private final Deque<FlowElement> stack = new ArrayDeque<>();
    private boolean done;
    private boolean stepMap;
    private Throwable error;

    public FlowState(IData pipeline, Namespace ns) {
        this.pipeline = pipeline;
        this.ns = ns;
    }

    public IData getPipeline() {
        return pipeline;
    }

    public Namespace getNamespace() {
        return ns;
    }

    /** Starts running the step; it runs before the step that pushed it goes on. */
    public void push(FlowElement element) {
        element.init(this);
        stack.push(element);
    }

    /** Ends the step now running when true. */
    public void setDone(boolean done) {
        this.done = done;
    }

    /** Makes the child at the index the next one the running step runs. */
    public void setNextNode(int index) {
        FlowElement top = stack.peek();
        if (top != null)
            top.setNodeIndex(index);
    }

    /** The error the run met; null when there is none. */
    public Throwable getError() {
        return error;
    }

    public void setError(Throwable error) {
        this.error = error;
    }

    /** True while the statements of a map are run one by one. */
    public boolean isStepMap() {
        return stepMap;
    }

    public void setStepMap(boolean stepMap) {
        this.stepMap = stepMap;
    }

    /** Runs the step and all it pushes; the step's error is thrown. */
    public void run(FlowElement root) throws Exception {
        push(root);
        while (!stack.isEmpty()) {
            FlowElement top = stack.peek();
            done = false;
            try {
                top.invoke(this);
            } catch (Exception | LinkageError e) {
                error = e;
                done = true;
            }
            if (done && stack.peek() == top) {
                stack.pop();
                if (error != null) {
                    while (!stack.isEmpty() && !stack.peek().childFailed(this, error))
                        stack.pop();
                }
            }
        }
        if (error instanceof FlowInvoke.FlowException && error.getCause() instanceof Exception)
            throw (Exception) error.getCause();
        if (error instanceof Exception)
            throw (Exception) error;
        if (error instanceof Error)
            throw (Error) error;
    }
}
