// Stand-in for the IAIK PKCS#7 certificate list, which no registry serves; JCA's X.509 factory
// reads the list.
package iaik.pkcs;

import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Collection;

public class PKCS7CertList {

    private final iaik.x509.X509Certificate[] certs;

    public PKCS7CertList(InputStream in) throws CertificateException {
        Collection<? extends Certificate> c = CertificateFactory.getInstance("X.509").generateCertificates(in);
        if (c.isEmpty())
            throw new CertificateException("No certificates in the PKCS#7 data");
        certs = new iaik.x509.X509Certificate[c.size()];
        int i = 0;
        for (Certificate cert : c)
            certs[i++] = new iaik.x509.X509Certificate(cert.getEncoded());
    }

    public iaik.x509.X509Certificate[] getCertificateList() {
        return certs.clone();
    }
}
