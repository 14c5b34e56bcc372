package com.zallador.is.oauth.cachev2;

import net.sf.ehcache.Ehcache;

/** The caches that hold the OAuth data. */
public interface CacheHelper {

    Ehcache getClientRegistrationCache();

    Ehcache getAuthCodeCache();

    Ehcache getTokenCache();

    Ehcache getAccessTokenCache();

    Ehcache getRefreshTokenCache();

    Ehcache getScopeCache();

    Ehcache getPKCECache();
}
