package com.wm.lang.ns;

/**
 * A tree of nodes, folders at the inner levels, held by packages. The server's namespace and the
 * client's remote view of it both extend this class.
 */
public abstract class Namespace {

    /** The node of that name, or null. */
    public abstract NSNode getNode(NSName name);

    public abstract boolean nodeExists(NSName name);

    /** The folder above all top-level folders. */
    public abstract NSInterface getRootNode();

    public abstract NSPackage[] getAllPackages();

    public NSNode getNode(String name) {
        return name == null ? null : getNode(NSName.create(name));
    }

    /** The package of that name, or null. */
    public NSPackage getPackage(String name) {
        NSPackage[] pkgs = getAllPackages();
        if (pkgs != null && name != null) {
            for (NSPackage p : pkgs) {
                if (name.equals(p.getName()))
                    return p;
            }
        }
        return null;
    }
}
