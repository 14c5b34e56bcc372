/*
 * Stands in for a field node that is not loaded, keeping its package, name and type.
 */
package com.wm.app.b2b.client.ns;

import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSType;

/**
 * An offline stub for <code>NSField</code>, with the field's role.
 */
public class NSFieldStub extends NSNodeStub {

    /**
     * Stays 0 until setRole is called; the stub never derives it itself.
     */
    private byte role;

    public NSFieldStub(NSPackage nsPackage, NSName nsName, NSType nsType) {
        super(nsPackage, nsName, nsType, null);
    }

    public void setRole(byte role) {
        this.role = role;
    }

    public byte getRole() {
        return role;
    }
}
