// Stand-in for the IAIK SSL context, which no registry serves: the settings of a side of the
// handshake (random source, protocol versions, cipher suites, trust decider, credentials), handed
// on to a JSSE SSLContext whose key and trust managers ask the trust decider.
package iaik.security.ssl;

import java.io.PrintStream;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

/**
 * Keeps one side's handshake settings and turns them into a JSSE context in jsse(). protocols()
 * maps the allowed version range onto JSSE protocol names, and suites() gives the enabled suite
 * names, or null to keep JSSE's defaults. The key and trust managers consult the trust decider or
 * the server credentials.
 */
public abstract class SSLContext {

    /**
     * These are the decimal forms of 0x0300 to 0x0304. protocols() keeps each name whose number
     * lies between minVersion and maxVersion inclusive, so 769 to 771 gives TLSv1, TLSv1.1 and
     * TLSv1.2.
     */
    private static final String[][] VERSIONS = { { "768", "SSLv3" }, { "769", "TLSv1" }, { "770", "TLSv1.1" },
        { "771", "TLSv1.2" }, { "772", "TLSv1.3" } };

    protected SecureRandom random;
    protected CipherSuiteList cipherSuites;
    protected int minVersion = 769;
    protected int maxVersion = 772;
    protected PrintStream debug;
    protected TrustDecider trustDecider;
    protected Object chainVerifier;
    protected final List<KeyAndCert> credentials = new ArrayList<>();

    protected SSLContext(SecureRandom random) {
        this.random = random;
    }

    public void setRandomGenerator(SecureRandom random) {
        this.random = random;
    }

    public void setEnabledCipherSuiteList(CipherSuiteList list) {
        cipherSuites = list;
    }

    public void setEnabledCipherSuites(CipherSuite[] suites) {
        cipherSuites = suites == null ? null : new CipherSuiteList(suites);
    }

    public CipherSuite[] getEnabledCipherSuites() {
        return cipherSuites == null ? null : cipherSuites.toArray();
    }

    /** The protocol versions allowed, 0x0300 (SSL 3.0) to 0x0304 (TLS 1.3). */
    public void setAllowedProtocolVersions(int min, int max) {
        minVersion = min;
        maxVersion = max;
    }

    public void setDebugStream(PrintStream out) {
        debug = out;
    }

    public PrintStream getDebugStream() {
        return debug;
    }

    public void setTrustDecider(TrustDecider decider) {
        trustDecider = decider;
    }

    public void setChainVerifier(Object verifier) {
        chainVerifier = verifier;
    }

    public void addServerCredentials(KeyAndCert kac) {
        credentials.add(kac);
    }

    String[] protocols() {
        List<String> l = new ArrayList<>();
        for (String[] v : VERSIONS) {
            int n = Integer.parseInt(v[0]);
            if (n >= minVersion && n <= maxVersion)
                l.add(v[1]);
        }
        return l.toArray(new String[0]);
    }

    String[] suites() {
        if (cipherSuites == null)
            return null;
        String[] s = new String[cipherSuites.size()];
        for (int i = 0; i < s.length; i++)
            s[i] = cipherSuites.elementAt(i).getName();
        return s;
    }

    void log(String msg) {
        if (debug != null)
            debug.println("ssl: " + msg);
    }

    /** The JSSE context of these settings. */
    javax.net.ssl.SSLContext jsse() throws GeneralSecurityException {
        javax.net.ssl.SSLContext ctx = javax.net.ssl.SSLContext.getInstance("TLS");
        ctx.init(keyManagers(), new TrustManager[] { new DeciderTrustManager() }, random);
        return ctx;
    }

    private KeyManager[] keyManagers() throws GeneralSecurityException {
        // Server credentials take precedence: once any are added, a ClientTrustDecider's
        // certificate is never offered. Each credential goes into an in-memory PKCS12 store under
        // key0, key1, and so on, with an empty password.
        if (!credentials.isEmpty()) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try {
                ks.load(null, null);
            } catch (java.io.IOException e) {
                throw new GeneralSecurityException(e);
            }
            char[] pw = new char[0];
            for (int i = 0; i < credentials.size(); i++)
                ks.setKeyEntry("key" + i, credentials.get(i).getPrivateKey(), pw, credentials.get(i).getCertificateChain());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pw);
            return kmf.getKeyManagers();
        }
        if (trustDecider instanceof ClientTrustDecider)
            return new KeyManager[] { new DeciderKeyManager((ClientTrustDecider) trustDecider) };
        return null;
    }

    /** Trusts the peers the trust decider trusts; without one, those the JVM trusts. */
    private class DeciderTrustManager implements X509TrustManager {

        private void check(X509Certificate[] chain, String authType, boolean client) throws CertificateException {
            if (trustDecider != null) {
                if (!trustDecider.isTrustedPeer(new SSLCertificate(chain)))
                    throw new CertificateException("The peer's certificate chain is not trusted");
                log("peer trusted: " + chain[0].getSubjectX500Principal());
                return;
            }
            try {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init((KeyStore) null);
                X509TrustManager tm = (X509TrustManager) tmf.getTrustManagers()[0];
                if (client)
                    tm.checkClientTrusted(chain, authType);
                else
                    tm.checkServerTrusted(chain, authType);
            } catch (GeneralSecurityException e) {
                throw new CertificateException(e);
            }
        }

        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            check(chain, authType, true);
        }

        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            check(chain, authType, false);
        }

        /**
         * An empty array means a server that asks for client certificates names no authorities to
         * the client.
         */
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }

    /** Presents the certificate and key the client trust decider picks for the server's authorities. */
    private static class DeciderKeyManager implements X509KeyManager {

        private final ClientTrustDecider decider;

        DeciderKeyManager(ClientTrustDecider decider) {
            this.decider = decider;
        }

        public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
            return decider.getCertificate(null, issuers == null ? new Principal[0] : issuers, keyType == null || keyType.length == 0 ? null : keyType[0]) == null
                ? null : "client";
        }

        public X509Certificate[] getCertificateChain(String alias) {
            SSLCertificate c = decider.getCertificate(null, new Principal[0], null);
            return c == null ? null : c.getCertificateChain();
        }

        public PrivateKey getPrivateKey(String alias) {
            return decider.getPrivateKey();
        }

        public String[] getClientAliases(String keyType, Principal[] issuers) {
            return new String[] { "client" };
        }

        public String[] getServerAliases(String keyType, Principal[] issuers) {
            return null;
        }

        public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
            return null;
        }
    }
}
