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

    /** Adds the node; a namespace that holds nodes overrides this. */
    public void putNode(NSNode node) throws NSException {
        throw new NSException("This namespace does not hold nodes");
    }

    /** Removes the node; a namespace that holds nodes overrides this. */
    public void deleteNode(NSNode node) throws NSException {
        throw new NSException("This namespace does not hold nodes");
    }

    /** Adds a document type unless a node of its name exists; true when it was added. */
    public boolean registerRecord(NSNode record) throws NSException {
        return registerNode(record);
    }

    public boolean registerField(NSNode field) throws NSException {
        return registerNode(field);
    }

    public boolean registerSchema(NSNode schema) throws NSException {
        return registerNode(schema);
    }

    private boolean registerNode(NSNode node) throws NSException {
        if (node.getNSName() == null || nodeExists(node.getNSName()))
            return false;
        putNode(node);
        node.register();
        return true;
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
