/*
 * Response record for a registered OAuth client: it mirrors the registration input fields and adds
 * the client identifier and secret.
 */
package com.zallador.is.admin.rec.oauth;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "A registered OAuth client.")
public class ClientRegistrationOutput implements Structure {
	@ApiField(description = "The name of the client.")
	public String name;
	@ApiField(description = "Version number of the client.")
	public int version;
	@ApiField(description = "Type of client.", validValues = { "Confidential", "Public" })
	public String type;
	@ApiField(description = "Description of the client.")
	public String description;
	@ApiField(description = "URIs that the authorization server will use to redirect the client when the client is authorized.")
	public String[] redirect_uris;
	@ApiField(description = "Scopes associated with the client.")
	public String[] scopes;
	/**
	 * As on input, annotated defaults do not change Java's initial field values: a fresh instance
	 * reads false for enabled and 0 for requirePKCE.
	 */
	@ApiField(description = "Whether the client can use the authorization code grant.", defaultValue = "false")
	public boolean authorizationCodeGrant;
	@ApiField(description = "Whether the client can use the implicit grant.", defaultValue = "false")
	public boolean implicitGrant;
	@ApiField(description = "Whether client can use the client credentials grant.", defaultValue = "false")
	public boolean clientCredentialsGrant;
	@ApiField(description = "Whether the client can use the resource owner password credentials grant.", defaultValue = "false")
	public boolean resourceOwnerCredentialsGrant;
	@ApiField(description = "Indicates whether the client must use Proof Key for Code Exchange (PKCE). 1: PKCE is required, 0: PKCE is not required, -1: the PKCE requirement is determined by the global setting watt.server.oauth.requirePKCE.",
							validValues = { "1", "0", "-1" }, 
							defaultValue = "-1")
	public int requirePKCE;
	/**
	 * tokenLifetime is a long and tokenRefreshCount an int, matching the input record's types, so
	 * values copy across without conversion.
	 */
	@ApiField(description = "Length of time (in seconds) that the access token is valid.")
	public long tokenLifetime;
	@ApiField(description = "Number of times the access token can be refreshed.")
	public int tokenRefreshCount;
	@ApiField(description = "Whether client is enabled. If true, client can request authorization and use access tokens.", defaultValue = "true")
	public boolean enabled;
	/**
	 * client_secret and client_id appear only on this output record, not on the input one; by its
	 * description the secret applies to confidential clients.
	 */
	@ApiField(description = "Secret for confidential clients.")
	public String client_secret;
	@ApiField(description = "Identifier for the client.")
	public String client_id;
	@ApiField(description = "URI of the client registration endpoint.")
	public String registration_client_uri;
	/**
	 * Described as the credential for later operations on the client configuration endpoint, so it
	 * is the value a caller needs to act on this registration again.
	 */
	@ApiField(description = "Access token to be used at the client configuration endpoint to perform subsequent operations upon the client registration.")
	public String registration_access_token;
}
