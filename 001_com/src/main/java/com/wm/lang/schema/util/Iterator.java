package com.wm.lang.schema.util;

/** Walks the items of a {@link HashSet}. */
public interface Iterator {

    boolean hasNext();

    Object next();
}
