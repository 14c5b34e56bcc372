/*
 * Provides the OAuth caches by name from the Ehcache manager that CacheManagerUtil names for
 * "Core", with one getter per fixed cache name. Every getter goes through getEhcache, so any of
 * them returns null when no such manager exists or the manager holds no cache under that name.
 * loadILiveOAuthCaches builds a per-tenant cache name and, if no cache has that name yet, creates
 * a clustered cache for it. It then registers a database writer for some cache kinds and runs a
 * full OAuthCacheV2Loader load.
 */
package com.zallador.is.oauth.cachev2;

import com.zallador.is.oauth.cache.OAuthCacheLoader;
import com.zallador.is.oauth.cache.db.DBOAuthPersistor;
import com.zallador.is.oauth.cachev2.db.AccessTokenWriter;
import com.zallador.is.oauth.cachev2.db.ClientRegistrationWriter;
import com.zallador.is.oauth.cachev2.db.RefreshTokenWriter;
import com.zallador.is.oauth.cachev2.db.ScopeDataWriter;
import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.cache.CacheManagerUtil;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Ehcache;
import net.sf.ehcache.config.CacheConfiguration;
import net.sf.ehcache.config.TerracottaConfiguration;

public class ISCacheHelper implements CacheHelper {

  /**
   * These names are the keys the getters pass to the cache manager; in iLive they become
   * tenant-specific by prefixing the tenant id and an underscore.
   */
  public static final String CLIENTCONFIG_CACHE_NAME = "OAuthClients";
  public static final String AUTHCODE_CACHE_NAME = "OAuthAuthCodes";
  public static final String TOKEN_CACHE_NAME = "OAuthTokens";
  public static final String ACCESSTOKEN_CACHE_NAME = "OAuthAccessTokens";
  public static final String REFRESHTOKEN_CACHE_NAME = "OAuthRefreshTokens";
  public static final String SCOPE_CACHE_NAME = "OAuthScope";
  public static final String PKCE_CACHE_NAME = "OAuthPKCE";

  /**
   * Looks up the manager on each call rather than holding it, so the result follows whatever
   * manager CacheManagerUtil currently returns; a missing manager yields null instead of an
   * exception.
   */
  private Ehcache getEhcache(String cacheName) {
    Ehcache cache = null;
    String cacheMgrName = CacheManagerUtil
        .generateCacheManagerName("Core");
    CacheManager cm = CacheManagerUtil.getCacheManager(cacheMgrName);
    if (cm != null) {
      cache = cm.getEhcache(cacheName);
    }
    return cache;
  }

  @Override
  public Ehcache getClientRegistrationCache() {
    return getEhcache(CLIENTCONFIG_CACHE_NAME);
  }

  @Override
  public Ehcache getAuthCodeCache() {
    return getEhcache(AUTHCODE_CACHE_NAME);
  }

  @Override
  public Ehcache getTokenCache() {
    return getEhcache(TOKEN_CACHE_NAME);
  }

  @Override
  public Ehcache getAccessTokenCache() {
    return getEhcache(ACCESSTOKEN_CACHE_NAME);
  }

  @Override
  public Ehcache getRefreshTokenCache() {
    return getEhcache(REFRESHTOKEN_CACHE_NAME);
  }

  @Override
  public Ehcache getScopeCache() {
    return getEhcache(SCOPE_CACHE_NAME);
  }

  @Override
  public Ehcache getPKCECache() {
    return getEhcache(PKCE_CACHE_NAME);
  }

  /**
   * Returns the tenant-specific name only when the server runs in iLive and the current invoke
   * state carries a tenant id; otherwise the given name comes back unchanged and nothing is
   * created.
   */
  private String loadILiveOAuthCaches(String cacheName) {
    InvokeState invokeState = InvokeState.getCurrentState();
    if (Server.inILive() && invokeState != null && invokeState.getTenantID() != null) {
      String tenantId = invokeState.getTenantID();
      // For tenant id "t1" and name "OAuthScope", this yields "t1_OAuthScope", which is also the
      // string the writer checks below compare against.
      cacheName = tenantId + "_" + cacheName;
      String cacheMgrName = CacheManagerUtil
          .generateCacheManagerName("Core");
      CacheManager cm = CacheManagerUtil.getCacheManager(cacheMgrName);
      // Creation, writer setup and loading run only the first time a tenant name is seen; later
      // calls just return the prefixed name.
      if (cm.getEhcache(cacheName) == null) {
        // Create the cache, specifying all of the config elements
        CacheConfiguration configuration = new CacheConfiguration();
        configuration.setName(cacheName);
        configuration.setMaxEntriesLocalHeap(1000L);
        configuration.setOverflowToOffHeap(false);
        configuration.setEternal(true);
        configuration.setTimeToLiveSeconds(5L);
        configuration.setTimeToIdleSeconds(2L);
        // Clusters the new cache through Terracotta with STRONG consistency.
        TerracottaConfiguration terracottaConfiguration = new TerracottaConfiguration();
        terracottaConfiguration.setClustered(true);
        terracottaConfiguration.setConsistency("STRONG");
        configuration.addTerracotta(terracottaConfiguration);
        Ehcache ehcache = new Cache(configuration);
        // Add the newly defined cache to cache manager.
        cm.addCache(ehcache);
        // Only the scope, client, access token and refresh token caches get a cache writer; auth
        // code, token and PKCE caches are created without one.
        if (cacheName.equals(tenantId + "_" + SCOPE_CACHE_NAME)) {
          // Register a cache writer to the ehcache.
          ehcache.registerCacheWriter(new ScopeDataWriter());
        }
        if (cacheName.equals(tenantId + "_" + CLIENTCONFIG_CACHE_NAME)) {
          // Register a cache writer to the ehcache.
          ehcache.registerCacheWriter(new ClientRegistrationWriter());
        }
        if (cacheName.equals(tenantId + "_" + ACCESSTOKEN_CACHE_NAME)) {
          // Register a cache writer to the ehcache.
          ehcache.registerCacheWriter(new AccessTokenWriter());
        }
        if (cacheName.equals(tenantId + "_" + REFRESHTOKEN_CACHE_NAME)) {
          // Register a cache writer to the ehcache.
          ehcache.registerCacheWriter(new RefreshTokenWriter());
        }
        // The loader fills the caches that its CacheHelper returns, reading everything through a
        // new DBOAuthPersistor. Any failure is only logged, so the cache stays registered and the
        // prefixed name is still returned.
        try {
          DBOAuthPersistor p = new DBOAuthPersistor();
          OAuthCacheLoader cacheLoader = new OAuthCacheV2Loader(p);
          cacheLoader.loadCaches();
        } catch (Exception e) {
          Server.logError(e);
        }
      }

    }
    // Callers receive this name, not the cache itself, and use it to reach the tenant cache.
    return cacheName;
  }

}
