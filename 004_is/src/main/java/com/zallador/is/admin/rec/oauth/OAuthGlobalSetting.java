/*
 * Server-wide OAuth settings: the HTTPS requirement, authorization code and access token lifetimes
 * in seconds, the authorization server alias, the token endpoint authentication mode, and PKCE for
 * public clients.
 */
package com.zallador.is.admin.rec.oauth;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "OAuth global setting values.")
public class OAuthGlobalSetting implements Structure {
	@ApiField(description = "Whether the authorization server requires an HTTPS connection to authorize requests.", defaultValue = "true")
	public boolean requireHTTPS;
	@ApiField(description = "The length of time (in seconds) that the authorization code issued by the authorization server is valid.", defaultValue = "600")
	public int authCodeLifetimeSeconds;
	/**
	 * -1 disables expiry, and the default 3600 means one hour. This is an int, while the
	 * per-client lifetimes are longs.
	 */
	@ApiField(description = "The length of time (in seconds) that access tokens issued by the authorization server are valid. If set to -1, the access tokens "
			+ "will never expire.", defaultValue = "3600")
	public int accessTokenLifetimeSeconds;
	@ApiField(description = "Alias to the server used as the authorization server.")
	public String authServerAlias;
	/**
	 * There are two modes: session lets a client with an existing session get or refresh tokens,
	 * while credentials requires an Authorization header on every such request.
	 */
	@ApiField(description = "Whether the token endpoint accepts requests from clients with an existing session or requires credentials in the Authorization "
			+ "request header every time a client requests a new access token or refreshes an existing access token.",
			defaultValue = "session", validValues = { "session", "credentials" } )
	public String tokenEndpointAuth;
	@ApiField(description = "Indicates whether public clients must use PKCE (Proof Key for Code Exchange) with the authorization code grant.", defaultValue = "false")
	public boolean requirePKCE;
}
