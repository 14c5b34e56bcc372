package com.wm.app.b2b.server;

import com.wm.lang.ns.NSName;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Resource access of the server's ports: a port given a list of nodes serves only those (and what
 * lies in the folders listed); a port with no list serves every node.
 */
public final class PortManager {

    private static final Map<String, Set<String>> allowedNodes = new ConcurrentHashMap<>();

    private PortManager() {
    }

    /** Limits a port to the named nodes and folders; null lifts the limit. */
    public static void setAllowedNodes(String listenerKey, Collection<String> nodes) {
        if (nodes == null) {
            allowedNodes.remove(listenerKey);
        } else {
            Set<String> set = ConcurrentHashMap.newKeySet();
            set.addAll(nodes);
            allowedNodes.put(listenerKey, set);
        }
    }

    /** True when the port may serve the node. */
    public static boolean hasAccess(String listenerKey, NSName node) {
        Set<String> allowed = listenerKey == null ? null : allowedNodes.get(listenerKey);
        if (allowed == null) {
            return true;
        }
        String name = node.getFullName();
        for (String a : allowed) {
            if (name.equals(a) || name.startsWith(a + ".") || name.startsWith(a + ":")) {
                return true;
            }
        }
        return false;
    }
}
