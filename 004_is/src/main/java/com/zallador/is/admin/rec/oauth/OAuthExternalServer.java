/*
 * Configuration record for an alias to an external OAuth authorization server: where to check
 * whether access tokens are active, the credentials and local user used for that, the key and
 * trust stores for mutual SSL, and a fallback scope.
 */
package com.zallador.is.admin.rec.oauth;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "External authorization server alias.")
public class OAuthExternalServer implements Structure {
	@ApiField(description = "Alias for the external authorization server. The following characters are prohibited: ? [ ] / \\ = + < > : ; \" , * | ^ @")
	public String name;
	@ApiField(description = "The URL of the introspection endpoint for the external authorization server. Integration Server uses the introspection endpoint to "
			+ "determine if access tokens used in client requests are currently active.")
	public String introspectionEndpoint;
	/**
	 * clientId and clientSecret authenticate this server to the introspection endpoint; user is a
	 * separate local account under which incoming client requests then run.
	 */
	@ApiField(description = "The ID of the user account that Integration Server uses when sending requests to the introspection endpoint of the external "
			+ "authorization server.")
	public String clientId;
	@ApiField(description = "The password for the user account that Integration Server uses when sending requests to the introspection endpoint of the "
			+ "external authorization server.")
	public String clientSecret;
	@ApiField(description = "The Integration Server user account that Integration Server uses to execute the client request.")
	public String user;
	/**
	 * keystoreAlias names the store and keyAlias the private key inside it, so the two are used
	 * together; truststoreAlias instead holds the peer's CA certificate.
	 */
	@ApiField(description = "The alias of the keystore on Integration Server that holds the digital certificate that Integration Server sends to the external "
			+ "authorization server during the mutual (two-way) SSL handshake.")
	public String keystoreAlias;
	@ApiField(description = "The alias of the Integration Server private key and associated digital certificate that Integration Server sends to the external "
			+ "authorization server during the mutual (two-way) SSL handshake.")
	public String keyAlias;
	@ApiField(description = "The alias of the truststore on Integration Server that holds the Certificate Authority (CA) certificate of the external "
			+ "authorization server.")
	public String truststoreAlias;
	/**
	 * This applies only when the introspection response states no scope.
	 */
	@ApiField(description = "Default scope that takes effect when no scope is explicitly stated in the response from the external authorization server's "
			+ "introspection endpoint.")
	public String defaultScope;
}
