package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataPortable;
import com.wm.data.IDataUtil;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;
import com.wm.util.sort.Sortable;

import java.text.Collator;

/**
 * A node of the namespace: a folder, service, document type or any other element, named by an
 * {@link NSName}, held by a package and typed by an {@link NSType}. A node is stored as a node
 * definition (node.ndf) with the keys below and those its subclass adds.
 */
public abstract class NSNode implements Sortable, ValuesCodable, IDataPortable, Cloneable {

    public static final String KEY_NSNAME = "node_nsName";
    public static final String KEY_PKG = "node_pkg";
    public static final String KEY_TYPE = "node_type";
    public static final String KEY_SUBTYPE = "node_subtype";
    public static final String KEY_COMMENT = "node_comment";

    /** Descriptive keys kept for tools; each is a plain string, null when unset. */
    static final String[] META_KEYS = { "displayName", "favorite", "tags", "since", "deprecated", "is_visible" };

    /** Node kinds as ints, for callers that still pass them so. */
    public static final int NODE_UNKNOWN = 0;
    public static final int NODE_INTERFACE = 1;
    public static final int NODE_SERVICE = 2;
    public static final int NODE_RECORD = 3;
    public static final int NODE_FIELD = 4;

    protected transient Namespace ns;
    protected NSPackage pkg;
    protected NSName nsName;
    protected NSType nodeType;
    protected String comment;
    /** Hints of tools about the node (field defaults, password fields, ...); null when none. */
    protected Values hints;
    /** The lock state of the node as the server reported it to a client. */
    public int gLockState;
    private String[] meta = new String[META_KEYS.length];

    protected NSNode(Namespace ns, NSPackage pkg, NSName name, NSType type) {
        this.ns = ns;
        this.pkg = pkg;
        this.nsName = name;
        this.nodeType = type;
    }

    /** Builds the node from its definition through {@link #setValues(Values)}. */
    protected NSNode(Namespace ns, Values values) {
        this.ns = ns;
        if (values != null)
            setValues(values);
    }

    /** Builds the node from its definition through {@link #setFromData(IData)}. */
    protected NSNode(Namespace ns, IData data) {
        this.ns = ns;
        if (data != null)
            setFromData(data);
    }

    public static NSType intToNSType(int nodeType) {
        switch (nodeType) {
            case NODE_INTERFACE: return NSInterface.TYPE;
            case NODE_SERVICE: return NSService.TYPE;
            case NODE_RECORD: return NSType.create("record");
            case NODE_FIELD: return NSType.create("field");
            default: return NSType.create("unknown");
        }
    }

    public Namespace getNamespace() {
        return ns;
    }

    public void setNamespace(Namespace ns) {
        this.ns = ns;
    }

    public NSName getNSName() {
        return nsName;
    }

    public void setNSName(NSName name) {
        this.nsName = name;
    }

    public NSPackage getPackage() {
        return pkg;
    }

    public void setPackage(NSPackage pkg) {
        this.pkg = pkg;
    }

    public NSType getNodeTypeObj() {
        return nodeType;
    }

    public void setNodeTypeObj(NSType type) {
        this.nodeType = type;
    }

    /** The type name, as stored under "node_type". */
    public String getNodeType() {
        return nodeType == null ? null : nodeType.getType();
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getDisplayName() { return meta[0]; }
    public void setDisplayName(String v) { meta[0] = v; }
    /** "Yes" for a favorite. */
    public String getFavorite() { return meta[1]; }
    public void setFavorite(String v) { meta[1] = v; }
    /** Comma-separated tags. */
    public String getTags() { return meta[2]; }
    public void setTags(String v) { meta[2] = v; }
    /** The version that introduced the node. */
    public String getSince() { return meta[3]; }
    public void setSince(String v) { meta[3] = v; }
    /** "Yes" for a deprecated node. */
    public String getDeprecated() { return meta[4]; }
    public void setDeprecated(String v) { meta[4] = v; }
    /** "true" for a node shown to users. */
    public String getVisible() { return meta[5]; }
    public void setVisible(String v) { meta[5] = v; }

    /** The folder that holds this node, looked up in its namespace. */
    public NSInterface getParent() {
        if (ns == null || nsName == null || nsName.getInterfaceName() == null)
            return null;
        NSNode parent = ns.getNode(nsName.getInterfaceName());
        return parent instanceof NSInterface ? (NSInterface) parent : null;
    }

    public Values getHints() {
        return hints;
    }

    public void setHints(Values hints) {
        this.hints = hints;
    }

    /** The hits of a search in this node; by default only its own name is searched. */
    public com.wm.lang.ns.search.SearchResult search(com.wm.lang.ns.search.SearchCondition condition) {
        com.wm.lang.ns.search.SearchResult result = buildSearchResult();
        if (condition.getSearchStringType() != com.wm.lang.ns.search.SearchCondition.SearchStringType.FIELD)
            result.addResult(searchNodeName(condition.getSearchString()));
        return result;
    }

    /** The hits of a path inside this node; null when the node has no inner paths. */
    public com.wm.lang.ns.search.SearchResult searchForPath(com.wm.lang.ns.search.SearchCondition condition, Namespace ns) {
        return null;
    }

    /** The path of an inner item, made relative to this node. */
    public String createSubPath(String absolutePath) {
        return absolutePath;
    }

    /** The empty result of a search in this node. */
    protected com.wm.lang.ns.search.SearchResult buildSearchResult() {
        return com.wm.lang.ns.search.ResultBuilder.searchResult().setNsName(nsName)
            .setNodePackage(pkg == null ? null : pkg.getName()).setType(nodeType).build();
    }

    /** A hit when the node's own name matches the search string; null otherwise. */
    protected com.wm.lang.ns.search.Item searchNodeName(String searchString) {
        if (nsName == null || searchString == null)
            return null;
        StringBuilder re = new StringBuilder();
        for (char ch : searchString.toCharArray())
            re.append(ch == '*' ? ".*" : ch == '?' ? "." : java.util.regex.Pattern.quote(String.valueOf(ch)));
        if (!java.util.regex.Pattern.compile(re.toString(), java.util.regex.Pattern.CASE_INSENSITIVE).matcher(nsName.getNodeName().toString()).matches())
            return null;
        return new com.wm.lang.ns.search.Item(new com.wm.lang.ns.search.NodeBody(), nsName.getFullName());
    }

    /** The node's stored keys, for display. */
    public Values getReportable() {
        return Values.use(IDataUtil.deepClone(getAsData()));
    }

    /** Nodes this one refers to; none by default. */
    public NSReference[] getDependencies() {
        return new NSReference[0];
    }

    /** Called when a node this one refers to was renamed; true when this node changed. */
    public boolean nodeChanged(NSName oldNode, NSName newNode) {
        return false;
    }

    /** Called when the node enters its namespace; true when it registered anything. */
    public boolean register() {
        return false;
    }

    /** Called when the node leaves its namespace. */
    public boolean unregister() {
        return false;
    }

    /** The stored keys of this class; subclasses add theirs. */
    public Values getValues() {
        return Values.use(baseData());
    }

    public void setValues(Values values) {
        readBase(values);
    }

    public IData getAsData() {
        return baseData();
    }

    /**
     * Reads the name, comment and type of a node definition, and the package when the namespace
     * knows one of the stored name. Keys that are absent leave the current value.
     */
    public void setFromData(IData data) {
        readBase(data);
    }

    // getValues/getAsData and setValues/setFromData share these and do not call each other, as
    // subclasses define one through the other.
    private IData baseData() {
        IData data = IDataFactory.create();
        IDataCursor c = data.getCursor();
        IDataUtil.put(c, KEY_NSNAME, nsName == null ? null : nsName.getFullName());
        IDataUtil.put(c, KEY_PKG, pkg == null ? null : pkg.getName());
        IDataUtil.put(c, KEY_TYPE, nodeType == null ? null : nodeType.getType());
        IDataUtil.put(c, KEY_SUBTYPE, nodeType == null ? null : nodeType.getSubType());
        if (comment != null)
            IDataUtil.put(c, KEY_COMMENT, comment);
        for (int i = 0; i < META_KEYS.length; i++) {
            if (meta[i] != null)
                IDataUtil.put(c, META_KEYS[i], meta[i]);
        }
        c.destroy();
        return data;
    }

    private void readBase(IData data) {
        IDataCursor c = data.getCursor();
        String name = IDataUtil.getString(c, KEY_NSNAME);
        if (name != null)
            nsName = NSName.create(name);
        String cmt = IDataUtil.getString(c, KEY_COMMENT);
        if (cmt != null)
            comment = cmt;
        for (int i = 0; i < META_KEYS.length; i++) {
            String v = IDataUtil.getString(c, META_KEYS[i]);
            if (v != null)
                meta[i] = v;
        }
        String type = IDataUtil.getString(c, KEY_TYPE);
        if (type != null)
            nodeType = NSType.create(type, IDataUtil.getString(c, KEY_SUBTYPE));
        String pkgName = IDataUtil.getString(c, KEY_PKG);
        if (pkgName != null && ns != null && (pkg == null || !pkgName.equals(pkg.getName()))) {
            NSPackage p = ns.getPackage(pkgName);
            if (p != null)
                pkg = p;
        }
        c.destroy();
    }

    public Object clone() {
        try {
            NSNode copy = (NSNode) super.clone();
            copy.meta = meta.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e);
        }
    }

    /** A copy whose stored state is copied too, made by writing and reading the definition. */
    public Object deepClone() {
        NSNode copy = (NSNode) clone();
        copy.setFromData(IDataUtil.deepClone(getAsData()));
        return copy;
    }

    /** A shallow copy. */
    public Object fastClone() {
        return clone();
    }

    /** Orders nodes by name. */
    public int compare(Sortable cmp, boolean reverse, int sortBy) {
        if (!(cmp instanceof NSNode))
            return 0;
        NSName other = ((NSNode) cmp).getNSName();
        int r = Collator.getInstance().compare(nsName == null ? "" : nsName.getFullName(),
            other == null ? "" : other.getFullName());
        return reverse ? -r : r;
    }

    public String toString() {
        return nsName == null ? "" : nsName.getFullName();
    }
}
