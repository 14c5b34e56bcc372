package com.zallador.is.websocket.server;

import com.zallador.is.websocket.logging.WebSocketLogger;
import com.zallador.is.websocket.resources.WebSocketMsgBundle;
import com.wm.app.b2b.server.UserManager;
import com.wm.util.Base64;

import javax.security.auth.login.LoginException;

/**
 *         This class represents the authentication manager incharge of
 *         performing user authentication for WebSocket connections.
 *         
 */
public class WmWebSocketAuthManager {

	/**
	 * Represents a check of client connection credentials.
	 */
	protected static class WmWebSocketCredentials {
		/**
		 * <p>
		 * The user.
		 * </p>
		 */
		protected String user;

		/**
		 * <p>
		 * The password.
		 * </p>
		 */
		protected String password;

		/**
		 * <p>
		 * Constructor for WebSocketCredentials.
		 * </p>
		 *
		 * @param user
		 *            the user
		 * @param password
		 *            the password
		 */
		protected WmWebSocketCredentials(String user, String password) {
			this.user = user;
			this.password = password;
		}

	}

	/**
	 * Name of the the system property that specifies the 
	 * <br>
	 * default authorization encoding: <code>watt.server.http.authorizationEncoding</code>
	 */
	public final static String AUTH_ENCODING = "watt.server.http.authorizationEncoding"; //$NON-NLS-1$

	/**
	 * Default authorization encoding for HTTP header(s) when "<code>watt.server.http.authorizationEncoding</code>" is not specifid in JVM properties.
	 */
	public final static String DEFAULT_AUTH_ENCODING = "UTF-8";

	/**
	 * Get a WebSocket client's credentials from the appropriate information
	 * embedded within the HTTP header
	 * 
	 * @param auth
	 *            client connection's "Authorization" HTTP header
	 * @param clientAuth
	 *            the client authentication mechanism used in the
	 *            <code>server.xml</code>
	 * 
	 * @return WebSocketCredentials object describing the
	 *         <br>
	 *         credentails of the client
	 */
	protected static WmWebSocketCredentials getCredentials(String auth, String clientAuth) {
		// A switch on a null String throws NullPointerException. WmWebSocketHandlerImpl catches
		// it, but WmWebSocketCreatorImpl does not.
		switch (clientAuth) {
		case WebSocketListenerIf.AUTH_BASIC:
			// The charset for decoding the header comes from the JVM property and falls back to
			// UTF-8.
			String authEnc = System.getProperty(AUTH_ENCODING, DEFAULT_AUTH_ENCODING);
			if (auth != null) {
				// The match ignores case and finds "basic" anywhere in the header, not only as the
				// leading scheme word.
				boolean isBasicScheme = auth.toLowerCase().contains("basic");
				if (isBasicScheme) {
					// Everything after the first space is decoded. With no space, indexOf gives -1
					// and the whole header value is decoded.
					String authStr = Base64.decode(auth.substring(auth.indexOf(' ') + 1), authEnc);
					/**
					 * Note: if the auth header value was basic:<br>
					 * unable to decode basic auth header. possible causes:<br>
					 * 1. malformed base-64 encoded string [<br>
					 * 2. encoding of the header value differs from the encoding
					 * specified in JVM properties - useful when you have an
					 * external implementation handling basic authentication]
					 */
					if (authStr != null) {
						// Limit 2 splits at the first colon only, so "u:a:b" gives user "u" and
						// password "a:b", while "u" alone gives a null password.
						String[] credentials = authStr.split(":", 2);
						String user = credentials[0];
						String pass = credentials.length > 1 ? credentials[1] : null;
						return new WmWebSocketCredentials(user, pass);
					}
				}

			}
			// A null header, a non-basic scheme or an undecodable value all end here with null.
			// Callers treat null as no credentials presented.
			break;
		default:
			WebSocketLogger.logError(WebSocketMsgBundle.WEBSOCKET_AUTHENTICATION_ERROR,
					new Object[] { "Unsupported authType: " + clientAuth });
		}
		return null;
	}

	/**
	 * Authenticate a user based on the specified client connection
	 * credentials.
	 * 
	 * @param credentials
	 *            the client connection credentails
	 * 
	 * @return a string values describing the user that was successfully
	 *         authenticated.
	 * @throws LoginException
	 *             if the authentication fails
	 */
	public static String authenticate(WmWebSocketCredentials credentials) throws LoginException {
		// The credentials must not be null. A failed login is reported by LoginException.
		return UserManager.authenticateUser(credentials.user, credentials.password);
	}
}
