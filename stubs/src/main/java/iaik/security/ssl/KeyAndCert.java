// Stand-in for the IAIK key and certificate pair, which no registry serves.
package iaik.security.ssl;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

public class KeyAndCert {

    private final X509Certificate[] chain;
    private final PrivateKey key;

    public KeyAndCert(X509Certificate[] chain, PrivateKey key) {
        this.chain = chain;
        this.key = key;
    }

    public X509Certificate[] getCertificateChain() {
        return chain;
    }

    public PrivateKey getPrivateKey() {
        return key;
    }
}
