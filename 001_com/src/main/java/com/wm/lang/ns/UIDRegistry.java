package com.wm.lang.ns;

import com.wm.util.QName;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The document types by their universal name, each name held by one node. */
public class UIDRegistry {

    private static final Map<QName, NSName> registry = new ConcurrentHashMap<>();

    private UIDRegistry() {
    }

    /** Binds the universal name to the node; false when another node holds it. */
    public static boolean register(QName uid, NSName node) {
        if (uid == null || node == null)
            return false;
        NSName old = registry.putIfAbsent(uid, node);
        return old == null || old.equals(node);
    }

    public static NSName find(QName uid) {
        return uid == null ? null : registry.get(uid);
    }

    public static boolean unregister(QName uid) {
        return uid != null && registry.remove(uid) != null;
    }
}
