package com.zallador.is.websocket.server;

import com.zallador.client.IWebSocketServerEndpointManager;
import com.zallador.client.WebSocketServerEndpointManagerProxy;
import com.zallador.is.websocket.common.WmWebSocketPolicy;
import com.zallador.is.websocket.logging.WebSocketLogger;
import com.zallador.is.websocket.resources.WebSocketMsgBundle;
import com.wm.app.b2b.server.ACLManager;
import com.wm.app.b2b.server.BundleUtil;
import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.PortManager;
import com.wm.app.b2b.server.User;
import com.wm.app.b2b.server.UserManager;
import com.wm.lang.ns.NSWebSocketEndpoint;
import com.wm.util.Config;
import com.wm.util.JournalLogger;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.websocket.server.WebSocketHandler;
import org.eclipse.jetty.websocket.servlet.WebSocketCreator;
import org.eclipse.jetty.websocket.servlet.WebSocketServletFactory;

/**
 * A custom implementation of the HandlerContainer for websocket related
 * configurations
 * 
 * A "Handler" in Jetty terms is like chainable callback methods for network
 * requests. Here, we use this handler for websocket configurations. Something
 * like Jetty chainable callback method for websocket configurations, or
 * configs, Think of them like network filters that happen from the outside-in;
 * from the remote endpoint into the implementation code.
 * 
 */
public class WmWebSocketHandlerImpl extends WebSocketHandler {

	private WmWebSocketPolicy policy;
	private WebSocketCreator creator;

	private final static ResourceBundle webSocketMsgBundle;
	static {
		webSocketMsgBundle = BundleUtil.getBundle("com.zallador.is.websocket.resources.WebSocketMsgBundle");
	}

	private WebSocketListenerIf webSocketListener;

	/**
	 * The policy is applied in configure(). The creator handles every upgrade that passes the
	 * checks in handle().
	 */
	public WmWebSocketHandlerImpl(WmWebSocketPolicy policy, WebSocketCreator creator,
			WebSocketListenerIf webSocketListener) {
		this.policy = policy;
		this.creator = creator;
		this.webSocketListener = webSocketListener;
	}

	/**
	 * Jetty calls this while building its factory. The creator and limits set here apply to every
	 * upgrade handled by this instance.
	 */
	@Override
	public void configure(WebSocketServletFactory factory) {
		/**
		 * Use the custom creator to create the websocket objects
		 */
		factory.setCreator(creator);

		/**
		 * Apply the configured policy limits and timeouts to the factory.
		 */
		factory.getPolicy().setIdleTimeout(policy.getIdleTimeout());
		factory.getPolicy().setAsyncWriteTimeout(policy.getAsyncWriteTimeout());
		factory.getPolicy().setInputBufferSize(policy.getInputBufferSize());
		factory.getPolicy().setMaxBinaryMessageBufferSize(policy.getMaxBinaryMessageBufferSize());
		factory.getPolicy().setMaxBinaryMessageSize(policy.getMaxBinaryMessageSize());
		factory.getPolicy().setMaxTextMessageSize(policy.getMaxTextMessageSize());
		factory.getPolicy().setMaxTextMessageBufferSize(policy.getMaxTextMessageBufferSize());
	}

	/**
	 * This overridden function handles the HTTP 1.1 upgrade request and
	 * decides whether a WebSocket connection is accepted.
	 */
	@Override
	public void handle(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {
		WebSocketServletFactory webSocketFactory = getWebSocketFactory();
		// Requests that are not upgrades fall through untouched and are not marked handled.
		if (webSocketFactory.isUpgradeRequest(request, response)) {

			// The checks run in this order and stop at the first failure, and each failing check
			// has already sent its error response. Credentials and ACL are checked last, so a
			// blocked port or IP never reaches the user store.
			if (!handleRequestPath(request, response)) {
				return;
			}

			if (!handleAccessMode(request, response)) {
				return;
			}

			if (!handleIPAccess(request, response)) {
				return;
			}

			if (!handleAuthenticationAndAuthorization(request, response)) {
				return;
			}

			// acceptWebSocket calls the creator. Marking the request handled stops Jetty passing
			// it to later handlers.
			if (webSocketFactory.acceptWebSocket(request, response)) {
				baseRequest.setHandled(true);
				return;
			}

			// A committed response means the creator already replied, for example with 403. Both
			// branches end the method.
			if (response.isCommitted()) {
				return;
			}
		}
	}

	public boolean handleRequestPath(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// validate and ensure a non-empty request path
		if (!validateRequestPath(request, response)) {
			WebSocketLogger.logError(WebSocketMsgBundle.WEBSOCKET_HANDSHAKE_ERROR,
					new Object[] { BundleUtil.getString(webSocketMsgBundle,
							WebSocketMsgBundle.WEBSOCKET_REQUEST_PATH_EMPTY) });
			return false;
		}
		return true;
	}

	/**
	 * Endpoints unknown to the namespace manager pass this check. Only known endpoints are checked
	 * against this port's access list.
	 */
	public boolean handleAccessMode(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// check if the endpoint may be accessed through this port
		IWebSocketServerEndpointManager epManager = WebSocketServerEndpointManagerProxy.getInstance()
				.getEndpointManager();
		NSWebSocketEndpoint nsWebSocketEndpoint = null;
		if (epManager != null) {
			nsWebSocketEndpoint = epManager.getNSWebSocketEndpoint(request.getRequestURI());
			if (nsWebSocketEndpoint != null && !PortManager.hasAccess(webSocketListener.getKey(), nsWebSocketEndpoint.getNSName())) {
				WebSocketLogger.logError(WebSocketMsgBundle.WEBSOCKET_REQUEST_PATH_DENIED, new Object[] {
						nsWebSocketEndpoint.getNSName()});
				response.setStatus(HttpServletResponse.SC_FORBIDDEN);
				response.sendError(HttpServletResponse.SC_FORBIDDEN, nsWebSocketEndpoint.getNSName().toString());
				return false;
			}
		}
		return true;
	}

	public boolean handleIPAccess(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// Verify IP access, if not allowed return forbidden
		if (!webSocketListener.isAccessAllowed(InetAddress.getByName(request.getRemoteAddr()))) {
			WebSocketLogger.logError(WebSocketMsgBundle.WEBSOCKET_IP_ACCESS_DENIED,
					new Object[] { webSocketListener.getKey(), InetAddress.getByName(request.getRemoteAddr()) });
			response.setStatus(HttpServletResponse.SC_FORBIDDEN);
			response.sendError(HttpServletResponse.SC_FORBIDDEN, request.getRemoteAddr());
			return false;
		}
		return true;
	}

	/**
	 * There are three outcomes. With no credentials the default user is used. Credentials that
	 * fail or belong to a disabled user get 401 with a Basic challenge. An ACL denial also gets
	 * 401.
	 */
	public boolean handleAuthenticationAndAuthorization(HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		String presentedUser = null;
		String resolvedUser = null;

		// try to authenticate the client connection for this operation
		try {
			String clientAuth = webSocketListener.getClientAuth();
			String auth = request.getHeader("Authorization");
			WmWebSocketAuthManager.WmWebSocketCredentials credentials = WmWebSocketAuthManager.getCredentials(auth,
					clientAuth);
			if (credentials != null) {
				presentedUser = credentials.user;
				resolvedUser = WmWebSocketAuthManager.authenticate(credentials);
			}
		} catch (Exception e) {
			// Any failure, including LoginException, leaves resolvedUser null. If it happens
			// before a user name was read, presentedUser stays null and the request continues as
			// the default user.
			WebSocketLogger.logError(WebSocketMsgBundle.WEBSOCKET_AUTHENTICATION_ERROR, new Object[] { e });
			resolvedUser = null;
		}

		User userObj = null;
		if (resolvedUser != null) {
			userObj = UserManager.getUser(resolvedUser);
		}

		// authentication failure if Authorization header was present and
		// authentication failed or the user is disabled
		if (presentedUser != null && (userObj == null || !userObj.isEnabled())) {
			// The rejected user name is written to the journal before the 401 is sent.
			JournalLogger.logCritical(22, 12, presentedUser);

			response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
			response.setHeader("WWW-Authenticate", getWWWAuthenticateHeaderValue());
			response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
			return false;
		}
		// if there was no Authorization header: assume a default
		// user
		if (presentedUser == null) {
			// The default user goes through the same ACL check below, so the endpoint ACL decides
			// whether anonymous access is allowed.
			userObj = UserManager.getDefaultUser();
		}
		// The user must be bound to the thread's InvokeState before executeAcl, which takes no
		// user argument.
		InvokeState.setCurrentState(getInvokeState());
		InvokeState.setCurrentUser(userObj);

		IWebSocketServerEndpointManager epManager = WebSocketServerEndpointManagerProxy.getInstance()
				.getEndpointManager();
		NSWebSocketEndpoint nsWebSocketEndpoint = null;
		if (epManager != null) {
			nsWebSocketEndpoint = epManager.getNSWebSocketEndpoint(request.getRequestURI());
		}

		if (nsWebSocketEndpoint != null) {
			// The ACL is keyed by the endpoint's namespace name. Paths unknown to the manager skip
			// the ACL entirely.
			boolean allowed = ACLManager.executeAcl(nsWebSocketEndpoint.getNSName().toString());
			if (!allowed) {
				WebSocketLogger.logError(WebSocketMsgBundle.WEBSOCKET_AUTHORIZATION_ERROR,
						new Object[] { nsWebSocketEndpoint.getNSName().toString(), presentedUser });
				response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
				response.setHeader("WWW-Authenticate", getWWWAuthenticateHeaderValue());
				response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
				return false;
			}
		}
		return true;
	}

	/**
	 * Validate that the port has a WebSocket request path
	 * 
	 * @param request
	 *            the http request header
	 * @param response
	 *            the http response implementation
	 * @return true if the the HTTP header request path is non-empty false
	 *         otherwise
	 * @throws IOException
	 */
	public boolean validateRequestPath(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String requestPath = request.getRequestURI();
		// Both a null and an empty request URI are refused with 403.
		if (null == requestPath || requestPath.length() <= 0) {
			response.setStatus(HttpServletResponse.SC_FORBIDDEN);
			response.sendError(HttpServletResponse.SC_FORBIDDEN,
					BundleUtil.getString(webSocketMsgBundle, WebSocketMsgBundle.WEBSOCKET_REQUEST_PATH_EMPTY));
			return false;
		}
		return true;
	}

	public String getWWWAuthenticateHeaderValue() {
		// The result has the form Basic realm="<realm>", encoding="<encoding>". It is sent with
		// both 401 responses.
		return "Basic realm=\"" + Config.getHttpSecurityRealm()
				+ "\", encoding=\"" + Config.getHttpAuthEncoding() + "\"";
	}

	private InvokeState getInvokeState() {
		// An InvokeState already on the thread is reused, so its existing context is kept.
		InvokeState state = InvokeState.getCurrentState();
		if (state == null) {
			state = new InvokeState();
		}
		return state;
	}

	public WmWebSocketPolicy getPolicy() {
		return this.policy;
	}

}
