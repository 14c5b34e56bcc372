/*
 * Holds server property keys for OAuth behaviour, most paired with a default, plus literal strings
 * used for bearer access tokens. Six defaults are text such as "true" or "session", while the two
 * lifetimes are ints in seconds.
 */
package com.zallador.is.oauth;

public class OAuthConstants
{
	public static final String REQUIRE_HTTPS_KEY = "watt.server.oauth.requireHTTPS";
	public static final String DEFAULT_REQUIRE_HTTPS = "true";
	public static final String REQUIRE_POST_KEY = "watt.server.oauth.requirePost";
	public static final String DEFAULT_REQUIRE_POST = "true";
	public static final String AUTHORIZATION_CODE_LIFETIME_KEY = "watt.server.oauth.authCode.expirySeconds";
	/**
	 * 600 seconds gives an authorization code ten minutes.
	 */
	public static final int DEFAULT_AUTHORIZATION_CODE_LIFETIME_SECONDS = 600;
	public static final String ACCESS_TOKEN_LIFETIME_KEY = "watt.server.oauth.token.defaultExpirySeconds";
	/**
	 * 60 * 60 is 3600 seconds, a one-hour default token lifetime.
	 */
	public static final int DEFAULT_ACCESS_TOKEN_LIFETIME_SECONDS = 60 * 60;
	public static final String AUTHORIZATION_SERVER_ALIAS_KEY = "watt.server.oauth.authServer.alias";
	public static final String DEFAULT_AUTHORIZATION_SERVER_ALIAS = "local";

	public static final String DISABLE_CLIENT_TOKENS_KEY = "watt.server.oauth.disableClient.disableTokens";
	public static final String DEFAULT_DISABLE_CLIENT_TOKENS = "true";
	/**
	 * This key and the four approval page keys below have no default constant here.
	 */
	public static final String CUSTOM_RESPONSE_HDR_KEY = "watt.server.oauth.custom.responseHeader";
	public static final String TOKEN_ENDPOINT_AUTH_KEY = "watt.server.oauth.token.endpoint.auth";
	public static final String DEFAULT_TOKEN_ENDPOINT_AUTH = "session";

	public static final String LOG_AUTH_ERRORS_KEY = "watt.server.oauth.log.authErrors";
	public static final String DEFAULT_LOG_AUTH_ERRORS = "false";

	/**
	 * These match the parameter name and the Authorization header scheme used for bearer tokens.
	 */
	public static final String ACCESS_TOKEN_STRING = "access_token";
	public static final String BEARER_STRING = "Bearer";

	public static final String APPROVAL_PAGE_TITLE_KEY = "watt.server.oauth.approvalpage.title";
	public static final String APPROVAL_PAGE_HEADER_KEY = "watt.server.oauth.approvalpage.header";
	public static final String APPROVAL_PAGE_LOGO_KEY = "watt.server.oauth.approvalpage.logo";
	public static final String APPROVAL_PAGE_FOOTER_KEY = "watt.server.oauth.approvalpage.footer";
}
