/*
 * Builds the TLS server socket that HTTPListener.startListening binds. The key of keyAlias is
 * loaded from the named keystore and copied alone into an in-memory PKCS12 store, so the key
 * manager can offer only that certificate chain. Trust comes from the named truststore or the JDK
 * default. clientAuth selects whether a client certificate is wanted or needed. Keystore and
 * security errors come out as the IOException that startListening throws.
 */
package com.wm.app.b2b.server;

import com.wm.security.keystore.ISKeyStoreManager;
import com.wm.util.ServerException;

import java.io.IOException;
import java.net.ServerSocket;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * An HTTPS port: the HTTP port over TLS (JSSE), with the key of keyAlias in the keystore alias
 * keyStore, and for clientAuth request or require the certificates of the truststore alias
 * trustStore (the default ones of the JDK when none is named).
 */
public class HTTPSListener extends HTTPListener {

    private final String keyStore;
    private final String keyAlias;
    private final String trustStore;
    private final String clientAuth;

    public HTTPSListener(int port, String bindAddress, String pkg, String keyStore, String keyAlias, String trustStore,
            String clientAuth) {
        super(port, bindAddress, pkg);
        this.keyStore = keyStore;
        this.keyAlias = keyAlias;
        this.trustStore = trustStore;
        this.clientAuth = clientAuth;
    }

    public String getKey() {
        return "HTTPSListener@" + getPort();
    }

    public String getProtocol() {
        return "HTTPS";
    }

    protected ServerSocket createServerSocket() throws IOException {
        if (keyStore == null || keyAlias == null)
            throw new IOException("The HTTPS port has no keystore alias and key alias");
        try {
            ISKeyStoreManager ksm = ISKeyStoreManager.getInstance();
            KeyStore ks = ksm.load("key", keyStore);
            String storePass = ISKeyStoreManager.setting("key", keyStore, "password", "");
            // The key password is the setting "<keyAlias>.password" and falls back to the store
            // password; for alias "ssl" that is "ssl.password".
            char[] keyPass = ISKeyStoreManager.setting("key", keyStore, keyAlias + ".password", storePass).toCharArray();
            Key key = ks.getKey(keyAlias, keyPass);
            if (key == null)
                throw new IOException("Keystore alias " + keyStore + " has no key " + keyAlias);
            // A one-entry store keeps the key manager from choosing any other key the keystore may
            // hold.
            KeyStore one = KeyStore.getInstance("PKCS12");
            one.load(null, null);
            one.setKeyEntry(keyAlias, key, keyPass, ks.getCertificateChain(keyAlias));
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(one, keyPass);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null keystore makes the factory use the JDK's default trusted certificates.
            tmf.init(trustStore == null ? null : ksm.load("trust", trustStore));
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            SSLServerSocket ss = (SSLServerSocket) ctx.getServerSocketFactory().createServerSocket();
            // "request" lets the handshake continue without a certificate; "require" fails the
            // handshake without one; any other value asks for none.
            if ("request".equals(clientAuth))
                ss.setWantClientAuth(true);
            else if ("require".equals(clientAuth))
                ss.setNeedClientAuth(true);
            return ss;
        } catch (ServerException | GeneralSecurityException e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}
