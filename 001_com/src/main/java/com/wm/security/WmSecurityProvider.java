package com.wm.security;

import java.security.Provider;
import java.security.Security;

/**
 * The JCA providers of hardware security modules.
 */
public final class WmSecurityProvider {

    private static boolean debug;

    private WmSecurityProvider() {
    }

    /** The installed provider of the name. */
    public static Provider getInstance(String providerName) {
        Provider p = Security.getProvider(providerName);
        if (p == null)
            throw new IllegalArgumentException("Security provider " + providerName + " is not installed");
        return p;
    }

    public static void setDebug(boolean on) {
        debug = on;
    }

    /** Reports, when debugging, that the private keys of the class use the provider. */
    public static void registerProviderForKey(String keyClassName, String providerName) {
        if (debug)
            System.out.println("WmSecurityProvider: keys of " + keyClassName + " use provider " + providerName);
    }
}
