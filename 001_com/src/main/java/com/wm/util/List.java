package com.wm.util;

/**
 * The server's growable list of elements (a synchronized vector), as used by the flow reference
 * walker.
 */
public class List extends java.util.Vector<Object> {
    public List() {
        super();
    }
}
