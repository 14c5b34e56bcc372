/*
 * Holds key names and HTTP status codes shared by the OAuth admin resources of this package. Many
 * string constants come in pairs: a snake_case key as used in service data, such as client_id,
 * next to the camelCase key the REST API shows, such as clientId. The constants are protected in a
 * final class, so no subclass can exist and only this package can read them.
 */
package com.zallador.is.admin.res.security.oauth;

/**
 * Each constant's value equals its identifier except resourceOwnerCredentialsGrant and
 * expireTimeStr, so for the rest the identifier tells the exact wire key.
 */
public final class OAuthFields {
	
	//IDataMapFields
    protected static final String client_id =				"client_id";
    protected static final String token_lifetime =			"token_lifetime";
    protected static final String tokenLifetime =			"tokenLifetime";
    protected static final String require_pkce =			"require_pkce";
    protected static final String requirePKCE =				"requirePKCE";
    /**
     * Listed beside tokenRefreshCount, whose wording differs as well as its case, so any mapping
     * between the two must use these exact strings.
     */
    protected static final String token_refresh_limit =		"token_refresh_limit";
    protected static final String tokenRefreshCount =		"tokenRefreshCount";
    protected static final String dsp_redirect_uris =		"dsp_redirect_uris";
    protected static final String redirect_uris =			"redirect_uris";
    protected static final String authorization_code_allowed =	"authorization_code_allowed";
    protected static final String authorizationCodeGrant =		"authorizationCodeGrant";
    protected static final String implicit_allowed =			"implicit_allowed";
    protected static final String implicitGrant =				"implicitGrant";
    protected static final String owner_credentials_allowed =	"owner_credentials_allowed";
    /**
     * The value is resourceOwnerPasswordGrant, so code using this constant emits
     * resourceOwnerPasswordGrant, not the identifier's name.
     */
    protected static final String resourceOwnerCredentialsGrant = "resourceOwnerPasswordGrant";
    protected static final String client_credentials_allowed =	"client_credentials_allowed";
    protected static final String clientCredentialsGrant =		"clientCredentialsGrant";
    protected static final String client_secret =				"client_secret";
    protected static final String approvalpg_logo_filename =	"approvalpg_logo_filename";
    protected static final String approvalPgLogoFilename =		"approvalPgLogoFilename";
    protected static final String approvalpg_footer =			"approvalpg_footer";
    protected static final String approvalPgFooter =			"approvalPgFooter";
    protected static final String approvalpg_heading =			"approvalpg_heading";
    protected static final String approvalPgHeading =			"approvalPgHeading";
    protected static final String approvalpg_title =			"approvalpg_title";
    protected static final String approvalPgTitle =				"approvalPgTitle";
    protected static final String approvalpg_filename = "approvalpg_filename";
    protected static final String approvalPgFilename = "approvalPgFilename";
	protected static final String notes =							"notes";
	protected static final String description =						"description";
	/**
	 * ExternalAuthorizationServer spells these two keys as string literals in its renames instead
	 * of using the constants, so a change here does not reach that class.
	 */
	protected static final String introspection_endpoint =			"introspection_endpoint";
	protected static final String introspectionEndpoint =			"introspectionEndpoint";
	/**
	 * The identifier and value share this spelling, so any key matched against it must use the
	 * same spelling.
	 */
	protected static final String globalAccessTokenLiftime =		"globalAccessTokenLiftime";
	protected static final String globalAccessToken =				"globalAccessToken";
	protected static final String registration_client_uri =			"registration_client_uri";
	protected static final String registration_access_token =		"registration_access_token";
	/**
	 * Snake_case token record keys; each has a camelCase counterpart in the group starting at
	 * tokenId, in the same order.
	 */
	protected static final String token_id =						"token_id";
	protected static final String owner_id =						"owner_id";
	protected static final String grant_type =						"grant_type";
	protected static final String auth_code = 						"auth_code";
	protected static final String token_type = 						"token_type";
	protected static final String access_token_id =					"access_token_id";
	protected static final String refresh_token_id = "refresh_token_id";
	protected static final String remaining_refreshes =	     			"remaining_refreshes";
	protected static final String created_time =				"created_time";
	protected static final String last_refreshed_time =		"last_refreshed_time";
	protected static final String expire_time =					"expire_time";
	protected static final String expire_time_str =				"expire_time_str";
	protected static final String client_name =					"client_name";
	protected static final String client_version =				"client_version";
	protected static final String tokenId =						"tokenId";
	protected static final String ownerId =						"ownerId";
	protected static final String grantType =					"grantType";
	protected static final String authCode =					"authCode";
	protected static final String tokenType =					"tokenType";
	protected static final String accessTokenId =				"accessTokenId";
	protected static final String refreshTokenId =				"refreshTokenId";
	protected static final String remainingRefreshes =			"remainingRefreshes";
	protected static final String createdTime =					"createdTime";
	protected static final String lastRefreshedTime =			"lastRefreshedTime";
	protected static final String expireTime =					"expireTime";
	/**
	 * The value is expireDateTime, so this API name differs from both the identifier and
	 * expire_time_str.
	 */
	protected static final String expireTimeStr =				"expireDateTime";
	protected static final String clientName =					"clientName";
	protected static final String clientVersion =				"clientVersion";
	protected static final String dsp_scopes =					"dsp_scopes";
	protected static final String scopes =						"scopes";
	
	//HTTP error status codes
	protected static final int ERROR400 = 400;
	/**
	 * ExternalAuthorizationServer uses 404 for a server its lookup cannot find and for an unknown
	 * user, and 400 for bad input; GlobalSetting keeps its own 400 instead.
	 */
	protected static final int ERROR404 = 404;
}
