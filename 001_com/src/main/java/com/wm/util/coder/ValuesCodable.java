package com.wm.util.coder;

import com.wm.util.Values;

/**
 * An object that the coders write as the Values it gives and rebuild from that Values.
 */
public interface ValuesCodable {

    Values getValues();

    void setValues(Values values);
}
