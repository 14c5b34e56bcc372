/*
 * Keeps the children of one namespace folder in a map sorted by full name, so every listing comes
 * out in name order and a child put under a name already held replaces the old one. The namespace
 * adds and removes children; the public methods copy them into arrays, optionally filtered by
 * package and node type. Each method that touches the map locks on the folder.
 */
package com.wm.app.b2b.server.ns;

import com.wm.data.IData;
import com.wm.lang.ns.NSInterface;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSType;
import com.wm.util.Values;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** A folder of the server's namespace; it holds its child nodes by name. */
public class Interface extends NSInterface {

    private final Map<String, NSNode> children = new TreeMap<>();

    public Interface(Namespace ns, NSPackage pkg, NSName name) {
        super(ns, pkg, name);
    }

    /** A folder of the server's namespace that no package holds yet. */
    public Interface(NSName name) {
        this(Namespace.current(), null, name);
    }

    public Interface(Namespace ns, Values values) {
        super(ns, values);
    }

    synchronized void addChild(NSNode node) {
        children.put(node.getNSName().getFullName(), node);
    }

    synchronized void removeChild(NSNode node) {
        children.remove(node.getNSName().getFullName());
    }

    synchronized boolean isEmpty() {
        return children.isEmpty();
    }

    public synchronized NSNode[] getNodes() {
        return children.values().toArray(new NSNode[0]);
    }

    public synchronized NSNode[] getNodes(NSPackage pkg, NSType[] filter) {
        List<NSNode> out = new ArrayList<>();
        for (NSNode n : children.values()) {
            // With a package given, a node of no package or of another package by name is skipped;
            // a null package keeps all.
            if (pkg != null && (n.getPackage() == null || !pkg.getName().equals(n.getPackage().getName())))
                continue;
            // A null or empty filter means any node type.
            if (filter == null || filter.length == 0 || matches(n, filter))
                out.add(n);
        }
        return out.toArray(new NSNode[0]);
    }

    public IData[] getNodeList(NSPackage pkg) {
        NSNode[] nodes = getNodes(pkg, null);
        IData[] list = new IData[nodes.length];
        for (int i = 0; i < nodes.length; i++)
            list[i] = nodes[i].getAsData();
        return list;
    }

    public NSNode[] getNodesByType(NSType[] nodeType) {
        return getNodes(null, nodeType);
    }

    private static boolean matches(NSNode n, NSType[] filter) {
        // A node matches when its type object equals any one of the filter's types.
        for (NSType t : filter) {
            if (t.equals(n.getNodeTypeObj()))
                return true;
        }
        return false;
    }
}
