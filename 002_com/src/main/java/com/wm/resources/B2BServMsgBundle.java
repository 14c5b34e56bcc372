package com.wm.resources;

import com.wm.util.B2BListResourceBundle;

/** Messages of the server's request dispatch, keyed "facility.message". */
public class B2BServMsgBundle extends B2BListResourceBundle {

    protected Object[][] getContents() {
        return contents;
    }

    static final Object[][] contents = {
        { "53.16", "[{0}] No internal server is registered for the request from {1} to {2}." },
    };
}
