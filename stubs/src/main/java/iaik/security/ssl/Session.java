// Stand-in for the IAIK SSL session, which no registry serves: SSLSocket's is the JSSE session.
package iaik.security.ssl;

import java.security.cert.X509Certificate;

public abstract class Session {

    public abstract SessionID getID();

    public abstract long getCreationTime();

    public abstract CipherSuite getCipherSuite();

    /** The protocol version: 0x0300 for SSL 3.0, 0x0301 for TLS 1.0, ... */
    public abstract int getVersion();

    public abstract X509Certificate[] getPeerCertificateChain();

    public abstract boolean isValid();

    public abstract void invalidate();
}
