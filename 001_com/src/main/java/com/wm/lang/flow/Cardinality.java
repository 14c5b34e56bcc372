package com.wm.lang.flow;

/** An index range of a loop, both ends included: "3" or "10-12". */
class Cardinality {

    private final int lower;
    private final int upper;

    Cardinality(int lower, int upper) {
        this.lower = lower;
        this.upper = upper;
    }

    /** True when the index is inside the range. */
    boolean validateIndex(int index) {
        return index >= lower && index <= upper;
    }
}
