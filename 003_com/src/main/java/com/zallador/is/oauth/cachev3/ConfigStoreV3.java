package com.zallador.is.oauth.cachev3;

import com.zallador.is.oauth.cachev2.ConfigStoreV2;

/**
 * The OAuth store of a server whose caches are kept in the shared store
 * (watt.server.cache.TCDB.enabled): the same cache-coherent store, over the caches of the Core
 * cache manager that the shared configuration defines.
 */
public class ConfigStoreV3 extends ConfigStoreV2 {
}
