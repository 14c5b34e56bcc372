package com.wm.util.coder;

/**
 * An object that the coders write as its named values and rebuild by setting them one by one on a
 * new instance.
 */
public interface Codable {

    String[] getValueKeys();

    Object getValue(String name);

    void setValue(String name, Object value);
}
