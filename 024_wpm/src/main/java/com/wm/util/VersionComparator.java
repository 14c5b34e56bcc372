package com.wm.util;

import java.util.Comparator;

/**
 * Compares dotted version strings part by part: numeric parts as numbers ("1.10" is above "1.9"),
 * other parts as text, a missing part below a present one ("1.0" is below "1.0.1"), and a null
 * version below any other.
 */
public class VersionComparator implements Comparator<String> {

    @Override
    public int compare(String v1, String v2) {
        if (v1 == null || v2 == null) {
            return v1 == null ? (v2 == null ? 0 : -1) : 1;
        }
        String[] p1 = v1.trim().split("\\.");
        String[] p2 = v2.trim().split("\\.");
        for (int i = 0; i < Math.max(p1.length, p2.length); i++) {
            if (i >= p1.length || i >= p2.length) {
                return i >= p1.length ? -1 : 1;
            }
            int result;
            try {
                result = Long.compare(Long.parseLong(p1[i]), Long.parseLong(p2[i]));
            } catch (NumberFormatException e) {
                result = p1[i].compareTo(p2[i]);
            }
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }
}
