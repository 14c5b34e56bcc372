package com.zallador.is.websocket.server;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.util.thread.ThreadPool;

/**
 * The Jetty server behind one WebSocket listener port, as assembled by WmWebSocketServerBuilder.
 */
public class WmWebSocketServer extends Server {

	public WmWebSocketServer(ThreadPool threadPool) {
		super(threadPool);
	}
}
