/*
 * Registers a WebSocket server endpoint at "/echo" whose creator hands the same listener instance
 * to every connection. The listener records each session with the runtime on connect and greets
 * the client. It sends each text and binary message straight back to the same session. On close or
 * error it drops the session from the runtime. Send failures are caught inside the listener and
 * ignored, so they never reach the callback's caller.
 */
package com.zallador.is.websocket.server;

import com.zallador.is.websocket.api.WmWebSocketCreator;
import com.zallador.is.websocket.api.WmWebSocketEndpoint;
import com.zallador.is.websocket.api.WmWebSocketEndpointManager;
import com.zallador.is.websocket.api.WmWebSocketListener;
import com.zallador.is.websocket.api.WmWebSocketSession;
import com.zallador.is.websocket.api.WmWebSocketUpgradeRequest;
import com.zallador.is.websocket.api.WmWebSocketUpgradeResponse;
import com.zallador.is.websocket.common.WmWebSocketFactory;
import com.zallador.is.websocket.common.WmWebSocketRuntime;

import java.nio.ByteBuffer;

/*
 * Registers the example echo server endpoint shipped with IS
 */
public class EchoListener {

	public static void register() {
		WmWebSocketCreator creator = new WmWebSocketCreator() {

			@Override
			public WmWebSocketListener create(WmWebSocketSession session, WmWebSocketUpgradeRequest req,
					WmWebSocketUpgradeResponse resp) {
				// Every session gets this one shared listener object; it holds no per-connection
				// state, so each callback works only from the session argument it is passed.
				return listener;
			}

			// Field initializer of the anonymous creator, so the listener is built once, when
			// register creates the creator, and not once per connection.
			WmWebSocketListener listener = new WmWebSocketListener() {

				@Override
				public void onConnect(WmWebSocketSession session) {
					WmWebSocketRuntime.getInstance().putServerSession(session.getSessionId(), session);
					sendToRemote(session, "Hi WebSocket client ! You are being served from IS!");
				}

				@Override
				public void onText(WmWebSocketSession session, String message) {
					sendToRemote(session, message);
				}

				@Override
				public void onBinary(WmWebSocketSession session, byte[] payload, int offset, int len) {
					sendToRemote(session, payload, offset, len);
				}

				@Override
				public void onClose(WmWebSocketSession session, int statusCode, String reason) {
					WmWebSocketRuntime.getInstance().removeServerSession(session.getSessionId());
					// The farewell is sent after the session has already been removed from the
					// runtime; any exception from the send is caught and ignored.
					sendToRemote(session, "Bye WebSocket client! IS has received a close request!");
				}

				@Override
				public void onError(WmWebSocketSession session, Throwable cause) {
					WmWebSocketRuntime.getInstance().removeServerSession(session.getSessionId());
				}

				private void sendToRemote(WmWebSocketSession session, String message) {
					try {
						session.sendString(message);
					} catch (Exception e) {
						// Do nothing
					}
				}

				private void sendToRemote(WmWebSocketSession session, byte[] payLoad, int offset, int len) {
					try {
						// ByteBuffer.wrap covers only the given window of the array, so offset 4
						// with len 10 sends bytes 4 through 13 of the payload.
						session.sendBytes(ByteBuffer.wrap(payLoad, offset, len));
					} catch (Exception e) {
						// Do nothing
					}
				}

			};
		};

		WmWebSocketEndpoint webSocketEndpoint = WmWebSocketFactory.getWebSocketServerEndpoint(creator);
		WmWebSocketEndpointManager mgr = WmWebSocketFactory.getWebSocketEndPointManager();
		// Upgrade requests are later matched against this path through getServerEndPoint, so a
		// request to "/echo" reaches the creator above.
		mgr.registerServerEndPoint("/echo", webSocketEndpoint);

	}
}
