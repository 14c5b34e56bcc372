package com.zallador.msc;

/**
 * The optional features of the server installation (such as a central user directory, "CDS").
 * This server is built without any of them, so none is available.
 */
public final class Features {

    private Features() {
    }

    public static boolean isAvailable(String feature) {
        return false;
    }
}
