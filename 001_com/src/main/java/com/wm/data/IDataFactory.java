package com.wm.data;

/**
 * Creates IData objects.
 */
public class IDataFactory {

    public static IData create() {
        return MemEfficientIDataFactory.create();
    }

    public static IData create(int capacity) {
        return ISMemDataImpl.create(capacity);
    }

    /**
     * Each row is {key, value}, as MemEfficientIDataFactory.create(Object[][]) takes them.
     */
    public static IData create(Object[][] values) {
        return MemEfficientIDataFactory.create(values);
    }
}
