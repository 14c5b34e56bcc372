package com.zallador.is.websocket.common;

/**
 * This interface defines list of all key constants required for websocket
 * functionality
 *
 */
@SuppressWarnings("javadoc")
public interface WmWebSocketKeys {
	/**
	 * Key to store the user/principal
	 */
	public static final String USER = "$$$USER$$$";

	/**
	 * Key to indicate the specific operation with administrator privilege.
	 */
	public static final String ADMIN_OPERATION = "$$$ADMIN_OPERATION$$$";

	/**
	 * Key to indicate the websocket client, used only for client end points.
	 */
	public static final String WEBSOCKET_CLIENT = "$$$WEBSOCKET_CLIENT$$$";
	
	/**
	 * Key to store the server url that is being connected. Used only for client end points.
	 */
	public static final String SERVER_URL = "$$$SERVER_URL$$$";

	/**
	 * Unlike the other constants, this is a plain user name rather than a "$$$"-wrapped key.
	 */
	public static final String ADMINISTRATOR_USER = "Administrator";
}
