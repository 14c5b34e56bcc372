package com.wm.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** A provider of secure sockets, seen from the socket it made. */
public interface SocketProviderIf {

    /** Starts the handshake of the provider's socket; false when the provider holds none. */
    boolean startHandshake() throws IOException;

    InputStream getSocketInputStream() throws IOException;

    OutputStream getSocketOutputStream() throws IOException;
}
