/*
 * Runs one service call as a single flow step: the optional input map changes the pipeline, the
 * named service is looked up in the state's namespace and invoked on it, and the optional output
 * map runs afterwards. All of this happens in one invoke, after which the step marks itself done;
 * no child is pushed. The two maps are held in their own fields rather than among the children, so
 * init, serialization and parenting handle them separately. Checked exceptions from the service
 * become FlowException, while runtime exceptions pass through unchanged.
 */
package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.flow.resources.FlowExceptionBundle;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSService;
import com.wm.util.LocalizedExceptionInfo;
import com.wm.util.Values;

/**
 * A step that runs a service on the pipeline: its input map changes the pipeline before the
 * call, the service's output is merged into the pipeline, and its output map runs after.
 */
public class FlowInvoke extends FlowElement {

    public static final String KEY_SERVICE = "service";
    public static final String KEY_INPUT_MAP = "inputMap";
    public static final String KEY_OUTPUT_MAP = "outputMap";

    protected NSName service;
    /**
     * The map run before the call; kept outside the children list.
     */
    protected FlowMap inputMap;
    protected FlowMap outputMap;

    public FlowInvoke(Values values) {
        super(values);
        type = "INVOKE";
    }

    public FlowInvoke(IData data) {
        super(data);
        type = "INVOKE";
    }

    public NSName getService() {
        return service;
    }

    public void setService(NSName service) {
        this.service = service;
    }

    public FlowMap getInputMap() {
        return inputMap;
    }

    public void setInputMap(FlowMap map) {
        inputMap = map;
        // Setting the mode here overrides whatever mode the map's own record held, so a map read
        // from data always matches the side it sits on.
        if (map != null) {
            map.setParent(this);
            map.setMode("INPUT");
        }
    }

    public FlowMap getOutputMap() {
        return outputMap;
    }

    public void setOutputMap(FlowMap map) {
        outputMap = map;
        if (map != null) {
            map.setParent(this);
            map.setMode("OUTPUT");
        }
    }

    public void init(com.wm.lang.ns.Namespace ns) {
        super.init(ns);
        // The maps are not children, so super.init does not reach them and they must be
        // initialised here.
        if (inputMap != null)
            inputMap.init(ns);
        if (outputMap != null)
            outputMap.init(ns);
    }

    /** Runs the input map, the service and the output map in one go. */
    public void invoke(FlowState state) {
        IData pipeline = state.getPipeline();
        if (inputMap != null)
            inputMap.apply(state);
        // The service gets the same pipeline object the state holds.
        callService(state.getNamespace(), service, pipeline);
        if (outputMap != null)
            outputMap.apply(state);
        // Only reached when the maps and the service all finished; any exception leaves the step
        // not done.
        state.setDone(true);
    }

    /** Runs the service on the pipeline; its output is merged into the pipeline. */
    static void callService(com.wm.lang.ns.Namespace ns, NSName service, IData pipeline) {
        // A null namespace, a null service or a node that is not a service all end in the same
        // error naming the service ("null" when it is null).
        NSNode node = ns == null || service == null ? null : ns.getNode(service);
        if (!(node instanceof NSService))
            throw new IllegalStateException(new LocalizedExceptionInfo(FlowExceptionBundle.class.getName(),
                FlowExceptionBundle.SERVICE_NOT_FOUND, String.valueOf(service), FlowExceptionBundle.class.getClassLoader()).formatMsgOnly());
        try {
            IData out = ((NSService) node).invoke(pipeline);
            // Output is merged into the pipeline only when it is a separate object; a service that
            // returned the pipeline itself already changed it, and null output changes nothing.
            if (out != null && out != pipeline)
                IDataUtil.merge(out, pipeline);
        } catch (RuntimeException e) {
            // Runtime exceptions are rethrown first so they are not wrapped by the broader catch
            // below.
            throw e;
        } catch (Exception e) {
            // Checked failures are wrapped so they travel through the flow as an unchecked
            // exception.
            throw new FlowException(e);
        }
    }

    public Values getValues() {
        Values v = super.getValues();
        // The service is stored as its full name string; setValues turns it back into an NSName
        // with NSName.create.
        v.put(KEY_SERVICE, service == null ? null : service.getFullName());
        if (inputMap != null)
            v.put(KEY_INPUT_MAP, inputMap.getValues());
        if (outputMap != null)
            v.put(KEY_OUTPUT_MAP, outputMap.getValues());
        return v;
    }

    public void setValues(Values values) {
        super.setValues(values);
        service = NSName.create(values.getString(KEY_SERVICE));
        Values in = values.getValues(KEY_INPUT_MAP);
        Values out = values.getValues(KEY_OUTPUT_MAP);
        // Built from the nested record, then passed through the setter so its parent and mode are
        // set.
        setInputMap(in == null ? null : new FlowMap(in));
        setOutputMap(out == null ? null : new FlowMap(out));
    }

    public IData getAsData() {
        IData d = super.getAsData();
        IDataCursor c = d.getCursor();
        IDataUtil.put(c, KEY_SERVICE, service == null ? null : service.getFullName());
        if (inputMap != null)
            IDataUtil.put(c, KEY_INPUT_MAP, inputMap.getAsData());
        if (outputMap != null)
            IDataUtil.put(c, KEY_OUTPUT_MAP, outputMap.getAsData());
        c.destroy();
        return d;
    }

    public void setFromData(IData data) {
        super.setFromData(data);
        IDataCursor c = data.getCursor();
        service = NSName.create(IDataUtil.getString(c, KEY_SERVICE));
        IData in = IDataUtil.getIData(c, KEY_INPUT_MAP);
        IData out = IDataUtil.getIData(c, KEY_OUTPUT_MAP);
        c.destroy();
        setInputMap(in == null ? null : new FlowMap(in));
        setOutputMap(out == null ? null : new FlowMap(out));
    }

    /** The failure of a service a flow called, carried through the flow. */
    public static class FlowException extends RuntimeException {
        private static final long serialVersionUID = 1L;

        FlowException(Exception cause) {
            // Keeps the cause's message as its own so callers see the service's message directly.
            super(cause.getMessage(), cause);
        }
    }
}
