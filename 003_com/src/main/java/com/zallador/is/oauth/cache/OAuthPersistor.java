package com.zallador.is.oauth.cache;

import com.zallador.is.oauth.cache.db.CacheCallbackHandler;
import com.zallador.is.oauth.config.AccessToken;
import com.zallador.is.oauth.config.ClientRegistration;
import com.zallador.is.oauth.config.RefreshToken;
import com.zallador.is.oauth.config.Scope;
import com.zallador.is.oauth.config.Token;

import java.util.function.Function;

/** Where the OAuth clients, scopes and tokens are kept between runs of the server. */
public interface OAuthPersistor {

    void loadClientRegistrations(CacheCallbackHandler<ClientRegistration> handler) throws Exception;

    void loadScopeData(CacheCallbackHandler<Scope> handler) throws Exception;

    void loadTokens(CacheCallbackHandler<Token> handler) throws Exception;

    void loadAccessToken(CacheCallbackHandler<AccessToken> handler) throws Exception;

    void loadRefreshToken(CacheCallbackHandler<RefreshToken> handler) throws Exception;

    /** Reads one access token by id; the function gives null when there is none. */
    Function<String, Object> getLazyAccessTokenLoader();

    Function<String, Object> getLazyTokenLoader();

    Function<String, Object> getLazyRefreshTokenLoader();

    void storeClientRegistration(ClientRegistration client) throws Exception;

    void deleteClientRegistration(String clientId) throws Exception;

    void storeScope(Scope scope) throws Exception;

    void deleteScope(String name) throws Exception;

    /** Stores an access token and the token it belongs to. */
    void storeAccessToken(AccessToken accessToken) throws Exception;

    void storeToken(Token token) throws Exception;

    void storeRefreshToken(RefreshToken refreshToken) throws Exception;

    void deleteToken(Token token) throws Exception;

    /** Deletes an access token, and its token too when deleteToken is set. */
    void deleteAccessToken(AccessToken accessToken, boolean deleteToken) throws Exception;

    void deleteRefreshToken(RefreshToken refreshToken) throws Exception;

    void deleteAllTokens() throws Exception;

    /** Deletes up to the given number of expired access tokens; the function gives how many. */
    Function<Integer, Object> expiredAccessTokensRemover();
}
