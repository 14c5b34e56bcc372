// Stand-in for the IAIK server context, which no registry serves (see SSLContext).
package iaik.security.ssl;

import java.security.SecureRandom;

public class SSLServerContext extends SSLContext {

    private boolean requestClientCertificate;

    public SSLServerContext(SecureRandom random) {
        super(random);
    }

    public void setRequestClientCertificate(boolean request) {
        requestClientCertificate = request;
    }

    public boolean getRequestClientCertificate() {
        return requestClientCertificate;
    }

    /** Keeps the enabled suites the JVM supports. */
    public void updateCipherSuites() {
        if (cipherSuites != null)
            cipherSuites.ensureAvailable();
    }
}
