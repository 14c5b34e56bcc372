/*
 * Holds the message texts for facility 19 as pairs of a key and a text with positional
 * placeholders, covering OpenID provider setup, checks on ID Token and User Info token claims,
 * signing keys and keystores, and logging of calls to the provider's endpoints. getFacility gives
 * the facility number and getContents hands the single static table to the B2BListResourceBundle
 * parent. The class keeps no other state, and neither method depends on the other being called
 * first.
 */
package com.zallador.is.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Only the facility number and the table are defined here; every other bundle behaviour comes from
 * B2BListResourceBundle.
 */
public class OIDCResourceBundle extends B2BListResourceBundle {
	
	/**
	 * The value is fixed. Every key in contents carries the segment 0019, so this number and the
	 * keys have to change together or the key prefix and the facility will no longer agree.
	 */
	public int getFacility() {

		return 19;
	}


	/**
	 * Each call returns the same static array rather than a copy, so any change a caller makes to
	 * an entry is seen by every later lookup.
	 */
	protected Object[][] getContents() {
		return contents;
	}

	/**
	 * Each entry is a two-element row with the key first and the text second. Keys run from
	 * ISS.0019.6001 through 7001 to 7052, then 9998 and 9999, which pass a single argument through
	 * unchanged. Placeholders go from {0} to at most {4}, as in 7052. A doubled single quote, as
	 * in Token''s, is how a literal apostrophe is written in the MessageFormat style the braces
	 * follow. For example, 7011 with the arguments 100 and 200 reads "ID Token has expired.
	 * Expiration claim value is 100, current time is 200." The comma after the last row is allowed
	 * by Java in an array initializer and adds no empty entry.
	 */
	static final Object[][] contents = { 
		{"ISS.0019.6001", "{0} is required."},
		{"ISS.0019.7001", "OpenID provider {0} is being used to authenticate requests on port {1} which is enabled. You must disable that port before disabling the OpenID provider."},
		{"ISS.0019.7002", "OpenID provider {0} is being used to authenticate requests on port {1}. You must disassociate {0} from that port before deleting."},
		{"ISS.0019.7003", "OpenID provider name may not contain spaces: {0}"},
		{"ISS.0019.7004", "Unable to determine local hostname while constructing built-in OpenID Providers."},
		{"ISS.0019.7005", "Unable to retrieve client_secret for {0} from the secure password store. See the error log for a full stack trace."},
		{"ISS.0019.7006", "{0} signature validation failed."},
		{"ISS.0019.7007", "ID Token''s issuer claim {0} is invalid. It does not match the application''s OpenID Provider issuer ID."},
		{"ISS.0019.7008", "ID Token''s audience claim {0} does not match the application''s OpenID Provider client ID."},
		{"ISS.0019.7009", "ID Token''s audience claim has multiple values \"{0}\" but the required authorized party claim is not present."},
		{"ISS.0019.7010", "ID Token''s authorized party claim {0} does not match the OpenID Provider client ID {1}."},
		{"ISS.0019.7011", "ID Token has expired. Expiration claim value is {0}, current time is {1}."},
		{"ISS.0019.7012", "ID Token has expired. Issued at time value is {0}, current time is {1}, provider''s max_age limit is {2}."},
		{"ISS.0019.7013", "ID Token''s asserted claim value(s) \"{0}\" do not match any of the provider''s asserted claim values \"{1}\"."},
		{"ISS.0019.7014", "ID Token has Maximum Authentication Age claim but required Authentication Time claim is missing."},
		{"ISS.0019.7015", "ID Token requires re-authentication, Maximum Authentication Age {0} has expired. Authentication time was {1}, current time is {2}"},
		{"ISS.0019.7016", "{0} is null."},
		{"ISS.0019.7017", "KeyStoreAlias and/or KeyAlias is null."},
		{"ISS.0019.7018", "Exception caught while modifying the user info claims for OpenID provider {0}. See the error log full a full stack trace."},
		{"ISS.0019.7019", "Token is not in a valid format."},
		{"ISS.0019.7020", "{0} format from {1} is invalid. The Java Web Token has no parts."},
		{"ISS.0019.7021", "The ID Token from {0} cannot be mapped to an Integration Server user."},
		{"ISS.0019.7022", "The OpenID provider authorization response did not include an authorization code."},
		{"ISS.0019.7023", "The OpenID provider authorization response did not include a state value."},
		{"ISS.0019.7024", "The OpenID provider authorization response included an invalid state value."},
		{"ISS.0019.7025", "User Info Token does not have a \"sub\" claim."},
		{"ISS.0019.7026", "User Info Token''s issuer claim {0} is invalid. Expecting {1}."},
		{"ISS.0019.7027", "User Info Token''s audience claim {0} does not match OpenID Provider client id {1}."},
		{"ISS.0019.7028", "The User Info response from OpenID Provider {0} is empty."},
		{"ISS.0019.7029", "The sub claim in the User Info Token does not match the sub claim in the ID Token."},
		{"ISS.0019.7030", "The UserInfo service must supply a {0} if {1} is {2}."},
		{"ISS.0019.7031", "The value supplied for userinfo_service, \"{0}\", is not in the Integration Server namespace."},
		{"ISS.0019.7032", "The token endpoint authentication method \"{0}\" is not supported."},
		{"ISS.0019.7033", "The OpenID provider''s {0} returned data with an invalid media type: {1}."},
		{"ISS.0019.7034", "The OpenID provider''s jwks_uri did not return any keys."},
		{"ISS.0019.7035", "A key with the requested key id of {0} was not found at the OpenID provider''s jwks_uri."},
		{"ISS.0019.7036", "The provider''s {0} returned an error. HTTP status code: {1}, reason: {2}."},		
		{"ISS.0019.7037", "{0} signing failed."},
		{"ISS.0019.7038", "Unable to parse the JSON payload for the {0}."},	
		{"ISS.0019.7039", "{0} does not contain a key id. Unable to verify its signature."},	
		{"ISS.0019.7040", "Could not create a public key for key id {0} from the {1} OpenID Connect jwks_uri."},
		{"ISS.0019.7041", "Error parsing OpenID Provider configuration files, see Server log for details."},
		{"ISS.0019.7042", "The redirected request includes an unrecognized state variable: {0}"},
		{"ISS.0019.7043", "The OpenID redirection endpoint could not find the original OpenIDRequest provider: {0}. There must be a file for this provider in the {1} folder."},
		{"ISS.0019.7044", "The redirected request refers to an unknown OpenID Provider."},
		{"ISS.0019.7045", "Sending request to identity provider''s {0} endpoint: {1}"},
		{"ISS.0019.7046", "Response from identity provider''s {0} endpoint: {1}"},
		{"ISS.0019.7047", "Identity Provider returned non-standard error for ID Token request: {0}"},
		{"ISS.0019.7048", "{0} claims from identity provider: [{1}]"},
		{"ISS.0019.7049", "The private key identified by {0} does not exist."},
		{"ISS.0019.7050", "If {0} is {1}, then {2} and {3} must be specified."},
		{"ISS.0019.7051", "The keystore identified by {0} does not exist."},
		{"ISS.0019.7052", "{0}: When {1} is {2}, the {3} and {4} fields must refer to an actual keystore and key."},
		{"ISS.0019.9998", "Exception --> {0}"},
		{"ISS.0019.9999", "{0}"},		
	};
}
