package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.Namespace;
import com.wm.util.Values;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * A step of a flow service: its type ("SEQUENCE", "BRANCH", "INVOKE", "MAP", "MAPCOPY", ...),
 * label, comment, whether it is enabled, and its child steps. A step runs on a {@link FlowState}:
 * a step with children runs them in order, one each time the state calls it, and is done after
 * the last.
 */
public abstract class FlowElement implements Cloneable {

    public static final String KEY_TYPE = "type";
    public static final String KEY_NAME = "name";
    public static final String KEY_COMMENT = "comment";
    public static final String KEY_DISABLED = "disabled";
    public static final String KEY_NODES = "nodes";

    protected String type;
    protected String name;
    protected String comment;
    protected boolean disabled;
    protected Vector<FlowElement> nodes;
    protected FlowElement parent;
    private int nodeIndex;

    protected FlowElement(Values values) {
        if (values != null)
            setValues(values);
    }

    protected FlowElement(IData data) {
        if (data != null)
            setFromData(data);
    }

    /** The step a record describes, by its type; null for a type no step class stands for. */
    public static FlowElement create(Values data) {
        if (data == null)
            return null;
        switch (String.valueOf(data.getString(KEY_TYPE))) {
            case "ROOT": return new FlowRoot(data);
            case "SEQUENCE": return new FlowSequence(data);
            case "BRANCH": return new FlowBranch(data);
            case "INVOKE": return new FlowInvoke(data);
            case "MAP": return new FlowMap(data);
            case "MAPCOPY": return new FlowMapCopy(data);
            case "MAPSET": return new FlowMapSet(data);
            case "MAPDELETE": return new FlowMapDelete(data);
            case "MAPINVOKE": return new FlowMapInvoke(data);
            case "MAPFOREACH": return new FlowMapForEach(data);
            default: return null;
        }
    }

    public static FlowElement create(IData data) {
        if (data instanceof Values)
            return create((Values) data);
        if (data == null)
            return null;
        IDataCursor c = data.getCursor();
        String t = IDataUtil.getString(c, KEY_TYPE);
        c.destroy();
        if (t == null)
            return null;
        switch (t) {
            case "ROOT": return new FlowRoot(data);
            case "SEQUENCE": return new FlowSequence(data);
            case "BRANCH": return new FlowBranch(data);
            case "INVOKE": return new FlowInvoke(data);
            case "MAP": return new FlowMap(data);
            case "MAPCOPY": return new FlowMapCopy(data);
            case "MAPSET": return new FlowMapSet(data);
            case "MAPDELETE": return new FlowMapDelete(data);
            case "MAPINVOKE": return new FlowMapInvoke(data);
            case "MAPFOREACH": return new FlowMapForEach(data);
            default: return null;
        }
    }

    public String getFlowType() {
        return type;
    }

    /** The step's label. */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public boolean isEnabled() {
        return !disabled;
    }

    public void setEnabled(boolean enabled) {
        disabled = !enabled;
    }

    public FlowElement getParent() {
        return parent;
    }

    public void setParent(FlowElement parent) {
        this.parent = parent;
    }

    public FlowElement[] getNodes() {
        return nodes == null ? null : nodes.toArray(new FlowElement[0]);
    }

    public int getNodeCount() {
        return nodes == null ? 0 : nodes.size();
    }

    /** The child at the index; null past the last. */
    public FlowElement getNodeAt(int index) {
        return nodes == null || index < 0 || index >= nodes.size() ? null : nodes.get(index);
    }

    /** The enabled children. */
    public Object[] getEnabledNodes() {
        if (nodes == null)
            return null;
        List<FlowElement> list = new ArrayList<>();
        for (FlowElement e : nodes)
            if (e.isEnabled())
                list.add(e);
        return list.toArray(new FlowElement[0]);
    }

    public void addNode(FlowElement node) {
        insertNodeAt(node, -1);
    }

    /** Inserts the child at the index; -1 appends it. */
    public void insertNodeAt(FlowElement node, int index) {
        if (nodes == null)
            nodes = new Vector<>();
        node.parent = this;
        if (index < 0 || index >= nodes.size())
            nodes.add(node);
        else
            nodes.add(index, node);
    }

    public void deleteNode(FlowElement node) {
        if (nodes != null && nodes.remove(node))
            node.parent = null;
    }

    public void deleteNodeAt(int index) {
        if (nodes != null && index >= 0 && index < nodes.size())
            nodes.remove(index).parent = null;
    }

    /** Prepares the step and its children for running in the namespace. */
    public void init(Namespace ns) {
        if (nodes != null)
            for (FlowElement e : nodes)
                e.init(ns);
    }

    /** Starts a run of the step on the state: the first child is next. */
    public void init(FlowState state) {
        nodeIndex = 0;
    }

    /** The index of the child that runs next. */
    protected int getNodeIndex() {
        return nodeIndex;
    }

    protected void nextNodeIndex() {
        nodeIndex++;
    }

    void setNodeIndex(int index) {
        nodeIndex = index;
    }

    /** Runs the next enabled child, or ends the step after the last. */
    public void invoke(FlowState state) {
        FlowElement next;
        do {
            next = getNodeAt(nodeIndex++);
        } while (next != null && !next.isEnabled());
        if (next == null)
            state.setDone(true);
        else
            state.push(next);
    }

    /**
     * Called when a child ended with an error; by default the error ends this step too.
     * @return true when the step handled the error and goes on
     */
    protected boolean childFailed(FlowState state, Throwable error) {
        return false;
    }

    public Values getValues() {
        return Values.use(baseData(true));
    }

    public void setValues(Values values) {
        readBase(values, true);
    }

    public IData getAsData() {
        return baseData(false);
    }

    public void setFromData(IData data) {
        readBase(data, false);
    }

    /** The step's own keys, and its children as Values or as IData. */
    private IData baseData(boolean asValues) {
        IData d = IDataFactory.create();
        IDataCursor c = d.getCursor();
        c.insertAfter(KEY_TYPE, type);
        if (name != null)
            c.insertAfter(KEY_NAME, name);
        if (comment != null)
            c.insertAfter(KEY_COMMENT, comment);
        if (disabled)
            c.insertAfter(KEY_DISABLED, "true");
        if (nodes != null) {
            IData[] kids = asValues ? new Values[nodes.size()] : new IData[nodes.size()];
            for (int i = 0; i < kids.length; i++)
                kids[i] = asValues ? nodes.get(i).getValues() : nodes.get(i).getAsData();
            c.insertAfter(KEY_NODES, kids);
        }
        c.destroy();
        return d;
    }

    private void readBase(IData data, boolean asValues) {
        IDataCursor c = data.getCursor();
        String t = IDataUtil.getString(c, KEY_TYPE);
        if (t != null)
            type = t;
        name = IDataUtil.getString(c, KEY_NAME);
        comment = IDataUtil.getString(c, KEY_COMMENT);
        disabled = IDataUtil.getBoolean(c, KEY_DISABLED);
        IData[] kids = IDataUtil.getIDataArray(c, KEY_NODES);
        c.destroy();
        if (kids != null) {
            nodes = new Vector<>();
            for (IData k : kids) {
                FlowElement e = asValues ? create(Values.use(k)) : create(k);
                if (e != null)
                    insertNodeAt(e, -1);
            }
        }
    }

    /** The step's properties for display. */
    public Values getReportable() {
        Values v = new Values();
        v.put(KEY_TYPE, type);
        if (name != null)
            v.put(KEY_NAME, name);
        if (comment != null)
            v.put(KEY_COMMENT, comment);
        v.put("enabled", isEnabled() ? "true" : "false");
        return v;
    }

    public Object clone() {
        try {
            FlowElement e = (FlowElement) super.clone();
            e.nodeIndex = 0;
            return e;
        } catch (CloneNotSupportedException x) {
            throw new InternalError(x);
        }
    }

    /** A copy with copies of the children. */
    public Object deepClone() {
        FlowElement copy = create(getAsData());
        return copy != null ? copy : clone();
    }

    public String toString() {
        return type + (name == null ? "" : " " + name);
    }
}
