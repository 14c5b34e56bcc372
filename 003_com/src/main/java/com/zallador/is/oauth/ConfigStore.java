package com.zallador.is.oauth;

import com.zallador.is.oauth.cache.OAuthCacheLoader;
import com.zallador.is.oauth.cache.OAuthPersistor;
import com.zallador.is.oauth.cachev2.ConfigStoreV2;
import com.zallador.is.oauth.cachev2.OAuthCacheV2Loader;
import com.zallador.is.oauth.cachev3.ConfigStoreV3;
import com.zallador.is.oauth.cachev3.OAuthCacheV3Loader;
import com.zallador.is.oauth.config.AccessToken;
import com.zallador.is.oauth.config.AuthCode;
import com.zallador.is.oauth.config.ClientRegistration;
import com.zallador.is.oauth.config.PKCEData;
import com.zallador.is.oauth.config.RefreshToken;
import com.zallador.is.oauth.config.Scope;
import com.zallador.is.oauth.config.Token;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.cache.config.CacheManagerConfig;
import com.wm.data.IData;
import com.wm.util.JournalLogger;

import java.util.List;

/**
 * Base for the OAuth store. One shared instance is chosen by CacheManagerConfig.isTCDB(): V3 when
 * true, otherwise V2. Subclasses supply the storage operations.
 */
public abstract class ConfigStore {

	protected ConfigStore() {}

	private static ConfigStore instance;

	private OAuthPersistor persistor;
	private OAuthCacheLoader cacheLoader;

	/**
	 * Sets the OAuthPersistor that should be used when storing/loading OAuth configuration(s).
	 *
	 * @param inPersistor the persistor to use
	 *
	 */
	public void setPersistor(OAuthPersistor inPersistor)
	{
		// A null argument is ignored and the previous persistor kept.
		if(inPersistor != null)
		{
			persistor = inPersistor;
		}
	}

	/**
	 * Get the current OAuthPersistor.
	 *
	 * @return the persistor that is being used.
	 *
	 */
	public OAuthPersistor getPersistor()
	{
		return persistor;
	}

	/**
	 * Get the current OAuth load cache in use.
	 *
	 * @return the cache in use.
	 *
	 */
	public OAuthCacheLoader getCacheLoader() {
		return cacheLoader;
	}

	/**
	 *
	 * Get the singleton instance of the ConfigStore implementation.
	 *
	 */
	public static synchronized ConfigStore getInstance()
	{
		// The store is created on the first call, and later calls return that same object.
		if (instance == null)
		{
			instance = createStore();
			if (instance == null)
			{
				JournalLogger.log(10, 10, JournalLogger.WARNING);
			}
		}

		return instance;
	}

	/**
	 * Conditionally create the appropriate store instance (V2 or V3).
	 *
	 */
	private static ConfigStore createStore() {

		if (CacheManagerConfig.isTCDB()) {
			return new ConfigStoreV3();
		}
		else {
			return new ConfigStoreV2();
		}
	}

	/**
	 * Initializes the cache loader (V2 or V3) backed by the current persistor.
	 *
	 */
	protected void initLoader()
	{
		// Uses the same isTCDB test as createStore so loader and store versions match. The loader
		// wraps the persistor current at this call, so setPersistor must run first. On failure the
		// error is logged and cacheLoader keeps its earlier value.
		try {
			if (CacheManagerConfig.isTCDB()) {
				cacheLoader = new OAuthCacheV3Loader(persistor);
			} else {
				cacheLoader = new OAuthCacheV2Loader(persistor);
			}
     }
		 catch (Exception e)
     {
       JournalLogger.log(11, 10, JournalLogger.WARNING, instance.getClass().getName(), e);
     }
	}

	/**
	 * Gets whether the given namespace is in scope of the given scope.
	 *
	 * @param nsName the name of the resource being checked
	 * @param scopeName the name of the scope to check in
	 *
	 * @return a flag indicating if nsName is in scope.
	 *
	 */
	public boolean resourceInScope(String nsName, String scopeName) throws ServiceException
	{
		// An unknown scope name leaves this false.
		boolean inScope = false;

		Scope scope = getScopeMapping(scopeName);
		if (scope != null)
		{
			String[] values = scope.getValues();
			for (String name : values)
			{
				// A value with ':' after its first character names one exact resource. Any other
				// value is a prefix. For example, "pub.flow" matches "pub.flow:debugLog", but
				// "pub.flow:debugLog" matches only itself.
				if (name.indexOf(':') > 0)
				{
					if (nsName.equals(name))
					{
						inScope = true;
						break;
					}
				}
				else
				{
					if (nsName.startsWith(name))
					{
						inScope = true;
						break;
					}
				}
			}

		}
		return inScope;
	}

	/**
	 * Gets the time to live of the given access token in seconds.
	 *
	 * @param accessToken the access token to check
	 *
	 * @return the access tokens time to live in seconds
	 *
	 */
	public int getAccessTokenTTL(AccessToken accessToken)
	{
		// -1 marks a token that never expires and is returned unchanged.
		if (accessToken.getExpireTime() == -1)
		{
			return -1;
		}

		// Expire time and clock are in milliseconds, and the division truncates to whole seconds.
		// For example, 2500 ms left gives 2.
		long ttl = accessToken.getExpireTime() - System.currentTimeMillis();
		if (ttl > 0)
		{
			return (int) (ttl / 1000);
		}
		else
		{
			// An expired token still reports 1, never 0 or a negative value, so -1 stays reserved
			// for no expiry.
			return 1; // 1 second to live
		}
	}

	public abstract void init() throws Exception;

	public abstract ClientRegistration getClientRegistration(String clientId);

	public abstract void storeClientRegistration(String clientId, ClientRegistration clientRegistration);

	public abstract void removeClientRegistration(String clientId) throws Exception;

	public abstract IData[] listClientRegistrations();

	public abstract ClientRegistration getClientRegUsingClientName(String clientName, String owner);

	public abstract AuthCode getAuthCode(String code);

	public abstract void storeAuthCode(String code, AuthCode authCode);

	public abstract void removeAuthCode(String code);

	public abstract PKCEData getPKCEData(String code);

	public abstract void storePKCEData(String code, PKCEData pkceData);

	public abstract void removePKCEData(String code);

	public abstract void removeAllTokensForAuthCode(String code) throws Exception;

	public abstract Token getToken(String code);

	public abstract void storeToken(String tokenId, Token token);

	public abstract void removeToken(String tokenId) throws Exception;

	public abstract AccessToken getAccessToken(String tokenId);

	public abstract void storeAccessToken(String tokenId, AccessToken accessToken);

	public abstract void putAccessTokenToCache(String tokenId, AccessToken accessToken);

	public abstract boolean isScopeInUse(String scopeName);

	public abstract void removeAccessToken(String tokenId);

	public abstract void removeAccessToken(AccessToken accessToken, boolean dbOnly) throws Exception;

	public abstract void removeRefreshToken(RefreshToken refreshToken) throws Exception;

	public abstract RefreshToken getRefreshToken(String tokenId);

	public abstract void storeRefreshToken(String tokenId, RefreshToken refreshToken);

	public abstract void removeRefreshToken(String tokenId);

	public abstract void storeScopeMapping(String scopeName, Scope scope);

	public abstract Scope getScopeMapping(String scopeName);

	public abstract void removeScopeMapping(String scopeName);

	public abstract List<Scope> listScopeMappings();

	public abstract void removeAllScopeMappings();

	public abstract void removeAllTokens() throws Exception;

	public abstract IData[] listTokens(String clientId);

	public abstract IData[] listAccessTokens(String clientId);

	public abstract IData[] listRefreshTokens(String clientId);

	public abstract void removeExpiredAccessTokens(int limit) throws Exception;

}
