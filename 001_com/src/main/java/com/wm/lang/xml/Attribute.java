package com.wm.lang.xml;

/** An attribute of an element: its namespace, local name and value. */
public class Attribute {

    private final org.w3c.dom.Attr attr;

    Attribute(org.w3c.dom.Attr attr) {
        this.attr = attr;
    }

    /** The attribute's namespace URI; null when it has none. */
    public String getNamespaceUri() {
        return attr.getNamespaceURI();
    }

    public String getLocalNameWm() {
        return attr.getLocalName() != null ? attr.getLocalName() : attr.getName();
    }

    public String getValue() {
        return attr.getValue();
    }
}
