package com.wm.lang.schema.util;

import java.util.NoSuchElementException;

/** Walks a copy of a set's items, in the order they were added. */
class IteratorImpl implements Iterator {

    private final Object[] items;
    private int next;

    IteratorImpl(Object[] items) {
        this.items = items;
    }

    public boolean hasNext() {
        return next < items.length;
    }

    public Object next() {
        if (next >= items.length)
            throw new NoSuchElementException();
        return items[next++];
    }
}
