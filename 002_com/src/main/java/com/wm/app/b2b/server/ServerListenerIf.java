package com.wm.app.b2b.server;

import java.io.IOException;
import java.net.InetAddress;

/** A port the server listens on. */
public interface ServerListenerIf {

    /** The key of the listener, such as "HTTPListener@5555". */
    String getKey();

    /** The name users give the port. */
    String getAlias();

    int getPort();

    /** The protocol served, such as "HTTP". */
    String getProtocol();

    /** The package the port belongs to. */
    String getPackage();

    boolean isEnabled();

    /** True for the server's main port. */
    boolean isPrimary();

    /** True when a client at that address may use the port. */
    boolean isAccessAllowed(InetAddress addr);

    void startListening() throws IOException;

    void stopListening();
}
