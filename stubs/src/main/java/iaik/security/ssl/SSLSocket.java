// Stand-in for the IAIK SSL socket, which no registry serves. The server makes its TLS sockets
// with JSSE, so no instance of this class is made; code that tests for it finds none.
package iaik.security.ssl;

public abstract class SSLSocket extends java.net.Socket {

    protected SSLSocket() {
        super();
    }

    /** The session of the connection, or null before the handshake. */
    public abstract Session getSession();
}
