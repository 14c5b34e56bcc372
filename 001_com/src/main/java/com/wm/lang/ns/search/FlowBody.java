package com.wm.lang.ns.search;

/** A hit inside a flow service: its path names a step and an attribute of it. */
public class FlowBody extends Body {

    private static final long serialVersionUID = 1L;

    public String getType() {
        return "flow";
    }
}
