package com.zallador.is.websocket.server;

import com.zallador.client.IWebSocketServerEndpointManager;
import com.zallador.is.websocket.api.WmWebSocketCreator;
import com.zallador.is.websocket.api.WmWebSocketListener;
import com.zallador.is.websocket.api.WmWebSocketSession;
import com.zallador.is.websocket.api.WmWebSocketUpgradeRequest;
import com.zallador.is.websocket.api.WmWebSocketUpgradeResponse;
import com.zallador.is.websocket.common.WmWebSocketFactory;
import com.zallador.is.websocket.common.WmWebSocketKeys;
import com.zallador.is.websocket.common.WmWebSocketRuntime;
import com.zallador.is.websocket.logging.WebSocketLogger;
import com.zallador.is.websocket.resources.WebSocketMsgBundle;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.User;
import com.wm.app.b2b.server.UserManager;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSWebSocketEndpoint;

import java.util.Arrays;

import org.eclipse.jetty.http.pathmap.MatchedResource;
import org.eclipse.jetty.http.pathmap.PathMappings;
import org.eclipse.jetty.http.pathmap.UriTemplatePathSpec;

/**
 * The server's registry of WebSocket endpoint nodes. A server endpoint node is registered with the
 * endpoint manager under its URI; each connection to it gets a listener that runs the node's
 * callback services with the session id ("sessionId") and the event's data in the pipeline:
 * "message" for text, "payload" for binary, "statusCode" and "reason" for close, "error" for an
 * error. The session is kept in the runtime from connect to close, so services can reach it by id.
 */
public class WmWebSocketServerEndpointManagerImpl implements IWebSocketServerEndpointManager {

	private final PathMappings<NSWebSocketEndpoint> nodes = new PathMappings<>();

	@Override
	public synchronized void register(NSWebSocketEndpoint endpoint) {
		String uri = endpoint.getUri();
		try {
			WmWebSocketFactory.getWebSocketEndPointManager().registerServerEndPoint(uri,
					WmWebSocketFactory.getWebSocketServerEndpoint(new NodeCreator(endpoint)));
		} catch (IllegalArgumentException e) {
			// an invalid or taken URI is logged by the endpoint manager; the node stays unregistered
			return;
		}
		nodes.put(new UriTemplatePathSpec(uri), endpoint);
	}

	@Override
	public synchronized void unregister(NSWebSocketEndpoint endpoint) {
		UriTemplatePathSpec pathSpec = new UriTemplatePathSpec(endpoint.getUri());
		if (nodes.remove(pathSpec)) {
			WmWebSocketFactory.getWebSocketEndPointManager().unregisterServerEndPoint(endpoint.getUri());
		}
	}

	@Override
	public synchronized NSWebSocketEndpoint getNSWebSocketEndpoint(String requestPath) {
		MatchedResource<NSWebSocketEndpoint> match = requestPath == null ? null : nodes.getMatched(requestPath);
		return match == null ? null : match.getResource();
	}

	private static class NodeCreator implements WmWebSocketCreator {

		private final WmWebSocketListener listener;

		NodeCreator(NSWebSocketEndpoint endpoint) {
			this.listener = new ServiceCallbackListener(endpoint);
		}

		@Override
		public WmWebSocketListener create(WmWebSocketSession session, WmWebSocketUpgradeRequest req,
				WmWebSocketUpgradeResponse resp) {
			return listener;
		}
	}

	private static class ServiceCallbackListener implements WmWebSocketListener {

		private final NSWebSocketEndpoint endpoint;

		ServiceCallbackListener(NSWebSocketEndpoint endpoint) {
			this.endpoint = endpoint;
		}

		@Override
		public void onConnect(WmWebSocketSession session) {
			WmWebSocketRuntime.getInstance().putServerSession(session.getSessionId(), session);
			invoke(session, endpoint.getOnConnect(), new IDataMap());
		}

		@Override
		public void onText(WmWebSocketSession session, String message) {
			IDataMap in = new IDataMap();
			in.put("message", message);
			invoke(session, endpoint.getOnText(), in);
		}

		@Override
		public void onBinary(WmWebSocketSession session, byte[] payload, int offset, int len) {
			IDataMap in = new IDataMap();
			in.put("payload", Arrays.copyOfRange(payload, offset, offset + len));
			invoke(session, endpoint.getOnBinary(), in);
		}

		@Override
		public void onClose(WmWebSocketSession session, int statusCode, String reason) {
			IDataMap in = new IDataMap();
			in.put("statusCode", String.valueOf(statusCode));
			in.put("reason", reason);
			invoke(session, endpoint.getOnClose(), in);
			WmWebSocketRuntime.getInstance().removeServerSession(session.getSessionId());
		}

		@Override
		public void onError(WmWebSocketSession session, Throwable cause) {
			IDataMap in = new IDataMap();
			in.put("error", Server.getErrorText(cause));
			invoke(session, endpoint.getOnError(), in);
			WmWebSocketRuntime.getInstance().removeServerSession(session.getSessionId());
		}

		/**
		 * Runs the callback service as the session's user (the default user when none signed in).
		 */
		private void invoke(WmWebSocketSession session, String service, IDataMap in) {
			WebSocketLogger.logDebug(WebSocketMsgBundle.WEBSOCKET_CALLBACK_HANDLER, service);
			in.put("sessionId", session.getSessionId());
			Object user = session.get(WmWebSocketKeys.USER);
			User userObj = user == null || "".equals(user) ? null : UserManager.getUser(user.toString());
			InvokeState.setCurrentState(new InvokeState());
			InvokeState.setCurrentUser(userObj == null ? UserManager.getDefaultUser() : userObj);
			try {
				Service.doInvoke(NSName.create(service), in.getIData());
			} catch (Exception e) {
				WebSocketLogger.logError(WebSocketMsgBundle.WEBSOCKET_SERVICE_INVOKE, service, Server.getErrorText(e));
			}
		}
	}
}
