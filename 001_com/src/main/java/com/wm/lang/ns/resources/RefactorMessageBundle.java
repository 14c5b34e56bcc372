package com.wm.lang.ns.resources;

import com.wm.util.B2BListResourceBundle;

/** Messages of refactoring: what a rename could not change (facility 160). */
public class RefactorMessageBundle extends B2BListResourceBundle {

    static final Object[][] contents = {
        { "160.3", "The reference at this path could not be refactored" },
    };

    protected Object[][] getContents() {
        return contents;
    }
}
