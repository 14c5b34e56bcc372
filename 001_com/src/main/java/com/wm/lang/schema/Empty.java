/*
 * Represents empty content: it flattens to an empty list, and its matchOnce takes no children and
 * returns the position it was given.
 */
package com.wm.lang.schema;

/** Empty content: no child elements. */
public class Empty extends ComplexModel {

    Empty(ComplexType owner) {
        super(SYMBOL_EMPTY, 1, 1, TYPE_EMPTY, owner);
    }

    public static Empty createEmpty() {
        return new Empty(null);
    }

    Flat[] getFlattenedModel() {
        return new Flat[0];
    }

    int matchOnce(java.util.List<com.wm.lang.xml.ElementNode> kids, int pos, NodeValidator v, NodeWorkspace ws) {
        return pos;
    }
}
