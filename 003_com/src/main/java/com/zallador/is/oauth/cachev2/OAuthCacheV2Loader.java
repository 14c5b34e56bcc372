/*
 * Fills the OAuth caches from an OAuthPersistor, either in bulk or one token at a time. The bulk
 * loaders hand the persistor a callback whose process method puts each record into a cache, keyed
 * by that record's id. Because Ehcache's put replaces an element with an equal key, a repeated id
 * keeps the last record. The lazy loaders fetch one access or refresh token and also cache its
 * base token and its paired token when ConfigStore does not already have them. All cache access
 * goes through the CacheHelper that getHelper resolves once and then reuses.
 */
package com.zallador.is.oauth.cachev2;

import com.zallador.is.oauth.ConfigStore;
import com.zallador.is.oauth.cache.OAuthCacheLoader;
import com.zallador.is.oauth.cache.OAuthPersistor;
import com.zallador.is.oauth.cache.db.CacheCallbackHandler;
import com.zallador.is.oauth.config.AccessToken;
import com.zallador.is.oauth.config.ClientRegistration;
import com.zallador.is.oauth.config.RefreshToken;
import com.zallador.is.oauth.config.Scope;
import com.zallador.is.oauth.config.Token;
import com.wm.util.JournalLogger;

import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;

public class OAuthCacheV2Loader implements OAuthCacheLoader {

  private OAuthPersistor persistor;
  /**
   * Stays null until the first getHelper call, which sets it for the rest of this loader's life.
   */
  private CacheHelper helper = null;

  public OAuthCacheV2Loader(OAuthPersistor inPersistor) {
    persistor = inPersistor;
  }

  @Override
  public void loadCaches() throws Exception {
    // Boolean.getBoolean is true only when the JVM system property is set to "true", ignoring
    // case. When the property is absent, only scopes and client registrations are loaded here, and
    // tokens come in later through loadAccessToken and loadRefreshToken.
    boolean lazyLoadDisabled = Boolean.getBoolean("watt.server.oauth.tokencache.disableLazyLoad");
    loadScopeData();
    loadClientRegistrations();
    if (lazyLoadDisabled) {
      loadTokens();
      loadAccessTokens();
      loadRefreshTokens();
    }
  }

  /**
   * Takes the helper from ConfigStoreV2 when the active ConfigStore is one. Otherwise it falls
   * back to a new ISCacheHelper and logs a journal error naming the expected class and the actual
   * store class.
   */
  public CacheHelper getHelper() {
    if (helper == null) {
      ConfigStore cfgStore = ConfigStore.getInstance();
      if (cfgStore instanceof ConfigStoreV2) {
        helper = ((ConfigStoreV2) cfgStore).getCacheHelper();
      } else {
        helper = new ISCacheHelper();
        JournalLogger.logError(12, 10, ConfigStoreV2.class.getName(),
            cfgStore.getClass().getName());
      }
    }
    return helper;
  }

  @Override
  public void loadClientRegistrations() throws Exception {
    persistor.loadClientRegistrations(new CacheCallbackHandler<ClientRegistration>() {
      // This field initializer runs once, when the handler is created and before the persistor
      // calls process. So the cache is looked up once per load, not once per record.
      Ehcache cache = getHelper().getClientRegistrationCache();

      @Override
      public void process(ClientRegistration clientRegistration) {
        Element element = new Element(clientRegistration.getClientId(), clientRegistration);
        cache.put(element);
      }
    });
  }

  @Override
  public void loadScopeData() throws Exception {
    persistor.loadScopeData(new CacheCallbackHandler<Scope>() {
      Ehcache cache = getHelper().getScopeCache();

      @Override
      public void process(Scope scopeData) {
        Element element = new Element(scopeData.getName(), scopeData);
        cache.put(element);
      }
    });
  }

  @Override
  public void loadTokens() throws Exception {
    persistor.loadTokens(new CacheCallbackHandler<Token>() {
      Ehcache cache = getHelper().getTokenCache();

      @Override
      public void process(Token token) {
        Element element = new Element(token.getTokenId(), token);
        cache.put(element);
      }
    });
  }

  @Override
  public void loadAccessTokens() throws Exception {
    persistor.loadAccessToken(new CacheCallbackHandler<AccessToken>() {
      Ehcache cache = getHelper().getAccessTokenCache();

      @Override
      public void process(AccessToken token) {
        Element element = new Element(token.getAccessTokenId(), token);
        // A negative TTL leaves the element on the cache's own expiry settings. A value of, say,
        // 3600 makes this element expire 3600 seconds after it is put.
        int ttl = ConfigStore.getInstance().getAccessTokenTTL(token);
        if (ttl >= 0) {
          element.setTimeToLive(ttl);
        }
        cache.put(element);
      }
    });
  }

  @Override
  public void loadRefreshTokens() throws Exception {
    persistor.loadRefreshToken(new CacheCallbackHandler<RefreshToken>() {
      Ehcache cache = getHelper().getRefreshTokenCache();

      @Override
      public void process(RefreshToken token) {
        Element element = new Element(token.getRefreshTokenId(), token);
        cache.put(element);
      }
    });
  }

  // Lazily loads an access token from the persistor, together with its base
  // token and refresh token when these are not cached yet.
  @Override
  public void loadAccessToken(String accessTokenId) throws Exception {
    // The lazy loader returns a plain Object. A null result, meaning the persistor found no such
    // access token, ends the call with nothing cached.
    AccessToken accessToken =
        (AccessToken) persistor.getLazyAccessTokenLoader().apply(accessTokenId);
    if (accessToken == null) {
      return;
    }
    // Make sure the token is present for the access token
    Token token = ConfigStore.getInstance().getToken(accessToken.getTokenId());
    if (token == null) {
      token = (Token) persistor.getLazyTokenLoader().apply(accessToken.getTokenId());
      if (token != null) {
        Element element = new Element(token.getTokenId(), token);
        getHelper().getTokenCache().put(element);
      }
    }
    // Without a base token the access token is never cached. Its base is set before the put, so
    // the cached value already carries it.
    if (token == null) {
      return;
    }
    accessToken.setBaseToken(token);
    Element element = new Element(accessToken.getAccessTokenId(), accessToken);
    int ttl = ConfigStore.getInstance().getAccessTokenTTL(accessToken);
    if (ttl >= 0) {
      element.setTimeToLive(ttl);
    }
    getHelper().getAccessTokenCache().put(element);
    // Make sure the refresh token of the token is cached as well

    String refreshTokenId = token.getRefreshTokenId();
    // The refresh token is fetched and cached only when the base token names one and ConfigStore
    // cannot supply it. The element variable is reused for this put.
    if (refreshTokenId != null) {
      RefreshToken refreshToken = ConfigStore.getInstance().getRefreshToken(refreshTokenId);
      if (refreshToken == null) {
        refreshToken = (RefreshToken) persistor.getLazyRefreshTokenLoader().apply(refreshTokenId);
        if (refreshToken != null) {
          element = new Element(refreshToken.getRefreshTokenId(), refreshToken);
          getHelper().getRefreshTokenCache().put(element);
        }
      }
    }
  }

  @Override
  public void loadRefreshToken(String refreshTokenId) throws Exception {
    RefreshToken refreshToken =
        (RefreshToken) persistor.getLazyRefreshTokenLoader().apply(refreshTokenId);
    if (refreshToken == null) {
      return;
    }
    // Make sure the token is present for the access token and refresh token
    Token token = ConfigStore.getInstance().getToken(refreshToken.getTokenId());
    CacheHelper helper = getHelper();
    if (token == null) {
      token = (Token) persistor.getLazyTokenLoader().apply(refreshToken.getTokenId());
      if (token != null) {
        Element element = new Element(token.getTokenId(), token);
        helper.getTokenCache().put(element);
      }
    }
    if (token == null) {
      return;
    }
    // The paired access token is loaded only on a ConfigStore miss, and it is given its base token
    // and TTL the same way as in loadAccessToken. If the persistor also lacks it, the refresh
    // token is still cached below.
    AccessToken accessToken = ConfigStore.getInstance().getAccessToken(token.getAccessTokenId());
    if (accessToken == null) {
      accessToken =
          (AccessToken) persistor.getLazyAccessTokenLoader().apply(token.getAccessTokenId());
      if (accessToken != null) {
        accessToken.setBaseToken(token);
        Element element = new Element(accessToken.getAccessTokenId(), accessToken);
        int ttl = ConfigStore.getInstance().getAccessTokenTTL(accessToken);
        if (ttl >= 0) {
          element.setTimeToLive(ttl);
        }
        helper.getAccessTokenCache().put(element);
      }
    }

    // The refresh token is put last, and only when a base token was found.
    Element element = new Element(refreshToken.getRefreshTokenId(), refreshToken);
    helper.getRefreshTokenCache().put(element);
  }

}
