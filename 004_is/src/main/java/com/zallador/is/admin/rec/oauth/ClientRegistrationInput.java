/*
 * Request record for registering or updating an OAuth client: its identity, redirect URIs and
 * scopes, which grant types are allowed, PKCE and token limits, and registration endpoint data.
 */
package com.zallador.is.admin.rec.oauth;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "OAuth client information.")
public class ClientRegistrationInput implements Structure {
	@ApiField(description = "Name of the client. The name cannot contain the following characters: & ( ) \\ ; , / \" : ' < >")
	public String name;
	@ApiField(description = "Version number of the client. The version number cannot contain the following characters: & ( ) \\ ; , / \" : ' < >")
	public int version;
	@ApiField(description = "Type of client as described in RFC 6749.", validValues = { "Confidential", "Public" })
	public String type;
	@ApiField(description = "Description of the client.")
	public String description;
	@ApiField(description = "URIs that the authorization server will use to redirect the client when the client is authorized.")
	public String[] redirect_uris;
	@ApiField(description = "Scopes associated with the client.")
	public String[] scopes;
	/**
	 * Annotated defaults are metadata only: a new instance still holds false, 0 or 0L in each
	 * primitive field until it is set, so enabled reads false and requirePKCE reads 0 rather than
	 * their annotated true and -1.
	 */
	@ApiField(description = "Whether the client can use the authorization code grant.", defaultValue = "false")
	public boolean authorizationCodeGrant;
	@ApiField(description = "Whether the client can use the implicit grant.", defaultValue = "false")
	public boolean implicitGrant;
	@ApiField(description = "Whether the client can use the client credentials grant.", defaultValue = "false")
	public boolean clientCredentialsGrant;
	@ApiField(description = "Whether the client can use the resource owner password credentials grant.", defaultValue = "false")
	public boolean resourceOwnerCredentialsGrant;
	/**
	 * Three-way setting: 1 forces PKCE, 0 waives it, and -1 defers to the global server setting,
	 * so only -1 lets a global change affect this client.
	 */
	@ApiField(description = "Indicates whether the client must use Proof Key for Code Exchange (PKCE). 1: PKCE is required, 0: PKCE is not required, -1: the PKCE requirement is determined by the global setting watt.server.oauth.requirePKCE.",
							validValues = { "1", "0", "-1" },
							defaultValue = "-1")
	public int requirePKCE;
	/**
	 * Two negative sentinels apply: -1 means the token never expires and -2 means the global
	 * expiry interval applies. Positive values are seconds, so 3600 keeps a token valid for one
	 * hour.
	 */
	@ApiField(description = "Length of time (in seconds) that the access token is valid. "
			+ "Valid values are a positive integer up to 2147483647, -1 for the token to never expire, "
			+ "and -2 to use the global access token expiration interval. ")
	public long tokenLifetime;	
	/**
	 * Here 0 forbids refresh and -1 is the never-expires sentinel, so -1 means something different
	 * here than in requirePKCE.
	 */
	@ApiField(description = "Number of times the access token can be refreshed. Valid values are a positive integer up to 2147483647, "
			+ "0 to indicate the access token cannot be refreshed, and -1 to indicate the access token never expires. ")
	public int tokenRefreshCount;
	@ApiField(description = "Whether the client is enabled. If true, client can request authorization and use access tokens.", defaultValue = "true")
	public boolean enabled;
	@ApiField(description = "URI of the client registration endpoint.")
	public String registration_client_uri;
	@ApiField(description = "Access token to be used at the client configuration endpoint to perform subsequent operations upon the client registration.")
	public String registration_access_token;
}
