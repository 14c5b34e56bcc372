/*
 * Adapts one WebSocket port's settings to the listener interface. The identity methods read those
 * settings, and startListening and stopListening create and tear down a WmWebSocketServer. The
 * server field is the only running state. The start, stop, getPort and isEnabled methods
 * synchronize on the listener around it, so a start while a server exists does nothing, and so
 * does a stop while none does.
 */
package com.zallador.is.websocket.server;

import com.zallador.is.websocket.logging.WebSocketLogger;
import com.zallador.is.websocket.resources.WebSocketMsgBundle;
import com.wm.util.Values;

import java.io.IOException;
import java.net.InetAddress;

import org.eclipse.jetty.server.ServerConnector;

/**
 * A WebSocket port (factory key "webMethods/WebSocket"). It is made from the listener settings
 * that the port services keep: port, bindAddress, portAlias, pkg, clientAuth, maxQueue, minThread,
 * maxThread, threadPriority and idleTimeout (milliseconds); startListening builds its Jetty server
 * with WmWebSocketServerBuilder.
 */
public class WebSocketListener implements WebSocketListenerIf {

	private final Values settings;
	private String clientAuth;
	private WmWebSocketServer server;

	public WebSocketListener(Values settings) {
		this.settings = settings;
		// Without a clientAuth setting, the listener starts with AUTH_BASIC.
		this.clientAuth = settings.getString("clientAuth") == null ? AUTH_BASIC : settings.getString("clientAuth");
	}

	@Override
	public String getKey() {
		// Follows getPort, so after binding to port 0 the key names the port the system chose.
		return "WebSocketListener@" + getPort();
	}

	@Override
	public String getAlias() {
		String alias = settings.getNonEmptyString("portAlias");
		// Without an alias, port 8080 gives "WebSocket8080".
		return alias != null ? alias : "WebSocket" + getPort();
	}

	/** The port listened on; once listening on port 0, the port the system chose. */
	@Override
	public synchronized int getPort() {
		// Uses the first connector, and falls back to the configured port until that connector
		// reports a positive local port.
		if (server != null && server.getConnectors().length > 0) {
			int local = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
			if (local > 0) {
				return local;
			}
		}
		return settings.getInt("port", 0);
	}

	@Override
	public String getProtocol() {
		return "WebSocket";
	}

	@Override
	public String getPackage() {
		String pkg = settings.getNonEmptyString("pkg");
		return pkg != null ? pkg : "WmRoot";
	}

	@Override
	public synchronized boolean isEnabled() {
		return server != null && server.isStarted();
	}

	@Override
	public boolean isPrimary() {
		return false;
	}

	/** Addresses are not restricted on this port. */
	@Override
	public boolean isAccessAllowed(InetAddress addr) {
		return true;
	}

	@Override
	public String getClientAuth() {
		return clientAuth;
	}

	@Override
	public void setClientAuth(String authType) {
		this.clientAuth = authType;
	}

	@Override
	public synchronized void startListening() throws IOException {
		if (server != null) {
			return;
		}
		String host = settings.getNonEmptyString("bindAddress");
		// A missing port setting gives 0, which lets the system choose a port.
		WmWebSocketServerBuilder builder = new WmWebSocketServerBuilder().setConnectorPort(settings.getInt("port", 0));
		if (host != null) {
			builder.setConnectorHost(host);
		}
		// Each missing setting falls back to the builder's own default, read just before it is
		// set; the idle timeout is narrowed to int for the settings lookup.
		builder.setConnectorAcceptQueueSize(settings.getInt("maxQueue", builder.getConnectorAcceptQueueSize()))
				.setThreadPoolMinThreads(settings.getInt("minThread", builder.getThreadPoolMinThreads()))
				.setThreadPoolMaxThreads(settings.getInt("maxThread", builder.getThreadPoolMaxThreads()))
				.setThreadPoolPriority(settings.getInt("threadPriority", builder.getThreadPoolPriority()))
				.setPolicyIdleTimeout(settings.getInt("idleTimeout", (int) builder.getPolicyIdleTimeout()));
		WebSocketLogger.logDebug(WebSocketMsgBundle.WEBSOCKET_ADD_CONNECTOR_DEBUG, builder.getConnectorHost(),
				builder.getConnectorPort());
		WmWebSocketServer built = builder.build(this);
		try {
			// If start fails, the half-started server is stopped, the failure is rethrown as an
			// IOException, and server stays null so a later call can try again.
			built.start();
		} catch (Exception e) {
			try {
				built.stop();
			} catch (Exception ignored) {
				// the start failure is the one reported
			}
			throw e instanceof IOException ? (IOException) e : new IOException(e.getMessage(), e);
		}
		// Assigned only after a successful start, so isEnabled never sees a server that failed to
		// come up.
		server = built;
		WebSocketLogger.logInfo(WebSocketMsgBundle.WEBSOCKET_ADD_CONNECTOR, builder.getConnectorHost(), getPort());
	}

	@Override
	public synchronized void stopListening() {
		if (server == null) {
			return;
		}
		// Read before stopping, so the log names the port and host that were in use.
		int port = getPort();
		String host = ((ServerConnector) server.getConnectors()[0]).getHost();
		try {
			server.stop();
		} catch (Exception e) {
			// A stop failure is only logged, and the server is cleared anyway so startListening
			// can build a new one.
			WebSocketLogger.logError(WebSocketMsgBundle.WEBSOCKET_OPERATIONAL_MESSAGE, e.getMessage(), "stopListening");
		}
		server = null;
		WebSocketLogger.logInfo(WebSocketMsgBundle.WEBSOCKET_REMOVE_CONNECTOR, host, port);
	}
}
