package com.wm.util;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An interned name, such as an XML namespace URI or an NCName. Equal texts give the same object,
 * so names may be compared with ==.
 */
public final class Name implements Serializable, Comparable<Name> {

    private static final long serialVersionUID = 1L;

    private static final ConcurrentHashMap<String, Name> TABLE = new ConcurrentHashMap<>();

    private final String value;

    private Name(String value) {
        this.value = value;
    }

    /** The name for the text; null gives null. */
    public static Name create(String value) {
        if (value == null)
            return null;
        return TABLE.computeIfAbsent(value, Name::new);
    }

    public static Name create(Name name) {
        return name;
    }

    public String toString() {
        return value;
    }

    public boolean equals(Object o) {
        return o == this || (o instanceof Name && ((Name) o).value.equals(value));
    }

    public int hashCode() {
        return value.hashCode();
    }

    public int compareTo(Name o) {
        return value.compareTo(o.value);
    }

    private Object readResolve() throws ObjectStreamException {
        return create(value);
    }
}
