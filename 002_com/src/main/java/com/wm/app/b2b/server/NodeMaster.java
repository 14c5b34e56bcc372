package com.wm.app.b2b.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The node factories of the server, by the node type ("node_type") they make. */
public final class NodeMaster {

    private static final Map<String, NodeFactory> factories = new ConcurrentHashMap<>();

    private NodeMaster() {
    }

    public static void registerFactory(String nodeType, NodeFactory factory) {
        factories.put(nodeType, factory);
    }

    public static void unregisterFactory(String nodeType) {
        factories.remove(nodeType);
    }

    /** The factory of that node type, or null. */
    public static NodeFactory getFactory(String nodeType) {
        return nodeType == null ? null : factories.get(nodeType);
    }
}
