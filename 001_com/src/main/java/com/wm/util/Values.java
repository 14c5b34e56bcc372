/*
 * Wraps one IData and forwards every access to it. The cursor getters hand out the IData's own
 * cursors, and the key methods go through ValuesEmulator, IDataUtil or a cursor. Helpers that read
 * nested records wrap each IData they find through use, so a record found inside is read as Values
 * without being copied.
 */
package com.wm.util;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataHashCursor;
import com.wm.data.IDataIndexCursor;
import com.wm.data.IDataSharedCursor;
import com.wm.data.IDataTreeCursor;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;

import java.util.Enumeration;

/**
 * The older key/value API over an IData. A Values made by use(IData) shares that IData, so changes
 * through either are seen by both.
 */
public class Values implements IData, java.io.Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The only store; Values keeps no entries of its own.
     */
    private final IData data;

    public Values() {
        this(IDataFactory.create());
    }

    public Values(int capacity) {
        this(IDataFactory.create(capacity));
    }

    /**
     * Each row is {key, value}.
     */
    public Values(Object[][] rows) {
        // Starts from a new empty IData. Rows that are null or not exactly two long are skipped,
        // and the first cell must be a String or the cast fails.
        this();
        IDataCursor c = data.getCursor();
        for (Object[] row : rows) {
            if (row != null && row.length == 2) {
                c.insertAfter((String) row[0], row[1]);
            }
        }
        // Each cursor taken from the IData is destroyed once its work is done, here and in the
        // other helpers.
        c.destroy();
    }

    private Values(IData data) {
        this.data = data;
    }

    public static Values use(IData data) {
        if (data == null) {
            return null;
        }
        // An IData that already is a Values is returned as is rather than wrapped again.
        return data instanceof Values ? (Values) data : new Values(data);
    }

    public static Values create() {
        return new Values();
    }

    public IData getIData() {
        return data;
    }

    public IDataCursor getCursor() {
        return data.getCursor();
    }

    public IDataSharedCursor getSharedCursor() {
        return data.getSharedCursor();
    }

    /**
     * The deprecated cursor getters pass straight through to the IData.
     */
    @Deprecated
    public IDataIndexCursor getIndexCursor() {
        return data.getIndexCursor();
    }

    @Deprecated
    public IDataTreeCursor getTreeCursor() {
        return data.getTreeCursor();
    }

    @Deprecated
    public IDataHashCursor getHashCursor() {
        return data.getHashCursor();
    }

    public Object get(String key) {
        return ValuesEmulator.get(data, key);
    }

    public Object put(String key, Object value) {
        return ValuesEmulator.put(data, key, value);
    }

    public Object remove(String key) {
        return ValuesEmulator.remove(data, key);
    }

    public boolean containsKey(String key) {
        IDataCursor c = data.getCursor();
        // True whenever the key is present, even when its value is null.
        boolean found = c.first(key);
        c.destroy();
        return found;
    }

    public String getString(String key) {
        return ValuesEmulator.getString(data, key);
    }

    public String getNonEmptyString(String key) {
        return ValuesEmulator.getNonEmptyString(data, key);
    }

    public String[] getStringArray(String key) {
        return ValuesEmulator.getStringArray(data, key);
    }

    public boolean getBoolean(String key) {
        return ValuesEmulator.getBoolean(data, key);
    }

    public int getInt(String key) {
        return ValuesEmulator.getInt(data, key);
    }

    public int getInt(String key, int def) {
        return ValuesEmulator.getInt(data, key, def);
    }

    /**
     * A nested Values, or a nested IData seen as Values.
     */
    public Values getValues(String key) {
        Object o = get(key);
        // A missing key, or a value that is not an IData, gives null.
        return o instanceof IData ? use((IData) o) : null;
    }

    public Values[] getValuesArray(String key) {
        Object o = get(key);
        if (!(o instanceof Object[])) {
            return null;
        }
        Object[] a = (Object[]) o;
        Values[] v = new Values[a.length];
        for (int i = 0; i < a.length; i++) {
            // Elements that are not IData become null slots, so the result keeps the array's
            // length.
            v[i] = a[i] instanceof IData ? use((IData) a[i]) : null;
        }
        return v;
    }

    public IData getIData(String key) {
        Object o = get(key);
        return o instanceof IData ? (IData) o : null;
    }

    public IData[] getIDataArray(String key) {
        IDataCursor c = data.getCursor();
        // Unlike getValuesArray, this reads through IDataUtil on a cursor.
        IData[] a = IDataUtil.getIDataArray(c, key);
        c.destroy();
        return a;
    }

    public int size() {
        return ValuesEmulator.size(data);
    }

    public boolean isEmpty() {
        return size() == 0;
    }

    public Enumeration keys() {
        return ValuesEmulator.keys(data);
    }

    public Enumeration elements() {
        return ValuesEmulator.elements(data);
    }

    public String[] getKeys() {
        return ValuesEmulator.getKeys(data);
    }

    /** The keys whose values are nested records. */
    public String[] getValueKeys() {
        java.util.List<String> keys = new java.util.ArrayList<>();
        // Calls get once per key, keeping the keys in getKeys order.
        for (String k : getKeys()) {
            if (get(k) instanceof IData) {
                keys.add(k);
            }
        }
        return keys.toArray(new String[0]);
    }

    /**
     * Puts every entry of the other Values into this one.
     */
    public Values copyFrom(IData other) {
        // Entries flow from other into this Values' IData. This object is returned so that calls
        // can be chained.
        IDataUtil.merge(other, data);
        return this;
    }

    public String toString() {
        return IDataUtil.prettyString(data);
    }
}
