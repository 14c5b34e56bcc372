/*
 * Stand-in for the maker's shared secure string (another product of the maker): a password held
 * as characters, given out as text by toString.
 */
package com.webmethods.sc;

public class WmSecureString {

    private final char[] value;

    public WmSecureString(String value) {
        this.value = value == null ? new char[0] : value.toCharArray();
    }

    @Override
    public String toString() {
        return new String(value);
    }
}
