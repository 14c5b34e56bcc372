package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.zallador.util.IDataMap;

import java.util.Objects;

/**
 * Compares two flow services step by step: each pair of steps at the same place must have the
 * same properties (type, label, enabled, and what the step type adds) and the same number of
 * children. The result holds "success" and, on the first mismatch, a "message" naming its place.
 */
public class CompareFlowSvc {

    private CompareFlowSvc() {
    }

    public static IDataMap compareFlow(FlowService observed, FlowService expected) {
        IDataMap result = new IDataMap();
        String message = compare(observed.getFlowRoot(), expected.getFlowRoot(), "/");
        result.put("success", message == null);
        if (message != null)
            result.put("message", message);
        return result;
    }

    /** The first difference below the two steps, or null when there is none. */
    private static String compare(FlowElement a, FlowElement b, String path) {
        if (a == null || b == null)
            return a == b ? null : "Flow step " + path + " is missing on one side.\nObserved: " + a + "; Expected: " + b;
        IData ra = a.getReportable();
        IData rb = b.getReportable();
        String diff = firstDifference(ra, rb);
        if (diff == null)
            diff = firstDifference(rb, ra);
        if (diff != null)
            return "Flow step " + path + " differs in " + diff + ".\nObserved: " + value(ra, diff) + "; Expected: " + value(rb, diff);
        if (a.getNodeCount() != b.getNodeCount())
            return "Flow step " + path + " child counts are not equal.\nObserved: " + a.getNodeCount() + "; Expected: " + b.getNodeCount();
        for (int i = 0; i < a.getNodeCount(); i++) {
            String m = compare(a.getNodeAt(i), b.getNodeAt(i), path + (path.endsWith("/") ? "" : "/") + i);
            if (m != null)
                return m;
        }
        return null;
    }

    /** The first key of one whose value, as text, is not that of the other. */
    private static String firstDifference(IData one, IData other) {
        IDataCursor c = one.getCursor();
        try {
            while (c.next()) {
                if (!Objects.equals(String.valueOf(c.getValue()), String.valueOf(value(other, c.getKey()))))
                    return c.getKey();
            }
            return null;
        } finally {
            c.destroy();
        }
    }

    private static Object value(IData data, String key) {
        IDataCursor c = data.getCursor();
        try {
            return c.first(key) ? c.getValue() : null;
        } finally {
            c.destroy();
        }
    }
}
