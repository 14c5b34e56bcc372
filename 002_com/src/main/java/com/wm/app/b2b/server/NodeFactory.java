package com.wm.app.b2b.server;

import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.util.Values;

/** Makes the nodes of one node type from their definitions, as packages are loaded. */
public interface NodeFactory {

    /**
     * @param pkg the package that holds the node
     * @param name the node's name
     * @param nodeDef the node's definition (its node.ndf)
     * @return the node, or null when the definition makes none
     */
    NSNode createFromNodeDef(Package pkg, NSName name, Values nodeDef);
}
