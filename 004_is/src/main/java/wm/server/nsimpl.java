package wm.server;

import com.wm.data.IData;

/**
 * The server's built-in services of the folder wm.server.nsimpl: the wm.server.ns changes over
 * several nodes at once, each entry of nodes taking the keys of the one-node service.
 */
public final class nsimpl {

    private nsimpl() {
    }

    /** Makes each node definition of nodes, as wm.server.ns:makeNode does. */
    public static void makeNodes(IData pipeline) throws Exception {
        for (IData n : ns.nodes(pipeline))
            ns.makeNode(n);
    }

    /** Deletes each node of nodes (node_nsName), as wm.server.ns:deleteNode does. */
    public static void deleteNodes(IData pipeline) throws Exception {
        for (IData n : ns.nodes(pipeline))
            ns.deleteNode(n);
    }

    /** Copies each node of nodes (source, target, targetpkg), as wm.server.ns:copyNode does. */
    public static void copyNodes(IData pipeline) throws Exception {
        for (IData n : ns.nodes(pipeline))
            ns.copyNode(n);
    }
}
