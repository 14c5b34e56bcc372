package com.wm.security.keystore;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
 * Reads the keys of the server's keystore aliases. A keystore alias names a keystore file by its
 * settings (ISKeyStoreManager.setting) location, type (JKS, PKCS12, ...) and password; a key alias's
 * password is its setting KEY.password, else the keystore's.
 */
public class ISKeyStoreAccessorUtil {

    private ISKeyStoreAccessorUtil() {
    }

    public static KeyStore.PrivateKeyEntry getPrivateKeyEntry(String keyStoreAlias, String keyAlias)
            throws com.wm.util.ServerException {
        try {
            return privateKeyEntry(keyStoreAlias, keyAlias);
        } catch (GeneralSecurityException | IOException e) {
            throw new com.wm.util.ServerException(e.getMessage());
        }
    }

    private static KeyStore.PrivateKeyEntry privateKeyEntry(String keyStoreAlias, String keyAlias)
            throws GeneralSecurityException, IOException {
        String location = ISKeyStoreManager.setting("key", keyStoreAlias, "location", null);
        if (location == null)
            throw new KeyStoreException("Keystore alias " + keyStoreAlias + " is not defined");
        String storePass = ISKeyStoreManager.setting("key", keyStoreAlias, "password", "");
        KeyStore ks = KeyStore.getInstance(ISKeyStoreManager.setting("key", keyStoreAlias, "type", KeyStore.getDefaultType()));
        try (InputStream in = new FileInputStream(location)) {
            ks.load(in, storePass.toCharArray());
        }
        String keyPass = ISKeyStoreManager.setting("key", keyStoreAlias, keyAlias + ".password", storePass);
        KeyStore.Entry e = ks.getEntry(keyAlias, new KeyStore.PasswordProtection(keyPass.toCharArray()));
        if (!(e instanceof KeyStore.PrivateKeyEntry))
            throw new KeyStoreException("Key alias " + keyAlias + " of keystore " + keyStoreAlias + " holds no private key");
        return (KeyStore.PrivateKeyEntry) e;
    }

    /** The chain as the SSL provider's certificates. */
    public static X509Certificate[] getIaikCertificates(Certificate[] chain) throws com.wm.util.ServerException {
        X509Certificate[] out = new X509Certificate[chain.length];
        try {
            for (int i = 0; i < chain.length; i++)
                out[i] = new iaik.x509.X509Certificate(chain[i].getEncoded());
        } catch (CertificateException e) {
            throw new com.wm.util.ServerException(e.getMessage());
        }
        return out;
    }

    /**
     * The certificates of a truststore alias, which names its file by its settings
     * (ISKeyStoreManager.setting) location, type and password.
     */
    public static X509Certificate[] getTrustedCertificates(String trustStoreAlias) throws com.wm.util.ServerException {
        String location = ISKeyStoreManager.setting("trust", trustStoreAlias, "location", null);
        if (location == null)
            throw new com.wm.util.ServerException("Truststore alias " + trustStoreAlias + " is not defined");
        try (InputStream in = new FileInputStream(location)) {
            KeyStore ts = KeyStore.getInstance(ISKeyStoreManager.setting("trust", trustStoreAlias, "type", KeyStore.getDefaultType()));
            ts.load(in, ISKeyStoreManager.setting("trust", trustStoreAlias, "password", "").toCharArray());
            java.util.List<X509Certificate> certs = new java.util.ArrayList<>();
            for (String alias : java.util.Collections.list(ts.aliases())) {
                if (ts.getCertificate(alias) instanceof X509Certificate)
                    certs.add((X509Certificate) ts.getCertificate(alias));
            }
            return certs.toArray(new X509Certificate[0]);
        } catch (GeneralSecurityException | IOException e) {
            throw new com.wm.util.ServerException("Truststore alias " + trustStoreAlias + " cannot be read: " + e.getMessage());
        }
    }

    private static class KeyStoreException extends java.security.KeyStoreException {
        private static final long serialVersionUID = 1L;

        KeyStoreException(String msg) {
            super(msg);
        }
    }

    /** True when the keystore alias is set as held in a hardware security module (its setting hsm). */
    public static boolean isHsm(String keyStoreAlias) {
        return Boolean.parseBoolean(ISKeyStoreManager.setting("key", keyStoreAlias, "hsm", "false"));
    }

    /** The store type of the keystore (or, isKeyStore false, truststore) alias. */
    public static String getKeyStoreType(String alias, boolean isKeyStore) {
        return ISKeyStoreManager.setting(isKeyStore ? "key" : "trust", alias, "type", KeyStore.getDefaultType());
    }

    /** The JCA provider named for the keystore (or truststore) alias; null for the default ones. */
    public static String getProviderName(String alias, boolean isKeyStore) {
        return ISKeyStoreManager.setting(isKeyStore ? "key" : "trust", alias, "provider", null);
    }
}
