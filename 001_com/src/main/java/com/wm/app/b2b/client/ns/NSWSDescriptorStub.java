package com.wm.app.b2b.client.ns;

import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSType;
import com.wm.util.Values;

/**
 * An offline stub for a web service descriptor node.
 */
public class NSWSDescriptorStub extends NSNodeStub {

    public NSWSDescriptorStub(NSPackage nsPackage, NSName nsName, NSType nsType, Values nodeValues) {
        super(nsPackage, nsName, nsType, null);
    }
}
