package com.wm.lang.flow;

import com.wm.lang.ns.ServicePathInfo;

/**
 * Paths to the steps of a flow, and to their attributes: "/2/0" is the first child of the third
 * step of the root; "/2/0/$field#/a;1;0" the value "/a;1;0" of that step's attribute "field".
 */
public class FlowPathInfo extends ServicePathInfo {

    private static final FlowPathInfo current = new FlowPathInfo();

    protected FlowPathInfo() {
    }

    public static FlowPathInfo current() {
        return current;
    }

    /** The path of the step from the root of its flow. */
    public String createPath(FlowElement element) {
        StringBuilder sb = new StringBuilder();
        for (FlowElement e = element; e != null && e.getParent() != null; e = e.getParent()) {
            FlowElement p = e.getParent();
            int index = -1;
            for (int i = 0; i < p.getNodeCount(); i++)
                if (p.getNodeAt(i) == e)
                    index = i;
            if (index < 0) {
                String map = p instanceof FlowInvoke ? (((FlowInvoke) p).getInputMap() == e ? "$inputMap" : "$outputMap") : "$node";
                sb.insert(0, "/" + map);
            } else {
                sb.insert(0, "/" + index);
            }
        }
        return sb.length() == 0 ? "/" : sb.toString();
    }

    /** The path of an attribute of the step, with the value it holds there. */
    public String createPath(FlowElement element, String attribute, String value) {
        String p = createPath(element);
        return (p.equals("/") ? "" : p) + "/$" + attribute + (value == null ? "" : "#" + value);
    }

    /** The step a path names from the root; null when there is none. */
    public Object get(FlowElement root, String path) {
        ServicePathItem[] items = parsePath(path);
        Object o = root;
        for (int i = 0; items != null && i < items.length && o instanceof FlowElement; i++)
            o = get((FlowElement) o, items[i]);
        return o;
    }

    /** The child an index step names, or the attribute value an attribute step names. */
    public Object get(FlowElement parent, ServicePathItem item) {
        if (item.getType() == null)
            return parent.getNodeAt(item.getIndex());
        String attr = item.getType();
        if (parent instanceof FlowInvoke && "inputMap".equals(attr))
            return ((FlowInvoke) parent).getInputMap();
        if (parent instanceof FlowInvoke && "outputMap".equals(attr))
            return ((FlowInvoke) parent).getOutputMap();
        return parent.getValues().get(attr);
    }
}
