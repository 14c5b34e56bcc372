// Stand-in for the IAIK utilities, which no registry serves: certificates are converted through
// their encoding, which JCA's X.509 factory reads.
package iaik.utils;

import java.security.cert.Certificate;
import java.security.cert.CertificateException;

public final class Util {

    private static String encoding = "ISO8859_1";

    private Util() {
    }

    /** The character encoding of the toolkit's byte and string conversions. */
    public static void setEncoding(String enc) {
        encoding = enc;
    }

    public static String getEncoding() {
        return encoding;
    }

    public static iaik.x509.X509Certificate[] convertCertificateChain(Certificate[] chain) throws CertificateException {
        if (chain == null)
            return null;
        iaik.x509.X509Certificate[] out = new iaik.x509.X509Certificate[chain.length];
        for (int i = 0; i < chain.length; i++)
            out[i] = chain[i] instanceof iaik.x509.X509Certificate ? (iaik.x509.X509Certificate) chain[i]
                : new iaik.x509.X509Certificate(chain[i].getEncoded());
        return out;
    }
}
