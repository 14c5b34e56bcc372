package com.wm.app.b2b.server.cache.config;

import com.wm.util.Config;

/**
 * Class to hold attributes common to Ehcache and Terracotta Store configurations
 */
public class CacheManagerConfigBase {
    public static final String KEY_CACHE_TCDB_ENABLED = "watt.server.cache.TCDB.enabled";

    /**
     * Utility to test the value of the configuration property indicating whether Terracotta Store is enabled for the
     * caching component
     *
     * @return {@code true} if Terracotta store is enabled; {@code false} otherwise
     */
    public static boolean isTCDB() {
        // An absent property counts as disabled, so Terracotta Store stays off unless the property
        // is set to true.
        return Config.getBooleanProperty(false, KEY_CACHE_TCDB_ENABLED);
    }
}
