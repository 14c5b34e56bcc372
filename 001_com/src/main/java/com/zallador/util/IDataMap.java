/*
 * Presents an IData as a String-keyed Map, so code can read and build pipeline documents with map
 * calls. get, put and remove delegate to ValuesEmulator on the wrapped IData, while containsKey,
 * clear, keySet and the typed array getters open a cursor and destroy it afterwards. Values stored
 * through put pass through toStored, which unwraps IDataMap values to their IData. The typed
 * getters convert what get finds and fall back to a default, and getAsIDataMap and getNested walk
 * into nested documents without copying them. Keys that are not Strings give null or false without
 * touching the IData.
 */
package com.zallador.util;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * A java.util.Map over an IData. Reads and writes go straight to the IData, which getIData() gives
 * back; where a key repeats, the first entry is the one seen. An IDataMap put as a value is stored
 * as its IData.
 */
public class IDataMap extends AbstractMap<String, Object> {

    /**
     * Never null: each constructor substitutes a fresh IData when none is given.
     */
    private final IData data;

    public IDataMap() {
        this(IDataFactory.create());
    }

    public IDataMap(IData data) {
        // A null IData becomes an empty new one, so a missing document can still be wrapped and
        // filled.
        this.data = data == null ? IDataFactory.create() : data;
    }

    public IDataMap(Map<String, ?> map) {
        this();
        if (map != null) {
            for (Map.Entry<String, ?> e : map.entrySet()) {
                // Each entry goes through put, so IDataMap values in the source map are stored as
                // their IData.
                put(e.getKey(), e.getValue());
            }
        }
    }

    /** A map of the key and value, then of the further alternating keys and values. */
    public IDataMap(String key, Object value, Object... moreKeysAndValues) {
        this();
        put(key, value);
        // The loop needs a whole pair, so a trailing key without a value is dropped: ("a", 1, "b",
        // 2, "c") stores a and b. A key that is not a String throws ClassCastException.
        for (int i = 0; i + 1 < moreKeysAndValues.length; i += 2) {
            put((String) moreKeysAndValues[i], moreKeysAndValues[i + 1]);
        }
    }

    /** A map of the key and value pairs, as IDataFactory.create takes them. */
    public IDataMap(Object[][] keysAndValues) {
        this();
        // Each row gives key kv[0] and value kv[1]; a row shorter than two elements throws
        // ArrayIndexOutOfBoundsException.
        for (Object[] kv : keysAndValues) {
            put((String) kv[0], kv[1]);
        }
    }

    /**
     * Builds a map from alternating keys and values.
     */
    public static IDataMap of(Object... keysAndValues) {
        IDataMap map = new IDataMap();
        // Same pairing as the varargs constructor: an odd last element is ignored.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    public IData getIData() {
        return data;
    }

    @Override
    public Object get(Object key) {
        return key instanceof String ? ValuesEmulator.get(data, (String) key) : null;
    }

    @Override
    public Object put(String key, Object value) {
        return ValuesEmulator.put(data, key, toStored(value));
    }

    /**
     * Only IDataMap and IDataMap[] are unwrapped; null elements of an array stay null, and any
     * other value, including other Map types, is stored as it is.
     */
    private static Object toStored(Object value) {
        if (value instanceof IDataMap) {
            return ((IDataMap) value).getIData();
        }
        if (value instanceof IDataMap[]) {
            IDataMap[] maps = (IDataMap[]) value;
            IData[] stored = new IData[maps.length];
            for (int i = 0; i < maps.length; i++) {
                stored[i] = maps[i] == null ? null : maps[i].getIData();
            }
            return stored;
        }
        return value;
    }

    @Override
    public Object remove(Object key) {
        return key instanceof String ? ValuesEmulator.remove(data, (String) key) : null;
    }

    @Override
    public boolean containsKey(Object key) {
        if (!(key instanceof String)) {
            return false;
        }
        // first(key) finds the first entry with that key; the cursor is destroyed before
        // returning.
        IDataCursor c = data.getCursor();
        boolean found = c.first((String) key);
        c.destroy();
        return found;
    }

    @Override
    public void clear() {
        IDataCursor c = data.getCursor();
        // Deletes the first entry until first() finds none left, which empties the IData in place.
        while (c.first()) {
            c.delete();
        }
        c.destroy();
    }

    @Override
    public Set<String> keySet() {
        // LinkedHashSet keeps the IData order and drops repeated keys, so the set can be smaller
        // than entrySet().size(). It is a copy: changing it does not change the IData.
        Set<String> keys = new LinkedHashSet<>();
        IDataCursor c = data.getCursor();
        while (c.next()) {
            keys.add(c.getKey());
        }
        c.destroy();
        return keys;
    }

    @Override
    public Set<Map.Entry<String, Object>> entrySet() {
        return new AbstractSet<Map.Entry<String, Object>>() {
            public int size() {
                return ValuesEmulator.size(data);
            }

            public Iterator<Map.Entry<String, Object>> iterator() {
                // One cursor per iterator; only hasNext moves it.
                IDataCursor c = data.getCursor();
                return new Iterator<Map.Entry<String, Object>>() {
                    boolean ahead;
                    boolean more;

                    // The cursor is advanced once and the answer remembered until next consumes
                    // it, so repeated hasNext calls skip no entries.
                    public boolean hasNext() {
                        if (!ahead) {
                            more = c.next();
                            ahead = true;
                        }
                        return more;
                    }

                    public Map.Entry<String, Object> next() {
                        if (!hasNext()) {
                            throw new NoSuchElementException();
                        }
                        ahead = false;
                        // The clone pins the entry's position, so setValue still writes to this
                        // entry after the shared cursor has moved on.
                        IDataCursor at = c.getCursorClone();
                        return new AbstractMap.SimpleEntry<String, Object>(at.getKey(), at.getValue()) {
                            private static final long serialVersionUID = 1L;

                            public Object setValue(Object value) {
                                // The IData receives the stored form while the entry itself keeps
                                // the value as given.
                                at.setValue(toStored(value));
                                return super.setValue(value);
                            }
                        };
                    }

                    public void remove() {
                        // Deletes at the shared cursor, which is on the entry last returned by
                        // next as long as hasNext has not been called since.
                        c.delete();
                    }
                };
            }
        };
    }

    public String getAsString(String key) {
        Object o = get(key);
        return o == null ? null : o.toString();
    }

    public String getAsString(String key, String def) {
        String s = getAsString(key);
        return s == null ? def : s;
    }

    /**
     * The trimmed text, or null when it is missing or blank.
     */
    public String getAsNonEmptyString(String key) {
        return ValuesEmulator.getNonEmptyString(data, key);
    }

    public String getAsNonEmptyString(String key, String def) {
        String s = getAsNonEmptyString(key);
        return s == null ? def : s;
    }

    /**
     * A Boolean as it is, any other value by its text; false when the key is missing (callers
     * test the answer as a boolean).
     */
    public Boolean getAsBoolean(String key) {
        return getAsBoolean(key, false);
    }

    public Boolean getAsBoolean(String key, Boolean def) {
        Object o = get(key);
        if (o == null) {
            return def;
        }
        // Text is read by Boolean.valueOf, so only "true" in any case gives true: "yes" or "1"
        // give false.
        return o instanceof Boolean ? (Boolean) o : Boolean.valueOf(o.toString().trim());
    }

    public Integer getAsInteger(String key) {
        return getAsInteger(key, null);
    }

    /**
     * A number, or text that parses as one; def otherwise.
     */
    public Integer getAsInteger(String key, Integer def) {
        Object o = get(key);
        // intValue truncates, so 3.9 gives 3; text that does not parse gives def.
        if (o instanceof Number) {
            return ((Number) o).intValue();
        }
        try {
            return o == null ? def : Integer.valueOf(o.toString().trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public Long getAsLong(String key) {
        return getAsLong(key, null);
    }

    public Long getAsLong(String key, Long def) {
        Object o = get(key);
        if (o instanceof Number) {
            return ((Number) o).longValue();
        }
        try {
            return o == null ? def : Long.valueOf(o.toString().trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** A number, or text that parses as one; null otherwise. */
    public java.math.BigDecimal getAsBigDecimal(String key) {
        Object o = get(key);
        try {
            // Other values go through their text, so a Double 1.5 gives 1.5 and non-numeric text
            // gives null.
            return o instanceof java.math.BigDecimal ? (java.math.BigDecimal) o
                : o == null ? null : new java.math.BigDecimal(o.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public String[] getAsStringArray(String key) {
        IDataCursor c = data.getCursor();
        String[] a = IDataUtil.getStringArray(c, key);
        c.destroy();
        return a;
    }

    public String[] getAsStringArray(String key, String[] def) {
        String[] a = getAsStringArray(key);
        return a == null ? def : a;
    }

    public IData getAsIData(String key) {
        Object o = get(key);
        return o instanceof IData ? (IData) o : null;
    }

    public IData[] getAsIDataArray(String key) {
        IDataCursor c = data.getCursor();
        IData[] a = IDataUtil.getIDataArray(c, key);
        c.destroy();
        return a;
    }

    public IData[] getAsIDataArray(String key, IData[] def) {
        IData[] a = getAsIDataArray(key);
        return a == null ? def : a;
    }

    /**
     * The nested IData under the key as a map that shares it.
     */
    public IDataMap getAsIDataMap(String key) {
        IData d = getAsIData(key);
        // The map wraps the same IData, so writes through it change the parent document.
        return d == null ? null : new IDataMap(d);
    }

    /**
     * Walks nested IData by the keys; null when a step is missing.
     */
    public Object getNested(Object... path) {
        // Starts at this map's IData; an empty path returns that IData itself, and a step landing
        // on a non-IData value ends in null. Each key must be a String.
        Object o = data;
        for (Object key : path) {
            if (!(o instanceof IData)) {
                return null;
            }
            o = ValuesEmulator.get((IData) o, (String) key);
        }
        return o;
    }
}
