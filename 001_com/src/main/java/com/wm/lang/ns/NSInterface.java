package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.util.Values;

/** A folder of the namespace: it holds other nodes. */
public abstract class NSInterface extends NSNode {

    public static final String TYPE_KEY = "interface";
    public static final NSType TYPE = NSType.create(TYPE_KEY);

    /** True when the folder holds a REST service (a service named after an HTTP method). */
    protected boolean isRESTResource;

    protected NSInterface(Namespace ns, NSPackage pkg, NSName name) {
        super(ns, pkg, name, TYPE);
    }

    protected NSInterface(Namespace ns, Values values) {
        super(ns, values);
        nodeType = TYPE;
    }

    /** All nodes directly inside this folder. */
    public abstract NSNode[] getNodes();

    /** The nodes inside this folder of the given package (all packages if null) and types. */
    public abstract NSNode[] getNodes(NSPackage pkg, NSType[] filter);

    /** The definitions of the nodes of a package inside this folder. */
    public abstract IData[] getNodeList(NSPackage pkg);

    public abstract NSNode[] getNodesByType(NSType[] nodeType);

    public NSNode[] getNodesByType(int nodeType) {
        return getNodesByType(new NSType[] { intToNSType(nodeType) });
    }

    public boolean isRESTResource() {
        return isRESTResource || hasODataServices();
    }

    public void setRESTResource(boolean restResource) {
        isRESTResource = restResource;
    }

    /** True when the folder holds an OData service node. */
    protected boolean hasODataServices() {
        for (NSNode node : getNodes()) {
            if (isODataService(node))
                return true;
        }
        return false;
    }

    /** A service named after an HTTP method (_get, _post, ...) makes its folder a REST resource. */
    protected static boolean isRESTService(NSNode node) {
        if (!(node instanceof NSService) || node.getNSName() == null)
            return false;
        String name = node.getNSName().getNodeName().toString();
        return name.equals("_get") || name.equals("_post") || name.equals("_put")
            || name.equals("_delete") || name.equals("_patch") || name.equals("_head")
            || name.equals("_default");
    }

    protected static boolean isODataService(NSNode node) {
        return node != null && node.getNodeTypeObj() != null && "odataService".equals(node.getNodeTypeObj().getType());
    }
}
