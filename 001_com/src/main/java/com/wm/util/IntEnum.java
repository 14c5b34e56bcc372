package com.wm.util;

import java.util.HashMap;
import java.util.Map;

/**
 * A two-way table between names and int constants, used to write constants as strings in stored
 * data and read them back.
 */
public class IntEnum {

    private final Map<String, Integer> byName = new HashMap<>();
    private final Map<Integer, String> byInt = new HashMap<>();
    private final int defaultInt;

    /** @param defaultInt what {@link #getInt(String)} gives for an unknown name */
    public IntEnum(int defaultInt) {
        this.defaultInt = defaultInt;
    }

    public synchronized void addInt(String name, int value) {
        byName.put(name, value);
        if (!byInt.containsKey(value))
            byInt.put(value, name);
    }

    public synchronized int getInt(String name, int def) {
        Integer v = name == null ? null : byName.get(name);
        return v == null ? def : v;
    }

    public int getInt(String name) {
        return getInt(name, defaultInt);
    }

    public synchronized String getString(int value, String def) {
        String s = byInt.get(value);
        return s == null ? def : s;
    }

    public String getString(int value) {
        return getString(value, null);
    }
}
