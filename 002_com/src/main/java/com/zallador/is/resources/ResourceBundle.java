package com.zallador.is.resources;

import com.wm.app.b2b.server.BundleUtil;

/** Finds the server's message bundles by name, in the default locale. */
public final class ResourceBundle {

    private ResourceBundle() {
    }

    public static java.util.ResourceBundle getBundle(String name) {
        return BundleUtil.getBundle(name);
    }
}
