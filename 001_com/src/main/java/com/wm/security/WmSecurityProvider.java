package com.wm.security;

import java.security.Provider;
import java.security.Security;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The JCA providers of hardware security modules: the provider that the private keys of a key
 * class are used with.
 */
public final class WmSecurityProvider {

    private static final Map<String, String> providerForKey = new ConcurrentHashMap<>();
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

    /** Uses the provider for the private keys of the class. */
    public static void registerProviderForKey(String keyClassName, String providerName) {
        providerForKey.put(keyClassName, providerName);
        if (debug)
            System.out.println("WmSecurityProvider: keys of " + keyClassName + " use provider " + providerName);
    }

    /** The provider registered for the key's class, or null. */
    public static String getProviderForKey(String keyClassName) {
        return providerForKey.get(keyClassName);
    }
}
