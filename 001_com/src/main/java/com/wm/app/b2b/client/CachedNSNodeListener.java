package com.wm.app.b2b.client;

import com.wm.lang.ns.NSNode;

/**
 * Holds a node taken from the client's node cache. When the cache drops a node, each listener
 * registered for it is asked whether it may be replaced, and then given the node's stub.
 */
public interface CachedNSNodeListener {

    /** False vetoes the replacement: the node stays cached. */
    boolean isOKToReplaceNode();

    /** Takes the stub that now stands for the dropped node. */
    void replaceNode(NSNode stub);
}
