// Stand-in for the IAIK cipher suite, which no registry serves: a suite is named as JSSE names it,
// and the suites offered are those of the JVM's TLS provider.
package iaik.security.ssl;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class CipherSuite {

    /** The JVM's suites with an RSA key exchange or RSA-signed key agreement. */
    public static final CipherSuite[] CS_RSA = supported("_RSA_");

    public static final CipherSuite SSL_RSA_WITH_IDEA_CBC_SHA = new CipherSuite("SSL_RSA_WITH_IDEA_CBC_SHA");

    private final String name;

    public CipherSuite(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The length of the suite's bulk cipher key, in bytes. */
    public int getKeyLength() {
        if (name.contains("_NULL_") || name.endsWith("_NULL"))
            return 0;
        if (name.contains("3DES"))
            return 24;
        if (name.contains("CHACHA20") || name.contains("_256"))
            return 32;
        if (name.contains("_128") || name.contains("IDEA"))
            return 16;
        if (name.contains("DES40") || name.contains("EXPORT"))
            return 5;
        return name.contains("DES") ? 8 : 0;
    }

    static CipherSuite[] supported(String part) {
        List<CipherSuite> l = new ArrayList<>();
        try {
            for (String s : javax.net.ssl.SSLContext.getDefault().getSupportedSSLParameters().getCipherSuites()) {
                if (s.contains(part))
                    l.add(new CipherSuite(s));
            }
        } catch (NoSuchAlgorithmException e) {
            // no TLS provider: no suites
        }
        return l.toArray(new CipherSuite[0]);
    }

    public boolean equals(Object o) {
        return o instanceof CipherSuite && ((CipherSuite) o).name.equals(name);
    }

    public int hashCode() {
        return name.hashCode();
    }

    public String toString() {
        return name;
    }
}
