package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataUtil;

import java.lang.reflect.Array;

/** Helpers of map statements. */
class MapUtil {

    private MapUtil() {
    }

    /** A copy of a pipeline value: documents and lists are copied deeply, other values shared. */
    static Object cloneData(Object o) {
        if (o instanceof IData)
            return IDataUtil.deepClone((IData) o);
        if (o != null && o.getClass().isArray() && !(o instanceof byte[])) {
            int n = Array.getLength(o);
            Object copy = Array.newInstance(o.getClass().getComponentType(), n);
            for (int i = 0; i < n; i++)
                Array.set(copy, i, cloneData(Array.get(o, i)));
            return copy;
        }
        return o;
    }
}
