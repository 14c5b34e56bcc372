package com.zallador.is.oauth.grant;

import com.zallador.is.oauth.ConfigStore;
import com.zallador.is.oauth.OAuthClientException;
import com.zallador.is.oauth.OAuthUtil;
import com.zallador.is.oauth.config.AccessToken;
import com.zallador.is.oauth.config.AuthCode;
import com.zallador.is.oauth.config.ClientRegistration;
import com.zallador.is.oauth.config.PKCEData;
import com.zallador.is.oauth.config.RefreshToken;
import com.zallador.is.oauth.config.Token;
import com.zallador.util.IDataMap;
import com.zallador.util.PKCE;
import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.User;
import com.wm.util.Strings;
import com.wm.util.text.UUID;

import java.net.URLDecoder;
import java.util.ArrayList;

/**
 * Class that extends {@link OAuthGrant} to implement OAuth Authorization Code Grant.
 * <p>
 * This grant is used by confidential clients that authenticate with their credentials and by 
 * public clients that identify themselves with a client_id.
 *
 */
public class AuthorizationCodeGrant extends OAuthGrant {

	public AuthorizationCodeGrant() {
	}

	/**
	 * Verify that this is an authorization code request (response_type=code).  If it is, 
	 * let the base class handle the rest of the authorization request, otherwise return an 
	 * invalid request error.
	 */
	@Override
	public void authorize(IDataMap pipe) throws ServiceException {
		// Only response_type=code is accepted. The literal is on the left, so a missing value also
		// fails here instead of throwing.
		String responseType = pipe.getAsNonEmptyString("response_type");
		if (!"code".equals(responseType)) {
			OAuthUtil.setOAuthErrorResponse("400", "Invalid request", "invalid_request", "ISS.0010.8043", 
					new Object[] {"response_type", "code"});
			return;
		}
		super.authorize(pipe);
	}

	/**
	 * Returns the authorization code in the location redirect and stores the authorization code;
	 * no tokens are stored here.
	 */
	@Override
	public void approve(IDataMap pipe) throws ServiceException, OAuthClientException {

		/*
		 * Input fields:
		 * 
		 *  approved				- true if the user approved the request
		 *  client_id				- the consumer key to identify the client
		 *  response_type			- code
		 *  scope					- one or more scopes being requested
		 *  state					- optional state associated with the authorization request
		 *  code_challenge			- optional PKCE code challenge
		 *  code_challenge_method	- optional PKCE code challenge method
		 */

		boolean approved = "true".equals(pipe.getAsNonEmptyString("approved"));
		String clientId = pipe.getAsNonEmptyString("client_id");
		String grantType = pipe.getAsNonEmptyString("response_type");
		String state = pipe.getAsNonEmptyString("state");
		String scope = pipe.getAsNonEmptyString("scope");
		String codeChallenge = pipe.getAsNonEmptyString("code_challenge");
		String codeChallengeMethod = pipe.getAsNonEmptyString("code_challenge_method");


		ConfigStore configStore = ConfigStore.getInstance();

		/*
		 * Ensure that the consumer-ID is present and valid.
		 */

		if (clientId == null) {
			OAuthUtil.securityLog(clientId, "342", null);
			GrantUtil.setErrorResponse(pipe, "400", "Invalid request", "ISS.0010.8001", "client_id");
			return;
		}

		ClientRegistration client = configStore.getClientRegistration(clientId);
		if (client == null) {
			OAuthUtil.securityLog(clientId, "343", null);
			GrantUtil.setErrorResponse(pipe, "400", "Invalid request", "ISS.0010.8008", "client_id");
			return;
		}

		// If a code challenge was given, store the PKCE data for later 
		// in order to validate the authorization code.
		if (pipe.containsKey("code_challenge"))
			savePKCECodeChallenge(clientId, pipe);

		/*
		 * Get the redirection_uri from the request (if there is one) or 
		 * the client registry.
		 */

		String redirectUri = GrantUtil.getRedirectionUriOrSetErrorResponse(pipe, client);
		// A null result means GrantUtil has already set the error response, so the method only
		// returns.
		if (redirectUri == null) {
			return;
		}
		String encodedRedirectUri = OAuthUtil.encodeUrlUTF8(redirectUri);

		// A missing response_type or "code" becomes "authorization_code", the only grant_type the
		// token endpoint accepts.
		if (grantType == null || grantType.equals("code"))
			grantType = "authorization_code";

		String location = null;
		if (approved) {

			/*
			 * Make sure that this client is allowed to ask for these scopes.
			 */

			GrantUtil.validateScopes(scope, client, pipe);

			/*
			 * The authorization code is a short-lived token that is recognized by the
			 * token endpoint to exchange it for an access_token.
			 */

			String authCode = UUID.generate();
			// The query parameters are appended in this order. state and scope are added only when
			// present.
			ArrayList<String[]> params = new ArrayList<String[]>();
			params.add(new String[] {"code", authCode });
			params.add(new String[] {"grant_type", grantType });
			// The redirect_uri parameter is UTF-8 URL-encoded, while the base of the location uses
			// the raw URI.
			params.add(new String[] {"redirect_uri", encodedRedirectUri });
			if (state != null) {
				params.add(new String[] {"state", OAuthUtil.encodeUrlUTF8(state) });
			}
			if (scope != null) {
				params.add(new String[] {"scope", scope });
			}
			location = GrantUtil.appendQueryParams(redirectUri, params);

			AuthCode authInfo = new AuthCode(pipe);
			authInfo.setAuthCode(authCode);
			// The resource owner is recorded only when the invoke state has a current user.
			// Otherwise it stays unset on the code.
			User user = InvokeState.getCurrentUser();
			if (user != null)
				authInfo.setResourceOwner(user.getName());
			
			// PKCE data saved earlier for this client takes precedence over this request's fields.
			// It is removed so it is consumed once. Because it is keyed by clientId, only one
			// pending challenge per client can exist.
			PKCEData pkceData = configStore.getPKCEData(clientId);
			if (pkceData != null) {
				configStore.removePKCEData(clientId);
			}
			else if (codeChallenge != null) {
				// Create PKCE data to be stored with the authorization code.
				pkceData = new PKCEData(codeChallenge, codeChallengeMethod);
			}
			
			// The challenge stored with the code is what getAccessToken later checks against
			// code_verifier for public clients.
			if (pkceData != null) {
				authInfo.setCodeChallenge(pkceData.getCodeChallenge());
				authInfo.setCodeChallengeMethod(pkceData.getCodeChallengeMethod());
			}

			// A code is stored only on approval, and getAccessToken looks it up by this value.
			configStore.storeAuthCode(authCode, authInfo);

		} else {
			if (state != null) {
				// A denial returns only the error and the encoded state. No code is stored.
				location = GrantUtil.appendQueryParams(redirectUri, new String[][] { { "error", "access_denied" }, { "state", OAuthUtil.encodeUrlUTF8(state) } });
			} else {
				location = GrantUtil.appendQueryParams(redirectUri, new String[][] { { "error", "access_denied" } });
			}

			OAuthUtil.securityLog(clientId, "341", new Object[] { scope });
		}

		/*
		 * In ILive the location is returned in the output pipeline; otherwise the client 
		 * is redirected to it.
		 */
		
		if (Server.inILive())
			pipe.put("location", location);
		else
			GrantUtil.redirectClient(location, pipe);
	}
	
	/**
	 * Implements the authorization_code grant_type used for authorization code grants.
	 * <p>
	 * Required fields:
	 *     grant_type		- authorization_code
	 *     code				- the code received from the /authorize endpoint
	 *     redirect_uri		- the redirect uri received from the client, either the same as the one
	 *     					  in the cached authorization request or the one registered in the client 
	 *     					  registry
	 *     client_id		- only required when the client is public and no clientAuthorization is 
	 *     					  provided.
	 */
	@Override
	public void getAccessToken(IDataMap pipe) throws ServiceException, OAuthClientException {

		String clientId = pipe.getAsNonEmptyString("client_id");
		String grantType = pipe.getAsNonEmptyString("grant_type");
		String code = pipe.getAsNonEmptyString("code");
		String redirectUri = pipe.getAsNonEmptyString("redirect_uri");

		ConfigStore configStore = ConfigStore.getInstance();

		// The grant_type and code checks run before any store lookup, so malformed requests fail
		// without touching the store.
		if (grantType == null) {
			throw new OAuthClientException("Invalid request", "400", "invalid_request", "ISS.0010.8001", 
					new Object[] {"grant_type"});
		}

		/*
		 * The grant_type field must be authorization_code.
		 */

		if (!"authorization_code".equals(grantType)) {
			throw new OAuthClientException("Invalid request", "400", "invalid_request", "ISS.0010.8043", null);
		}

		if (code == null) {
			throw new OAuthClientException("Invalid request", "400", "invalid_request", "ISS.0010.8001", 
					new Object[] {"code"});
		}

		ClientRegistration client = null;
		// client_id is optional here. When it is given it must be registered, but the code's own
		// client replaces it below.
		if (!Strings.isEmpty(clientId)) {
			client = configStore.getClientRegistration(clientId);
			if (client == null) {
				throw new OAuthClientException("Invalid request", "400", "invalid_request", "ISS.0010.8008", 
						new Object[] {"clientId"});
			}
		}

		AuthCode authInfo = configStore.getAuthCode(code);
		if (authInfo == null) {

			try {
				// Codes are removed only after tokens are issued, so a reused code lands here and
				// the tokens issued for it are removed. A failure is only logged, so the
				// invalid_request error still reaches the client.
				configStore.removeAllTokensForAuthCode(code);
			} catch (Exception e) {
				Server.logError(e);
			}
			throw new OAuthClientException("Invalid request", "400", "invalid_request", "ISS.0010.8047", new Object[] {code});
		}

		client = configStore.getClientRegistration(authInfo.getClientId());
		if (client == null) {
			throw new OAuthClientException("Invalid request", "400", "invalid_request", "ISS.0010.8008", 
					new Object[] {authInfo.getClientId()});
		}
		
		if (!GrantUtil.isGrantAllowed(client, 1)) {
			throw new OAuthClientException(null, "400", "unauthorized_client", "ISS.0010.8073", 
					new Object[] {client.getName()});
		}

		try {

			/*
			 * Check the client registration for this authorization code's clientId and, if it's a 
			 * confidential client, validate the client authentication.  If it's a public client 
			 * validate the clientId.  Also check that they match what was used to get this 
			 * authorization code.
			 */

			if ("confidential".equals(client.getType())) {

				if (!clientAuthenticated(client))
					return;
				// For a confidential client, the authenticated user's name is taken as its client
				// id.
				String authenticatedClientId = InvokeState.getCurrentUser().getName();
				
				// Ensure that matches the clientID stored with the authorization code.
				if (!authInfo.getClientId().equals(authenticatedClientId)) {
					throw new OAuthClientException("Invalid request", "400", "invalid_grant", "ISS.0010.8072", null);
				}
			} else if ("public".equals(client.getType())) {

				/*
				 * The client_id is required in the request when it is public in order to match
				 * it with the stored authorization code.
				 */

				if (clientId == null) {
					OAuthUtil.securityLog(clientId, "344", null);
					GrantUtil.setAccessTokenErrorResponse("400", "Invalid request", "invalid_request", "ISS.0010.8077", (String)null);
					return;
				}
				if (!authInfo.getClientId().equals(clientId)) {
					throw new OAuthClientException("Invalid request", "400", "invalid_grant", "ISS.0010.8039", null);
				}
				
				/*
				 * Compare the stored code challenge with the code verifier.
				 */
				
				String codeChallenge = authInfo.getCodeChallenge();
				String codeChallengeMethod = authInfo.getCodeChallengeMethod();
				String codeVerifier = pipe.getAsNonEmptyString("code_verifier");
				// PKCE is enforced only when a challenge was stored with the code. A stored
				// challenge then requires a matching verifier.
				if (codeChallenge != null && (codeVerifier == null || !PKCE.pkceMatch(codeVerifier, codeChallenge, codeChallengeMethod))) {
					throw new OAuthClientException("Invalid request", "400", "invalid_grant", 
							"ISS.0010.8009", new Object[] {"code_verifier"});
				}
			}

			/*
			 * Validate the redirect_uri given for the request.  If one was not cached, make
			 * sure it wasn't given in the request.  If one was cached, make sure that it was
			 * given in the request and it matches.
			 */

			String originalRedirectUri = authInfo.getRedirectUri();
			// The request URI is compared in decoded form. A malformed % sequence makes decode
			// throw IllegalArgumentException, which is wrapped below as a ServiceException.
			String thisRedirectUri = (redirectUri == null? null : URLDecoder.decode(redirectUri, "UTF-8"));
			if (originalRedirectUri == null && redirectUri != null) {
				throw new OAuthClientException("Invalid request", "400", "invalid_grant", 
						"ISS.0010.8027", null);
			}
			if (originalRedirectUri != null && 
					(redirectUri == null || !urlsMatch(originalRedirectUri, thisRedirectUri))) {
				throw new OAuthClientException("Invalid request", "400", "invalid_grant", 
						"ISS.0010.8009", new Object[] {"redirect_uri"});
			}

		} catch (Exception ex) {
			// OAuthClientException is rethrown unchanged to keep its OAuth error code. Anything
			// else is wrapped.
			if (ex instanceof OAuthClientException)
				throw (OAuthClientException)ex;
			else
				throw new ServiceException(ex);
		}

		String tokenId = UUID.generate();
		String accessTokenId = UUID.generate();
		String refreshTokenId = null;

		// A refresh limit of 0 means no refresh token id is generated or returned.
		if (client.getTokenRefreshLimit() != 0) {
			refreshTokenId = UUID.generate();
		}

		/*
		 * These are the properties that are stored with the access token and
		 * returned in the output pipeline when there is no validation fault.
		 */

		try {
			// These values go into pipe before tokenData is built from it at the next step.
			pipe.put("access_token", accessTokenId);
			if (refreshTokenId != null)
				pipe.put("refresh_token", refreshTokenId);
			pipe.put("token_type", "Bearer");
			pipe.put("expires_in", client.getEffectiveTokenLifetime());

			/*
			 * Create a base Token instance and store it.  Then create an AccessToken instances and 
			 * RefreshToken instances to hold the access token and refresh token, respectively.
			 */

			long now = System.currentTimeMillis();
			IDataMap tokenData = new IDataMap(pipe);
			tokenData.put("token_id", tokenId);
			tokenData.put("client_id", client.getClientId());
			tokenData.put("scope", authInfo.getScope());
			tokenData.put("owner_id", authInfo.getResourceOwner());
			tokenData.put("auth_code", code);
			tokenData.put("grant_type", "code");
			tokenData.put("created_time", Long.valueOf(now));
			tokenData.put("remaining_refreshes", client.getTokenRefreshLimit());
			// The lifetime is in seconds and converted to milliseconds. For example, 3600 gives
			// now + 3,600,000 ms. A lifetime of 0 or less is stored as -1.
			long expireTime = 0;
			if (client.getEffectiveTokenLifetime() > 0) {
				expireTime = System.currentTimeMillis() + (client.getEffectiveTokenLifetime() * 1000L);
			} else {
				expireTime = -1L;
			}
			tokenData.put("expire_time", Long.valueOf(expireTime));
			Token tokenInfo = new Token(tokenData);

			// The base token is stored first, and the access token links to it.
			configStore.storeToken(tokenId, tokenInfo);

			AccessToken accessTokenInfo = new AccessToken(tokenData);
			accessTokenInfo.setBaseToken(tokenInfo);
			configStore.storeAccessToken(accessTokenId, accessTokenInfo);

			if (refreshTokenId != null) {
				RefreshToken refreshTokenInfo = new RefreshToken(tokenData);
				configStore.storeRefreshToken(refreshTokenId, refreshTokenInfo);
			}


		} catch (Throwable t) {
			// A storage failure sets a 500 service_error response naming the client and then
			// rethrows.
			OAuthUtil.setOAuthErrorResponse("500", "Service Error", "service_error", "ISS.0010.8049", 
					new String[] {client.getName(), client.getVersion(), t.getLocalizedMessage()});
			OAuthUtil.throwServiceException(t);
		}

		/*
		 * Response for successful token requests is formatted as pretty-printed JSON.
		 */
		InvokeState.getCurrentState().setJsonPrettyPrint("true");

		/*
		 * The authorization code can only be used once so clear it out now.  The input 
		 * fields are also removed so they are not sent in the response back to the client.
		 */
		
		OAuthUtil.setStandardOAuthResponseHeaders();
		// The code is removed only after all tokens are stored. A failure above leaves the code in
		// the store.
		configStore.removeAuthCode(code);
		// Input fields are removed so the response carries only token fields.
		pipe.remove("code");
		pipe.remove("redirect_uri");
		pipe.remove("grant_type");
		pipe.remove("response_type");
		pipe.remove("client_id");
		pipe.remove("username");
		pipe.remove("scope");
	}
}
