package com.wm.data;

/**
 * The IData that MemEfficientIDataFactory gives when memory efficient IData is on; it starts
 * with the capacity it is asked for.
 */
public class ISEffMemDataImpl extends ISMemDataImpl {

    private static final long serialVersionUID = 1L;

    public ISEffMemDataImpl(int capacity) {
        super(capacity);
    }

    public static IData create() {
        return new ISEffMemDataImpl(4);
    }

    public static IData create(int capacity) {
        return new ISEffMemDataImpl(capacity);
    }
}
