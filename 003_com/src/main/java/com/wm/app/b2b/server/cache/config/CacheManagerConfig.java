package com.wm.app.b2b.server.cache.config;

/** The settings of the server's cache managers. */
public class CacheManagerConfig extends CacheManagerConfigBase {

    /** This server's caches are local; no cluster of cache managers is online. */
    public static boolean isClusterOnline() {
        return false;
    }
}
