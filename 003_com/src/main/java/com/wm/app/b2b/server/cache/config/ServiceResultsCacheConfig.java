package com.wm.app.b2b.server.cache.config;

import com.wm.util.Config;
import com.wm.util.Strings;

import java.io.IOException;

public class ServiceResultsCacheConfig {
    public static final String CACHE_MGR_NAME = "ZallaDor.IS.Services";
    public static final String CACHE_NAME = "ServiceResults";

    public static final String SERVICE_RESULTS_CACHE_MANAGER_NAME_PROP = "watt.server.serviceResults.cacheManager";
    public static final String SERVICE_RESULTS_CACHE_NAME_PROP = "watt.server.serviceResults.cache";
    public static final String SERVICE_RESULTS_CACHE_COPY_ON_READ_PROP = "watt.server.serviceResults.copyOnRead";
    public static final String SERVICE_RESULTS_CACHE_COPY_ON_WRITE_PROP = "watt.server.serviceResults.copyOnWrite";

    /**
     * Utility method to retrieve the name of the service results cache manager
     *
     * @return name of the cache manager
     */
    public static String getServiceResultsCacheManagerName() {
        String cmName = Config.getProperty(SERVICE_RESULTS_CACHE_MANAGER_NAME_PROP);
        // A blank property falls back to the default manager name, so an unset property yields the
        // built-in name.
        if (Strings.isBlank(cmName)) {
            cmName = CACHE_MGR_NAME;
        }
        return cmName;
    }

    /**
     * Utility method to retrieve the name of the service results cache.
     *
     * @return name of the cache
     */
    public static String getServiceResultsCacheName() {
        String cacheName = Config.getProperty(SERVICE_RESULTS_CACHE_NAME_PROP);
        if (Strings.isBlank(cacheName)) {
            cacheName = CACHE_NAME;
        }
        return cacheName;
    }

    /**
     * Utility method to retrieve the name of the service results dataset manager
     *
     * @return name of the dataset manager
     */
    public static String getServiceResultsDatasetManagerName() {
        // Unlike the cache names, the dataset names are fixed and ignore the configuration
        // properties.
        return CACHE_MGR_NAME;
    }

    /**
     * Utility method to retrieve the name of the service results dataset
     *
     * @return name of the dataset
     */
    public static String getServiceResultsDatasetName() {
        return CACHE_NAME;
    }

    /**
     * Utility method to check if the cache name and cache manager name are set to default
     *
     * @return return true if cache manager name and cache name are default
     */
    public static boolean isDefaultServiceResultsCache() {
        String cmName = getServiceResultsCacheManagerName();
        String cacheName = getServiceResultsCacheName();
        // True only when both names equal the defaults. Overriding either property, even to a
        // different manager with the default cache name, gives false.
        if (cmName != null && CACHE_MGR_NAME.equals(cmName) && cacheName != null && CACHE_NAME.equals(cacheName)) {
            return true;
        }
        return false;
    }

    /**
     * Utility method to update the copyOnReadWrite settings at cache level
     *
     * @param cmName    cache manager name
     * @param cacheName cache name
     * @return return true if cache configurations were updated successfully
     * @throws IOException if the cache configuration could not be updated
     */
    public static boolean updateCopyOnReadWrite(String cmName, String cacheName) throws IOException {
        // Both copy settings default to true when their property is absent.
        boolean copyOnRead = Config.getBooleanProperty(true, SERVICE_RESULTS_CACHE_COPY_ON_READ_PROP);
        boolean copyOnWrite = Config.getBooleanProperty(true, SERVICE_RESULTS_CACHE_COPY_ON_WRITE_PROP);
        // The returned flag and any IOException come from EhcacheConfigUtil unchanged.
        return EhcacheConfigUtil.updateCacheConfigForCopyOnReadWrite(cmName, cacheName, copyOnRead, copyOnWrite);
    }
}
