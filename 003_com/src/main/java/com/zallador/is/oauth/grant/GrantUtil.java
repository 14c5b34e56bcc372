package com.zallador.is.oauth.grant;

import com.zallador.is.oauth.ConfigStore;
import com.zallador.is.oauth.OAuthClientException;
import com.zallador.is.oauth.OAuthUtil;
import com.zallador.is.oauth.config.ClientRegistration;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.ProtocolInfoIf;
import com.wm.app.b2b.server.ProtocolState;
import com.wm.app.b2b.server.User;
import com.wm.util.Config;

import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.List;

/**
 * What the grants share: finding and checking the client of a request, its redirect URI and
 * scopes, building the URIs clients are sent back to, and answering with OAuth errors.
 */
final class GrantUtil {

	/** Parameters go in the query of the redirect URI. */
	static final int TYPE_QUERY = 1;
	/** Parameters go in the fragment of the redirect URI. */
	static final int TYPE_FRAGMENT = 2;

	private GrantUtil() {
	}

	/** Scope names parted by spaces. */
	static String getScopesAsString(String[] scopes) {
		return scopes == null ? null : String.join(" ", scopes);
	}

	/**
	 * The client that authenticated to the token endpoint: the user of the request's session
	 * (watt.server.oauth.token.endpoint.auth "session", HTTP Basic credentials or a session whose
	 * user is named like the client), or null when the request is anonymous.
	 */
	static String getClientIdBasedOnTokenEndpointAuth() {
		User user = InvokeState.getCurrentUser();
		if ("session".equals(Config.getProperty("session", "watt.server.oauth.token.endpoint.auth")) && user != null
				&& !"Default".equals(user.getName()))
			return user.getName();
		return null;
	}

	/**
	 * The registered, enabled client of a token request that may use the grant (see
	 * {@link ClientRegistration#isGrantAllowed(int)}). It is the authenticated user, else the
	 * client_id of the request whose client_secret matches the registered one.
	 */
	static ClientRegistration getValidatedClient(int grant, IDataMap pipe) throws OAuthClientException {
		String requested = pipe.getAsNonEmptyString("client_id");
		String clientId = getClientIdBasedOnTokenEndpointAuth();
		ClientRegistration client;
		if (clientId != null) {
			client = ConfigStore.getInstance().getClientRegistration(clientId);
			if (requested != null && !requested.equals(clientId))
				throw new OAuthClientException("Invalid request", "400", "invalid_client", "ISS.0010.8072", null);
		} else {
			if (requested == null)
				throw new OAuthClientException("Invalid request", "400", "invalid_request", "ISS.0010.8077", null);
			client = ConfigStore.getInstance().getClientRegistration(requested);
			String secret = pipe.getAsNonEmptyString("client_secret");
			if (client != null && (client.getSecret() == null || !client.getSecret().equals(secret))) {
				OAuthUtil.securityLog(requested, "345", null);
				throw new OAuthClientException("Invalid client", "401", "invalid_client", "ISS.0010.8008", new Object[] { "client_id" });
			}
		}
		if (client == null || !client.isEnabled())
			throw new OAuthClientException("Invalid client", "400", "invalid_client", "ISS.0010.8008", new Object[] { "client_id" });
		if (!isGrantAllowed(client, grant))
			throw new OAuthClientException(null, "400", "unauthorized_client", "ISS.0010.8073", new Object[] { client.getName() });
		return client;
	}

	/** Whether the client may use the grant of that bit. */
	static boolean isGrantAllowed(ClientRegistration client, int grant) {
		return client.isGrantAllowed(grant);
	}

	/** Checks the scope of the request, when it names one (see {@link #validateScopes}). */
	static void validateTheScopes(IDataMap pipe, ClientRegistration client) throws OAuthClientException {
		validateScopes(pipe.getAsNonEmptyString("scope"), client, pipe);
	}

	/**
	 * Every name of a scope (parted by spaces) must be a known scope that is registered for the
	 * client; no scope at all asks for those of the client.
	 */
	static void validateScopes(String scope, ClientRegistration client, IDataMap pipe) throws OAuthClientException {
		if (scope == null)
			return;
		List<String> allowed = Arrays.asList(client.getScopes());
		for (String s : scope.trim().split("\\s+")) {
			if (ConfigStore.getInstance().getScopeMapping(s) == null || !allowed.contains(s))
				throw new OAuthClientException("Invalid scope", "400", "invalid_scope", "ISS.0010.8028", new Object[] { s });
		}
	}

	/**
	 * The redirect URI of an authorization request: the one it gives, which must be registered for
	 * the client, else the client's only registered one. Otherwise the error is set and null is
	 * answered.
	 */
	static String getRedirectionUriOrSetErrorResponse(IDataMap pipe, ClientRegistration client) {
		String uri = pipe.getAsNonEmptyString("redirect_uri");
		String[] registered = client.getRedirectUris();
		if (uri == null) {
			if (registered.length == 1)
				return registered[0];
			setErrorResponse(pipe, "400", "Invalid request", "ISS.0010.8001", "redirect_uri");
			return null;
		}
		for (String r : registered) {
			try {
				if (OAuthGrant.urlsMatch(r, uri))
					return uri;
			} catch (URISyntaxException e) {
				// not a URI: cannot match
			}
		}
		setErrorResponse(pipe, "400", "Invalid request", "ISS.0010.8009", "redirect_uri");
		return null;
	}

	/** The only redirect URI registered for the client named by client_id, or null. */
	static String getRegisteredRedirectionUri(IDataMap pipe) {
		String clientId = pipe.getAsNonEmptyString("client_id");
		ClientRegistration client = clientId == null ? null : ConfigStore.getInstance().getClientRegistration(clientId);
		return client != null && client.getRedirectUris().length == 1 ? client.getRedirectUris()[0] : null;
	}

	/** The URI with the parameters, as given, added to its query. */
	static String appendQueryParams(String uri, String[][] params) {
		return appendToURI(uri, params, TYPE_QUERY);
	}

	static String appendQueryParams(String uri, List<String[]> params) {
		return appendToURI(uri, params.toArray(new String[0][]), TYPE_QUERY);
	}

	/** The URI with the parameters, as given, added to its query or to its fragment. */
	static String appendToURI(String uri, String[][] params, int appendType) {
		StringBuilder sb = new StringBuilder(uri == null ? "" : uri);
		char sep = appendType == TYPE_FRAGMENT ? (sb.indexOf("#") < 0 ? '#' : '&') : (sb.indexOf("?") < 0 ? '?' : '&');
		for (String[] p : params) {
			sb.append(sep).append(p[0]).append('=').append(p[1]);
			sep = '&';
		}
		return sb.toString();
	}

	/** Answers the request with a redirect (302) to the location. */
	static void redirectClient(String location, IDataMap pipe) {
		ProtocolState state = protocolState();
		if (state != null) {
			state.setResponse(302, "Found");
			state.setResponseFieldValue("Location", location);
		}
		pipe.put("location", location);
	}

	/**
	 * Sets the status of the response to an authorization request and puts the OAuth error with
	 * its description in the pipeline.
	 */
	static void setErrorResponse(IDataMap pipe, String code, String reason, String msgKey, String arg) {
		ProtocolState state = protocolState();
		if (state != null)
			state.setResponse(Integer.parseInt(code), reason);
		pipe.put("error", "400".equals(code) ? "invalid_request" : "server_error");
		pipe.put("error_description", OAuthUtil.formatMessage(msgKey, arg == null ? null : new Object[] { arg }));
	}

	static void setAccessTokenErrorResponse(String code, String reason, String error, String msgKey, String arg) {
		setAccessTokenErrorResponse(code, reason, error, msgKey, arg == null ? null : new Object[] { arg });
	}

	/** Records the OAuth error a token request is answered with. */
	static void setAccessTokenErrorResponse(String code, String reason, String error, String msgKey, Object[] args) {
		OAuthUtil.setOAuthErrorResponse(code, reason, error, msgKey, args);
	}

	private static ProtocolState protocolState() {
		InvokeState state = InvokeState.getCurrentState();
		ProtocolInfoIf pi = state == null ? null : state.getProtocolInfoIf();
		return pi instanceof ProtocolState ? (ProtocolState) pi : null;
	}
}
