package com.wm.app.jdbc;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

/**
 * Settings of a JDBC alias kept as text under keys with the kind's prefix ("pool.url",
 * "driver.class", "function.name"), the form the server's JDBC services and config files use.
 */
public abstract class JDBCConfig {

    private final String prefix;
    private final IData data = IDataFactory.create();

    protected JDBCConfig(String prefix) {
        this.prefix = prefix + ".";
    }

    /** A setting by its name without the prefix; null when unset. */
    public String get(String key) {
        IDataCursor c = data.getCursor();
        Object v = c.first(prefix + key) ? c.getValue() : null;
        c.destroy();
        return v == null ? null : v.toString();
    }

    /** Sets a setting by its name without the prefix; null removes it. */
    public void set(String key, Object value) {
        IDataCursor c = data.getCursor();
        if (c.first(prefix + key)) {
            if (value == null)
                c.delete();
            else
                c.setValue(value.toString());
        } else if (value != null) {
            c.last();
            c.insertAfter(prefix + key, value.toString());
        }
        c.destroy();
    }

    protected int getInt(String key, int def) {
        try {
            return Integer.parseInt(get(key).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    public String getName() {
        return get("name");
    }

    public void setName(String name) {
        set("name", name);
    }

    /** A copy of the settings. */
    public IData getAsData() {
        return IDataFactory.create(toArray(data));
    }

    /** Takes the settings of the kind's prefix from the given data. */
    public void setFromData(IData in) {
        for (Object[] kv : toArray(in)) {
            String k = (String) kv[0];
            if (k.startsWith(prefix))
                set(k.substring(prefix.length()), kv[1]);
        }
    }

    private static Object[][] toArray(IData d) {
        java.util.List<Object[]> l = new java.util.ArrayList<>();
        IDataCursor c = d.getCursor();
        while (c.next())
            l.add(new Object[] { c.getKey(), c.getValue() });
        c.destroy();
        return l.toArray(new Object[0][]);
    }
}
