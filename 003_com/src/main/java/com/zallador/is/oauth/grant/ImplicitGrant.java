/*
 * Handles the implicit grant at the authorization step. authorize passes only response_type
 * IMPLICIT_GRANT on to OAuthGrant. approve checks the client and the redirect URI, then either
 * caches a new Token and its AccessToken or records a denial, and returns the result in the
 * redirect URI's fragment.
 */
package com.zallador.is.oauth.grant;

import com.zallador.is.oauth.ConfigStore;
import com.zallador.is.oauth.OAuthClientException;
import com.zallador.is.oauth.OAuthUtil;
import com.zallador.is.oauth.config.AccessToken;
import com.zallador.is.oauth.config.ClientRegistration;
import com.zallador.is.oauth.config.Token;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.User;
import com.wm.util.text.UUID;

import java.util.ArrayList;
import java.util.List;

/**
 * The OAuth implicit grant: once the resource owner approves, the access token itself is sent
 * back to the client in the fragment of its redirect URI. There is no token endpoint step.
 */
public class ImplicitGrant extends OAuthGrant {

	/** Only response_type "token" is an implicit authorization request. */
	@Override
	public void authorize(IDataMap pipe) throws ServiceException {
		// Returning before super means OAuthGrant.authorize never runs for any other
		// response_type.
		if (!IMPLICIT_GRANT.equals(pipe.getAsNonEmptyString("response_type"))) {
			OAuthUtil.setOAuthErrorResponse("400", "Invalid request", "invalid_request", "ISS.0010.8043",
					new Object[] {"response_type", IMPLICIT_GRANT});
			return;
		}
		super.authorize(pipe);
	}

	/**
	 * On approval, issues an access token to the resource owner (the current user) and redirects
	 * the client with it in the fragment; otherwise with error access_denied.
	 */
	@Override
	public void approve(IDataMap pipe) throws ServiceException, OAuthClientException {
		String clientId = pipe.getAsNonEmptyString("client_id");
		String state = pipe.getAsNonEmptyString("state");
		String scope = pipe.getAsNonEmptyString("scope");
		ClientRegistration client = clientId == null ? null : ConfigStore.getInstance().getClientRegistration(clientId);
		if (client == null) {
			// A missing client_id reports ISS.0010.8001 and an unknown one reports ISS.0010.8008.
			// Either way the error goes into the pipeline and no redirect is made.
			GrantUtil.setErrorResponse(pipe, "400", "Invalid request", clientId == null ? "ISS.0010.8001" : "ISS.0010.8008", "client_id");
			return;
		}
		// Bit 2 is the implicit grant in ClientRegistration.isGrantAllowed.
		if (!GrantUtil.isGrantAllowed(client, 2))
			throw new OAuthClientException(null, "400", "unauthorized_client", "ISS.0010.8073", new Object[] {client.getName()});
		String redirectUri = GrantUtil.getRedirectionUriOrSetErrorResponse(pipe, client);
		if (redirectUri == null)
			return;
		List<String[]> params = new ArrayList<>();
		if ("true".equals(pipe.getAsNonEmptyString("approved"))) {
			// Throws invalid_scope for any name that is unknown or not registered for the client.
			// When no scope is given at all, the token gets every one of the client's scopes.
			GrantUtil.validateScopes(scope, client, pipe);
			if (scope == null)
				scope = GrantUtil.getScopesAsString(client.getScopes());
			String tokenId = UUID.generate();
			String accessTokenId = UUID.generate();
			long now = System.currentTimeMillis();
			// One map feeds both constructors, so the Token and the AccessToken get the same
			// token_id, access_token_id and created_time.
			IDataMap tokenData = new IDataMap();
			tokenData.put("token_id", tokenId);
			tokenData.put("access_token_id", accessTokenId);
			tokenData.put("client_id", clientId);
			User user = InvokeState.getCurrentUser();
			tokenData.put("owner_id", user == null ? null : user.getName());
			tokenData.put("scope", scope);
			tokenData.put("grant_type", IMPLICIT_GRANT);
			tokenData.put("created_time", Long.valueOf(now));
			int lifetime = client.getEffectiveTokenLifetime();
			// The lifetime is in seconds. 1000L keeps the product a long, so it cannot overflow
			// int. A lifetime of 3600 at now 1,000,000 gives 4,600,000 ms. A lifetime of 0 or less
			// gives -1, which isExpired treats as never.
			tokenData.put("expire_time", Long.valueOf(lifetime > 0 ? now + lifetime * 1000L : -1L));
			Token token = new Token(tokenData);
			AccessToken accessToken = new AccessToken(tokenData);
			accessToken.setBaseToken(token);
			ConfigStore.getInstance().storeToken(tokenId, token);
			ConfigStore.getInstance().storeAccessToken(accessTokenId, accessToken);
			params.add(new String[] {"access_token", accessTokenId});
			params.add(new String[] {"token_type", "Bearer"});
			params.add(new String[] {"expires_in", Integer.toString(lifetime)});
			// Scope and state are URL-encoded because appendToURI adds values exactly as given.
			params.add(new String[] {"scope", OAuthUtil.encodeUrlUTF8(scope)});
		} else {
			params.add(new String[] {"error", "access_denied"});
			OAuthUtil.securityLog(clientId, "341", new Object[] {scope});
		}
		if (state != null)
			params.add(new String[] {"state", OAuthUtil.encodeUrlUTF8(state)});
		// appendToURI opens with '#' when the URI has none, else with '&', and joins the later
		// pairs with '&'.
		String location = GrantUtil.appendToURI(redirectUri, params.toArray(new String[0][]), GrantUtil.TYPE_FRAGMENT);
		// When Server.inILive() holds, the location is only put into the pipeline. Otherwise a 302
		// with a Location header is set as well.
		if (Server.inILive())
			pipe.put("location", location);
		else
			GrantUtil.redirectClient(location, pipe);
	}

	/** The implicit grant has no token endpoint step. */
	@Override
	public void getAccessToken(IDataMap pipe) throws ServiceException, OAuthClientException {
		throw new OAuthClientException("Invalid request", "400", "unsupported_grant_type", "ISS.0010.8070",
				new Object[] {IMPLICIT_GRANT, "grant_type"});
	}
}
