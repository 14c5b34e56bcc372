package com.wm.util.sort;

import java.util.Arrays;

/** Sorts arrays of {@link Sortable} in place. */
public final class QuickSort {

    private QuickSort() {
    }

    /** Sorts ascending by the first key; a null array is returned as is. */
    public static Sortable[] sort(Sortable[] items) {
        return sort(items, false, 0);
    }

    public static Sortable[] sort(Sortable[] items, boolean reverse, int sortBy) {
        if (items != null)
            Arrays.sort(items, (a, b) -> a.compare(b, reverse, sortBy));
        return items;
    }
}
