package com.zallador.is.oauth.cache;

/** Fills the OAuth caches from where the OAuth data is kept. */
public interface OAuthCacheLoader {

    /** Loads what is loaded up front: scopes and clients, and tokens unless they load lazily. */
    void loadCaches() throws Exception;

    void loadClientRegistrations() throws Exception;

    void loadScopeData() throws Exception;

    void loadTokens() throws Exception;

    void loadAccessTokens() throws Exception;

    void loadRefreshTokens() throws Exception;

    /** Loads one access token with its token and refresh token. */
    void loadAccessToken(String accessTokenId) throws Exception;

    /** Loads one refresh token with its token and access token. */
    void loadRefreshToken(String refreshTokenId) throws Exception;
}
