package com.wm.lang.schema.xsd;

import com.wm.lang.xml.ElementNode;

/** Helpers for the compiler's messages about schema document elements. */
class Expression {

    private Expression() {
    }

    /** Where an element of a schema document stands: its path, with the name of named ones. */
    static String getSourceForNode(ElementNode node) {
        StringBuilder sb = new StringBuilder();
        for (ElementNode n = node; n != null; n = n.getParent()) {
            String name = n.getAttributeValue(null, "name");
            sb.insert(0, "/" + n.getLocalName() + (name == null ? "" : "[@name='" + name + "']"));
        }
        return sb.toString();
    }
}
