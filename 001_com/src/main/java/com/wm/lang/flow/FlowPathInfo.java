package com.wm.lang.flow;

import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordWmPathProcessor;
import com.wm.lang.ns.ServicePathInfo;
import com.wm.lang.ns.search.FlowBody;
import com.wm.lang.ns.search.Info;
import com.wm.lang.ns.search.Item;

import java.util.Collection;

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
        return parent.getValues().get(valueKey(parent, attr));
    }

    /** The key of the step's values an attribute names: a link's "from_field" and "to_field" are its "from" and "to". */
    private static String valueKey(Object element, String attr) {
        return element instanceof FlowMapCopy && attr.endsWith("_field") ? attr.substring(0, attr.length() - 6) : attr;
    }

    /**
     * Writes the value into the attribute the path names: a link's from, to or condition, or the
     * field of a set or drop. The path is recorded in items as REFACTORED_OK, or as NOT_REFACTORED
     * when it names no such attribute or a path attribute would get a value that is not a path.
     */
    public void set(FlowRoot root, String value, String path, Collection<Item> items) {
        ServicePathItem[] steps = parsePath(path);
        Object owner = root;
        for (int i = 0; steps != null && i < steps.length - 1 && owner instanceof FlowElement; i++)
            owner = get((FlowElement) owner, steps[i]);
        String attr = steps == null || steps.length == 0 ? null : steps[steps.length - 1].getType();
        String key = attr == null ? null : valueKey(owner, attr);
        boolean isPath = MapWmPathInfo.create(value) != null;
        boolean ok = true;
        if (owner instanceof FlowMapCopy && FlowMapCopy.KEY_CONDITION.equals(key))
            ((FlowMapCopy) owner).setCondition(value);
        else if (isPath && owner instanceof FlowMapCopy && FlowMapCopy.KEY_FROM.equals(key))
            ((FlowMapCopy) owner).setMapFrom(value);
        else if (isPath && owner instanceof FlowMapCopy && FlowMapCopy.KEY_TO.equals(key))
            ((FlowMapCopy) owner).setMapTo(value);
        else if (isPath && owner instanceof FlowMapSet && FlowMapSet.FIELD.equals(key))
            ((FlowMapSet) owner).setField(value);
        else if (isPath && owner instanceof FlowMapDelete && FlowMapDelete.KEY_FIELD.equals(key))
            ((FlowMapDelete) owner).setField(value);
        else
            ok = false;
        Item item = new Item(new FlowBody(), path);
        item.addItemInfo(new Info(ok ? Info.InfoCode.REFACTORED_OK : Info.InfoCode.NOT_REFACTORED));
        items.add(item);
    }

    /**
     * Checks the pipeline path of a map statement's attribute against the document type: the path
     * after '#' when the flow path holds one, else the attribute's value. Null when the statement
     * exists and the path names a field of the record; else the flow path itself.
     */
    public String validateMapPath(FlowRoot root, String path, NSRecord record) {
        ServicePathItem[] steps = parsePath(path);
        if (steps == null || steps.length == 0)
            return path;
        Object value = get(root, path);
        String wmPath = steps[steps.length - 1].getSubPath() != null ? steps[steps.length - 1].getSubPath()
            : value instanceof String ? (String) value : null;
        return value instanceof String && wmPath != null && NSRecordWmPathProcessor.get(record, wmPath) != null ? null : path;
    }
}
