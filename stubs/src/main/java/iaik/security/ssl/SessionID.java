// Stand-in for the IAIK SSL session id, which no registry serves (see SSLSocket).
package iaik.security.ssl;

public class SessionID {

    private final byte[] id;

    public SessionID(byte[] id) {
        this.id = id.clone();
    }

    public byte[] getID() {
        return id.clone();
    }
}
