package com.wm.app.b2b.server;

import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.security.keystore.ISKeyStoreManager;
import com.wm.util.coder.IDataXMLCoder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The client certificates that the server maps to its users (config/certmap.cnf, one record a
 * mapping with the certificate's encoded form and its user).
 */
public final class CertificateManager {

    private CertificateManager() {
    }

    /**
     * The mapped certificates that expire within days ("expiring") or have expired ("expired"); the
     * store name of each is its user.
     */
    public static Map<String, Set<ISKeyStoreManager.CertificateDetail>> getCertificatesOnExpiration(int days) throws CertificateException {
        Map<String, Set<ISKeyStoreManager.CertificateDetail>> out = new HashMap<>();
        out.put("expiring", new LinkedHashSet<>());
        out.put("expired", new LinkedHashSet<>());
        File f = new File(Server.getConfDir(), "certmap.cnf");
        if (!f.isFile())
            return out;
        IDataMap all;
        try {
            all = new IDataMap(new IDataXMLCoder().readFromFile(f));
        } catch (IOException e) {
            throw new CertificateException("Cannot read " + f + ": " + e.getMessage());
        }
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        long now = System.currentTimeMillis();
        for (String key : all.keySet()) {
            IDataMap m = new IDataMap(all.getAsIData(key));
            X509Certificate c = (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(m.getAsString("encoded"))));
            int left = (int) ((c.getNotAfter().getTime() - now) / 86_400_000L);
            if (c.getNotAfter().getTime() < now)
                out.get("expired").add(new ISKeyStoreManager.CertificateDetail(m.getAsString("user"), c, left));
            else if (left <= days)
                out.get("expiring").add(new ISKeyStoreManager.CertificateDetail(m.getAsString("user"), c, left));
        }
        return out;
    }

    /**
     * The enabled user that a client certificate is mapped to for SSL Authentication (by its issuer
     * and serial number), or null.
     */
    public static User getUser(X509Certificate cert) {
        File f = new File(Server.getConfDir(), "certmap.cnf");
        try {
            IData m = f.isFile() ? new IDataMap(new IDataXMLCoder().readFromFile(f)).getAsIData(
                cert.getIssuerX500Principal().getName() + "#" + cert.getSerialNumber() + "#SSL Authentication") : null;
            User u = m == null ? null : UserManager.getUser(new IDataMap(m).getAsString("user"));
            return u != null && u.isEnabled() ? u : null;
        } catch (IOException e) {
            Server.logError(e);
            return null;
        }
    }
}
