package com.wm.app.b2b.server;

/** One credential of a user from an outside source: its kind and its value. */
public class Credential {

    /** Prefix of a password stored as a message digest (the older hash form). */
    public static final String HASH = "{hash}";

    private final int type;
    private Object value;

    public Credential(int type, Object value) {
        this.type = type;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /** Same kind and equal value. */
    public boolean matches(Credential other) {
        return other != null && other.type == type && value != null && value.equals(other.value);
    }
}
