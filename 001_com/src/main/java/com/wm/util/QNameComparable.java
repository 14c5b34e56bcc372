package com.wm.util;

/**
 * Marks an object that takes part in QName matching: its equals accepts a QName.
 */
public interface QNameComparable {
}
