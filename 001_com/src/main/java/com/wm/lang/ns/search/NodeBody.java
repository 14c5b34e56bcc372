package com.wm.lang.ns.search;

/** A hit on a node's own name: its path is the node's full name. */
public class NodeBody extends Body {

    private static final long serialVersionUID = 1L;

    public String getType() {
        return "node";
    }
}
