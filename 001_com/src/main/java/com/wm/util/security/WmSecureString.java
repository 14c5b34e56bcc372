package com.wm.util.security;

import java.util.Arrays;

/**
 * A password or other secret held as characters rather than as a shared String. toString gives
 * the clear text, as its callers expect.
 */
public class WmSecureString {

    private final char[] value;

    public WmSecureString(String value) {
        this.value = value == null ? new char[0] : value.toCharArray();
    }

    public WmSecureString(char[] value) {
        this.value = value == null ? new char[0] : Arrays.copyOf(value, value.length);
    }

    @Override
    public String toString() {
        return new String(value);
    }
}
