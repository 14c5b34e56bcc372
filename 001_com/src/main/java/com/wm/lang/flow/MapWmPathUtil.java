package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.WmPathItem;

/** Checks of values against the paths they are set at. */
class MapWmPathUtil {

    private MapWmPathUtil() {
    }

    /**
     * True when the value fits the step: a string (list, table) for a string, a document (list)
     * for a document, anything for an object.
     * @param className the Java class the value must have; null for any
     */
    static boolean dataCheck(Object data, WmPathItem item, String className) {
        if (data == null)
            return true;
        if (className != null && !data.getClass().getName().equals(className))
            return false;
        int dim = item.getNodeDimension();
        switch (item.getType()) {
            case NSField.FIELD_STRING:
                return dim == NSField.DIM_SCALAR ? data instanceof String : dim == NSField.DIM_ARRAY ? data instanceof String[] : data instanceof String[][];
            case NSField.FIELD_RECORD:
            case NSField.FIELD_RECORDREF:
                return dim == NSField.DIM_SCALAR ? data instanceof IData : data instanceof IData[];
            default:
                return true;
        }
    }
}
