package com.zallador.is.oauth.grant;

import com.zallador.is.oauth.ConfigStore;
import com.zallador.is.oauth.OAuthClientException;
import com.zallador.is.oauth.OAuthUtil;
import com.zallador.is.oauth.config.AccessToken;
import com.zallador.is.oauth.config.ClientRegistration;
import com.zallador.is.oauth.config.Token;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.ServiceException;
import com.wm.util.text.UUID;

/**
 * Class that extends {@link OAuthGrant} to implement OAuth Client Credentials Grant.
 * <p>
 * This grant is used by client applications to request access tokens 
 * without any user authentication.
 *
 */
public class ClientCredentialsGrant extends OAuthGrant {

	/**
	 * Approval is not used by this grant.
	 */
	@Override
	public void approve(IDataMap pipe) throws ServiceException {
		// This grant has no approval step, so nothing is stored or redirected.
		return;
	}
	
	/**
	 * Implements the getAccessToken method to create an access token without
	 * creating a refresh token.
	 * <p>
	 * The client is validated from the request and the requested scopes are checked 
	 * against the client registration.
	 */
	@Override
	public void getAccessToken(IDataMap pipe) throws ServiceException, OAuthClientException {

		// Client validation and the scope check run before any token is made, so a rejected
		// request stores nothing.
		ClientRegistration client = GrantUtil.getValidatedClient(4, pipe);
		GrantUtil.validateTheScopes(pipe, client);
		
		AccessToken accessToken = createAccessToken(pipe, client);
		Token baseToken = accessToken.getBaseToken();

		ConfigStore configStore = ConfigStore.getInstance();
		// The base token is stored before the access token that refers to it.
		configStore.storeToken(baseToken.getTokenId(), baseToken);
		String accessTokenId = accessToken.getAccessTokenId();
		configStore.storeAccessToken(accessTokenId, accessToken);

		OAuthUtil.setStandardOAuthResponseHeaders();

		// The pipe is cleared only after createAccessToken has read scope from it. The response
		// then holds just these three fields.
		pipe.clear();
		pipe.put("access_token", accessTokenId);
		pipe.put("token_type", "Bearer");
		pipe.put("expires_in", client.getEffectiveTokenLifetime());
	}
	
	// +----------------------------------------------------------------------------------------------------
	// |
	// |       P R I V A T E
	// |
	// +----------------------------------------------------------------------------------------------------
	
	private AccessToken createAccessToken(IDataMap pipe, ClientRegistration client) throws ServiceException {
		
		AccessToken accessToken = null;
		String tokenId = UUID.generate();
		String accessTokenId = UUID.generate();
		String scope = pipe.getAsNonEmptyString("scope");

		try {

			/*
			 * Create the base token and common properties to go in the pipe.
			 */

			long now = System.currentTimeMillis();
			IDataMap tokenData = new IDataMap(pipe);
			tokenData.put("token_id", tokenId);
			tokenData.put("access_token_id", accessTokenId);
			tokenData.put("client_id", client.getClientId());
			// There is no user in this grant, so the client itself is recorded as owner.
			tokenData.put("owner_id", client.getClientId());
			// When no scope is requested, all scopes registered for the client are granted.
			if (scope == null)
				scope = GrantUtil.getScopesAsString(client.getScopes());
			tokenData.put("scope", scope);
			tokenData.put("grant_type", "client_credentials");
			tokenData.put("created_time", Long.valueOf(now));
			long expireTime = 0;
			// For example, a 600-second lifetime gives now + 600,000 ms. A lifetime of 0 or less
			// is stored as -1.
			if (client.getEffectiveTokenLifetime() > 0) {
				expireTime = now + (client.getEffectiveTokenLifetime() * 1000L);
			} else {
				expireTime = -1L;
			}
			tokenData.put("expire_time", Long.valueOf(expireTime));
			
			/*
			 * Create a base Token and an AccessToken instance.
			 */

			Token baseToken = new Token(tokenData);
			accessToken = new AccessToken(tokenData);
			accessToken.setBaseToken(baseToken);
		} catch (Throwable t) {
			// A failure sets a 500 service_error response and then rethrows through
			// throwServiceException.
			OAuthUtil.setOAuthErrorResponse("500", "Service Error", "service_error", "ISS.0010.8049", 
					new String[] {client.getName(), client.getVersion(), t.getLocalizedMessage()});
			OAuthUtil.throwServiceException(t);
		}
		
		return accessToken;
	}

}
