// Stand-in for the IAIK certificate message, which no registry serves: a certificate chain.
package iaik.security.ssl;

import java.security.cert.X509Certificate;

public class SSLCertificate {

    private final X509Certificate[] chain;

    public SSLCertificate(X509Certificate[] chain) {
        this.chain = chain;
    }

    public X509Certificate[] getCertificateChain() {
        return chain;
    }
}
