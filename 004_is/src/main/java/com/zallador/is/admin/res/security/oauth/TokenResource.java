/*
 * Lists active OAuth access and refresh tokens and looks up or deletes one token by its id, all on
 * top of the server's listTokens and removeToken services. get calls listTokens, then either
 * rewrites each token's snake_case keys to camelCase and formats its times, or reduces each token
 * to client fields plus per-token URLs. fetchData runs get in expanded form and searches the
 * result by id. delete sets a flag so get keeps the raw token_id, then passes the three ids to
 * removeToken. Service errors that name snake_case fields are reworded to use the camelCase names
 * clients see.
 */
package com.zallador.is.admin.res.security.oauth;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.util.Config;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@Resource(name = "OAuth token")
public class TokenResource {

	private static final String OAUTH_FOLDER = "wm.server.oauth";
	private final int ERROR404 = 404;
	
	@ResourceOperation(description = "Retrieves a list of active access and refresh tokens.", 
		method = "GET", url = "/admin/oauth/token", 
		out = "com.zallador.is.admin.rec.oauth.Token",
		expandable = true)
	public IDataMap get(IDataMap in) throws AdminAPIException {
		// Fresh pipeline that listTokens fills in and that the method then reshapes in place and
		// returns.
		IDataMap globalOauthSetting = new IDataMap();

		Boolean expand = in.getAsBoolean("expand");

		try {
			// Invoke listTokens service
			Service.doInvoke(OAUTH_FOLDER, "listTokens", globalOauthSetting.getIData());
			// A missing expand flag counts as expanded, so only an explicit false gives the
			// link-only view.
			if (expand == null || expand == true) {
				// The delete flag decides whether internal fields survive, because delete() needs
				// token_id from this result.
				transformKey(globalOauthSetting, in.getAsBoolean("delete"));
			} else {
				return createLinkForFacilities(globalOauthSetting);
			} 
		} catch (Exception e) {
			String errorMsg = e.getMessage();

			// Null means no field name in the message needed rewording, so the original exception
			// is wrapped unchanged.
			String updateMessage = errorMessageUpdate(errorMsg);

			if (updateMessage != null) {
				throw AdminAPIUtils.newAdminAPIException( new Exception("message: " + updateMessage, e));
			} else {
				throw AdminAPIUtils.newAdminAPIException(e);
			}
		}

		// Keeps the response shape stable: no tokens gives an empty array rather than a missing
		// key.
		if (globalOauthSetting.get("tokens") == null) {
			globalOauthSetting.replace("tokens", new String[0]);
		} 

		return globalOauthSetting;
	}

	/**
	 * Returns the message with the camelCase field names, or null when no substitution changed it.
	 */
	private String errorMessageUpdate(String errorMsg) {
		if (errorMsg == null) {
			return null;
		}

		String replaced = errorMsg;

		replaced = replaceMessage(replaced, "owner_id", "ownerId");
		replaced = replaceMessage(replaced, "grant_type", "grantType");
		replaced = replaceMessage(replaced, "auth_code", "authCode");
		replaced = replaceMessage(replaced, "token_type", "tokenType");
		// The access_token_id and refresh_token_id replacements must run before token_id, or
		// "access_token_id" would become "access_tokenId".
		replaced = replaceMessage(replaced, "access_token_id", "accessTokenId");
		replaced = replaceMessage(replaced, "refresh_token_id", "refreshTokenId");
		replaced = replaceMessage(replaced, "token_id", "tokenId");
		replaced = replaceMessage(replaced, "remaining_refreshes", "remainingRefreshes");
		replaced = replaceMessage(replaced, "created_time", "createdTime");
		replaced = replaceMessage(replaced, "last_refreshed_time", "lastRefreshedTime");
		replaced = replaceMessage(replaced, "expire_time_str", "expireTime");
		replaced = replaceMessage(replaced, "client_name", "clientName");
		replaced = replaceMessage(replaced, "client_version", "clientVersion");
		
		return replaced.equals(errorMsg) ? null : replaced;
	}
	
	/**
	 * replaceAll takes a regex, but each pattern passed here is letters and underscores only, so
	 * it matches literally.
	 */
	private String replaceMessage(String val, String convertFrom, String convertTo) {
		if (val.contains(convertFrom)) {
			return val.replaceAll(convertFrom, convertTo);
		} else {
			return val;
		}
	}

	/**
	 * With a non-empty tokens array each token is rewritten on its own. Otherwise a non-empty
	 * result is treated as a single token record.
	 */
	private void transformKey(IDataMap in, boolean delete) {
		IData[] tokens = in.getAsIDataArray("tokens");

		if (tokens != null && tokens.length != 0) {
			for (IData token : tokens) {
				IDataMap map = new IDataMap(token);

				transformKeyHelper(map, delete);
			}
		} else if (!in.isEmpty()) {
			transformKeyHelper(in, delete);
		}
	}

	/**
	 * Renames through one cursor; each renameKey call moves it to the first match of its key.
	 */
	private void transformKeyHelper (IDataMap map, boolean delete) {
		IDataCursor cur = map.getIData().getCursor();

		renameKey(cur, "owner_id", "ownerId");
		renameKey(cur, "grant_type", "grantType");
		renameKey(cur, "token_type", "tokenType");
		renameKey(cur, "access_token_id", "accessTokenId");
		renameKey(cur, "refresh_token_id", "refreshTokenId");
		renameKey(cur, "remaining_refreshes", "remainingRefreshes");
		renameKey(cur, "created_time", "createdTime");
		renameKey(cur, "last_refreshed_time", "lastRefreshedTime");
		renameKey(cur, "expire_time_str", "expireTime");
		renameKey(cur, "client_name", "clientName");
		renameKey(cur, "client_version", "clientVersion");

		// Passes expireTime through getAsNonEmptyString so the value stored is that method's
		// result, not the raw string.
		map.replace("expireTime", map.getAsNonEmptyString("expireTime"));

		// For reads, internal identifiers and the raw expire_time are dropped and numeric fields
		// become display values. For deletes they stay, because delete() reads token_id from this
		// record.
		if (!delete) {
			map.remove("token_id");
			map.remove("auth_code");
			map.remove("expire_time");
			
			transformVal(map, "remainingRefreshes");
			transformVal(map, "createdTime");
			transformVal(map, "lastRefreshedTime");
		}
	}

	/**
	 * Renames only the first entry with that key; if the key is absent the record is left as is.
	 */
	protected void renameKey(IDataCursor cur, String key, String newKey) {
		if (cur.first(key)) {
			cur.setKey(newKey);
		}
	}

	private void transformVal(IDataMap map, String key) {
		// && binds tighter than ||, so this reads: (remainingRefreshes equals -1) or (another key
		// below 1). For example, remainingRefreshes -1 becomes null while 5 stays 5, and
		// createdTime 0 becomes null.
		if (key.equals("remainingRefreshes") && 
				((map.getAsLong("remainingRefreshes") != null) && map.getAsLong("remainingRefreshes") == -1) || 
				!key.equals("remainingRefreshes") && map.getAsLong(key) != null && map.getAsLong(key) < 1)
		{
			map.put(key, null);
		} else if (!key.equals("remainingRefreshes") && map.getAsLong(key) != null) {
			// The format pattern comes from Config.getProperty, called with the two strings shown.
			String displayDateTimeFormat = Config.getProperty("yyyy-MM-dd HH:mm:ss z", "watt.server.dateStampFmt");
			DateFormat df = new SimpleDateFormat(displayDateTimeFormat);
			String timeStr = df.format(new Date(map.getAsLong(key)));
			map.put(key, timeStr);
		}
	}
	
	/**
	 * Builds the non-expanded listing. Each token becomes a record with its client name, version
	 * and id, plus a URL for each id it has.
	 */
	private IDataMap createLinkForFacilities(IDataMap facilityContent) {
		IData[] tokens = facilityContent.getAsIDataArray("tokens");
		IDataMap output = new IDataMap();
		
		if (tokens == null) {
			output.put("tokens", new String[0]);
			return output;
		}
		
		List<IData> tokenList = new ArrayList<IData>();
		for (IData token : tokens) {
			IDataMap tokenMap = new IDataMap(token);
			IData loggerLink = makeLink(tokenMap);
			tokenList.add(loggerLink);
		}
		
		IData[] loggerArray = new IData[tokenList.size()];
		output.put("tokens", tokenList.toArray(loggerArray));
		
		return output;
	}


	/**
	 * The URL is built only when the id is non-empty, so a token with only an access token id gets
	 * no refreshTokenUrl key at all.
	 */
	private static IData makeLink(IDataMap map) {
		String accessTokenUrl = (map.getAsNonEmptyString("access_token_id") == null) ? null : 
				AdminAPIUtils.makeURL("admin", "oauth", "token", "accesstoken", 
						map.getAsNonEmptyString("access_token_id"));

		String refreshTokenUrl = (map.getAsNonEmptyString("refresh_token_id") == null) ? null : 
				AdminAPIUtils.makeURL("admin", "oauth", "token", "refreshtoken", 
						map.getAsNonEmptyString("refresh_token_id"));        

		IData pipeline = IDataFactory.create(new Object[][] {
			{"clientName", map.getAsString("client_name")},
			{"clientVersion", map.getAsString("client_version")},
			{"client_id", map.getAsString("client_id")}
		});
		IDataMap pipelineMap = new IDataMap(pipeline);

		if (accessTokenUrl != null) {
			pipelineMap.put("accessTokenUrl", accessTokenUrl);
		}
		if (refreshTokenUrl != null) {
			pipelineMap.put("refreshTokenUrl", refreshTokenUrl);
		}

		return pipelineMap.getIData();
	}

	@ResourceOperation(description = "Retrieves a refresh token.", 
		method = "GET", url = "/admin/oauth/token/refreshtoken/{refreshTokenId}", 
		out = "com.zallador.is.admin.rec.oauth.Token",
		expandable = false)
	public IDataMap getWzRefreshTokenId(IDataMap in) throws AdminAPIException {
		return fetchData(in, "refreshTokenId");
	}

	@ResourceOperation(description = "Retrieves an access token.", 
		method = "GET", url = "/admin/oauth/token/accesstoken/{accessTokenId}", 
		out = "com.zallador.is.admin.rec.oauth.Token",
		expandable = false)
	public IDataMap getWzAccessToken(IDataMap in) throws AdminAPIException {
		return fetchData(in, "accessTokenId");
	}

	/**
	 * accessIdType is the camelCase key name, which also selects the error code: 30.791 for access
	 * tokens and 30.789 otherwise.
	 */
	private IDataMap fetchData(IDataMap in, String accessIdType) throws AdminAPIException {
		// Forces the expanded form so tokens carry the camelCase id keys that the search below
		// compares against.
		in.put("expand", true);
		IDataMap globalOauthSetting = get(in);
		
		String inputId = in.getAsNonEmptyString(accessIdType);
		IData[] tokens = globalOauthSetting.getAsIDataArray("tokens");

		if (tokens == null) {
			throw new AdminAPIException(accessIdType.equals("accessTokenId") ? "30.791" : "30.789", 
					new Object[]{accessIdType}, ERROR404);
		}

		// Linear search; the first token whose id equals the requested one wins. A missing input
		// id never matches, so the request ends in a 404.
		for (IData token : tokens) {
			IDataMap tokenMap = new IDataMap(token);

			if (tokenMap.getAsNonEmptyString(accessIdType) != null && 
					tokenMap.getAsNonEmptyString(accessIdType).equals(inputId)) {
				return tokenMap;
			}
		}

		// Reached when no token matched, giving the same 404 code as the null case but with no
		// message arguments.
		throw new AdminAPIException(accessIdType.equals("accessTokenId") ? "30.791" : "30.789", new Object[0], ERROR404);
	}

	@ResourceOperation(description = "Deletes an access token.", 
		method = "DELETE", url = "/admin/oauth/token/accesstoken/{accessTokenId}", 
		expandable = false)
	public IDataMap deleteWzAccessToken(IDataMap in) throws AdminAPIException {
		return delete(in);
	}

	@ResourceOperation(description = "Deletes a refresh token.", 
		method = "DELETE", url = "/admin/oauth/token/refreshtoken/{refreshTokenId}", 
		expandable = false)
	public IDataMap deleteWzRefreshToken(IDataMap in) throws AdminAPIException {
		return delete(in);
	}

	/**
	 * Marks the lookup as a delete so get keeps token_id on the matched token. A refreshTokenId in
	 * the input selects the refresh-token lookup; otherwise the access-token lookup runs.
	 */
	private IDataMap delete(IDataMap in) throws AdminAPIException {
		in.put("delete", true);
		IDataMap token = in.containsKey("refreshTokenId") ? 
				getWzRefreshTokenId(in) : getWzAccessToken(in);

		IDataMap input = new IDataMap();
		// Maps the camelCase keys of the found token back to the snake_case names that removeToken
		// receives.
		input.put("token_id", token.getAsString("token_id"));
		input.put("access_token_id", token.getAsString("accessTokenId"));
		input.put("refresh_token_id", token.getAsString("refreshTokenId"));

		try {
			Service.doInvoke(OAUTH_FOLDER, "removeToken", input.getIData());
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}

		return new IDataMap();
	}
}
