/*
 * Builds the object Jetty binds to each WebSocket upgrade. createWebSocket parses the
 * Authorization header according to the listener's client auth type, picks the named user or the
 * default user, and sets that user on the current InvokeState before delegating.
 * createWebSocketProxy looks up the endpoint registered for the request path and asks its creator
 * for a listener. It wraps that listener in a proxy bound to a fresh session, then tags the
 * session with the presented user name and, when one exists, the namespace endpoint URI. If there
 * is no endpoint or no listener, it sends a forbidden response and returns null.
 */
package com.zallador.is.websocket.server;

import com.zallador.client.IWebSocketServerEndpointManager;
import com.zallador.client.WebSocketServerEndpointManagerProxy;
import com.zallador.is.websocket.api.WmWebSocketEndpoint;
import com.zallador.is.websocket.api.WmWebSocketEndpointManager;
import com.zallador.is.websocket.api.WmWebSocketListener;
import com.zallador.is.websocket.api.WmWebSocketSession;
import com.zallador.is.websocket.api.WmWebSocketUpgradeRequest;
import com.zallador.is.websocket.api.WmWebSocketUpgradeResponse;
import com.zallador.is.websocket.common.WmWebSocketFactory;
import com.zallador.is.websocket.common.WmWebSocketListenerProxy;
import com.zallador.is.websocket.logging.WebSocketLogger;
import com.zallador.is.websocket.resources.WebSocketMsgBundle;
import com.wm.app.b2b.server.BundleUtil;
import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.User;
import com.wm.app.b2b.server.UserManager;
import com.wm.lang.ns.NSWebSocketEndpoint;

import java.io.IOException;
import java.util.ResourceBundle;

import org.eclipse.jetty.websocket.servlet.ServletUpgradeRequest;
import org.eclipse.jetty.websocket.servlet.ServletUpgradeResponse;
import org.eclipse.jetty.websocket.servlet.WebSocketCreator;

/**
 * A custom implementation class for the org.eclipse.jetty.websocket.servlet.WebSocketCreator
 *      
 */
public class WmWebSocketCreatorImpl implements WebSocketCreator {

	/**
	 * Loaded once by the static block below; it supplies the localized texts of the forbidden
	 * responses.
	 */
	private final static ResourceBundle webSocketMsgBundle;
	static {
		webSocketMsgBundle = BundleUtil.getBundle("com.zallador.is.websocket.resources.WebSocketMsgBundle");
	}

	private WebSocketListenerIf webSocketListener;

	public WmWebSocketCreatorImpl(WebSocketListenerIf webSocketListener) {
		this.webSocketListener = webSocketListener;
	}

	public Object createWebSocket(ServletUpgradeRequest req, ServletUpgradeResponse resp) {

		String clientAuth = this.webSocketListener.getClientAuth();
		String auth = req.getHeader("Authorization");
		String presentedUser = null;
		// Null when the header is missing, lacks the basic scheme, cannot be decoded, or the auth
		// type is unsupported. Only the user name is used here; this method makes no password
		// check.
		WmWebSocketAuthManager.WmWebSocketCredentials credentials = WmWebSocketAuthManager.getCredentials(auth,
				clientAuth);
		if (credentials != null) {
			presentedUser = credentials.user;
		}

		User userObj = null;
		// if there was no Authorization header: assume a default
		// user
		if (presentedUser == null) {
			// Reached both when no header was sent and when it could not be parsed into
			// credentials.
			userObj = UserManager.getDefaultUser();
		} else {
			userObj = UserManager.getUser(presentedUser);
		}
		// The state is set before the user, so the user is stored on a state that getInvokeState
		// guarantees is non-null.
		InvokeState.setCurrentState(getInvokeState());
		InvokeState.setCurrentUser(userObj);

		return createWebSocketProxy(req, resp, presentedUser);
	}

	public Object createWebSocketProxy(ServletUpgradeRequest req, ServletUpgradeResponse resp, String presentedUser) {

		WmWebSocketEndpointManager mgr = WmWebSocketFactory.getWebSocketEndPointManager();
		// Keyed by the request path, so "/echo" returns the endpoint registered by EchoListener,
		// and an unregistered path returns null.
		WmWebSocketEndpoint serverEndPoint = mgr.getServerEndPoint(req.getRequestPath());

		if (serverEndPoint != null) {
			WmWebSocketSession session = WmWebSocketFactory.createSession();
			WmWebSocketUpgradeRequest upgradeReq = WmWebSocketFactory.getWebSocketUpgradeRequest(req);
			WmWebSocketUpgradeResponse upgradeResp = WmWebSocketFactory.getWebSocketUpgradeResponse(resp);
			// A creator may return null to refuse the connection, which leads to the forbidden
			// reply below.
			WmWebSocketListener listener = serverEndPoint.getCreator().create(session, upgradeReq, upgradeResp);

			// check if the user(ServiceDeveloper) has provided a listener
			if (listener != null) {
				WmWebSocketListenerProxy proxy = WmWebSocketFactory.getWebSocket(listener);
				// The proxy is bound to the same session the creator received, so the listener's
				// callbacks see that session.
				proxy.setWmWebSession(session);
				// Inject user into the session
				setUser(session, presentedUser);
				WebSocketServerEndpointManagerProxy instance = WebSocketServerEndpointManagerProxy.getInstance();
				if (instance != null) {
					IWebSocketServerEndpointManager epManager = instance.getEndpointManager();
					if (epManager != null) {
						NSWebSocketEndpoint nsWebSocketEndpoint = epManager.getNSWebSocketEndpoint(req.getRequestPath());
						if (nsWebSocketEndpoint != null) {
							// The raw path spec is set only when the proxy instance, its manager
							// and a matching namespace endpoint all exist; otherwise this method
							// leaves it unset.
							session.setRawPathSpec(nsWebSocketEndpoint.getUri());
						}
					}
				}
				return proxy;
			}

			// by default, refuse websocket connection.
			try {
				// Returning null after the refusal means no WebSocket object is created for this
				// request.
				resp.sendForbidden(
						BundleUtil.getString(webSocketMsgBundle, WebSocketMsgBundle.WEBSOCKET_FORBIDDEN));
			} catch (IOException e) {
				String errorText = Server.getErrorText(e);
				WebSocketLogger.logError(WebSocketMsgBundle.WEBSOCKET_HANDSHAKE_ERROR, new Object[] { errorText });
			}
			return null;
		}

		// No endpoint found

		WebSocketLogger.logError(WebSocketMsgBundle.WEBSOCKET_NO_ENDPOINT, new Object[] { req.getRequestPath() });

		// A failure to send the refusal is only logged; null is returned either way.
		try {
			resp.sendForbidden(BundleUtil.getString(webSocketMsgBundle,
					"161." + WebSocketMsgBundle.WEBSOCKET_NO_ENDPOINT, req.getRequestPath()));
		} catch (IOException e) {
			String errorText = Server.getErrorText(e);
			WebSocketLogger.logError(WebSocketMsgBundle.WEBSOCKET_HANDSHAKE_ERROR, new Object[] { errorText });
		}

		return null;
	}

	/**
	 * Reuses the thread's current state, or creates a new one when there is none; the new state
	 * takes effect only once the caller sets it.
	 */
	private InvokeState getInvokeState() {
		InvokeState state = InvokeState.getCurrentState();
		if (state == null) {
			state = new InvokeState();
		}
		return state;
	}

	public void setUser(WmWebSocketSession session, String presentedUser) {
		// A null user, as for the default-user case, is stored as an empty string under this key.
		session.put("$$$USER$$$", presentedUser == null ? "" : presentedUser);
	}
}
