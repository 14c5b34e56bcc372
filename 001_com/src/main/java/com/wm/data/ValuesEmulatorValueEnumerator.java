package com.wm.data;

/**
 * Enumerates the value of the first occurrence of each distinct key of an IData.
 */
class ValuesEmulatorValueEnumerator extends ValuesEmulatorEnumerator {

    ValuesEmulatorValueEnumerator(IDataCursor c) {
        super(c);
    }

    public Object getValue(IDataCursor c) {
        return c.getValue();
    }
}
