package com.zallador.is.scaffolding.cloud;

import com.wm.app.b2b.server.OutboundPasswordManager;
import com.wm.util.security.WmSecureString;

/**
 * The state of this server's link to the cloud: the OAuth2 access token it presents, kept in the
 * outbound password store under wm.is.admin.cloud.accessToken.
 */
public final class CloudStateManager {

	private static final String ACCESS_TOKEN_HANDLE = "wm.is.admin.cloud.accessToken";

	private CloudStateManager() {
	}

	/** The access token, or null when none is stored. */
	public static String getAccessToken() throws Exception {
		WmSecureString token = OutboundPasswordManager.retrievePassword(ACCESS_TOKEN_HANDLE);
		return token == null ? null : token.toString();
	}
}
