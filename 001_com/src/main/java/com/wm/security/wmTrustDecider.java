package com.wm.security;

import com.wm.security.cert.wmChainVerifier;
import com.wm.security.keystore.ISKeyStoreAccessorUtil;
import com.wm.util.JournalLogger;
import com.wm.util.ServerException;
import com.wm.util.Strings;

import iaik.security.ssl.ClientTrustDecider;
import iaik.security.ssl.KeyAndCert;
import iaik.security.ssl.SSLCertificate;

import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateExpiredException;
import java.security.cert.X509Certificate;

/**
 * The <code>wmTrustDecider</code> class determines which credential (if
 * any) a client can use, or if the remote peer is trusted. In other words
 * which (if any) is the correct pre-established trust relationship.
 *
 */
public class wmTrustDecider implements ClientTrustDecider {

    //
    // Provides client-side trust decisions.
    // Advises client which of its identities, if any are appropriate
    // given server's Root authorities
    //

    /**
     * Log level used for setup errors.
     */
    static final int SETUP_ERROR = 4;

    /**
     * Read with Boolean.getBoolean, so only a system property equal to "true", ignoring case,
     * enables it. It is re-read on every init.
     */
    public static final String IGNORE_EMPTY_AUTH_LIST_PROP = "watt.security.ssl.client.ignoreEmptyAuthoritiesList";

    /** The verifier to determine if a peer is trusted. */
    protected wmChainVerifier _verifier;

    /** The client credentials, key and chain. */
    protected KeyAndCert _credentials;

    /** The client certificate chain converted to a {@link SSLCertificate}. */
    protected SSLCertificate _certChain;

    /** Should the certificate chain be sent if the empty list of authorities is passed in to {@link #getCertificate}? */
    protected boolean ignoreEmptyAuthList;

    /**
     * Initializes the trust decider for the SSL client with the default
     * verifier and the key and chain configured for the client.
     */
    public void init() {
        // set up the verifier to determine if a peer is trusted.
        _verifier = wmChainVerifier.getDefault();

        // if no entry specified, find a key
        if (_credentials == null) {
            // Credentials already set through setKeyAndCert are kept. The configured defaults are
            // loaded only when none exist.
            getKeyAndChain();
        }

        if (_credentials != null && _credentials.getCertificateChain() != null) {
            // _certChain is built only here. setKeyAndCert must run before init for its chain to
            // be what getCertificate sends.
            _certChain = new SSLCertificate(_credentials.getCertificateChain());
        }

        ignoreEmptyAuthList = Boolean.getBoolean(IGNORE_EMPTY_AUTH_LIST_PROP);
    }

    /**
     * Initializes the SSL client using the specified truststore alias and
     * keystore store alias.
     *
     * @param trustStoreAlias The truststore alias.
     * @param keystoreAlias The keystore alias.
     * @throws ServerException if the trusted certificates cannot be loaded.
     */
    public void init(String trustStoreAlias, String keystoreAlias) throws ServerException {
        init(trustStoreAlias, keystoreAlias, null);
    }

    /**
     * Initializes the SSL client using the specified truststore alias, keystore
     * alias and key alias.
     *
     * @param trustStoreAlias The truststore alias.
     * @param keystoreAlias The keystore alias.
     * @param keyAlias The key alias.
     * @throws ServerException if the trusted certificates cannot be loaded.
     */
    public void init(String trustStoreAlias, String keystoreAlias, String keyAlias) throws ServerException {
        // After init() returns, the steps below still run. The verifier is replaced by a new
        // wmChainVerifier, and it gets trusted certificates only from a truststore alias.
        if (Strings.isEmpty(trustStoreAlias) && Strings.isEmpty(keystoreAlias) && Strings.isEmpty(keyAlias)) {
            init();
        } else {
            // use values from config if necessary
            if (Strings.isEmpty(trustStoreAlias)) {
                trustStoreAlias = com.wm.util.Config.getProperty("watt.security.trustStoreAlias");
            }

            if (Strings.isEmpty(keystoreAlias)) {
                keystoreAlias = com.wm.util.Config.getProperty("watt.security.ssl.keyStoreAlias");
            }

            if (Strings.isEmpty(keyAlias)) {
                keyAlias = com.wm.util.Config.getProperty("watt.security.ssl.keyAlias");
            }
        }

        // set up the verifier to determine if a peer is trusted.
        _verifier = new wmChainVerifier();

        // initialize the verifier with the client root CAs from the truststore
        Certificate[] authorities  = null;

        try {
            if (!Strings.isEmpty(trustStoreAlias)) {
                // Trusted certificates pass through preProcessChain before being added. A
                // ServerException is logged as critical and rethrown.
                authorities = _verifier.preProcessChain(ISKeyStoreAccessorUtil.getTrustedCertificates(trustStoreAlias));
            }

            if (authorities != null) {
                for (Certificate authorityCert : authorities) {
                    _verifier.addTrustedCertificate((X509Certificate)authorityCert);
                }
            }
        } catch (ServerException se) {
            JournalLogger.logCritical(SETUP_ERROR, 6, se);
            throw se;
        }

        // The given keystoreAlias and keyAlias are tried first. The configured default key is used
        // only when that loads nothing.
        if (_credentials == null && keystoreAlias != null && keyAlias != null) {
            getKeyAndChain(keystoreAlias, keyAlias);
        }

        if (_credentials == null) {
            getKeyAndChain();
        }

        if (_credentials != null && _credentials.getCertificateChain() != null) {
            _certChain = new SSLCertificate(_credentials.getCertificateChain());
        }

        ignoreEmptyAuthList = Boolean.getBoolean(IGNORE_EMPTY_AUTH_LIST_PROP);
    }

    /**
     * Retrieves the KeyAndCert for the given store alias and key alias
     */
    protected void getKeyAndChain(String keystore, String alias) {
        // Both arguments must be non-null. Callers pass trimmed config values or checked aliases,
        // and an empty value leaves _credentials unchanged.
        if (keystore.length() == 0 || alias.length() == 0) {
            return;
        }

        try {
            KeyStore.PrivateKeyEntry keyEntry = ISKeyStoreAccessorUtil.getPrivateKeyEntry(keystore, alias);
            _credentials = new KeyAndCert(ISKeyStoreAccessorUtil.getIaikCertificates(keyEntry.getCertificateChain()), keyEntry.getPrivateKey());
        } catch (Exception e) {
            JournalLogger.logCritical(SETUP_ERROR, 6, e);
        } catch (Throwable t) {
            JournalLogger.logDebug(SETUP_ERROR, 6, t.getMessage());
        }
    }

    /**
     * Retrieves the KeyAndCert for the default key alias and store as
     * specified in the server configuration.
     *
     */
    protected void getKeyAndChain() {
        // Cleared first, so a failed load leaves no earlier credentials behind.
        _credentials = null;
        String keystore = com.wm.util.Config.getProperty("watt.security.ssl.keyStoreAlias");
        String alias = com.wm.util.Config.getProperty("watt.security.ssl.keyAlias");

        // trim values
        keystore = (keystore == null) ? "" : keystore.trim();
        alias    = (alias    == null) ? "" : alias.trim();

        getKeyAndChain(keystore, alias);
    }

    /**
     * If the peers certificate chain is trusted, then return true.
     */
    public boolean isTrustedPeer(SSLCertificate peer) {
        if (peer == null) {
            return false;
        }

		java.security.cert.X509Certificate peerChain[] = null;

        try {
            peerChain = iaik.utils.Util.convertCertificateChain(peer.getCertificateChain());
            // verifyChain throws on an invalid chain. An expired certificate returns false without
            // logging, and other failures are logged.
            _verifier.verifyChain(peerChain);
            return _verifier.isTrustedChain(peerChain);
        } catch (CertificateExpiredException cee) {
        } catch (Throwable t) {
            t.printStackTrace();
            JournalLogger.logDebugPlus(1, SETUP_ERROR, 6, t.getMessage());
        }

        return false;
    }

    /**
     * Provides the private key of the credentials.
     *
     * @return the private key of the client credentials.
     */
    public PrivateKey getPrivateKey() {
        if (_credentials != null) {
            return _credentials.getPrivateKey();
        }

        return null;
    }

    /**
     * Provides the certificate of the client.
     *
	 * @param certificateTypes the type of certificates requested.
	 * @param CAs the certificate authorities to accept in a chain.
	 * @param keyExchangeAlg the key exchange algorithm.
	 * @return the client certificate chain as a {@link SSLCertificate} or <b>null</b> if there is no matching certificate.
     */
    public SSLCertificate getCertificate(byte certificateTypes[], Principal CAs[], String keyExchangeAlg) {
        if (_credentials == null || _credentials.getCertificateChain() == null) {
            return null;
        }

        // With the property set, a null or empty authority list sends the chain anyway.
        if (ignoreEmptyAuthList && (CAs == null || CAs.length == 0)) {
            return _certChain;
        }

        X509Certificate ourChain[] = _credentials.getCertificateChain();

        // search for a match in the authorities list (CAs)
        for (int i = 0; CAs != null && i < CAs.length; i++) {
            for (int j = 0; j < ourChain.length; j++) {
                // if one of our certs was signed by any of the requested CA's then break
                if (ourChain[j].getIssuerDN().equals(CAs[i])) {
                    return _certChain;
                }
            }
        }

        return null;
    }

    /**
	 * Sets the key and certificate for the client.
	 *
	 * @param kac the {@link KeyAndCert} of the client.
	 */
    public void setKeyAndCert(KeyAndCert kac) {
        try {
            if (kac != null) {
                // Certificates are converted to IAIK form. A null argument or a conversion failure
                // leaves _credentials unchanged.
                _credentials = new KeyAndCert(ISKeyStoreAccessorUtil.getIaikCertificates(kac.getCertificateChain()), kac.getPrivateKey());
            }
        } catch (Exception e) {
            JournalLogger.logCritical(SETUP_ERROR, 6, e);
        }
    }
}
