package com.zallador.is.wpm.api;

import com.zallador.is.wpm.CoreManager;

/**
 * Entry point to the core API.
 */
public final class API {

    private API() {
    }

    /**
     * Returns the core API implementation.
     *
     * @return the shared {@link ICoreAPI} instance
     */
    public static ICoreAPI get() {
        return CoreManager.instance();
    }
}
