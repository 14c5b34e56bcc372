package com.zallador.is.websocket.server;

import com.zallador.client.WebSocketServerEndpointManagerProxy;
import com.zallador.is.websocket.logging.WebSocketLogger;
import com.zallador.is.websocket.resources.WebSocketMsgBundle;
import com.wm.app.b2b.server.ListenerAdmin;
import com.wm.app.b2b.server.NodeMaster;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSWebSocketEndpoint;
import com.wm.util.Config;
import com.wm.util.Values;

/**
 * A class initialization class.
 * 
 * The sole purpose of the class is to provide an initialization, be it static. A static initialization i.e. <b><code>static{}</code></b> really nifty because it is thread-safe.
 * We just need a centralized place for all our initialization, so a static initialization code block is nifty...nice to have one.
 *      
 */
public class Init {
	static{
		/*
		 *  Route Jetty's logging through our custom logger implementation
		 */
		System.setProperty("org.eclipse.jetty.util.log.class", "com.zallador.is.websocket.logger.JettyLogger");
		WebSocketServerEndpointManagerProxy.getInstance().setEndpointManager(new WmWebSocketServerEndpointManagerImpl());
		EchoListener.register();
		// endpoint nodes of packages, registered as they are loaded
		NodeMaster.registerFactory(NSWebSocketEndpoint.TYPE_KEY, (pkg, name, def) -> {
			def.put(NSNode.KEY_NSNAME, name.getFullName());
			return new NSWebSocketEndpoint(Namespace.current(), def);
		});
	}

	/**
	 * Run at each server start: opens the WebSocket port of watt.server.websocket.port, if set.
	 */
	public Init() {
		String port = Config.getProperty("watt.server.websocket.port");
		if (port != null && !port.trim().isEmpty()) {
			WebSocketListener listener = new WebSocketListener(new Values(new Object[][] { { "port", port.trim() },
					{ "bindAddress", Config.getProperty("watt.server.inetaddress") } }));
			try {
				listener.startListening();
				ListenerAdmin.addListener(listener);
			} catch (Exception e) {
				WebSocketLogger.logError(WebSocketMsgBundle.WEBSOCKET_OPERATIONAL_MESSAGE, Server.getErrorText(e), "port " + port);
			}
		}
	}
}
