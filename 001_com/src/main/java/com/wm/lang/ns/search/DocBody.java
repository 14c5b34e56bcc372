package com.wm.lang.ns.search;

/** A hit inside a document type: its path names a field. */
public class DocBody extends Body {

    private static final long serialVersionUID = 1L;

    public String getType() {
        return "document";
    }
}
