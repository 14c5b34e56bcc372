/*
 * Describes an issued OAuth access token and its refresh token: the client and owner it was issued
 * for, the grant that produced it, token IDs, the refresh count and timestamps.
 */
package com.zallador.is.admin.rec.oauth;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "OAuth access token and refresh token information.")
public class Token implements Structure {
	@ApiField(description = "The ID of the client for which the token is issued.")
	public String client_id;
	/**
	 * scopes is a single string here, unlike the string arrays used by the client and scope
	 * records.
	 */
	@ApiField(description = "The scopes associated with the client for which the token is issued.")
	public String scopes;
	@ApiField(description = "The resource owner using the client application.")
	public String ownerId;
	/**
	 * The four values correspond to the authorization code, implicit, resource owner password and
	 * client credentials grants.
	 */
	@ApiField(description = "Identifies which OAuth grant was used to request the token.", validValues = { "code", "token", "password", "client_credentials" })
	public String grantType;
	@ApiField(description = "The type of token presented to get access to the resources.")
	public String tokenType;
	@ApiField(description = "ID of the access token issued for the client application.")
	public String accessTokenId;
	@ApiField(description = "ID of the refresh token issued for the client application.")
	public String refreshTokenId;
	/**
	 * The count and times are all strings, so any arithmetic or date comparison needs parsing
	 * first; their text format is not fixed here.
	 */
	@ApiField(description = "Number of times the access token can be refreshed before it expires.")
	public String remainingRefreshes;
	@ApiField(description = "Time the token was issued.")
	public String createdTime;
	@ApiField(description = "The last time the token was refreshed.")
	public String lastRefreshedTime;
	@ApiField(description = "The expiration time of the token.")
	public String expireTime;
	@ApiField(description = "Name of the client for which the token is issued.")
	public String clientName;
	@ApiField(description = "Version of the client for which the token is issued.")
	public String clientVersion;
}
