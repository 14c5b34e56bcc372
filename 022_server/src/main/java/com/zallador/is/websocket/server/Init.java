package com.zallador.is.websocket.server;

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
	}
}
