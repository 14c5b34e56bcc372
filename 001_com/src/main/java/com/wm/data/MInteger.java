/*
 * Holds one int that setValue can change after construction and gives it out through the Number
 * conversions; equals and hashCode follow the current value, so changing an instance that is kept
 * as a hash key loses it.
 */
package com.wm.data;

import java.io.Serializable;

/**
 * Serializable, changeable wrapper of an int, kept as a value in an IData.
 */
public class MInteger extends Number implements Serializable {

    private static final long serialVersionUID = 1L;

    private int value;

    public MInteger(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }

    public long longValue() {
        return value;
    }

    /**
     * Ints beyond 2^24 in size may round here, since a float holds 24 bits of precision: 16777217
     * gives 16777216.0f.
     */
    public float floatValue() {
        return value;
    }

    public double doubleValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public boolean equals(Object o) {
        return o instanceof MInteger && ((MInteger) o).value == value;
    }

    public int hashCode() {
        return value;
    }

    public String toString() {
        return Integer.toString(value);
    }
}
