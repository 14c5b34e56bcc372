package com.zallador.is.oauth.cachev2;

import com.zallador.is.oauth.ConfigStore;
import com.zallador.is.oauth.OAuthUtil;
import com.zallador.is.oauth.cache.db.DBOAuthPersistor;
import com.zallador.is.oauth.cachev2.db.AccessTokenCacheEventListener;
import com.zallador.is.oauth.cachev2.db.AccessTokenWriter;
import com.zallador.is.oauth.cachev2.db.ClientRegistrationWriter;
import com.zallador.is.oauth.cachev2.db.RefreshTokenWriter;
import com.zallador.is.oauth.cachev2.db.ScopeDataWriter;
import com.zallador.is.oauth.config.AccessToken;
import com.zallador.is.oauth.config.AuthCode;
import com.zallador.is.oauth.config.ClientRegistration;
import com.zallador.is.oauth.config.PKCEData;
import com.zallador.is.oauth.config.RefreshToken;
import com.zallador.is.oauth.config.Scope;
import com.zallador.is.oauth.config.Token;
import com.zallador.is.resources.OAuthErrorBundle;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.cache.CacheManagerUtil;
import com.wm.data.IData;
import com.wm.util.Config;
import com.wm.util.JournalLogger;
import com.wm.util.Strings;

import java.util.ArrayList;
import java.util.List;

import net.sf.ehcache.CacheException;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;
import net.sf.ehcache.writer.CacheWriter;

/**
 * A cache coherent implementation of a config store for OAuth using database persistence
 */
public class ConfigStoreV2 extends ConfigStore {

	private CacheHelper cacheHelper;

	/**
	 * init
	 *
	 */
	public synchronized void init() throws Exception {
		// This uses ISCacheHelper by default; the private overload accepts any CacheHelper.
		CacheHelper cacheHelper = new ISCacheHelper();
		init(cacheHelper);
	}

	/**
	 * init
	 *
	 */
	private synchronized void init(CacheHelper cacheHelper) throws Exception {

		setCacheHelper(cacheHelper);

		// A persistor that was already set is kept; a DBOAuthPersistor is created only when none
		// exists.
		if (getPersistor() == null) {
			DBOAuthPersistor persistor = new DBOAuthPersistor();
			setPersistor(persistor);
		}

		initLoader();

		// Writers are registered after the loader is initialized and before loadCaches runs.
		registerWriters();

		getCacheLoader().loadCaches();
	}

	/**
	 * Registers the writers with the caches
	 *
	 * @throws Exception
	 */
	private void registerWriters() throws Exception {
		// Writer registration requires the "Core" cache manager. Without it, init fails with a
		// ServiceException carrying the bundle message.
		String cacheMgrName = CacheManagerUtil.generateCacheManagerName("Core");
		CacheManager cacheManager = CacheManagerUtil.getCacheManager(cacheMgrName);
		if (cacheManager == null) {
			String msg = new OAuthErrorBundle().getString("ISS.0010.9016");
			throw new ServiceException(msg);
		}

		// Register DB writers with relevant caches
		registerWriter(cacheHelper.getClientRegistrationCache(), new ClientRegistrationWriter());
		registerWriter(cacheHelper.getScopeCache(), new ScopeDataWriter());
		registerWriter(cacheHelper.getAccessTokenCache(), new AccessTokenWriter());

		// listener for sweeping events.
		cacheHelper.getAccessTokenCache().getCacheEventNotificationService().registerListener(new AccessTokenCacheEventListener());
		registerWriter(cacheHelper.getRefreshTokenCache(), new RefreshTokenWriter());
	}

	/**
	 * Registers the supplied cache writer with the relevant cache
	 *
	 * @param cache
	 * @param writer
	 */
	private void registerWriter(Ehcache cache, CacheWriter writer) {
		cache.registerCacheWriter(writer);
	}

	/**
	 * Returns the client registration data associated with the supplied client id.
	 *
	 * @param clientId
	 */
	public ClientRegistration getClientRegistration(String clientId) {
		Ehcache cache = getCacheHelper().getClientRegistrationCache();

		Element element = cache.get(clientId);
		ClientRegistration client = null;
		if (element != null) {
			client = (ClientRegistration) element.getObjectValue();
		}

		return client;
	}

	/**
	 * Executes a put with writer operation
	 *
	 * @param cache
	 * @param key
	 * @param element
	 * @return boolean
	 */
	private boolean putWithWriter(Ehcache cache, String key, Element element) {
		boolean success = false;
		// The previous element is read before the write so that a failed writer can be rolled back
		// to exactly what the cache held before.
		Element prevElement = cache.get(key);
		try {
			cache.putWithWriter(element);
			success = true;
		}
		catch (CacheException ce) {
			success = false;
			if (prevElement != null) {
				// On writer failure, the old element is restored if one existed; otherwise the new
				// key is removed, so the cache never keeps a value the writer rejected.
				cache.put(prevElement);
			}
			else {
				cache.remove(key);
			}
			// The exception is rethrown after the rollback, so a caller only reaches its
			// setUpdate(true) call when the writer succeeded.
			throw ce;
		}
		return success;
	}

	/**
	 * Executes a remove with writer operation
	 *
	 * @param cache
	 * @param key
	 * @return boolean
	 */
	private boolean removeWithWriter(Ehcache cache, String key) {
		boolean success = false;
		// Only keys currently present are sent through the writer; an absent key returns false and
		// the writer is never invoked.
		Element element = cache.get(key);
		if (element != null) {
			try {
				cache.removeWithWriter(key);
				success = true;
			}
			catch (CacheException ce) {
				success = false;
				// If the writer fails, the removed element is put back so the cache still matches
				// what was persisted.
				cache.put(element);
				throw ce;
			}
		}
		return success;
	}

	/**
	 * Stores the supplied client registration data.
	 *
	 * @param clientId
	 * @param clientRegData
	 */
	public void storeClientRegistration(String clientId, ClientRegistration clientRegData) {
		Ehcache cache = getCacheHelper().getClientRegistrationCache();

		Element element = new Element(clientId, clientRegData);
		if (putWithWriter(cache, clientId, element)) {
			clientRegData.setUpdate(true);
		}
	}

	/**
	 * Removes the client registration data associated with the supplied
	 * client id. This method also removes the tokens
	 * associated with the supplied client id.
	 *
	 * @param clientId
	 */
	public void removeClientRegistration(String clientId) throws Exception {
		Ehcache cache = getCacheHelper().getClientRegistrationCache();
		// Associated tokens are removed even when no registration was cached under this id.
		removeWithWriter(cache, clientId);

		// We need to clean up all OAuth tokens associated with the supplied client id.
		removeClientTokensFromCache(clientId);
	}

	/**
	 * Removes any client associated tokens from cache
	 *
	 * @param clientId
	 * @throws Exception
	 */
	private void removeClientTokensFromCache(String clientId) throws Exception {
		Ehcache cache = getCacheHelper().getTokenCache();

		List<String> keys = getCacheKeys(cache);
		List<String> tokens = new ArrayList<String>();
		// Matching token ids are collected first and removed in a second loop, because removeToken
		// also changes the token cache.
		if (keys.size() > 0) {
			for (String key : keys) {
				Element element = cache.get(key);
				if (element == null) continue;
				Token token = (Token) element.getObjectValue();
				if (token.getClientId().equals(clientId)) {
					tokens.add(token.getTokenId());
				}
			}
		}

		for (String tokenId : tokens) {
			removeToken(tokenId);
		}
	}

	/**
	 * Lists all client registrations
	 *
	 * @return IData[]
	 */
	public IData[] listClientRegistrations() {
		List<IData> clients = null;
		Ehcache cache = getCacheHelper().getClientRegistrationCache();
		List<String> keys = getCacheKeys(cache);
		IDataMap map;
		if (keys.size() > 0) {
			clients = new ArrayList<IData>(keys.size());
			for (String key : keys) {
				Element element = cache.get(key);

				map = new IDataMap();
				ClientRegistration reg = (ClientRegistration) element.getObjectValue();
				reg.getAsMap(map);
				clients.add(map.getIData());
			}
		}

		if (clients != null) {
			IData[] clientsArray = new IData[clients.size()];
			return clients.toArray(clientsArray);
		}

		// When no registrations exist, this returns null rather than an empty array.
		return null;
	}

	/**
	 * Gets the client registration data associated with the supplied
	 * client name and version. Returns null if a client could not be found
	 * with the supplied client name. Both the clientName and the version are
	 * required as the client name,version combination pair is a
	 * unique key.
	 *
	 * @param clientName    The name of the client
	 * @param version        The version of the client
	 * @return ClientRegistration
	 */
	public ClientRegistration getClientRegUsingClientName(String clientName, String version) {
		Ehcache cache = getCacheHelper().getClientRegistrationCache();
		List<String> keys = getCacheKeys(cache);
		if (keys.size() > 0) {
			for (String key : keys) {
				Element element = cache.get(key);
				ClientRegistration reg = (ClientRegistration) element.getObjectValue();
				// Both name and version are compared case-insensitively, and the first match in
				// key order is returned.
				if (reg.getName().equalsIgnoreCase(clientName) && reg.getVersion().equalsIgnoreCase(version)) {
					return reg;
				}
			}
		}

		return null;
	}

	/**
	 * Gets the authorization code information associated with the supplied
	 * authorization code id.
	 *
	 * @param authCodeId
	 * @return AuthCode
	 */
	public AuthCode getAuthCode(String authCodeId) {
		Ehcache cache = getCacheHelper().getAuthCodeCache();

		Element element = cache.get(authCodeId);
		AuthCode config = null;
		if (element != null) {
			config = (AuthCode) element.getObjectValue();
		}

		return config;
	}

	/**
	 * Stores the supplied auth code information
	 *
	 * @param authCodeId
	 * @param authCodeInfo
	 */
	public void storeAuthCode(String authCodeId, AuthCode authCodeInfo) {
		Ehcache cache = getCacheHelper().getAuthCodeCache();

		Element element = new Element(authCodeId, authCodeInfo);
		// Ehcache time-to-live is in seconds; the auth code entry expires after the global auth
		// code lifetime.
		element.setTimeToLive(OAuthUtil.getGlobalAuthCodeLifetime());
		cache.put(element);
	}

	/**
	 * Removes the authorization code information associated with the
	 * supplied authorization code id.
	 *
	 * @param authCodeId
	 */
	public void removeAuthCode(String authCodeId) {
		Ehcache cache = getCacheHelper().getAuthCodeCache();
		cache.remove(authCodeId);
	}

	/**
	 * Returns the PKCE data associated with the supplied client id
	 *
	 * @param client_id
	 * @return PKCEData
	 */
	public PKCEData getPKCEData(String client_id) {

		Ehcache cache = getCacheHelper().getPKCECache();

		// Store, get and remove all derive the key through makePKCEKey, so they always address the
		// same entry.
		String key = PKCEData.makePKCEKey(client_id);
		Element element = cache.get(key);
		PKCEData data = null;
		if (element != null) {
			data = (PKCEData) element.getObjectValue();
		}

		return data;
	}

	/**
	 * Stores the PKCE data for the supplied client
	 *
	 * @param client_id
	 * @param pkceData
	 */
	public void storePKCEData(String client_id, PKCEData pkceData) {

		Ehcache cache = getCacheHelper().getPKCECache();

		String key = PKCEData.makePKCEKey(client_id);
		Element element = new Element(key, pkceData);
		// PKCE data uses the auth code lifetime, so it expires together with the code it belongs
		// to.
		element.setTimeToLive(OAuthUtil.getGlobalAuthCodeLifetime());
		cache.put(element);
	}

	/**
	 * Removes the PKCE data associated with the supplied client_id
	 *
	 * @param client_id
	 */
	public void removePKCEData(String client_id) {
		Ehcache cache = getCacheHelper().getPKCECache();
		String key = PKCEData.makePKCEKey(client_id);
		cache.remove(key);
	}

	/**
	 * Removes all tokens associated with the supplied authorization code.
	 *
	 * @param authCode
	 */
	public void removeAllTokensForAuthCode(String authCode) throws Exception {

		// A null or empty auth code returns without scanning, so tokens that have no auth code are
		// never matched.
		if (Strings.isEmpty(authCode)) {
			return;
		}

		Ehcache cache = getCacheHelper().getTokenCache();

		List<String> keys = getCacheKeys(cache);
		if (keys.size() > 0) {
			for (String key : keys) {
				Element element = cache.get(key);
				if (element == null) continue;
				Token token = (Token) element.getObjectValue();
				if (authCode.equals(token.getAuthCode())) {
					removeToken(token.getTokenId());
				}
			}
		}
	}

	/**
	 * @param tokenId
	 * @return Token
	 */
	public Token getToken(String tokenId) {
		Ehcache cache = getCacheHelper().getTokenCache();

		Element element = cache.get(tokenId);
		Token config = null;
		if (element != null) {
			config = (Token) element.getObjectValue();
		}

		return config;
	}

	/**
	 * Store the supplied token
	 *
	 * @param tokenId
	 * @param tokenInfo
	 */
	public void storeToken(String tokenId, Token tokenInfo) {
		Ehcache cache = getCacheHelper().getTokenCache();
		Element element = new Element(tokenId, tokenInfo);
		// This is a plain put with no writer, so storing a base token here does not persist it.
		cache.put(element);
	}

	/**
	 * Removes the auth-token associated with the supplied ID.
	 *
	 * @param tokenId
	 */
	public void removeToken(String tokenId) throws Exception {
		Ehcache cache = getCacheHelper().getTokenCache();

		// Order matters here. Dependent refresh and access tokens are removed through their
		// writers first, then the base token is deleted from the persistor, and last the cache
		// entry is removed.
		Token token = getToken(tokenId);
		if (token != null) {
			removeRefreshToken(token.getRefreshTokenId());
			removeAccessToken(token.getAccessTokenId());
			getPersistor().deleteToken(token);
		}

		// The cache key is removed even when no token was found under it.
		cache.remove(tokenId);
	}


	/**
	 * Gets the access token information associated with the supplied
	 * access token id
	 *
	 * @param accessTokenId
	 * @return AccessToken
	 */
	public AccessToken getAccessToken(String accessTokenId) {
		Ehcache cache = getCacheHelper().getAccessTokenCache();

		Element element = cache.get(accessTokenId);
		AccessToken config = null;
		if (element != null) {
			config = (AccessToken) element.getObjectValue();
		}

		return config;
	}


	/**
	 * Stores the supplied access token information
	 *
	 * @param accessTokenId
	 * @param accessTokenInfo
	 */
	public void storeAccessToken(String accessTokenId, AccessToken accessTokenInfo) {
		// The base token is attached before caching because the writer-side removal reads it back
		// through getBaseToken to decide whether the base token is deleted too.
		Token token = getToken(accessTokenInfo.getTokenId());
		accessTokenInfo.setBaseToken(token);
		Ehcache cache = getCacheHelper().getAccessTokenCache();
		Element element = new Element(accessTokenId, accessTokenInfo);
		// Only a non-negative TTL is applied. A negative value leaves the element with the cache's
		// own expiry settings.
		int ttl = getAccessTokenTTL(accessTokenInfo);
		if (ttl >= 0) {
			element.setTimeToLive(ttl);
		}
		// The update flag is set only after the writer succeeded; a failed write throws before
		// reaching it.
		if (putWithWriter(cache, accessTokenId, element)) {
			accessTokenInfo.setUpdate(true);
		}
	}

	/**
	 * Put the supplied access token info to cache without using a writer
	 *
	 * @param accessTokenId
	 * @param accessTokenInfo
	 */
	public void putAccessTokenToCache(String accessTokenId, AccessToken accessTokenInfo) {
		// This is a plain put with no writer and no TTL, so nothing is persisted and the cache's
		// default expiry applies.
		Ehcache cache = getCacheHelper().getAccessTokenCache();
		Element element = new Element(accessTokenId, accessTokenInfo);
		cache.put(element);
	}

	/**
	 * Checks if the scope is in use anywhere
	 *
	 * @param scopeName
	 */
	public boolean isScopeInUse(String scopeName) {
		Ehcache cache = getCacheHelper().getClientRegistrationCache();

		List<String> keys = getCacheKeys(cache);
		if (keys.size() > 0) {
			for (String key : keys) {
				Element element = cache.get(key);
				ClientRegistration reg = (ClientRegistration) element.getObjectValue();
				String scopes[] = reg.getScopes();
				if (scopes != null) {
					for (String scope : scopes) {
						if (scopeName.equals(scope)) {
							// This is an exact, case-sensitive match, and only client
							// registrations are checked.
							return true;
						}
					}
				}
			}
		}

		return false;
	}

	/**
	 * Removes the access token information associated with the
	 * supplied access token id.
	 *
	 * @param accessTokenId
	 */
	public void removeAccessToken(String accessTokenId) {
		Ehcache cache = getCacheHelper().getAccessTokenCache();
		removeWithWriter(cache, accessTokenId);
	}

	/**
	 * Removes an access token.
	 *
	 * @param accessToken
	 * @param isCalledFromWriter
	 * @throws Exception
	 */
	@Override
	public void removeAccessToken(AccessToken accessToken, boolean isCalledFromWriter) throws Exception {
		if (accessToken == null) {
			return;
		}

		// Outside the writer path, removal goes through removeWithWriter on the access token cache
		// rather than calling the persistor directly.
		if (!isCalledFromWriter) {
			removeAccessToken(accessToken.getAccessTokenId());
			return;
		}

		Token token = accessToken.getBaseToken();
		// Detemine whether the token can be safely deleted or not.
		boolean deleteToken = false;
		// The base token is deleted with this access token only when there is no base token, or
		// when all of these hold: the access token was not replaced, the base token has no refresh
		// token, and the base token still names this access token. Otherwise a refresh token or a
		// newer access token may still depend on it.
		if ((token == null) || (!accessToken.isReplaced() && Strings.isEmpty(token.getRefreshTokenId()) && accessToken.getAccessTokenId().equals(token.getAccessTokenId()))) {
			deleteToken = true;
		}

		getPersistor().deleteAccessToken(accessToken, deleteToken);

		if (!isCalledFromWriter && token != null) {
			Ehcache cache = getCacheHelper().getTokenCache();
			cache.remove(token.getTokenId());
		}
	}

	/**
	 * Removes the refresh token information associated with the supplied
	 * refresh token ID.
	 *
	 * @param refreshToken
	 */
	@Override
	public void removeRefreshToken(RefreshToken refreshToken) throws Exception {
		if (refreshToken == null) {
			return;
		}

		// The refresh token's getTokenId value is used below as the base token key, the same way
		// listRefreshTokens looks up the base token.
		final String refreshTokenId = refreshToken.getTokenId();
		getPersistor().deleteRefreshToken(refreshToken);
		// The persistor delete happens synchronously. Clearing the refresh token id on the cached
		// base token runs on a separate thread, so this method returns without waiting for it.
		new Thread(new Runnable() {
			public void run() {
				Token token = getToken(refreshTokenId);
				if (token != null && token.getRefreshTokenId() != null) {
					token.setRefreshTokenId(null);
					new Thread(new Runnable() {
						public void run() {
							// This rewrites the base token with its refresh token id cleared,
							// using storeToken's plain put, which has no writer.
							storeToken(token.getTokenId(), token);
						}
					}).start();
				}
			}
		}).start();
	}

	/**
	 * Gets the refresh token information associated with the supplied
	 * refresh token id.
	 *
	 * @param refreshTokenId
	 * @return RefreshToken
	 */
	public RefreshToken getRefreshToken(String refreshTokenId) {
		Ehcache cache = getCacheHelper().getRefreshTokenCache();

		Element element = cache.get(refreshTokenId);
		RefreshToken config = null;
		if (element != null) {
			config = (RefreshToken) element.getObjectValue();
		}

		return config;
	}

	/**
	 * Store the supplied refresh token information
	 *
	 * @param refreshTokenId
	 * @param refreshTokenInfo
	 */
	public void storeRefreshToken(String refreshTokenId, RefreshToken refreshTokenInfo) {
		Ehcache cache = getCacheHelper().getRefreshTokenCache();
		Element element = new Element(refreshTokenId, refreshTokenInfo);
		if (putWithWriter(cache, refreshTokenId, element)) {
			refreshTokenInfo.setUpdate(true);
		}
	}

	/**
	 * Removes the refresh token information associated with the
	 * supplied refresh token id.
	 *
	 * @param refreshTokenId
	 */
	public void removeRefreshToken(String refreshTokenId) {
		Ehcache cache = getCacheHelper().getRefreshTokenCache();

		removeWithWriter(cache, refreshTokenId);
	}

	/**
	 * Stores the mapping between the supplied scope name and <code>Scope</code>
	 * information.
	 *
	 * @param scopeName
	 * @param scope
	 */
	public void storeScopeMapping(String scopeName, Scope scope) {
		Ehcache cache = getCacheHelper().getScopeCache();
		Element element = new Element(scopeName, scope);
		if (putWithWriter(cache, scopeName, element)) {
			scope.setUpdate(true);
		}
	}

	/**
	 * Gets the <code>Scope</code> information associated with the
	 * supplied scope name. Returns null if <code>scopeName</code>
	 * is invalid
	 *
	 * @param scopeName
	 * @return Scope
	 */
	public Scope getScopeMapping(String scopeName) {
		Ehcache cache = getCacheHelper().getScopeCache();

		Element element = cache.get(scopeName);
		Scope scope = null;
		if (element != null) {
			scope = (Scope) element.getObjectValue();
		}

		return scope;
	}

	/**
	 * Remove the scope with the given scope name from cache and/or data base.
	 *
	 * @param scopeName
	 */
	public void removeScopeMapping(String scopeName) {
		Ehcache cache = getCacheHelper().getScopeCache();
		removeWithWriter(cache, scopeName);
	}

	/**
	 * Lists all scopes known to the system
	 *
	 * @return List<Scope>
	 */
	public List<Scope> listScopeMappings() {
		List<Scope> scopes = null;
		Ehcache cache = getCacheHelper().getScopeCache();
		List<String> keys = getCacheKeys(cache);
		if (keys.size() > 0) {
			scopes = new ArrayList<Scope>(keys.size());
			for (String key : keys) {
				Element element = cache.get(key);
				scopes.add((Scope) element.getObjectValue());
			}
		}

		// When the cache is empty, this returns null rather than an empty list.
		return scopes;
	}

	/**
	 * Removes all scopes information
	 */
	public void removeAllScopeMappings() {
		Ehcache cache = getCacheHelper().getScopeCache();
		List<String> keys = getCacheKeys(cache);
		if (keys.size() > 0) {
			for (String key : keys) {
				Element element = cache.get(key);
				// Each scope is removed through removeScopeMapping, so the writer runs once per
				// key.
				removeScopeMapping((String) element.getObjectKey());
			}
		}
	}

	/**
	 * Removes all registered tokens.
	 */
	public void removeAllTokens() throws Exception {

		// The persistor is cleared first. The caches are then emptied with removeAll, which does
		// not invoke the registered writers for each entry.
		getPersistor().deleteAllTokens();

		getCacheHelper().getRefreshTokenCache().removeAll();

		getCacheHelper().getAccessTokenCache().removeAll();

		getCacheHelper().getTokenCache().removeAll();
	}

	/**
	 * Lists all auth-tokens for the supplied client id. Returns all tokens
	 * if the <code>clientId</code> is null or empty
	 *
	 * @param clientId
	 * @return IData[] - has the following keys
	 * <ol>
	 * <li>auth_code_id -- the auth-code id associated with this token</li>
	 * <li>token_id -- the auth-token's id</li>
	 * <li>client_id -- the base client id</li>
	 * <li>client_name -- name of the client</li>
	 * <li>client_version -- the version of the client</li>
	 * <li>creation_date -- the date on which this auth-token was created</li>
	 * <li>remoteAddr -- the address of the requestor</li>
	 * <li>scopes -- the list of <code>Scope</code>s associated with this token</li>
	 * <li>id -- optional -- may be found if this token as replaced an
	 * previous auth-token</li>
	 * <li>access_token_id -- optional, the base access token's id</li>
	 * <li>refresh_token_id -- optional, may be found if the client contains the
	 * refresh grant specified and the user has not chosen to opt out of the refresh
	 * token</li>
	 * <li>replaced_with -- optional, the auth-token's id which replaced this one</li>
	 * <li>replaced_on -- optional, if replaced, the timestamp when it was replaced</li>
	 * <li>expired_on -- optional, the tstamp when this auth-token expired.</li>
	 * </ol>
	 */
	public IData[] listTokens(String clientId) {
		boolean filterByClient = !Strings.isEmpty(clientId);
		List<IData> tokens = null;

		List<String> tokensToCleanup = new ArrayList<String>();
		Ehcache tokenCache = getCacheHelper().getTokenCache();

		boolean evictExpired = Config.getBooleanProperty(true, "watt.server.oauth.listtokens.evictExpired");
		// The row limit comes from a JVM system property via Integer.getInteger, not from the
		// server Config used for evictExpired; it defaults to 10000.
		int listTokensLimit = Integer.getInteger("watt.server.oauth.listtokens.maxRows", 10000);
		int tokenCount = 0;

		if (evictExpired) {
			Ehcache accessTokenCache = getCacheHelper().getAccessTokenCache();
			accessTokenCache.evictExpiredElements();
			Ehcache refreshTokenCache = getCacheHelper().getRefreshTokenCache();
			refreshTokenCache.evictExpiredElements();
			// Access and refresh caches are evicted before the base token cache, so the lookups
			// below see only live dependent tokens.
			tokenCache.evictExpiredElements();
		}

		ClientRegistration clientReg = null;
		IDataMap map;
		List<String> keys = getCacheKeys(tokenCache);
		if (keys.size() > 0) {
			tokens = new ArrayList<IData>(keys.size());
			for (String key : keys) {
				Element element = tokenCache.get(key);
				// The key list is a snapshot, so an entry can expire or be removed before it is
				// fetched.
				if (element == null) continue;

				map = new IDataMap();
				Token token = (Token) element.getObjectValue();
				if (token != null) {
					if (filterByClient && !clientId.equals(token.getClientId())) continue;
					token.getAsMap(map);
				}

				RefreshToken refreshToken = getRefreshToken(token.getRefreshTokenId());
				if (refreshToken != null) {
					refreshToken.getAsMap(map);
				}
				else {
					// The id is dropped from the output when the refresh token is no longer
					// cached, so no dead id is listed.
					map.remove("refresh_token_id");
				}

				AccessToken accessToken = getAccessToken(token.getAccessTokenId());
				if (accessToken != null) {
					accessToken.getAsMap(map);
				}
				else {
					map.remove("access_token_id");
				}

				clientReg = getClientRegistration(token.getClientId());
				if (clientReg == null) { // clean up stale auth tokens in the cache.
					tokensToCleanup.add(key);
					continue;
				}

				// Tokens with neither a live access token nor a live refresh token are left out of
				// the list but stay in the cache.
				if (accessToken == null && refreshToken == null) {
					continue;
				}

				map.put("client_name", clientReg.getName());
				map.put("client_version", clientReg.getVersion());
				tokens.add(map.getIData());
				if (++tokenCount >= listTokensLimit) {
					break;
				}
			}

			// Cleanup invalid tokens
			for (String key : tokensToCleanup) {
				tokenCache.remove(key);
			}
		}

		if (tokens != null) {
			IData[] array = new IData[tokens.size()];
			return tokens.toArray(array);
		}

		return null;
	}

	/**
	 * Lists all access tokens for the supplied client id. Returns all tokens
	 * if the <code>clientId</code> is null or empty
	 *
	 * @param clientId
	 * @return IData[] containing the following params:
	 * <ol>
	 * <li>token_id -- the base token id</li>
	 * <li>access_token_id -- the access token's id</li>
	 * <li>creation_date -- date when this auth-token was created</li>
	 * <li>expiry_date -- date when this auth-token expires</li>
	 * <li>remoteAddr -- the address of the requestor</li>
	 * <li>client_id -- the base client id</li>
	 * <li>client_name -- name of the client</li>
	 * <li>client_version -- the version of the client</li>
	 * <li>replaced_by_access_token_id -- ID of any new access token that replaced this one</li>
	 * <li>replaced_by_at_tstamp -- string representing the date on which this access token was replaced</li>
	 * <li>scope_id -- the last scope id issued with this access token</li>
	 * </ol>
	 */
	public IData[] listAccessTokens(String clientId) {
		List<IData> tokens = null;

		List<String> tokensToCleanup = new ArrayList<String>();

		boolean filterByClient = !Strings.isEmpty(clientId);

		Ehcache cache = getCacheHelper().getAccessTokenCache();

		cache.evictExpiredElements();

		List<String> keys = getCacheKeys(cache);

		Token token = null;
		ClientRegistration clientReg = null;
		if (keys.size() > 0) {
			tokens = new ArrayList<IData>(keys.size());
			for (String key : keys) {
				Element element = cache.get(key);
				if (element == null) continue;

				IDataMap map = new IDataMap();
				AccessToken accessToken = (AccessToken) element.getObjectValue();
				token = getToken(accessToken.getTokenId());
				if (token == null) { // clean up stale auth tokens in the cache.
					tokensToCleanup.add(key);
					continue;
				}

				// The client filter is applied after the stale check, so stale entries belonging
				// to other clients are still cleaned up.
				if (filterByClient && !clientId.equals(token.getClientId())) continue;

				clientReg = getClientRegistration(token.getClientId());
				accessToken.getAsMap(map);
				map.put("client_name", clientReg.getName());
				map.put("client_version", clientReg.getVersion());
				tokens.add(map.getIData());
			}

			// Cleanup invalid tokens
			for (String key : tokensToCleanup) {
				cache.remove(key);
			}
		}

		if (tokens != null) {
			IData[] clientsArray = new IData[tokens.size()];
			return tokens.toArray(clientsArray);
		}

		return null;
	}

	/**
	 * Lists all refresh tokens for the supplied client id. Returns all tokens
	 * if the <code>clientId</code> is null or empty
	 *
	 * @param clientId
	 * @return IData[]
	 */
	public IData[] listRefreshTokens(String clientId) {
		List<IData> tokens = null;

		List<String> tokensToCleanup = new ArrayList<String>();

		boolean filterByClient = !Strings.isEmpty(clientId);

		Ehcache cache = getCacheHelper().getRefreshTokenCache();

		cache.evictExpiredElements();

		List<String> keys = getCacheKeys(cache);

		Token token = null;
		ClientRegistration clientReg = null;
		if (keys.size() > 0) {
			tokens = new ArrayList<IData>(keys.size());
			for (String key : keys) {
				Element element = cache.get(key);
				if (element == null) continue;

				IDataMap map = new IDataMap();
				RefreshToken refreshToken = (RefreshToken) element.getObjectValue();
				token = getToken(refreshToken.getTokenId());
				if (token == null) { //clean up stale refresh tokens in the cache.
					tokensToCleanup.add(key);
					continue;
				}

				if (filterByClient && !clientId.equals(token.getClientId())) continue;

				clientReg = getClientRegistration(token.getClientId());
				refreshToken.getAsMap(map);
				map.put("client_name", clientReg.getName());
				map.put("client_version", clientReg.getVersion());
				tokens.add(map.getIData());
			}

			// Cleanup invalid tokens
			for (String key : tokensToCleanup) {
				cache.remove(key);
			}
		}

		if (tokens != null) {
			IData[] clientsArray = new IData[tokens.size()];
			return tokens.toArray(clientsArray);
		}

		return null;
	}

	/**
	 * Sets a cacheHelper.
	 *
	 * @param cacheHelper
	 */
	private void setCacheHelper(CacheHelper cacheHelper) {
		this.cacheHelper = cacheHelper;
	}

	/**
	 * Returns the cache helper.
	 *
	 * @return CacheHelper
	 */
	public CacheHelper getCacheHelper() {
		return cacheHelper;
	}

	/**
	 * Removes expired tokens from the caches and expired access tokens from the persistor
	 *
	 * @param maxRows
	 * @throws Exception
	 */
	public void removeExpiredAccessTokens(int maxRows) throws Exception {

		// If the access token cache is absent, cache eviction is skipped entirely, but the
		// persistor cleanup below still runs.
		Ehcache cache = cacheHelper.getAccessTokenCache();
		if (cache != null) {
			JournalLogger.log(9999, 0, 5, "Removing expired OAuth access tokens from cache");
			cache.evictExpiredElements();

			// Ensure expired tokens are removed
			Ehcache tokenCache = getCacheHelper().getTokenCache();
			if (tokenCache != null) {
				tokenCache.evictExpiredElements();
			}

			Ehcache refreshTokenCache = getCacheHelper().getRefreshTokenCache();
			if (refreshTokenCache != null) {
				refreshTokenCache.evictExpiredElements();
			}
		}

		JournalLogger.log(9999, 0, 5, "Removing expired OAuth access tokens from the database/persistor");
		// maxRows is passed through to the persistor's expired-token remover.
		getPersistor().expiredAccessTokensRemover().apply(maxRows);
	}

	/**
	 * Get the keys for the given cache
	 *
	 * @param inCache
	 * @return keys
	 */
	private List<String> getCacheKeys(Ehcache inCache) {
		// A null cache yields an empty list, so callers' loops do nothing.
		return (inCache == null ? new ArrayList<String>() : inCache.getKeys());
	}

}
