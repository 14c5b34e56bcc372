package com.wm.util;

import java.util.HashMap;
import java.util.Map;

/** Conversions between Values and maps. */
public final class ValuesUtil {

    private ValuesUtil() {
    }

    /** The map's entries as Values, keys as strings; null gives null. */
    public static Values getValues(Map<?, ?> map) {
        if (map == null)
            return null;
        Values v = new Values();
        for (Map.Entry<?, ?> e : map.entrySet())
            v.put(String.valueOf(e.getKey()), e.getValue());
        return v;
    }

    /** The entries of the Values as a map; null gives an empty map. */
    public static HashMap getHashMap(Values values) {
        HashMap<String, Object> map = new HashMap<>();
        if (values != null) {
            for (String k : values.getKeys())
                map.put(k, values.get(k));
        }
        return map;
    }
}
