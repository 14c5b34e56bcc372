package com.wm.app.b2b.server.ns;

import com.wm.app.b2b.server.BaseService;
import com.wm.app.b2b.server.Package;
import com.wm.app.b2b.server.PackageManager;
import com.wm.lang.ns.NSInterface;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The server's namespace: every node of the loaded packages by its full name, under a tree of
 * folders. Putting a node makes the folders above it that do not exist yet.
 */
public class Namespace extends com.wm.lang.ns.Namespace {

    private static final Namespace current = new Namespace();

    private final Map<String, NSNode> nodes = new ConcurrentHashMap<>();
    private final Interface root;

    protected Namespace() {
        root = new Interface(this, null, NSName.create(""));
    }

    /** The server's namespace. */
    public static Namespace current() {
        return current;
    }

    /** The service of that name, or null when there is none. */
    public static BaseService getService(NSName name) {
        NSNode n = current.getNode(name);
        if (n == null)
            n = builtInService(name);
        return n instanceof BaseService ? (BaseService) n : null;
    }

    /**
     * A built-in service of the server (a folder under wm. or pub.): the public static method named
     * like the service, taking the pipeline, of the server's class named like the folder. A folder
     * inside another such folder is a nested class of the outer folder's class (wm.server.net.listeners
     * is the class listeners in wm.server.net). Made a node of the namespace on first use; null when
     * there is no such method.
     */
    private static NSNode builtInService(NSName name) {
        NSName folder = name == null ? null : name.getInterfaceName();
        String cls = folder == null ? null : folder.getFullName();
        if (cls == null || !(cls.startsWith("wm.") || cls.startsWith("pub.")))
            return null;
        java.lang.reflect.Method m = null;
        for (int dot = cls.length(); m == null && dot > 0; dot = cls.lastIndexOf('.', dot - 1)) {
            String binary = cls.substring(0, dot) + cls.substring(dot).replace('.', '$');
            try {
                m = Class.forName(binary, false, Namespace.class.getClassLoader())
                    .getMethod(name.getNodeName().toString(), com.wm.data.IData.class);
            } catch (ClassNotFoundException | NoSuchMethodException | LinkageError e) {
                m = null;
            }
        }
        if (m == null || !java.lang.reflect.Modifier.isStatic(m.getModifiers()))
            return null;
        final java.lang.reflect.Method method = m;
        com.wm.app.b2b.server.JavaService svc = new com.wm.app.b2b.server.JavaService(null, name) {
            public java.lang.reflect.Method getMethod() {
                return method;
            }
        };
        current.putNode(svc);
        return svc;
    }

    /** The folder of that name, or null when there is none. */
    public static NSInterface getInterface(NSName name) {
        NSNode n = current.getNode(name);
        return n instanceof NSInterface ? (NSInterface) n : null;
    }

    public NSNode getNode(NSName name) {
        if (name == null)
            return null;
        if (name.isRoot())
            return root;
        return nodes.get(name.getFullName());
    }

    public boolean nodeExists(NSName name) {
        return getNode(name) != null;
    }

    public Interface getRootNode() {
        return root;
    }

    /** The nodes held by the package. */
    public java.util.Vector<NSNode> getNodes(NSPackage pkg) {
        java.util.Vector<NSNode> out = new java.util.Vector<>();
        for (NSNode n : nodes.values()) {
            if (n.getPackage() != null && n.getPackage().getName().equals(pkg.getName()))
                out.add(n);
        }
        return out;
    }

    public NSPackage[] getAllPackages() {
        return PackageManager.getAllPackages();
    }

    public NSPackage getPackage(String name) {
        return PackageManager.getPackage(name);
    }

    /**
     * Adds a node, replacing one of the same name, and makes the folders above it, held by the
     * node's package. A folder that exists keeps its children when it is put again.
     */
    public synchronized void putNode(NSNode node) {
        NSName name = node.getNSName();
        node.setNamespace(this);
        NSNode old = nodes.get(name.getFullName());
        if (old instanceof Interface && node instanceof Interface)
            return;
        if (old != null)
            deleteNode(old);
        Interface parent = makeFolder(name.getInterfaceName(), node.getPackage());
        nodes.put(name.getFullName(), node);
        parent.addChild(node);
        node.register();
    }

    /** The folder of that name, made with its parents when missing. */
    public synchronized Interface makeFolder(NSName name, NSPackage pkg) {
        if (name == null || name.isRoot())
            return root;
        NSNode n = nodes.get(name.getFullName());
        if (n instanceof Interface)
            return (Interface) n;
        Interface folder = new Interface(this, pkg, name);
        Interface parent = makeFolder(name.getInterfaceName(), pkg);
        nodes.put(name.getFullName(), folder);
        parent.addChild(folder);
        return folder;
    }

    /** Removes a node (a folder with all it holds). */
    public synchronized void deleteNode(NSNode node) {
        if (node == null || node == root)
            return;
        if (node instanceof Interface) {
            for (NSNode child : ((Interface) node).getNodes())
                deleteNode(child);
        }
        if (nodes.remove(node.getNSName().getFullName(), node)) {
            node.unregister();
            NSNode parent = getNode(node.getNSName().getInterfaceName());
            if (parent instanceof Interface)
                ((Interface) parent).removeChild(node);
            else if (node.getNSName().getInterfaceName() == null)
                root.removeChild(node);
        }
    }

    /** Removes every node of a package, and the folders left empty. */
    public synchronized void removePackageNodes(Package pkg) {
        List<NSNode> own = new ArrayList<>();
        for (NSNode n : nodes.values()) {
            if (!(n instanceof Interface) && n.getPackage() != null && pkg.getName().equals(n.getPackage().getName()))
                own.add(n);
        }
        for (NSNode n : own)
            deleteNode(n);
        boolean removed = true;
        while (removed) {
            removed = false;
            for (NSNode n : new ArrayList<>(nodes.values())) {
                if (n instanceof Interface && ((Interface) n).isEmpty() && n.getPackage() != null
                        && pkg.getName().equals(n.getPackage().getName())) {
                    deleteNode(n);
                    removed = true;
                }
            }
        }
    }
}
