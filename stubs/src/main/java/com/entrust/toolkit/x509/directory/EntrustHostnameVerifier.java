// Stand-in for the Entrust host name verifier, which no registry serves: the host is checked
// against the server certificate's DNS and IP subject alternative names, else its common name.
package com.entrust.toolkit.x509.directory;

import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

public class EntrustHostnameVerifier implements HostnameVerifier {

    public boolean verify(String host, SSLSession session) {
        try {
            return verifyServer(host, (X509Certificate[]) session.getPeerCertificates());
        } catch (SSLPeerUnverifiedException | ClassCastException e) {
            return false;
        }
    }

    public boolean verifyServer(String host, X509Certificate[] chain) {
        if (host == null || chain == null || chain.length == 0)
            return false;
        String h = host.toLowerCase(Locale.ROOT);
        try {
            Collection<List<?>> alt = chain[0].getSubjectAlternativeNames();
            if (alt != null && !alt.isEmpty()) {
                for (List<?> n : alt) {
                    if (matches(h, n.get(1).toString().toLowerCase(Locale.ROOT)))
                        return true;
                }
                return false;
            }
            for (Rdn rdn : new LdapName(chain[0].getSubjectX500Principal().getName()).getRdns()) {
                if ("CN".equalsIgnoreCase(rdn.getType()) && matches(h, rdn.getValue().toString().toLowerCase(Locale.ROOT)))
                    return true;
            }
        } catch (CertificateParsingException | InvalidNameException e) {
            return false;
        }
        return false;
    }

    private static boolean matches(String host, String name) {
        if (name.startsWith("*.")) {
            int dot = host.indexOf('.');
            return dot > 0 && host.substring(dot).equals(name.substring(1));
        }
        return host.equals(name);
    }
}
