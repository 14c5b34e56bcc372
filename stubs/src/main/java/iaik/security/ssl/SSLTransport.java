// Stand-in for the IAIK SSL transport, which no registry serves: the connection a session
// belongs to.
package iaik.security.ssl;

public interface SSLTransport {

    boolean getUseClientMode();

    /** The peer the connection goes to (host:port), which keys its cached sessions. */
    Object getRemotePeerId();
}
