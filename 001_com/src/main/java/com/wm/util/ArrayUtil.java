package com.wm.util;

/** Helpers for arrays. */
public final class ArrayUtil {

    private ArrayUtil() {
    }

    /** True for a null or empty array. */
    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
