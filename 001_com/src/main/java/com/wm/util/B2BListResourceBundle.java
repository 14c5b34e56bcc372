package com.wm.util;

import java.util.ListResourceBundle;

/**
 * The base of the message bundles: a list bundle whose keys are "facility.message" numbers.
 */
public abstract class B2BListResourceBundle extends ListResourceBundle {

    @Override
    protected abstract Object[][] getContents();

    /**
     * The facility number of the bundle's messages; 0 when the bundle does not name one.
     */
    public int getFacility() {
        return 0;
    }

    /**
     * The product component code of the bundle's messages; empty when the bundle does not name one.
     */
    public String getProdComponent() {
        return "";
    }
}
