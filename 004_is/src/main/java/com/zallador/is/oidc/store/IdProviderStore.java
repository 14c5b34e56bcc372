package com.zallador.is.oidc.store;

import com.zallador.is.oidc.IdProvider;

import java.util.Map;
import java.util.TreeMap;

/**
 * The OpenID Connect identity providers configured on the server, by name. Outside sign-in
 * services are not part of this server, so none is configured and the store is empty.
 */
public final class IdProviderStore {

    private static final Map<String, IdProvider> providers = new TreeMap<>();

    private IdProviderStore() {
    }

    /** The provider of that name, or null when none is configured. */
    public static synchronized IdProvider getProvider(String name) {
        return name == null ? null : providers.get(name);
    }

    public static synchronized String[] getProviderNames() {
        return providers.keySet().toArray(new String[0]);
    }
}
